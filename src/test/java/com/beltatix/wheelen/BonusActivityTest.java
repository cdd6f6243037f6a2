/*
 * Drives the final round as a user would. InterActivity gets the main score and winner, then
 * starts BonusActivity. The tests tap wheel quarters, press letter keys in dialogs and advance the
 * main looper's fake clock. Helpers share the controller, activity and view that startFinal sets,
 * so startFinal must run first in each test. Results are read from dialog texts and the default
 * shared preferences.
 */
package com.beltatix.wheelen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The final round, from InterActivity as GameView starts it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BonusActivityTest {
    ActivityController<BonusActivity> c;
    BonusActivity a;
    WheelGameView v;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every media file reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // These static fields outlive a test, so each test resets them to begin from the same
        // dialog and consent state.
        GameDialogs.dialogOpen = false;
        AppConfig.consentStatus = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** GameView's intent to InterActivity; 2.5 s later the started BonusActivity is followed. */
    void startFinal(int winner) {
        Intent game = new Intent().putExtra("MAIN_SCORE", 1234).putExtra("GAME_WINNER", winner);
        InterActivity inter = Robolectric.buildActivity(InterActivity.class, game).setup().get();
        // The 2.5 s gives InterActivity time to start BonusActivity; that intent is then taken
        // from the shadow, and the activity is built to the resumed state.
        idle(2500);
        c = Robolectric.buildActivity(BonusActivity.class, shadowOf(inter).getNextStartedActivity()).setup();
        a = c.get();
        idle(100);
        v = a.bonusView;
    }

    /** A tap in the quarter of the wheel that belongs to the given player. */
    void tapQuarter(int player) {
        // The tap point is in wheel-half units from the wheel's corner: player 1 at (0.5, 1.5),
        // lower left; player 2 at (1.5, 1.5), lower right; player 3 at (0.5, 0.5), upper left. A
        // down at 0 ms and an up at 10 ms make one tap.
        float x = v.wheelLeft + v.wheelHalf * (player == 2 ? 1.5f : 0.5f);
        float y = v.wheelTop + v.wheelHalf * (player == 3 ? 0.5f : 1.5f);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static Dialog waitForDialog(Dialog old) {
        // Waits up to 60 times 500 ms, 30 s of fake time, for the latest dialog to be a new one
        // that is showing. After that the latest dialog is returned anyway, so the callers' checks
        // are what fail.
        for (int i = 0; i < 60 && (ShadowDialog.getLatestDialog() == old || !ShadowDialog.getLatestDialog().isShowing()); i++)
            idle(500);
        return ShadowDialog.getLatestDialog();
    }

    static Button key(View root, char c) {
        // Searches depth-first for the Button labelled with the single letter, and returns null
        // when no view matches.
        if (root instanceof Button && ((Button) root).getText().toString().equals("" + c)) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = key(((ViewGroup) root).getChildAt(i), c);
                if (b != null) return b;
            }
        return null;
    }

    static void press(Dialog d, char c) {
        Button b = key(d.getWindow().getDecorView(), c);
        assertTrue(c + " enabled", b.isEnabled());
        b.performClick();
    }

    /** Spins, waits for RSTLNE and the pick dialog, picks 3 consonants absent from the word and a vowel. */
    Dialog spinAndPick(int player) {
        tapQuarter(player);
        Dialog pick = waitForDialog(null);
        // After the spin, only RSTLNE letters and non-letters are open; every other letter must
        // still be '*'.
        for (int i = 0; i < v.hiddenWord.length(); i++)
            assertEquals("RSTLNE shown", "RSTLNE".indexOf(v.hiddenWord.charAt(i)) >= 0 || !Character.isLetter(v.hiddenWord.charAt(i)),
                    v.revealedWord.charAt(i) != '*');
        String picks = "";
        // Takes the first three consonants in this list that the word lacks, then A, so the picks
        // open no consonant.
        for (char c : "BCDFGHJKMPQVWXYZ".toCharArray())
            if (picks.length() < 3 && v.hiddenWord.indexOf(c) < 0) picks += c;
        for (char c : (picks + "A").toCharArray()) press(pick, c);
        assertFalse(pick.isShowing());
        idle(5000); // the picked letters open, then the clock starts
        return pick;
    }

    /** Opens the solve dialog from the player's quarter and fills the blanks: the answer, or all with one letter. */
    Dialog solve(int player, char wrong) {
        tapQuarter(player);
        Dialog d = ShadowDialog.getLatestDialog();
        // With wrong set to 0, each blank gets its hidden letter, which solves the phrase;
        // otherwise every blank gets the same letter.
        for (int i = 0; i < v.revealedWord.length(); i++)
            if (v.revealedWord.charAt(i) == '*') press(d, wrong == 0 ? v.hiddenWord.charAt(i) : wrong);
        return d;
    }

    void putCar(boolean atStop) {
        // Swaps the 1,000,000 slot of the view's private value list into the stop or into the slot
        // after it, wrapping at 24. The list is changed in place, so the view sees the change. For
        // example, stop 23 with atStop false puts the slot at index 0.
        int stop = ReflectionHelpers.getField(v, "wheelPosition");
        List<Integer> values = ReflectionHelpers.getField(v, "wheelValues");
        Collections.swap(values, values.indexOf(1_000_000), atStop ? stop : (stop + 1) % 24);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void finalRoundWonWithTheCar_sharedRatedAndQuit() {
        startFinal(1);
        // Back opens the quit dialog; its cancel button closes it and the game goes on.
        a.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("Quit this game?", text(quit, R.id.endRoundText));
        quit.findViewById(R.id.cancelButton).performClick();
        assertFalse(quit.isShowing());

        spinAndPick(1);
        putCar(true);
        Dialog solveDialog = solve(1, (char) 0);
        assertFalse(solveDialog.isShowing());
        ShadowChoreographer.setPaused(true);
        Dialog result = waitForDialog(solveDialog);
        assertEquals("You won the final prize!", text(result, R.id.endRoundText));
        assertEquals("CAR", text(result, R.id.textview1b));
        assertEquals("car price: \u20AC15000", text(result, R.id.textview2));
        // The total is the main score plus the car: 1234 + 15000 = 16234, which is also saved as
        // score1.
        assertEquals("TOTAL REVENUE: \u20AC16234", text(result, R.id.textview3));
        assertNotNull(((ImageView) result.findViewById(R.id.imageview1)).getDrawable());
        assertEquals(16234, prefs.getInt("score1", 0));
        assertEquals("PLAYER1", prefs.getString("name1", ""));
        assertEquals(1, prefs.getInt("winFinals1", 0));
        ViewGroup sky = (ViewGroup) result.findViewById(R.id.endRoundLayout).getParent();
        idle(2000);
        // After 2 s, the parent of the result layout holds more than its one child: the particle
        // views.
        assertTrue("particles fly", sky.getChildCount() > 1);

        result.findViewById(R.id.shareButton).performClick();
        idle(100);
        assertEquals("particles gone", 1, sky.getChildCount());
        // The started activity carries the share intent in EXTRA_INTENT; its stream is the content
        // URI of the JPEG written under the files directory.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.beltatix.wheelen/external_files/wheelgame_screenshot.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(a.getFilesDir(), "external_files/wheelgame_screenshot.jpg").length() > 0);
        result.findViewById(R.id.rateButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        result.findViewById(R.id.quitButton).performClick();
        idle(100); // the interstitial shows, then closes
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondPlayerSpins_wrongSolveReturnsTheTurn_rightSolveWinsTheSlotCash() {
        prefs.edit().putString("num_of_players", "2").commit();
        startFinal(2);
        // Player 2 won the main game, so a tap in player 1's quarter starts nothing, even after 20
        // s.
        tapQuarter(1);
        idle(20000);
        assertNull("player 1 cannot spin", ShadowDialog.getLatestDialog());
        spinAndPick(2);
        // The car goes to the slot after the stop, so the prize is that slot's cash.
        putCar(false);
        char other = 'Z';
        while (v.hiddenWord.indexOf(other) >= 0 || v.usedLetters.indexOf(other) >= 0) other--;
        Dialog wrong = solve(2, other);
        assertFalse(wrong.isShowing());
        assertFalse(v.wordSolved);
        // A wrong solve closes the dialog and leaves the turn with player 2, who then solves
        // right.
        assertTrue(v.secondPlayerTurn);
        idle(2000);
        solve(2, (char) 0);
        Dialog result = waitForDialog(null);
        int stop = ReflectionHelpers.getField(v, "wheelPosition");
        int cash = ReflectionHelpers.<List<Integer>>getField(v, "wheelValues").get(stop);
        // The label counts slots from 1: stop 4 reads "position 5: ".
        assertEquals("position " + (stop + 1) + ": ", text(result, R.id.textview1a));
        assertEquals("\u20AC" + cash, text(result, R.id.textview1b));
        assertEquals("TOTAL REVENUE: \u20AC" + (1234 + cash), text(result, R.id.textview3));
        assertEquals(View.GONE, result.findViewById(R.id.shareButton).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.rateButton).getVisibility());
        assertEquals("PLAYER2", prefs.getString("name1", ""));
    }

    @Test
    public void levelNineClockRunsOut_finalLostWithTheMainScore() {
        prefs.edit().putString("opp_level", "9").commit();
        startFinal(1);
        // Level 9 gives a 35 s clock; the label's seconds start at index 7, after "FINAL :".
        assertEquals("FINAL :35", v.timerLabel);
        Dialog pick = spinAndPick(1);
        int left = Integer.parseInt(v.timerLabel.substring(7));
        idle(10000);
        assertEquals(left - 10, Integer.parseInt(v.timerLabel.substring(7)));
        idle(30000);
        assertEquals("FINAL :00", v.timerLabel);
        // By now the clock has run out, and the loss dialog replaces the pick dialog.
        Dialog result = waitForDialog(pick);
        assertEquals("You lost the final prize...", text(result, R.id.endRoundText));
        tapQuarter(1);
        idle(2000);
        assertSame("no solve dialog after the clock", result, ShadowDialog.getLatestDialog());
        assertEquals("TOTAL REVENUE: \u20AC1234", text(result, R.id.textview3));
        assertEquals(View.GONE, result.findViewById(R.id.shareButton).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.rateButton).getVisibility());
        // A loss keeps only the main score and counts a final without a win.
        assertEquals(1234, prefs.getInt("score1", 0));
        assertEquals(1, prefs.getInt("finals3", 0));
        assertEquals(0, prefs.getInt("winFinals3", 0));
    }

    @Test
    public void quitDuringTheCountdownEndsTheClock() {
        startFinal(1);
        Dialog pick = spinAndPick(1);
        // Destroying the activity during the countdown must stop the clock: 60 s later no result
        // dialog has appeared and no final is counted.
        c.pause().stop().destroy();
        idle(60000);
        assertSame("no result after the screen is gone", pick, ShadowDialog.getLatestDialog());
        assertEquals(0, prefs.getInt("finals1", 0));
    }
}
