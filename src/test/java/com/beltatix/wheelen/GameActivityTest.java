package com.beltatix.wheelen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Random;

/** A game as a user plays it: the wheel's quarters, the legend, the dialogs' buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GameActivityTest {

    /** Stops each spin on the sector asked for (any sector when negative); nextInt(5) picks the round's gift. */
    static class Spin extends Random {
        GameView g;
        int gift = 1, sector = 11;
        @Override
        public int nextInt(int n) {
            if (n == 5) return gift;
            if (sector < 0) return super.nextInt(n);
            int k = Math.floorMod(sector - g.wheel.position - g.wheel.distanceToBankrupt(g.wheel.position) - 25, 24);
            return k < 23 ? k : 11; // only a bankrupt sector is out of reach: then the other one
        }
    }

    final Spin spin = new Spin();
    GameActivity a;
    GameView g;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GameDialogs.dialogOpen = false;
        AppConfig.consentStatus = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** GameActivity as the title wheel starts it; the round intro, then the how-to dialog of a first game. */
    void start() {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("ROUND_ID", 1).putExtra("BONUS_ROUND_ID", 2)).create();
        a = c.get();
        g = a.gameView;
        spin.g = g;
        g.giftRandom = spin;
        c.start().resume().visible();
        idle(100);
        assertEquals("Round 1", ((TextView) GameDialogs.currentDialog.findViewById(R.id.textview1)).getText().toString());
        idle(5000);
        assertNotNull(find(top(), "How to play"));
        top().findViewById(R.id.cancelButton).performClick();
    }

    /** Lets the computer play its turns by itself (its spins stop where spin.sector says) until player 1 is in turn. */
    void waitForHuman() {
        for (int i = 0; i < 60 && (g.currentPlayer.playerId < 0 || g.inputLocked
                || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != 0); i++)
            idle(500);
        assertSame(g.firstPlayer, g.currentPlayer);
    }

    void tap(float x, float y) {
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Player 1's quarter of the wheel (lower left), after a tap on a legend column (0 VOWEL, 1 WHEEL, 2 SOLVE, -1 none). */
    void play(int legend, int sector) {
        spin.sector = sector;
        if (legend >= 0) tap(g.leftColumn + g.columnWidth * (legend + 0.5f), g.labelTop + g.buttonHeight / 2f);
        tap(g.wheelLeft + g.halfWheelWidth / 2f, g.wheelTop + g.halfWheelWidth * 1.5f);
        idle(legend == 1 ? 6100 : 100);
    }

    static Dialog top() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) top = d;
        return top;
    }

    /** The view of a dialog that shows the given text. */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static View find(Dialog d, String text) {
        return find(d.getWindow().getDecorView(), text);
    }

    Button key(char c) {
        return (Button) find(g.dialog, "" + c);
    }

    /** Presses the first key of the open letter dialog that is in the phrase and still hidden; returns its count. */
    int pickRight(String letters) {
        for (char c : letters.toCharArray()) {
            Button b = key(c);
            if (b.isEnabled() && g.puzzle.hiddenWord.indexOf(c) >= 0 && g.puzzle.revealedWord.indexOf(c) < 0) {
                b.performClick();
                int n = g.puzzle.hiddenWord.length() - g.puzzle.hiddenWord.replace("" + c, "").length();
                idle(700L * n + 100);
                return n;
            }
        }
        throw new AssertionError("no key");
    }

    /** Types the hidden letters into the open solve dialog, the first one wrong when asked. */
    void solve(boolean right) {
        String rev = g.puzzle.revealedWord, hid = g.puzzle.hiddenWord;
        for (int i = 0; i < rev.length(); i++) {
            if (rev.charAt(i) != '*') continue;
            char c = hid.charAt(i);
            if (!right) for (char w : "ZQXJVKAEIOU".toCharArray()) if (w != c && key(w).isEnabled()) { c = w; break; }
            right = true;
            key(c).performClick();
        }
    }

    @Test
    public void aGameGoesTurnByTurnWithTheComputerPlayingByItself() {
        start();
        waitForHuman();
        // spin: a value opens the consonant dialog, each one found earns the value
        play(1, 12);
        assertNotNull(find(g.dialog, "select a letter for €100"));
        int n = pickRight("TNSRLDHCMGBPFWYKVJXQZ");
        assertEquals(100 * n, g.firstPlayer.roundScore);
        assertSame(g.firstPlayer, g.currentPlayer);
        // still in turn: VOWEL, then the quarter, buys a vowel for 100
        play(0, 12);
        assertNotNull(find(g.dialog, "select a letter"));
        pickRight("EAOIU");
        assertEquals(100 * n - 100, g.firstPlayer.roundScore);
        // SOLVE, a wrong try: the computer's turn; it spins by itself and goes bankrupt
        play(2, 5);
        solve(false);
        assertSame(g.player2, g.currentPlayer);
        idle(1800 + 5100);
        assertEquals(-1, g.wheel.spinValue);
        waitForHuman();
        // a lost turn passes play on
        play(1, 11);
        assertSame(g.player2, g.currentPlayer);
        waitForHuman();
        // bankrupt takes the round money
        play(1, 5);
        assertEquals(0, g.firstPlayer.roundScore);
        assertSame(g.player2, g.currentPlayer);
        waitForHuman();
        g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
        // Back opens the quit-game dialog; its cancel button goes on with the game
        a.onBackPressed();
        assertNotNull(find(top(), "Quit this game?"));
        top().findViewById(R.id.cancelButton).performClick();
        assertNull(top());
        assertFalse(a.isFinishing());
    }

    @Test
    public void giftExtraAndLifeSectors() {
        spin.gift = 1; // the round's gift: 199
        start();
        waitForHuman();
        Bitmap screen = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
        g.draw(new Canvas(screen));
        int side = g.wheelWidth / 9;
        int onWheel = screen.getPixel(g.giftX + side / 2, g.giftY + side / 6);
        // the gift sector: the prize shown on the wheel is the one awarded
        play(1, 13);
        pickRight("TNSRLDHCMGBPFWYKVJXQZ");
        idle(1000);
        assertNotNull(find(GameDialogs.currentDialog, "tablet €199"));
        Bitmap prize = ((BitmapDrawable) ((ImageView) GameDialogs.currentDialog.findViewById(R.id.giftImage)).getDrawable()).getBitmap();
        int awarded = prize.getPixel(prize.getWidth() / 2, prize.getHeight() / 6);
        assertTrue(Math.abs(Color.red(onWheel) - Color.red(awarded)) + Math.abs(Color.green(onWheel) - Color.green(awarded))
                + Math.abs(Color.blue(onWheel) - Color.blue(awarded)) < 24);
        assertEquals(199, g.firstPlayer.giftWon);
        idle(4100);
        // sector 23 gives a life, which a lost turn then takes instead of the turn
        play(1, 23);
        pickRight("TNSRLDHCMGBPFWYKVJXQZ");
        assertEquals(1, g.firstPlayer.lives);
        play(1, 11);
        idle(100);
        assertEquals(0, g.firstPlayer.lives);
        assertSame(g.firstPlayer, g.currentPlayer);
        // the extra sector: pass keeps the money and the turn
        play(1, 14);
        int before = g.firstPlayer.roundScore + 45 * pickRight("TNSRLDHCMGBPFWYKVJXQZ");
        idle(1000);
        top().findViewById(R.id.buttonPass).performClick();
        assertEquals(before, g.firstPlayer.roundScore);
        assertSame(g.firstPlayer, g.currentPlayer);
    }

    @Test
    public void aSecondSizeChangeKeepsTheRoundAndClosingDropsWhatIsPending() {
        start();
        String word = g.puzzle.hiddenWord;
        int tile = g.cellSize;
        g.layout(0, 0, g.getWidth(), g.getHeight() / 2);
        assertSame(word, g.puzzle.hiddenWord);
        assertEquals(tile, g.cellSize);

        // closed during the next round's intro: its how-to step does not run on the closed game
        prefs.edit().putInt("score1", 0).commit();
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("ROUND_ID", 1)).setup();
        idle(100);
        c.pause().stop().destroy();
        idle(6000);
        assertNull(find(top(), "How to play"));
    }

    @Test
    public void quitGameDialogWithoutAGameViewStillQuits() {
        start();
        new GameDialogs(a).showQuitGameDialog(a, null);
        top().findViewById(R.id.quitButton).performClick();
        assertTrue(a.isFinishing());
    }

    static String at(Dialog d, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((TextView) d.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    /** Player 1 solves the round's phrase; the end-of-round dialog shows two seconds later. */
    Dialog solveRound() {
        waitForHuman();
        play(2, 11);
        solve(true);
        idle(2100);
        return top();
    }

    @Test
    public void roundsEndWithWinnerAndTotalsAnAdBetweenThemAndTheWinnerGoesToTheFinal() {
        prefs.edit().putString("num_of_rounds", "2").apply();
        start();
        int gain = g.puzzle.bonusRoundId == 1 ? 250 : 50; // at least 50, 200 more in the marked round
        Dialog end = solveRound();
        assertEquals("You won the round!|PLAYER1\n+" + gain + "|€" + gain + "|ANDROID|€0|",
                at(end, R.id.endRoundText, R.id.textview1b, R.id.textview4b, R.id.textview2b, R.id.textview5b));
        // next round: the interstitial shows and, once dismissed, round 2 begins
        end.findViewById(R.id.nextRoundButton).performClick();
        assertEquals(1, g.puzzle.currentRound);
        idle(100);
        assertEquals(2, g.puzzle.currentRound);
        assertEquals("Round 2", ((TextView) GameDialogs.currentDialog.findViewById(R.id.textview1)).getText().toString());
        idle(5000);
        int total = gain + (g.puzzle.bonusRoundId == 2 ? 250 : 50);
        end = solveRound();
        assertEquals("You won the game!|€" + total + "|", at(end, R.id.endRoundText, R.id.textview4b));
        // a person won with the bonus on: InterActivity's final round (no ROUND_ID, read as 0)
        end.findViewById(R.id.nextRoundButton).performClick();
        idle(200);
        Intent fin = shadowOf(a).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), fin.getComponent().getClassName());
        assertEquals(0, fin.getIntExtra("ROUND_ID", 0));
        assertEquals(total, fin.getIntExtra("MAIN_SCORE", 0));
        assertEquals(1, fin.getIntExtra("GAME_WINNER", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutTheBonusTheWinnerIsSavedThenANewGameOrQuit() {
        prefs.edit().putString("num_of_rounds", "1").putBoolean("bonus_enabled", false).apply();
        start();
        Dialog end = solveRound();
        assertEquals("You won the game!|€250|", at(end, R.id.endRoundText, R.id.textview4b));
        end.findViewById(R.id.nextRoundButton).performClick();
        assertEquals("PLAYER1 250 1 1 250", prefs.getString("name1", "") + " " + prefs.getInt("score1", 0) + " "
                + prefs.getInt("games1", 0) + " " + prefs.getInt("winGames1", 0) + " " + prefs.getInt("maxScore1", 0));
        // a new game: round 1, totals cleared
        assertEquals(1, g.puzzle.currentRound);
        assertEquals(0, g.firstPlayer.totalScore);
        idle(5100);
        end = solveRound();
        end.findViewById(R.id.quitButton).performClick();
        assertEquals(2, prefs.getInt("games1", 0));
        idle(100);
        assertTrue(a.isFinishing());
    }

    /** Takes the interstitial's request instead of loading it. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialLoad {
        static final java.util.List<AdRequest> requests = new java.util.ArrayList<>();

        @Implementation
        protected static void load(android.content.Context c, String id, AdRequest request, InterstitialAdLoadCallback cb) {
            requests.add(request);
        }
    }

    @Test
    @Config(shadows = ShadowInterstitialLoad.class, instrumentedPackages = "com.google.android.gms.ads.interstitial")
    public void interstitialsOnlyAfterConsentWithNpaWhenAsked() {
        ShadowInterstitialLoad.requests.clear();
        for (int status = -1; status <= 1; status++) {
            AppConfig.consentStatus = status;
            Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("ROUND_ID", 1)).setup();
        }
        assertEquals(2, ShadowInterstitialLoad.requests.size());
        assertFalse(ShadowInterstitialLoad.requests.get(0).getNetworkExtrasBundle(AdMobAdapter.class).containsKey("npa"));
        assertEquals("1", ShadowInterstitialLoad.requests.get(1).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
