/*
 * Checks the rules a round rests on by driving WheelGame, WheelSectors and GameView under
 * Robolectric and reading their fields directly. Preferences are written before the object under
 * test is built, so its constructor sees them. The helpers build a resumed GameActivity for round
 * 1, run private GameView methods by reflection, and overwrite a puzzle's hidden and revealed
 * strings so a case can be set up without playing. Each test then compares phases, limits, scores
 * and dialog headings with worked values.
 */
package com.beltatix.wheelen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.time.Duration;

/** The rules a game rests on: puzzles, solve limits, the wheel, turns and the end of a round. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every media source gets 100 ms of length and no preparation delay, so the game's sounds
        // can be set up in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The flag is static and outlives a test; resetting it keeps a dialog left open elsewhere
        // from blocking the dialogs opened here.
        GameDialogs.dialogOpen = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    GameView game() {
        return Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("ROUND_ID", 1)).setup().get().gameView;
    }

    /**
     * Runs a no-argument GameView method even when it is private; a failure inside it reaches the
     * test wrapped in an InvocationTargetException.
     */
    static void call(GameView g, String name) throws Exception {
        Method m = GameView.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(g);
    }

    /**
     * Replaces the puzzle outright: in the revealed string '*' stands for a hidden letter, and
     * every other character matches the hidden string.
     */
    static void puzzle(WheelGame w, String hidden, String revealed) {
        w.hiddenWord = hidden;
        w.revealedWord = revealed;
    }

    @Test
    public void puzzlesLoadUppercaseMaskedWithLevelLettersAndNewCategories() {
        WheelGame w = new WheelGame(RuntimeEnvironment.getApplication());
        w.loadNewPuzzle();
        String first = w.category;
        // Counts consonants by deleting everything else, with Y among them; the bounds allow 8 to
        // 22.
        int consonants = w.hiddenWord.replaceAll("[^BCDFGHJKLMNPQRSTVWXYZ]", "").length();
        assertTrue(consonants > 7 && consonants < 23);
        assertEquals(w.hiddenWord.toUpperCase(), w.hiddenWord);
        assertEquals(w.hiddenWord.replaceAll("[A-Z]", "*"), w.revealedWord);
        // level 5: two consonants and up to two vowels that are not in the phrase, for the computer to skip
        assertEquals(2, w.extraLetters.replaceAll("[AEIOU]", "").length());
        for (char c : w.extraLetters.toCharArray()) assertTrue(w.hiddenWord.indexOf(c) < 0);
        w.loadNewPuzzle();
        assertNotEquals(first, w.category);
        // The newest category sits in cat_1 and the one before it moves to cat_2.
        assertEquals(w.category + " " + first, prefs.getString("cat_1", "") + " " + prefs.getString("cat_2", ""));
    }

    @Test
    public void solveLimitsFollowTheWinShareAndTheRevealedPart() {
        // apply() updates the in-memory preferences at once, so the constructor below already sees
        // these counts.
        prefs.edit().putInt("games1", 7).putInt("winGames1", 3).putInt("games2", 2).putInt("winGames2", 1).apply();
        WheelGame w = new WheelGame(RuntimeEnvironment.getApplication());
        // 3 wins in 7 (42%) raises the low level's limit by 5; 50% leaves the mid level's alone
        assertEquals(83, w.lowLevelLimit);
        assertEquals(72, w.midLevelLimit);
        // 20 letters with 3 hidden give 17/20 = 85%, at or above 83; with 4 hidden, 16/20 = 80%
        // falls short.
        puzzle(w, "ABCDEFGHIJKLMNOPQRST", "AB*DEFGHIJ*LMNOPQ*ST");
        assertEquals(85, w.updateRevealedPercent());
        assertTrue(w.canAttemptSolve());
        puzzle(w, "ABCDEFGHIJKLMNOPQRST", "AB*DEFGHIJ*LMN*PQ*ST");
        assertEquals(80, w.updateRevealedPercent());
        assertFalse(w.canAttemptSolve());
        // a run of five hidden letters blocks a try at level 5 whatever the share
        puzzle(w, "ABCDEFGHIJKLMNOPQRSTABCDEFGHIJKLMNOPQRST", "ABCDEFGHIJKLMNOPQRSTABCDEFGHIJKLMNO*****");
        assertFalse(w.canAttemptSolve());
    }

    @Test
    public void solvedMeansNoHiddenConsonantAndAnEmptyNameIsPlayer1() {
        prefs.edit().putString("prefUsername1", "").putString("prefUsername2", "Ann").apply();
        WheelGame w = new WheelGame(RuntimeEnvironment.getApplication());
        // An empty stored name falls back to PLAYER1, while a set name is used as it is.
        assertEquals("PLAYER1 Ann", w.player1Name + " " + w.player2Name);
        // Only E and O are hidden, both vowels, so the puzzle counts as solved while a vowel is
        // still hidden; hiding just the D turns both answers round.
        puzzle(w, "HELLO WORLD", "H*LL* W*RLD");
        assertTrue(w.isSolved());
        assertTrue(w.hasHiddenVowel());
        puzzle(w, "HELLO WORLD", "HELLO WORL*");
        assertFalse(w.isSolved());
        assertFalse(w.hasHiddenVowel());
    }

    @Test
    public void distanceToBankruptCountsForwardAndWraps() {
        // The expected pairs fit a wheel of 24 sectors with bankrupt at 5 and 17: from 6 the count
        // reaches 17 after 11 steps, and from 18 or 23 it wraps to 5 after 11 or 6.
        WheelSectors s = new WheelSectors(RuntimeEnvironment.getApplication());
        int[][] cases = {{6, 11}, {18, 11}, {5, 0}, {17, 0}, {23, 6}, {-3, 5}};
        for (int[] c : cases) assertEquals("from " + c[0], c[1], s.distanceToBankrupt(c[0]));
    }

    @Test
    public void turnStatesGiveEachPlayerItsPhaseAndThePlayerInTurnItsQuarter() throws Exception {
        GameView g = game();
        TurnState p1 = g.firstPlayer, cpu = g.player2;
        p1.inTurn = true;
        cpu.inTurn = false;
        // person: 100 earned and a vowel hidden allows VOWEL; the wheel is next
        puzzle(g.puzzle, "PAPER PLANE", "P*P*R P****");
        p1.roundScore = 150;
        call(g, "updateTurnStates");
        assertTrue(g.player1Turn && !g.player2Turn && !g.player3Turn);
        assertTrue(p1.canBuyVowel && p1.canSpin && p1.canSolve);
        assertEquals(TurnState.GamePhase.Wheel, p1.phase);
        // every consonant out: WHEEL goes grey, SOLVE is what is left
        puzzle(g.puzzle, "PAPER PLANE", "P*P*R PL*N*");
        call(g, "updateTurnStates");
        assertEquals(TurnState.GamePhase.Solve, p1.phase);
        assertTrue(!p1.canSpin && p1.canSolve);
        // the solve setting off: SOLVE stays grey, before and after the last consonant
        g.puzzle.solveEnabled = false;
        call(g, "updateTurnStates");
        // With no consonant to spin for and solving off, 150 in hand and a hidden vowel leave the
        // vowel phase.
        assertEquals(TurnState.GamePhase.Vowel, p1.phase);
        assertFalse(p1.canSpin || p1.canSolve);
        puzzle(g.puzzle, "PAPER PLANE", "P*P*R P****");
        call(g, "updateTurnStates");
        assertTrue(p1.canSpin && !p1.canSolve);
        g.puzzle.solveEnabled = true;
        // the computer in turn: it spins, takes a vowel when far ahead, solves when enough is shown
        p1.inTurn = false;
        cpu.inTurn = true;
        puzzle(g.puzzle, "PAPER PLANE", "P*P*R P****");
        // The person still holds 150 from above; 700 against it gives the vowel phase, 300 against
        // it the wheel.
        cpu.roundScore = 700;
        call(g, "updateTurnStates");
        assertTrue(!g.player1Turn && g.player2Turn);
        assertEquals(TurnState.GamePhase.Vowel, cpu.phase);
        cpu.roundScore = 300;
        call(g, "updateTurnStates");
        assertEquals(TurnState.GamePhase.Wheel, cpu.phase);
        // Only two vowels of 20 letters are hidden: 90% shown and no consonant left.
        puzzle(g.puzzle, "PAPER PLANE PAPER PLANE", "PAPER PLANE PAPER PL*N*");
        call(g, "updateTurnStates");
        assertEquals(TurnState.GamePhase.Solve, cpu.phase);
    }

    @Test
    public void theTurnGoesRoundThePlayers() {
        GameView g = game();
        g.firstPlayer.inTurn = true;
        g.player2.inTurn = false;
        g.advanceToNextPlayer();
        assertTrue(g.currentPlayer == g.player2 && g.player2.inTurn && !g.firstPlayer.inTurn);
        g.advanceToNextPlayer();
        assertTrue(g.currentPlayer == g.firstPlayer && g.firstPlayer.inTurn && !g.player2.inTurn);
        // The new count takes effect in the game built next, which then has a player3.
        prefs.edit().putString("num_of_players", "3").apply();
        g = game();
        g.firstPlayer.inTurn = true;
        g.player2.inTurn = g.player3.inTurn = false;
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            g.advanceToNextPlayer();
            order.append(g.currentPlayer.name).append(' ');
        }
        // Unset names fall back to PLAYERn, and from player 1 the turn passes to 2, 3 and back to
        // 1.
        assertEquals("PLAYER2 PLAYER3 PLAYER1 ", order.toString());
    }

    /** Ends the round won by player 1 with the given round money; returns the dialog's heading. */
    static String endRound(GameView g, int turn, int turnNo, int markedRound) throws Exception {
        // Player 1, in turn, is credited with the round even with less money than player 2's 400.
        g.firstPlayer.inTurn = true;
        g.player2.inTurn = false;
        g.firstPlayer.roundScore = turn;
        g.player2.roundScore = 400;
        g.puzzle.currentRound = turnNo;
        g.puzzle.bonusRoundId = markedRound;
        call(g, "showEndRoundDialog");
        // Two seconds of main-looper time let any work the dialog posts run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        // The loser's round money is cleared when the round ends.
        assertEquals(0, g.player2.roundScore);
        return ((TextView) d.findViewById(R.id.endRoundText)).getText().toString();
    }

    @Test
    public void theRoundWinnerGetsAtLeast50AndTheGameNeedsAClearWinnerAfterTheLastRound() throws Exception {
        GameView g = game();
        g.player2.totalScore = 650;
        // Round 1 is not the marked round, and 30 is lifted to the minimum of 50.
        assertEquals("You won the round!", endRound(g, 30, 1, 2));
        assertEquals(50, g.firstPlayer.totalScore);
        // the marked round pays 200 more; a tie after the last round (4) decides nothing
        assertEquals("You won the round!", endRound(g, 400, 4, 4));
        assertEquals(650, g.firstPlayer.totalScore);
        // Round 5 is past the last; 10 is lifted to 50, giving 700 against 650 and a clear winner.
        assertEquals("You won the game!", endRound(g, 10, 5, 2));
        assertEquals(700, g.firstPlayer.totalScore);
    }
}
