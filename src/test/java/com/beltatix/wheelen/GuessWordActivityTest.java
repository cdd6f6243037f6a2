/*
 * Plays GuessWordActivity from an intent carrying the puzzle with '_' for hidden letters, both
 * players' round and total money, a wheel value of 300 and the number of hidden consonant places.
 * Clicks on letter buttons and on the guess button drive the round. The tests then read the
 * activity's fields, its shown word and the result intent it finishes with.
 */
package com.beltatix.wheelen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The two-player guess-word screen, started with its puzzle and scores. */
@RunWith(RobolectricTestRunner.class)
public class GuessWordActivityTest {

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * curPlayer 0 lets the first player start, and each consonant place found earns the
     * wheelResult.
     */
    private GuessWordActivity start(String revealed, String hidden, int[] score, int[] total, int consonants) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuessWordActivity.class)
                .putExtra("wordRevealed", revealed).putExtra("wordHidden", hidden)
                .putExtra("category", "ΛΕΞΗ").putExtra("curPlayer", 0)
                .putExtra("score", score).putExtra("scoreTotal", total)
                .putExtra("wheelResult", 300).putExtra("consonantsLeft", consonants);
        return Robolectric.buildActivity(GuessWordActivity.class, intent).setup().get();
    }

    /**
     * Types the word into the box and presses the guess button.
     */
    private static void guess(GuessWordActivity a, String word) {
        ((EditText) a.findViewById(R.id.edittext1)).setText(word);
        a.findViewById(R.id.buttonGuess).performClick();
    }

    @Test
    public void roundIsPlayedAndReturnedAsResult() {
        GuessWordActivity a = start("_Α_Α", "ΚΑΛΑ", new int[]{0, 0}, new int[]{100, 200}, 2);
        a.findViewById(R.id.buttonK).performClick();
        assertEquals("ΚΑ_Α", ((TextView) a.findViewById(R.id.textview1)).getText().toString());
        guess(a, "ΚΑΡΑ"); // wrong: player 2's turn
        guess(a, "ΚΑΛΑ"); // right
        assertEquals("ΚΑΛΑ", ((TextView) a.findViewById(R.id.textview1)).getText().toString());
        a.findViewById(R.id.buttonNext).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // Player 1 wins with no round money and gets 50, while player 0's 300 from Κ is cleared
        // and its total stays at 100.
        assertArrayEquals(new int[]{0, 50}, result.getIntArrayExtra("score"));
        assertArrayEquals(new int[]{100, 250}, result.getIntArrayExtra("scoreTotal"));
        assertEquals("ΚΑΛΑ", result.getStringExtra("wordRevealed"));
        assertEquals(0, result.getIntExtra("consonantsLeft", -1));
        assertEquals(1, result.getIntExtra("curPlayer", -1));
    }

    @Test
    public void lettersVowelsAndGuessFollowTheRules() {
        GuessWordActivity a = start("____", "ΚΑΚΟ", new int[]{40, 70}, new int[]{0, 0}, 2);
        a.findViewById(R.id.buttonK).performClick(); // twice in the word: 2 x 300
        assertEquals(640, a.roundScores[0]);
        // consonantsLeft counts letter places: the two Κ take it from 2 to 0.
        assertEquals(0, a.consonantsLeft);
        a.findViewById(R.id.buttonA).performClick(); // a vowel costs 50 and earns nothing
        assertEquals(590, a.roundScores[0]);
        assertEquals("ΚΑΚ_", a.revealedWord);
        a.findViewById(R.id.buttonV).performClick(); // Ω is not there: paid, and the turn passes
        assertEquals(540, a.roundScores[0]);
        assertEquals(1, a.currentPlayer);
        a.findViewById(R.id.buttonO).performClick(); // player 2 buys the last letter
        // Player 2 pays 50 of its 70 for Ο.
        assertEquals(20, a.roundScores[1]);
        assertFalse(a.findViewById(R.id.buttonE).isEnabled()); // solved: no more vowels
        a.findViewById(R.id.buttonGuess).performClick(); // the box holds the solved word
        // Player 2 wins with 20, lifted to 50; player 0's 540 is cleared and its total stays 0.
        assertArrayEquals(new int[]{0, 50}, a.roundScores);
        assertArrayEquals(new int[]{0, 50}, a.totalScores);
    }
}
