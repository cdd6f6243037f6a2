/*
 * Holds one player's turn and round state (scores, lives, won extras and gifts, and which actions
 * are open) and draws letters for play. pickLetter takes a random letter from a consonant or vowel
 * pool in which repeated letters are proportionally likelier, and redraws while the letter is
 * already in extraLetters.
 */
package com.beltatix.wheelen;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TurnState {
    private final String TAG = "WheelEn";
    int level;
    public enum GamePhase{Vowel, Wheel, Solve}
    public String name;
    public int playerId, totalScore, lives, roundScore, extraWon, giftWon;
    public boolean inTurn, canSpin, canSolve, canBuyVowel;
    public GamePhase phase;
    /**
     * A new player starts outside their turn in the Wheel phase, with every score, life and prize
     * at zero and only spinning allowed.
     */
    public TurnState(String playerName, int id, int opponentLevel){
        name = playerName; playerId = id; level = opponentLevel;
        inTurn = false; lives = 0; giftWon = 0; extraWon = 0; roundScore = 0; totalScore = 0;
        canBuyVowel = false; canSpin = true; canSolve = false;
        phase = GamePhase.Wheel;
    }


    // Picks a random letter not in extraLetters, weighted by the letter pools below
    public char pickLetter(String hiddenWord, String revealedWord, String extraLetters, boolean consonant) {
        // A fully revealed word gives '*' without drawing, so a caller can tell nothing is left to
        // pick.
        if (revealedWord.equals(hiddenWord))
            return '*';

        Random r = new Random();
        char c = '*';
        boolean loop = true;
        String s = "";

        if (consonant) {
            // A letter's repeat count sets its chance: one written three times is drawn three
            // times as often as one written once.
            final String cons = "BBBCCCCCCCCCCDDDDDFFFGGGGHHHHHHHKKKLLLLLMMMMNNNNNNNNPPPPRRRRRRRRSSSSSSSSSSTTTTTTTTTTTVVVVVVVVVWWWWYYYXZJQ";
            List<String> list = new ArrayList<String>();
            for(int i=0;i<cons.length();i++)
                list.add(String.valueOf(cons.charAt(i)));
            Collections.shuffle(list, new Random());
            for(String w : list) s += w;
            Log.d(TAG,s);
            // extraLetters must leave at least one pool letter free, matched as uppercase, or this
            // loop never ends.
            while(loop) {
                c = s.charAt(r.nextInt(s.length()));
                Log.v(TAG, "letter1: " + c);
                if (!extraLetters.contains(String.valueOf(c)))
                    loop = false;
            }

        } else {
            final String vowels = "AAAAAAAAAAAAAAAAAAAEEEEEEEEEEEEEEEEEEEEEEEEEEEIIIIIIIIIIIIIIIIOOOOOOOOOOOOOOOOOOOOOUUUUUUUUU";
            List<String> list = new ArrayList<String>();
            for(int i=0;i<vowels.length();i++)
                list.add(String.valueOf(vowels.charAt(i)));
            Collections.shuffle(list, new Random());
            for(String w : list) s += w;
            Log.d(TAG,s);
            // As with consonants, at least one of A, E, I, O and U must be absent from
            // extraLetters for this draw to finish.
            while(loop) {
                c = s.charAt(r.nextInt(s.length()));
                Log.v(TAG, "letter1: " + c);
                if (!extraLetters.contains(String.valueOf(c)))
                    loop = false;
            }
        }

        // Past the early return, c is always a pool letter, never '*'.
        return c;
    }
}
