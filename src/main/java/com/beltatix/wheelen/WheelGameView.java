/*
 * Runs a bonus round on one custom view: it draws a puzzle from an XML resource, lays it out on a
 * 5 by 14 tile board, spins a 24-slot prize wheel, opens R, S, T, L, N and E, lets the player pick
 * three consonants and one vowel, then runs a countdown during which the puzzle can be solved.
 * onSizeChanged computes all geometry, rescales the bitmaps and repeats getRandomWord and
 * buildBoard until a word fits. onTouchEvent turns a tap on the active player's wheel quadrant
 * into the phase chosen on the label bar, and that chains spinWheel, the RSTLNE reveal,
 * showPickLettersDialog and the CountDownTimer through delayed posts on mainHandler. Fields carry
 * the shared state: hiddenWord and revealedWord hold the answer and its masked form, tileLabels
 * and tileBitmaps the board, and the TurnState objects with the three turn flags decide which taps
 * count. showFinalResultDialog scores the round from wheelPosition, the car slot and wordSolved,
 * while releaseResources cancels pending posts and frees audio.
 */
package com.beltatix.wheelen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WheelGameView extends View {

    private static final String LOG_TAG = AppConfig.logTag;
    /**
     * Holds only the clip most recently started by playMusic; each new clip releases the one
     * before it, and releaseResources frees the last one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * These four rectangles are filled in onSizeChanged with the bounds of "#" measured in
     * cornerPaint, hashPaint, boldPaint and smallPaint, in that order.
     */
    Rect smallTextBounds;
    Rect mediumTextBounds;
    Rect largeTextBounds;
    Rect tinyTextBounds;
    /**
     * Set in onSizeChanged to the square the wheel image occupies, from wheelLeft and wheelTop to
     * wheelWidth past each.
     */
    Rect wheelRect;
    /**
     * The three label texts are reset to their plain form on every onDraw and get square brackets
     * only when the active player's phase matches that button.
     */
    String vowelLabel;
    String wheelLabel;
    String solveLabel;
    InterstitialAd interstitialAd;
    /**
     * The letter of the last letter button tapped in either dialog.
     */
    char selectedLetter;
    TextView puzzleTextView;
    /**
     * Working copy edited by whichever letter dialog is open: each '*' is a slot still to fill,
     * and every letter tap overwrites the leftmost one.
     */
    StringBuilder puzzleBuilder;
    /**
     * Letters in the order they were tapped; reset whenever puzzleBuilder is reset, so it always
     * matches the filled slots.
     */
    ArrayList<Character> pickedLetters;
    /**
     * Kept in a field so the countdown's onFinish can close a solve dialog that is still open when
     * time runs out.
     */
    Dialog solveDialog;
    /**
     * Set only by a correct solve; it picks the won or lost branch of the result dialog and makes
     * onFinish skip the full-board reveal.
     */
    boolean wordSolved;
    /**
     * Top-left corner of the wheel square in view pixels; the player button image, the wheel and
     * the pointer are all drawn from here.
     */
    int wheelLeft;
    int wheelTop;
    int pointerX;
    int pointerY;
    /**
     * The label bar starts at the wheel's left edge and sits half a tile row below the wheel.
     */
    int labelLeft;
    int labelTop;
    private int viewWidth;
    /**
     * Top-left pixel of tile cell (0, 0); cell (i, j) is drawn at tileOriginX + (tileSize +
     * margin) * j and tileOriginY + (tileSize + margin) * i.
     */
    int tileOriginX;
    private int viewHeight;
    int tileOriginY;
    /**
     * Set on each executed tap to the player who follows currentPlayer in turn order.
     */
    private TurnState pendingPlayer;
    int padding;
    /**
     * The smaller of the view width and half the view height, used only to derive baseTextSize.
     */
    int maxDimension;
    /**
     * Baseline for the category and timer text, 5 dp above the bottom of the view.
     */
    int timerBaselineY;
    /**
     * Two thirds of maxDimension; the dialogs use a twelfth of it as one candidate for their
     * letter size.
     */
    int baseTextSize;
    int tileSize;
    /**
     * One sixteenth of tileSize in whole pixels; it is the gap between tiles and the spacing unit
     * for dialog padding and button margins.
     */
    int margin;
    int wheelWidth;
    /**
     * Half of wheelWidth: the pivot of the wheel rotation and the split line of the four tap
     * quadrants.
     */
    int wheelHalf;
    /**
     * One third of wheelWidth, so the label bar holds three equal buttons: VOWEL, WHEEL and SOLVE.
     */
    int labelWidth;
    String category;
    int labelHeight;
    /**
     * Uppercase answer in which '$' separates the lines of a multi-line entry. onSizeChanged also
     * checks it for null, so the layout and the word are set up only once.
     */
    String hiddenWord;
    /**
     * Same length as hiddenWord, with each A to Z letter shown as '*' until revealed; spaces, '$',
     * punctuation and non-Latin letters are visible from the start.
     */
    String revealedWord;
    /**
     * Letters that do not occur in hiddenWord, chosen by getRandomWord; how many depends on
     * opponentLevel.
     */
    String decoyLetters;
    private char clickedLetter;
    /**
     * The board is 14 tiles wide and rowCount tiles high; buildBoard and onSizeChanged both depend
     * on these two sizes.
     */
    private final int columnCount = 14;
    private int rowCount = 5;
    public boolean thirdPlayerTurn = false;
    /**
     * Only the 21 Latin consonants; used for the word acceptance count, for enabling keys in the
     * pick dialog and for the time-up reveal.
     */
    String consonants = "BCDFGHJKLMNPQRSTVWXYZ";
    String vowels = "AEIOU";
    /**
     * Bound to the main looper, so every game step posted here may touch views and call invalidate
     * directly.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that builds the view; in the code shown it carries only
     * the latch sounds posted by spinWheel.
     */
    private Handler delayHandler = new Handler();
    private int turnNumber = 1;
    /**
     * Set by the quit button only when an ad is shown; the ad's dismiss or show-failure callback
     * then finishes the activity.
     */
    boolean finishAfterAd = false;
    /**
     * Reused on every frame; onDraw rebuilds it from wheelRotation and the wheel origin.
     */
    private Matrix wheelMatrix = new Matrix();
    Random spinRandom = new Random();
    Random categoryRandom = new Random();
    Random wordRandom = new Random();
    private Rect scratchRect = new Rect();
    private boolean spinStarted = false;
    /**
     * Text drawn at the bottom right; the constructor puts the round length in it and each
     * countdown tick rewrites it.
     */
    String timerLabel = "FINAL :??";
    /**
     * Stays -1 until the first spin step; each step adds one and wraps 23 back to 0, so the value
     * indexes wheelValues in step with the 15-degree rotation.
     */
    private int wheelPosition = -1;
    /**
     * Delay in milliseconds of the last spin step scheduled by spinWheel; the follow-up reveal and
     * the switch to solve mode are timed from it.
     */
    private int stopDelayMs = 15000;
    /**
     * Degrees of wheel rotation; starting at -15 makes the first spin step, which moves
     * wheelPosition from -1 to 0, land exactly on 0 degrees.
     */
    float wheelRotation = -15.0f;
    boolean timerStarted = false;
    /**
     * The rounded number of seconds last shown, used to play at most one tick per whole second.
     */
    int lastSecond = 0;
    /**
     * Set on a correct solve; from then on lastSecond no longer changes, so the timer label
     * freezes and the ticks stop while the CountDownTimer keeps running.
     */
    boolean timerStopped = false;
    /** The final countdown, kept so releaseResources can stop it. */
    private CountDownTimer countdown;
    private Context context;
    /**
     * The constructor casts the context to BonusActivity, so building this view with any other
     * context throws ClassCastException.
     */
    BonusActivity bonusActivity;
    ToastMessage toastMessage;
    GameDialogs gameDialogs;
    SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load and passed to playSound during spins and the last ten
     * seconds of the countdown.
     */
    private int latchSoundId;
    private int clockSoundId;
    /**
     * The three settings are read once in the constructor; opponentLevel and playerCount select
     * the wheel list, the round time, the decoy count and the car prize.
     */
    private final int roundCount;
    private final int opponentLevel;
    private final int playerCount;
    private boolean soundEnabled;
    private boolean hideEnabled;
    private boolean vowelsEnabled;
    private boolean solveEnabled;
    private boolean disableUsedLetters;
    String category1;
    String category2;
    String category3;
    /**
     * Twenty-four prize slots, one per 15-degree wheel step and indexed by wheelPosition; the
     * single 1_000_000 entry marks the car slot that getCarPosition looks for.
     */
    private final List<Integer> wheelValues;
    /**
     * Length of the final countdown in milliseconds, chosen together with the wheel list.
     */
    private int roundTimeMs;
    private TurnState player1;
    private TurnState player2;
    private TurnState player3;
    /**
     * The player whose tap was last executed; the dialogs show its name and the result dialog
     * saves the score under it.
     */
    private TurnState currentPlayer;
    /**
     * Starts as RSTLNE; the pick dialog appends each picked letter, and both dialogs grey out any
     * key whose letter is in it.
     */
    String usedLetters;
    private float density;
    /**
     * The image drawn for each board cell; buildBoard fills it from the labels and revealLetter
     * swaps in letter images as tiles open.
     */
    private Bitmap[][] tileBitmaps;
    /**
     * Codes per cell: "#" is an empty cell, a letter followed by '*' is a closed tile, "!" is a
     * letter already opened, and any other single character is a tile shown from the start.
     */
    private String[][] tileLabels;
    /**
     * Each flag is set by ACTION_DOWN inside that player's wheel quadrant; onDraw shows the
     * pressed button image until ACTION_UP clears it and runs the chosen phase.
     */
    private boolean player1Tapped;
    private boolean player2Tapped;
    private boolean player3Tapped;
    /**
     * These three flags allow taps only for the given player; they mirror the inTurn flags and are
     * cleared while a spin or reveal runs.
     */
    public boolean firstPlayerTurn;
    public boolean secondPlayerTurn;
    /**
     * False until one second after the spin stops; before that onDraw shows only blank tiles and
     * no category, so the puzzle stays hidden while the wheel turns.
     */
    boolean boardRevealed;
    /**
     * Every bitmap below is decoded at reduced size in the constructor and rescaled once in
     * onSizeChanged to the final layout sizes.
     */
    private Bitmap backgroundBitmap;
    private Bitmap blankTileBitmap;
    private Bitmap closedTileBitmap;
    private Bitmap openTileBitmap;
    private Bitmap tileA, tileB, tileC, tileD, tileE, tileF, tileG, tileH, tileI,
            tileJ, tileK, tileL, tileM, tileN, tileO, tileP, tileQ, tileR, tileS,
            tileT, tileU, tileV, tileW, tileX, tileY, tileZ, tileComma, tileDash,
            tileQuestion, tileApostrophe;
    private Bitmap pointerBitmap;
    private Bitmap buttonsPlayer1Bitmap;
    private Bitmap buttonsPlayer2Bitmap;
    private Bitmap buttonsPlayer3Bitmap;
    private Bitmap buttonsPlayer1PressedBitmap;
    private Bitmap buttonsPlayer2PressedBitmap;
    private Bitmap buttonsPlayer3PressedBitmap;
    private Bitmap wheelBitmap;
    Typeface typeface;
    /**
     * Fill colour of the label bar behind the three buttons.
     */
    Paint inactivePaint;
    /**
     * White for an enabled label button and grey for a disabled one; both get their size in
     * onSizeChanged.
     */
    Paint activePaint;
    Paint dimPaint;
    /**
     * Draws the category and timer line; onSizeChanged shrinks it until that line fits the view
     * width.
     */
    Paint timerPaint;
    /**
     * Draws the active player's name in the wheel corner that matches the player's tap quadrant.
     */
    Paint cornerPaint;
    Paint hashPaint;
    Paint boldPaint;
    Paint smallPaint;

    /**
     * Reads the settings, builds the wheel slots and the players, decodes every bitmap at reduced
     * size and sets up the paints. Layout and the puzzle wait for onSizeChanged, because both need
     * the view's size.
     */
    public WheelGameView(Context context) {
        super(context);

        this.context = context;
        bonusActivity = (BonusActivity) context;
        toastMessage = new ToastMessage(context, bonusActivity);
        gameDialogs = new GameDialogs(this.context);
        // soundPool optimized with minimum simultaneous media player objects:

        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Up to five short sounds can play at once, so overlapping latch clicks during a spin and
        // clock ticks do not cut each other off.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(5)
                .build();
        latchSoundId = soundPool.load(this.context, R.raw.latch5, 1);
        clockSoundId = soundPool.load(this.context, R.raw.clocktick1, 1);

        // Names, round settings, sound and categories all come from the default shared
        // preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // load player names:
        String player1name = preferences.getString("prefUsername1", "");
        // An empty or unset name falls back to a default so onDraw and the result dialog always
        // have text to show.
        if (player1name.length() < 1) {
            player1name = "PLAYER1"; // default
        }
        String player2name = preferences.getString("prefUsername2", "");
        if (player2name.length() < 1) {
            player2name = "PLAYER2"; // default
        }
        String player3name = preferences.getString("prefUsername3", "");
        if (player3name.length() < 1) {
            player3name = "PLAYER3"; // default
        }
        preferences.getString("prefUsername3", "").length();
        // load app settings:
        roundCount = Integer.valueOf(preferences.getString("num_of_rounds", "4"));
        // Round count, opponent level and player count are stored as strings, so a stored value
        // that is not an integer makes Integer.valueOf throw while the view is built.
        opponentLevel = Integer.valueOf(preferences.getString("opp_level", "5"));
        playerCount = Integer.valueOf(preferences.getString("num_of_players", "1"));
        soundEnabled = preferences.getBoolean("sound_enabled", true);
        Log.d(LOG_TAG, "soundEnabled=" + soundEnabled);
        hideEnabled = false;
        Log.d(LOG_TAG, "hideEnabled=" + hideEnabled);
        vowelsEnabled = preferences.getBoolean("vowel_enabled", true);
        solveEnabled = preferences.getBoolean("solve_enabled", false);
        disableUsedLetters = true;
        category1 = preferences.getString("cat_1", "");
        category2 = preferences.getString("cat_2", "");
        category3 = preferences.getString("cat_3", "");

        // Only a single-player game at level 9 or 7 gets the higher-value wheels and shorter
        // clocks; every other combination, including any level with more players, uses the last
        // list and 45 seconds. Each list has exactly 24 entries to match the 24 wheel steps.
        if (opponentLevel == 9 && playerCount == 1) {
            wheelValues = new ArrayList<>(Arrays.asList(1_000_000, 10_000, 7000, 7000, 6000, 6000, 6000, 5000, 5000,
                    5000, 5000, 4000, 4000, 4000, 4000, 4000, 3000, 3000, 3000, 3000, 3000, 3000, 2000, 2000));
            roundTimeMs = 35 * 1000;
        } else if (opponentLevel == 7 && playerCount == 1) {
            wheelValues = new ArrayList<>(Arrays.asList(1_000_000, 7000, 6000, 6000, 5000, 5000, 5000, 4000, 4000,
                    4000, 4000, 3000, 3000, 3000, 3000, 3000, 3000, 2000, 2000, 2000, 2000, 2000, 2000, 2000));
            roundTimeMs = 40 * 1000;
        } else {
            wheelValues = new ArrayList<>(Arrays.asList(1_000_000, 6000, 5000, 5000, 4000, 4000, 4000, 3000, 3000,
                    3000, 3000, 3000, 3000, 3000, 3000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000, 2000));
            roundTimeMs = 45 * 1000;
        }
        // For example, 45000 ms gives "FINAL :45", which stays on screen until the countdown's
        // first tick.
        timerLabel = "FINAL :" + roundTimeMs / 1000; // set timer label
        // The shuffle gives the car slot and every value a new random place each game;
        // getCarPosition finds the car afterwards by value, not by index.
        Collections.shuffle(wheelValues, new Random()); // just roll the wheel

        // The previous winner spins first. A gameWinner other than 1, 2 or 3 leaves currentPlayer
        // null and all inTurn flags false.
        player1 = new TurnState(player1name, 1, 0);
        player2 = new TurnState(player2name, 2, 0);
        player3 = new TurnState(player3name, 3, 0);
        // Set first player = previous winner:
        if (((BonusActivity) this.context).gameWinner == 1) {
            currentPlayer = player1;
            player1.inTurn = true;
            player2.inTurn = false;
            player3.inTurn = false;
        } else if (((BonusActivity) this.context).gameWinner == 2) {
            currentPlayer = player2;
            player1.inTurn = false;
            player2.inTurn = true;
            player3.inTurn = false;
        } else if (((BonusActivity) this.context).gameWinner == 3) {
            currentPlayer = player3;
            player1.inTurn = false;
            player2.inTurn = false;
            player3.inTurn = true;
        }
        // No player may solve at the start; the switch to solve mode happens one second after a
        // spin stops.
        player1.canSolve = false;
        player2.canSolve = false;
        player3.canSolve = false;

        // R, S, T, L, N and E are given for free; starting at 6 characters lets the pick dialog
        // read a length of 9 as three consonants picked.
        usedLetters = "RSTLNE";

        // Scale from dp to pixels, used for padding, the timer baseline, text sizes and the redo
        // button.
        density = getResources().getDisplayMetrics().density;

        // set default text, images, settings:
        tileBitmaps = new Bitmap[rowCount][columnCount];
        // Allocated here but filled by buildBoard, which runs from onSizeChanged.
        tileLabels = new String[rowCount][columnCount];
        player1Tapped = false;
        player2Tapped = false;
        player3Tapped = false;
        // The tap flags start as a copy of inTurn, so only the first player's quadrant taps count;
        // if no player is in turn, no taps count at all.
        if (player1.inTurn) {
            firstPlayerTurn = true;
            secondPlayerTurn = false;
            thirdPlayerTurn = false;
        } else if (player2.inTurn) {
            firstPlayerTurn = false;
            secondPlayerTurn = true;
            thirdPlayerTurn = false;
        } else if (player3.inTurn) {
            firstPlayerTurn = false;
            secondPlayerTurn = false;
            thirdPlayerTurn = true;
        }
        boardRevealed = false;

        // Get logo and font resources:
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The background is opaque, so the 16-bit format without alpha holds it in half the memory
        // of the default 32-bit format.
        options.inPreferredConfig = Bitmap.Config.RGB_565; // set the config for bitmap
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b4, options); // fill background bitmap with default background
        // Tiles are decoded near 64 px to limit memory and scaled to the exact tileSize in
        // onSizeChanged.
        blankTileBitmap = decodeScaledBitmap(getResources(), R.drawable.tile_transparent, 64, 64);
        closedTileBitmap = decodeScaledBitmap(getResources(), (hideEnabled) ? R.drawable.tile_transparent : R.drawable.tile_closed, 64, 64);
        openTileBitmap = decodeScaledBitmap(getResources(), R.drawable.tile_open, 64, 64);
        tileA = decodeScaledBitmap(getResources(), R.drawable.tile_a, 64, 64);
        tileB = decodeScaledBitmap(getResources(), R.drawable.tile_b, 64, 64);
        tileC = decodeScaledBitmap(getResources(), R.drawable.tile_c, 64, 64);
        tileD = decodeScaledBitmap(getResources(), R.drawable.tile_d, 64, 64);
        tileE = decodeScaledBitmap(getResources(), R.drawable.tile_e, 64, 64);
        tileF = decodeScaledBitmap(getResources(), R.drawable.tile_f, 64, 64);
        tileG = decodeScaledBitmap(getResources(), R.drawable.tile_g, 64, 64);
        tileH = decodeScaledBitmap(getResources(), R.drawable.tile_h, 64, 64);
        tileI = decodeScaledBitmap(getResources(), R.drawable.tile_i, 64, 64);
        tileJ = decodeScaledBitmap(getResources(), R.drawable.tile_j, 64, 64);
        tileK = decodeScaledBitmap(getResources(), R.drawable.tile_k, 64, 64);
        tileL = decodeScaledBitmap(getResources(), R.drawable.tile_l, 64, 64);
        tileM = decodeScaledBitmap(getResources(), R.drawable.tile_m, 64, 64);
        tileN = decodeScaledBitmap(getResources(), R.drawable.tile_n, 64, 64);
        tileO = decodeScaledBitmap(getResources(), R.drawable.tile_o, 64, 64);
        tileP = decodeScaledBitmap(getResources(), R.drawable.tile_p, 64, 64);
        tileQ = decodeScaledBitmap(getResources(), R.drawable.tile_q, 64, 64);
        tileR = decodeScaledBitmap(getResources(), R.drawable.tile_r, 64, 64);
        tileS = decodeScaledBitmap(getResources(), R.drawable.tile_s, 64, 64);
        tileT = decodeScaledBitmap(getResources(), R.drawable.tile_t, 64, 64);
        tileU = decodeScaledBitmap(getResources(), R.drawable.tile_u, 64, 64);
        tileV = decodeScaledBitmap(getResources(), R.drawable.tile_v, 64, 64);
        tileW = decodeScaledBitmap(getResources(), R.drawable.tile_w, 64, 64);
        tileX = decodeScaledBitmap(getResources(), R.drawable.tile_x, 64, 64);
        tileY = decodeScaledBitmap(getResources(), R.drawable.tile_y, 64, 64);
        tileZ = decodeScaledBitmap(getResources(), R.drawable.tile_z, 64, 64);
        tileComma = decodeScaledBitmap(getResources(), R.drawable.tile_comma, 64, 64);
        tileDash = decodeScaledBitmap(getResources(), R.drawable.tile_dash, 64, 64);
        tileQuestion = decodeScaledBitmap(getResources(), R.drawable.tile_question, 64, 64);
        tileApostrophe = decodeScaledBitmap(getResources(), R.drawable.tile_apostroph, 64, 64);

        // The pointer is decoded near 256 px and the wheel and button images near 512 px, because
        // they are drawn much larger than a tile.
        pointerBitmap = decodeScaledBitmap(getResources(), R.drawable.pointer2, 256, 256);
        buttonsPlayer1Bitmap = decodeScaledBitmap(getResources(), R.drawable.buttons1, 512, 512);
        buttonsPlayer2Bitmap = decodeScaledBitmap(getResources(), R.drawable.buttons2, 512, 512);
        buttonsPlayer3Bitmap = decodeScaledBitmap(getResources(), R.drawable.buttons3, 512, 512);
        buttonsPlayer1PressedBitmap = decodeScaledBitmap(getResources(), R.drawable.buttons1_pressed, 512, 512);
        buttonsPlayer2PressedBitmap = decodeScaledBitmap(getResources(), R.drawable.buttons2_pressed, 512, 512);
        buttonsPlayer3PressedBitmap = decodeScaledBitmap(getResources(), R.drawable.buttons3_pressed, 512, 512);
        wheelBitmap = decodeScaledBitmap(getResources(), R.drawable.troxos_final, 512, 512);
        // Loaded from the app's assets and used by the corner, hash, bold and small paints.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "ttf/trebuc.ttf");

        inactivePaint = new Paint();
        inactivePaint.setColor(this.context.getResources().getColor(R.color.inactive));
        inactivePaint.setStyle(Paint.Style.FILL); // draw a solid background

        activePaint = new Paint();
        activePaint.setColor(Color.WHITE);
        activePaint.setAntiAlias(true);

        dimPaint = new Paint();
        dimPaint.setColor(Color.GRAY);
        dimPaint.setAntiAlias(true);

        timerPaint = new Paint();
        timerPaint.setColor(Color.WHITE);
        timerPaint.setAntiAlias(true);

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setTypeface(typeface);

        hashPaint = new Paint();
        hashPaint.setColor(Color.WHITE);
        hashPaint.setAntiAlias(true);
        hashPaint.setTypeface(typeface);

        boldPaint = new Paint();
        boldPaint.setColor(Color.WHITE);
        boldPaint.setAntiAlias(true);
        boldPaint.setTypeface(typeface);
        boldPaint.setFakeBoldText(true);

        smallPaint = new Paint();
        smallPaint.setColor(Color.WHITE);
        smallPaint.setAntiAlias(true);
        smallPaint.setTypeface(typeface);
    }

    /**
     * Shows the pick dialog after RSTLNE have opened: a four-slot puzzle line over a keyboard
     * built in code. When the last slot fills, the dialog closes, every tile of the picked letters
     * opens one by one 700 ms apart, and the final CountDownTimer starts. It begins an
     * interstitial load first, so an ad may be ready when the result dialog's quit button is
     * pressed.
     */
    private void showPickLettersDialog() {
        this.loadInterstitialAd();
        // define the pick letters dialog:
        Dialog pickLettersDialog = new Dialog(this.context);
        pickLettersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // install our custom title
        pickLettersDialog.setContentView(R.layout.dialog_solve_puzzle);
        pickLettersDialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1); // set color
        pickLettersDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // disable screen dimming
        pickLettersDialog.setCanceledOnTouchOutside(false); // don't dismiss on touch outside
        pickLettersDialog.setCancelable(false);
        // The dialog cannot be cancelled by touch or back; the back key opens the quit dialog and
        // the key is consumed, so the pick dialog stays open behind it.
        pickLettersDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        && !keyEvent.isCanceled()) {
                    // back button pressed - invoke dialog:
                    gameDialogs.showQuitBonusDialog(WheelGameView.this.context, WheelGameView.this);
                    return true;
                }
                return false;
            }
        });
        // The text set here is replaced before the dialog is shown.
        TextView tv2 = new TextView(this.context); // instructions textview
        tv2.setText("select 3 CONSONANTS and 1 VOWEL"); // the instructions

        // The inflated layout supplies only the name view and the retry button, and both are
        // hidden; setContentView at the end replaces the layout with the table built below.
        TextView tv1 = pickLettersDialog.findViewById(R.id.textview1);
        puzzleTextView = new TextView(this.context); // puzzle textview
        tv1.setText(currentPlayer.name);
        tv1.setVisibility(View.GONE);
        ImageButton buttonRetry = pickLettersDialog.findViewById(R.id.buttonRetry);
        buttonRetry.setVisibility(View.GONE);
        // define puzzle with asterisks instead of letters:
        puzzleBuilder = new StringBuilder("*** *");
        // "*** *" has three consonant slots, a space and one vowel slot, so the first three taps
        // fill consonants and the fourth fills the vowel.
        pickedLetters = new ArrayList<>();
        puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n'));
        // create table layout to show buttons:
        TableLayout solveTableLayout = new TableLayout(this.context);
        solveTableLayout.setLayoutParams(new TableLayout.LayoutParams(4, 5));
        solveTableLayout.setPadding(2 * margin, 2 * margin, 2 * margin, 2 * margin);
        // common onClick listener for the letter buttons:
        OnClickListener letterOnClickListener = new OnClickListener() {
            // Each tap plays a beep, records the letter in usedLetters, switches the keyboard from
            // consonants to vowels after the third pick, greys out the tapped key and writes the
            // letter into the next free slot.
            @Override
            public void onClick(View v) {
                playMusic(R.raw.beep2);
                Button btn = (Button) v; // get the clicked game button
                clickedLetter = btn.getText().charAt(0); // get the letter from the game button text
                selectedLetter = clickedLetter;
                usedLetters = usedLetters + selectedLetter;
                // after 3 consonants: disable the consonant rows and enable the vowels:
                if (usedLetters.length() == 9) {
                    // usedLetters is RSTLNE plus the picks, so length 9 means the third consonant
                    // was just tapped. Table rows 2 to 4 are the consonant keys, because row 0 is
                    // the instruction and row 1 the puzzle line.
                    for (int r = 2; r <= 4; r++) {
                        TableRow row = (TableRow) solveTableLayout.getChildAt(r);
                        for (int i = 0; i < 7; i++) {
                            Button b = (Button) row.getChildAt(i);
                            b.setBackgroundColor(getResources().getColor(R.color.inactive));
                            b.setTextColor(Color.LTGRAY);
                            b.setEnabled(false);
                        }
                    }
                    // Row 5 holds A, E, I, O and U; index 1 is E, which stays disabled because it
                    // was given with RSTLNE.
                    TableRow row = (TableRow) solveTableLayout.getChildAt(5);
                    for (int i = 0; i < 5; i++) {
                        if (i == 1) continue; // do not re-enable the 'E' button
                        Button b = (Button) row.getChildAt(i);
                        b.setBackgroundResource(R.drawable.custom_button);
                        b.setTextColor(Color.WHITE);
                        b.setEnabled(true);
                        b.setPadding(0, 0, 0, 0);
                    }
                }
                // Disabling the tapped key keeps the same letter from being picked twice.
                btn.setBackgroundColor(getResources().getColor(R.color.inactive));
                btn.setTextColor(Color.LTGRAY);
                btn.setEnabled(false);
                char charFound;
                // Only the leftmost '*' is replaced, so slots fill strictly from left to right.
                for (int i = 0; i < puzzleBuilder.length(); i++) {
                    charFound = puzzleBuilder.charAt(i);
                    if (charFound == '*') {
                        pickedLetters.add(Character.valueOf(selectedLetter)); // add the letter to list of picked letters
                        puzzleBuilder.setCharAt(i, selectedLetter);
                        if (hideEnabled) {
                            puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n').replace('*', ' '));
                        } else {
                            puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n'));
                        }
                        break; // exit FOR loop
                    }
                }
                // A second scan checks whether any slot is still open; only a full puzzle line
                // ends the picking.
                boolean blankFound = false;
                for (int i = 0; i < puzzleBuilder.length(); i++) {
                    charFound = puzzleBuilder.charAt(i);
                    if (charFound == '*') {
                        blankFound = true;
                        break;
                    }
                }
                // if all letters are picked, hide the dialog, reveal them and start the timer:
                if (blankFound == false) {
                    // All four letters are picked, so the dialog closes before the reveal
                    // animation starts on the board behind it.
                    pickLettersDialog.dismiss();
                    StringBuilder wordRevealed = new StringBuilder(revealedWord);
                    new ArrayList<>();
                    final int[] revealStart = new int[1];
                    int revealCount = 0;
                    // For each picked letter, every occurrence is written into a copy of
                    // revealedWord, and one delayed callback is posted per occurrence. Example:
                    // picks B, C, D and A, where B occurs twice, A once and C and D not at all,
                    // give callbacks at 0 and 700 ms for B, at 1400 ms for A, and the countdown
                    // start at 2100 ms.
                    for (final Character s : pickedLetters) {
                        revealStart[0] = revealCount;
                        for (int i = 0; i < hiddenWord.length(); i++) {
                            if (hiddenWord.charAt(i) == s) {
                                wordRevealed.setCharAt(i, s);
                                revealCount++;
                            }
                        }
                        // revealStart[0] holds the running count before this letter, so this
                        // letter's reveals continue the global 700 ms sequence instead of
                        // restarting at zero.
                        for (int i = revealStart[0]; i <= revealCount - 1; i++) {
                            // The Thread is used only as a Runnable: postDelayed calls its run
                            // method on the main looper and never starts a thread, which is why
                            // run may change tiles and call invalidate. Each call to revealLetter
                            // opens just the first closed tile of the letter, so n callbacks open
                            // n tiles.
                            Thread t3 = new Thread() {
                                public void run() {
                                    try {
                                        playMusic(R.raw.correct_letter);
                                        Log.d(LOG_TAG, "letter updated = " + s);
                                        revealLetter(s);
                                        invalidate(); // this is what actually does update in UI
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            mainHandler.postDelayed(t3, i * 700);
                        }
                    }
                    // revealedWord takes all picked letters at once, before the tiles finish
                    // animating, so a solve dialog opened during the countdown starts from the
                    // full reveal.
                    revealedWord = wordRevealed.toString();
                    invalidate();
                    Thread t4 = new Thread() {
                        public void run() {
                            try {
                                // ACTION_UP cleared every turn flag, so the active player's flag
                                // is set again here; that lets the player's SOLVE tap work during
                                // the countdown.
                                if (player1.inTurn) {
                                    firstPlayerTurn = true;
                                } else if (player2.inTurn) {
                                    secondPlayerTurn = true;
                                } else {
                                    thirdPlayerTurn = true;
                                }
                                // final countdown:
                                countdown = new CountDownTimer(roundTimeMs, 100L) {
                                    @Override
                                    public void onFinish() {
                                        // When time runs out, any open solve dialog closes and
                                        // taps are blocked again. Unless the word was solved, the
                                        // whole board opens and the result dialog follows 2 s
                                        // later; after a correct solve the timer still ends, but
                                        // this path is skipped.
                                        if (solveDialog != null) {
                                            solveDialog.dismiss();
                                        }
                                        if (player1.inTurn) {
                                            firstPlayerTurn = false;
                                        } else if (player2.inTurn) {
                                            secondPlayerTurn = false;
                                        } else {
                                            thirdPlayerTurn = false;
                                        }
                                        if (!wordSolved) {
                                            // time is up - reveal the whole board:
                                            for (int i = 0; i < revealedWord.length(); i++) {
                                                // revealLetter opens one tile per call, so each
                                                // consonant and vowel is tried once for every
                                                // character of revealedWord; that gives enough calls
                                                // to open a letter even if it filled the whole word.
                                                for (int c = 0; c < consonants.length(); c++) {
                                                    Log.v(LOG_TAG, "char= " + consonants.charAt(c));
                                                    revealLetter(consonants.charAt(c));
                                                }
                                                for (int c = 0; c < vowels.length(); c++) {
                                                    Log.v(LOG_TAG, "char= " + vowels.charAt(c));
                                                    revealLetter(vowels.charAt(c));
                                                }
                                            }
                                            invalidate();
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showFinalResultDialog();
                                                }
                                            }, 2000L);
                                        }
                                    }

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Ticks come every 100 ms and the seconds are rounded, so
                                        // 9 450 ms shows 9 and 9 500 ms shows 10. Each new rounded
                                        // value below 10 plays one clock tick.
                                        float seconds = millisUntilFinished / 1000.0f;
                                        int roundedSeconds = Math.round(seconds);
                                        // Once timerStopped is set, lastSecond no longer changes,
                                        // so both the ticks and the displayed number stop.
                                        if (roundedSeconds != lastSecond && !timerStopped) {
                                            lastSecond = Math.round(seconds);
                                            if (lastSecond < 10) {
                                                playSound(clockSoundId);
                                            }
                                        }
                                        // The two-digit format pads single digits, so 5 seconds
                                        // shows as "FINAL :05".
                                        timerLabel = "FINAL :" + String.format("%02d", lastSecond);
                                        invalidate();
                                    }
                                }.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The countdown starts only after the last scheduled reveal, revealCount × 700
                    // ms after the dialog closes.
                    mainHandler.postDelayed(t4, revealCount * 700);
                }
            }
        };

        // A quit dialog opened with the back key before this point would otherwise sit over the
        // new dialog; the static flag is shared with GameDialogs, so it is cleared together with
        // the dismiss.
        if (GameDialogs.dialogOpen) { // close quit dialog if open
            if (gameDialogs.quitDialog != null && gameDialogs.quitDialog.isShowing()) {
                gameDialogs.quitDialog.dismiss();
                GameDialogs.dialogOpen = false;
            }
        }

        // The letter size is the larger of 3 mm in pixels and a twelfth of baseTextSize. On a 1080
        // by 1920 view, maxDimension is min(1080, 960) = 960, baseTextSize is 640, and the integer
        // division gives 53 px, which is compared with 3 mm at the device density.
        float textSize = Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3.0f, getResources().getDisplayMetrics()), baseTextSize / 12);

        // 1st row: instructions
        TableRow row2 = new TableRow(this.context);
        // The instruction row uses three quarters of the letter size and spans 6 columns, so it
        // stays centred above the key rows.
        row2.setGravity(Gravity.CENTER);
        tv2.setText("pick 3 CONSONANTS and 1 VOWEL");
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * textSize / 4.0f);
        TableRow.LayoutParams solveLayout = new TableRow.LayoutParams();
        solveLayout.span = 6;
        tv2.setLayoutParams(solveLayout);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(Color.WHITE);
        this.setViewMargins(tv2, 0, 0, 0, margin * 1);

        row2.addView(tv2);
        solveTableLayout.addView(row2);
        // create 2nd row of puzzleTextView:
        TableRow rowp = new TableRow(this.context);
        rowp.setGravity(Gravity.CENTER);
        puzzleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        puzzleTextView.setTypeface(Typeface.MONOSPACE);
        puzzleTextView.setLayoutParams(solveLayout);
        puzzleTextView.setGravity(Gravity.CENTER);
        puzzleTextView.setTextColor(getResources().getColor(R.color.gold));
        this.setViewMargins(puzzleTextView, 0, 0, 0, margin * 1);
        rowp.addView(puzzleTextView);
        solveTableLayout.addView(rowp);

        // begin with 3 rows of consonants:
        int pos = 0;
        // Three rows of seven keys take the first 21 characters of the key string, which are the
        // consonants; pos keeps counting, so the vowel row continues from character 21.
        for (int i = 0; i < 3; i++) {
            // add a TableRow:
            row2 = new TableRow(this.context);
            row2.setGravity(Gravity.CENTER);
            for (int j = 0; j < 7; j++) {
                Button btn3 = new Button(this.context);
                char ch = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(pos);
                btn3.setText("" + ch);
                // A key starts enabled only if its letter is a consonant; all vowel keys start
                // greyed out until the third consonant is picked.
                if (consonants.contains("" + ch)) {
                    btn3.setBackgroundResource(R.drawable.custom_button);
                    btn3.setTextColor(Color.WHITE);
                    btn3.setEnabled(true);
                } else {
                    btn3.setBackgroundColor(getResources().getColor(R.color.inactive));
                    btn3.setTextColor(Color.LTGRAY);
                    btn3.setEnabled(false);
                }
                btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btn3.setPadding(0, 0, 0, 0);
                btn3.setOnClickListener(letterOnClickListener);
                // Each key is 1.8 letter sizes wide and 2 high. Margins are set after addView,
                // because setViewMargins needs the layout params that addView creates.
                row2.addView(btn3, (int) (textSize * 1.8), (int) (textSize * 2.0f));
                this.setViewMargins(btn3, (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5));

                // If disableUsedLetters is true, disable the already used letters:
                if (disableUsedLetters && usedLetters.contains("" + ch)) {
                    btn3.setBackgroundColor(getResources().getColor(R.color.inactive));
                    btn3.setTextColor(Color.LTGRAY);
                    btn3.setEnabled(false);
                }
                pos++;
            }
            solveTableLayout.addView(row2);
        }

        // last row: vowels
        row2 = new TableRow(this.context);
        row2.setGravity(Gravity.CENTER);
        // The five vowel keys fail the consonant check and start disabled; the third consonant tap
        // enables all of them except E.
        for (int i = 0; i < 5; i++) {
            Button btn3x = new Button(this.context);
            char ch2 = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(pos);
            btn3x.setText("" + ch2);
            if (consonants.contains("" + ch2)) {
                btn3x.setBackgroundResource(R.drawable.custom_button);
                btn3x.setTextColor(Color.WHITE);
                btn3x.setEnabled(true);
            } else {
                btn3x.setBackgroundColor(getResources().getColor(R.color.inactive));
                btn3x.setTextColor(Color.LTGRAY);
                btn3x.setEnabled(false);
            }
            btn3x.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            btn3x.setPadding(0, 0, 0, 0);
            btn3x.setOnClickListener(letterOnClickListener);
            row2.addView(btn3x, (int) (textSize * 1.8), (int) (textSize * 2.0f));
            this.setViewMargins(btn3x, (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5));

            // If disableUsedLetters is true, disable the already used letters:
            if (disableUsedLetters && usedLetters.contains("" + ch2)) {
                btn3x.setBackgroundColor(getResources().getColor(R.color.inactive));
                btn3x.setTextColor(Color.LTGRAY);
                btn3x.setEnabled(false);
            }
            pos++;
        }
        solveTableLayout.addView(row2);

        // all defined - display the dialog:
        pickLettersDialog.setContentView(solveTableLayout);
        // The table replaces the inflated layout as the dialog's content, so only the keys built
        // above are shown.
        pickLettersDialog.show();
    }

    // Method for PreCaching Bitmaps:
    static Bitmap decodeScaledBitmap(Resources resources, int drawableId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Two passes: the bounds-only decode reads the image size without allocating pixels, then
        // calculateInSampleSize picks a power-of-two reduction for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, drawableId, options);
    }

    /**
     * Fills and shows the end dialog from wordSolved, wheelPosition and the car slot, starts
     * particle effects, saves the score and statistics, and wires the share, rate and quit
     * buttons. The dialog itself appears one second later through mainHandler.
     */
    private void showFinalResultDialog() {
        // set prize to the specific car brand:
        Dialog dialog = new Dialog(this.context);
        // The car prize is 15 000 by default; only a single-player game at level 9 or 7 raises it,
        // and it also picks a different car image.
        int carPrize = 1000 * 15;
        int carDrawable = R.drawable.citycar6;
        if (playerCount == 1) {
            switch (opponentLevel) {
                case 9:
                    carPrize = 1000 * 100;
                    carDrawable = R.drawable.opencar6;
                    break;
                case 7:
                    carPrize = 1000 * 30;
                    carDrawable = R.drawable.suvcar8;
                    break;
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // install our custom title
        dialog.setContentView(R.layout.dialog_end_final);
        dialog.setCanceledOnTouchOutside(false); // don't dismiss on touch outside dialog
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // Disable screen dimming
        TextView endRoundTextView = dialog.findViewById(R.id.endRoundText);
        TextView victoryScoreTextView = dialog.findViewById(R.id.textview1a);
        TextView victoryCashTextView = dialog.findViewById(R.id.textview1b);
        TextView bonusResultTextView = dialog.findViewById(R.id.textview2);
        TextView totalTextView = dialog.findViewById(R.id.textview3);
        LinearLayout endRoundLayoutParent = dialog.findViewById(R.id.endRoundLayout); // allow for screenshot
        LinearLayout endRoundLayout = dialog.findViewById(R.id.endRoundInnerLayout);
        // Positions are shown 1-based, so wheelPosition 0 is shown as position 1.
        victoryScoreTextView.setText("position " + (wheelPosition + 1) + ": ");
        victoryCashTextView.setText("\u20AC" + getWheelResult());
        bonusResultTextView.setText("the car was hidden in position " + getCarPosition());

        // use special layouts if the car was found:
        ImageView carImageView = dialog.findViewById(R.id.imageview1);
        // getCarPosition is 1-based and wheelPosition 0-based; for example, the car at index 5
        // gives 6, which matches a wheel that stopped at wheelPosition 5.
        if (wheelPosition == getCarPosition() - 1) {
            victoryScoreTextView.setText("position " + (wheelPosition + 1) + ": ");
            victoryCashTextView.setText("CAR");
            carImageView.setImageResource(carDrawable);
            bonusResultTextView.setText("car price: \u20AC" + carPrize);
        }
        String playerName = currentPlayer.name;
        int totalCash;
        ParticleSystem ps1;
        ParticleSystem ps2;
        int cheerSound;
        if (wordSolved) {
            endRoundLayout.setBackgroundResource(R.drawable.bg1_dialog);
            endRoundTextView.setText("You won the final prize!");
            if (wheelPosition == getCarPosition() - 1) {
                // A solved puzzle adds either the car price or the wheel slot value to
                // mainScore; an unsolved one keeps mainScore only.
                totalCash = carPrize + ((BonusActivity) context).mainScore;
                totalTextView.setText("TOTAL REVENUE: \u20AC" + totalCash);
                // Both emitters are attached to the parent of the dialog layout and start just
                // outside the two top corners, 8 particles per second each; each particle lives 10
                // s, one stream drifting at 180 degrees and the other at 0.
                ps1 = new ParticleSystem((ViewGroup) endRoundLayoutParent.getParent(), 80,
                        ResourcesCompat.getDrawable(getResources(), R.drawable.car_pink, null),
                        10000L).setScaleRange(1.5f, 2.0f).setSpeedModuleAndAngleRange(0f, 0.3f, 180, 180).setRotationSpeed(120f).setAcceleration(0.00005f, 90);
                ps1.emit(viewWidth + 30, -30, 8);
                ps2 = new ParticleSystem((ViewGroup) endRoundLayoutParent.getParent(), 80,
                        ResourcesCompat.getDrawable(getResources(), R.drawable.car_yellow, null),
                        10000L).setScaleRange(1.5f, 2.0f).setSpeedModuleAndAngleRange(0f, 0.3f, 0, 0).setRotationSpeed(120f).setAcceleration(0.00005f, 90);
                ps2.emit(-30, -30, 8);
                cheerSound = R.raw.cheer_car;
            } else {
                // For example, a mainScore of 12 000 and a 4000 slot give a total of 16 000; a car
                // at level 7 would give 42 000 instead.
                totalCash = ((BonusActivity) context).mainScore + getWheelResult();
                totalTextView.setText("TOTAL REVENUE: \u20AC" + totalCash);
                // show a confetti animation:
                ps1 = new ParticleSystem((ViewGroup) endRoundLayoutParent.getParent(), 80,
                        ResourcesCompat.getDrawable(getResources(), R.drawable.confeti_pink, null),
                        10000L).setScaleRange(1.5f, 2.0f).setSpeedModuleAndAngleRange(0f, 0.3f, 180, 180).setRotationSpeed(120f).setAcceleration(0.00005f, 90);
                ps1.emit(viewWidth + 30, -30, 8);
                ps2 = new ParticleSystem((ViewGroup) endRoundLayoutParent.getParent(), 80,
                        ResourcesCompat.getDrawable(getResources(), R.drawable.confeti_yellow, null),
                        10000L).setScaleRange(1.5f, 2.0f).setSpeedModuleAndAngleRange(0f, 0.3f, 0, 0).setRotationSpeed(120f).setAcceleration(0.00005f, 90);
                ps2.emit(-30, -30, 8);
                cheerSound = R.raw.cheer_bonus;
            }
        } else {
            totalCash = ((BonusActivity) context).mainScore;
            endRoundLayout.setBackgroundResource(R.drawable.bg2_dialog);
            endRoundTextView.setText("You lost the final prize...");
            totalTextView.setText("TOTAL REVENUE: \u20AC" + totalCash);
            ps1 = new ParticleSystem((BonusActivity) context, 80, R.drawable.star_pink, 10000L)
                    .setSpeedModuleAndAngleRange(0f, 0.3f, 180, 180).setRotationSpeed(104f).setAcceleration(0.00005f, 90);
            ps2 = new ParticleSystem((BonusActivity) context, 80, R.drawable.star_yellow, 10000L)
                    .setSpeedModuleAndAngleRange(0f, 0.3f, 0, 0).setRotationSpeed(104f).setAcceleration(0.00005f, 90);
            cheerSound = R.raw.gameend2;
        }
        // The score is saved under the name of the last player who tapped; the last argument of
        // the statistics call is 1 for a solved puzzle and 0 for a lost one.
        GameDialogs.saveHighScore(context, totalCash, playerName);
        if (wordSolved) {
            GameDialogs.recordGameStats(context, totalCash, 1, 1);
        } else {
            GameDialogs.recordGameStats(context, totalCash, 1, 0); // no prize to pick
        }
        View shareButton = dialog.findViewById(R.id.shareButton);
        View rateButton = dialog.findViewById(R.id.rateButton);
        View quitButton = dialog.findViewById(R.id.quitButton);
        // Share appears only in single-player games that were solved; rate appears for any solved
        // game.
        if (playerCount != 1) {
            // don't show share button in multiplayer mode
            shareButton.setVisibility(View.GONE);
        }
        if (!wordSolved) {
            shareButton.setVisibility(GONE);
            rateButton.setVisibility(GONE);
        }
        // The listeners need effectively final copies of the two particle systems.
        ParticleSystem finalPs1 = ps1;
        ParticleSystem finalPs2 = ps2;
        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // close confetti first:
                try {
                    Log.d(LOG_TAG, "ps cancel");
                    // Stopping the particles is wrapped in try, so a failure is only logged and
                    // the rate page still opens.
                    finalPs1.cancel();
                    finalPs2.cancel();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "exception from ps cancel");
                }
                openRatePage();
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // close confetti first:
                try {
                    Log.d(LOG_TAG, "ps cancel");
                    finalPs1.cancel();
                    finalPs2.cancel();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "exception from ps cancel");
                }

                long timeMillis = System.currentTimeMillis() / 1000;
                // captureViewBitmap takes the root of the given view, so the screenshot is the
                // whole dialog window rather than just the inner layout.
                Bitmap bitmap = captureViewBitmap(endRoundLayoutParent.findViewById(R.id.endRoundInnerLayout));
                File file = saveScreenshot(bitmap);

                shareScreenshot(file);
            }
        });
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complete the game:
                if (interstitialAd != null) {
                    // With an ad loaded, finishAfterAd makes the ad's dismiss or show-failure
                    // callback finish the activity; without one, the activity finishes at once.
                    // The dialog is closed in both cases.
                    Log.d(LOG_TAG, "ready to show interstitial ad!");
                    interstitialAd.show((Activity) context);
                    finishAfterAd = true;
                } else {
                    ((Activity) getContext()).finish();
                }
                dialog.dismiss();
            }
        });

        // The one-second delay leaves the opened board visible for a moment, and a quit dialog
        // opened in the meantime is closed so it does not cover the result.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // First, check if the quit dialog has been opened:
                if (GameDialogs.dialogOpen) {
                    if (gameDialogs.quitDialog != null && gameDialogs.quitDialog.isShowing()) {
                        gameDialogs.quitDialog.dismiss();
                        GameDialogs.dialogOpen = false;
                    }
                }
                playMusic(cheerSound); // Play a cheer
                dialog.show();
                // The window is sized to the full game view after show, so the dialog and its
                // particles cover the whole screen area of the view.
                dialog.getWindow().setLayout(viewWidth, viewHeight);
            }
        }, 1000);
    }

    public static Bitmap captureViewBitmap(View view) {
        // capture a bitmap of the root view:
        View rootView = view.getRootView();
        // The drawing cache bitmap is copied with createBitmap before the cache is turned off
        // again, so the returned bitmap does not depend on the cache.
        rootView.setDrawingCacheEnabled(true);
        Bitmap b2 = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return b2;
    }

    /**
     * Opens a solve dialog prefilled with revealedWord, in which each letter tap fills the
     * leftmost '*'. Once no '*' remains, the guess is compared with hiddenWord: a match ends the
     * round with the result dialog, and a miss gives taps back to the active player. If
     * revealedWord already equals hiddenWord, the round ends without showing the dialog.
     */
    private void showSolvePuzzleDialog() {
        // define solve dialog:
        solveDialog = new Dialog(this.context);
        solveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // install our custom title
        solveDialog.setContentView(R.layout.dialog_solve_puzzle);
        solveDialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1); // set color
        solveDialog.setCanceledOnTouchOutside(false); // don't dismiss on touch outside
        solveDialog.setCancelable(false);
        solveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        && !keyEvent.isCanceled()) {
                    // back button pressed - invoke dialog:
                    gameDialogs.showQuitBonusDialog(WheelGameView.this.context, WheelGameView.this);
                    return true;
                }
                return false;
            }
        });

        TextView tv1 = solveDialog.findViewById(R.id.textview1);
        puzzleTextView = new TextView(this.context);
        tv1.setText(currentPlayer.name);
        tv1.setVisibility(View.GONE);
        // The working copy starts from revealedWord, so only the letters still closed are '*'
        // slots to fill.
        puzzleBuilder = new StringBuilder(revealedWord);
        pickedLetters = new ArrayList<>();
        puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n'));
        // The redo button puts the working copy back to revealedWord, so a wrong partial guess can
        // be entered again from scratch.
        final View.OnClickListener redoButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset the puzzle:
                playMusic(R.raw.beep2);
                puzzleBuilder = new StringBuilder(revealedWord);
                pickedLetters = new ArrayList<>();
                puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n')); // update puzzle text
            }
        };
        ImageButton buttonRetry = solveDialog.findViewById(R.id.buttonRetry);
        buttonRetry.setOnClickListener(redoButtonOnClickListener); // connect btn to listener

        // common onClick listener for the letter buttons:
        OnClickListener letterOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                playMusic(R.raw.beep2);
                Button btn = (Button) v; // get the clicked game button
                clickedLetter = btn.getText().charAt(0); // get the letter from the game button text
                selectedLetter = clickedLetter;
                char charFound;
                for (int i = 0; i < puzzleBuilder.length(); i++) {
                    charFound = puzzleBuilder.charAt(i);
                    if (charFound == '*') {
                        pickedLetters.add(Character.valueOf(selectedLetter)); // add the letter to list of picked letters
                        puzzleBuilder.setCharAt(i, selectedLetter);
                        puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n'));
                        break; // exit FOR loop
                    }
                }
                boolean blankFound = false;
                for (int i = 0; i < puzzleBuilder.length(); i++) {
                    charFound = puzzleBuilder.charAt(i);
                    if (charFound == '*') {
                        blankFound = true;
                        break;
                    }
                }
                // if the puzzle is filled, hide the dialog and check the answer:
                if (blankFound == false) {
                    // The dialog closes as soon as the last slot is filled, whether the guess is
                    // right or wrong.
                    solveDialog.dismiss();
                    // Spaces, '$' and punctuation come unchanged from revealedWord, so the
                    // comparison depends only on the letters typed into the slots.
                    if (puzzleBuilder.toString().equals(hiddenWord)) {
                        // here, if puzzle is solved
                        wordSolved = true;
                        // Freezing the timer stops the ticks, and wordSolved makes the countdown's
                        // onFinish skip the full reveal.
                        timerStopped = true;

                        // Reveal the word and exit the game with full results + prize:
                        revealedWord = hiddenWord;
                        Log.d(LOG_TAG, "wordRevealed= " + revealedWord);
                        // Each typed letter opens one tile of that letter, and a correct guess
                        // contains exactly one typed letter per closed tile, so every closed tile
                        // opens.
                        for (final Character s : pickedLetters) {
                            revealLetter(s);
                        }
                        showFinalResultDialog();
                    } else {
                        // play lose turn
                        playMusic(R.raw.lose_turn);
                        wordSolved = false;
                        puzzleBuilder = new StringBuilder(revealedWord);
                        pickedLetters = new ArrayList<>();
                        puzzleTextView.setText(puzzleBuilder.toString().replace('$', '\n')); // update puzzle text
                        // Return to the spinner player:
                        if (player1.inTurn) {
                            // A wrong guess gives the active player's tap flag back, so another
                            // SOLVE tap can open a new dialog while time remains.
                            firstPlayerTurn = true;
                        } else if (player2.inTurn) {
                            secondPlayerTurn = true;
                        } else {
                            thirdPlayerTurn = true;
                        }
                    }
                }
            }
        };
        // These keys come from the inflated layout; when the puzzle is not already complete,
        // setContentView below replaces that layout with the code-built table, whose keys share
        // the same listener.
        Button buttonB = solveDialog.findViewById(R.id.buttonB);
        Button buttonG = solveDialog.findViewById(R.id.buttonG);
        Button buttonD = solveDialog.findViewById(R.id.buttonD);
        Button buttonZ = solveDialog.findViewById(R.id.buttonZ);
        Button buttonU = solveDialog.findViewById(R.id.buttonU);
        Button buttonK = solveDialog.findViewById(R.id.buttonK);
        Button buttonL = solveDialog.findViewById(R.id.buttonL);
        Button buttonM = solveDialog.findViewById(R.id.buttonM);
        Button buttonN = solveDialog.findViewById(R.id.buttonN);
        Button buttonJ = solveDialog.findViewById(R.id.buttonJ);
        Button buttonP = solveDialog.findViewById(R.id.buttonP);
        Button buttonR = solveDialog.findViewById(R.id.buttonR);
        Button buttonS = solveDialog.findViewById(R.id.buttonS);
        Button buttonT = solveDialog.findViewById(R.id.buttonT);
        Button buttonF = solveDialog.findViewById(R.id.buttonF);
        Button buttonX = solveDialog.findViewById(R.id.buttonX);
        Button buttonC = solveDialog.findViewById(R.id.buttonC);
        Button buttonA = solveDialog.findViewById(R.id.buttonA);
        Button buttonE = solveDialog.findViewById(R.id.buttonE);
        Button buttonH = solveDialog.findViewById(R.id.buttonH);
        Button buttonI = solveDialog.findViewById(R.id.buttonI);
        Button buttonO = solveDialog.findViewById(R.id.buttonO);
        Button buttonY = solveDialog.findViewById(R.id.buttonY);
        Button buttonV = solveDialog.findViewById(R.id.buttonV);
        Button buttonQ = solveDialog.findViewById(R.id.buttonQ);
        Button buttonW = solveDialog.findViewById(R.id.buttonW);
        buttonB.setOnClickListener(letterOnClickListener);
        buttonG.setOnClickListener(letterOnClickListener);
        buttonD.setOnClickListener(letterOnClickListener);
        buttonZ.setOnClickListener(letterOnClickListener);
        buttonU.setOnClickListener(letterOnClickListener);
        buttonK.setOnClickListener(letterOnClickListener);
        buttonL.setOnClickListener(letterOnClickListener);
        buttonM.setOnClickListener(letterOnClickListener);
        buttonN.setOnClickListener(letterOnClickListener);
        buttonJ.setOnClickListener(letterOnClickListener);
        buttonP.setOnClickListener(letterOnClickListener);
        buttonR.setOnClickListener(letterOnClickListener);
        buttonS.setOnClickListener(letterOnClickListener);
        buttonT.setOnClickListener(letterOnClickListener);
        buttonF.setOnClickListener(letterOnClickListener);
        buttonX.setOnClickListener(letterOnClickListener);
        buttonC.setOnClickListener(letterOnClickListener);
        buttonA.setOnClickListener(letterOnClickListener);
        buttonE.setOnClickListener(letterOnClickListener);
        buttonH.setOnClickListener(letterOnClickListener);
        buttonI.setOnClickListener(letterOnClickListener);
        buttonO.setOnClickListener(letterOnClickListener);
        buttonY.setOnClickListener(letterOnClickListener);
        buttonV.setOnClickListener(letterOnClickListener);
        buttonQ.setOnClickListener(letterOnClickListener);
        buttonW.setOnClickListener(letterOnClickListener);

        // If disableUsedLetters is true, disable the already used letters:
        if (disableUsedLetters) {
            // Each character of usedLetters greys out its key in the inflated layout; other
            // characters match no branch and change nothing.
            for (int x = 0; x < usedLetters.length(); x++) {
                if (usedLetters.charAt(x) == 'B') {
                    buttonB.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'G') {
                    buttonG.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'D') {
                    buttonD.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'Z') {
                    buttonZ.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'U') {
                    buttonU.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'K') {
                    buttonK.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'L') {
                    buttonL.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'M') {
                    buttonM.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'N') {
                    buttonN.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'J') {
                    buttonJ.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'P') {
                    buttonP.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'R') {
                    buttonR.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'S') {
                    buttonS.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'T') {
                    buttonT.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'F') {
                    buttonF.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'X') {
                    buttonX.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'C') {
                    buttonC.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'A') {
                    buttonA.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'E') {
                    buttonE.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'H') {
                    buttonH.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'I') {
                    buttonI.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'O') {
                    buttonO.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'Y') {
                    buttonY.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'V') {
                    buttonV.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'Q') {
                    buttonQ.setEnabled(false);
                } else if (usedLetters.charAt(x) == 'W') {
                    buttonW.setEnabled(false);
                }
            }
        }
        // All defined - (re) display the dialog:
        if (puzzleBuilder.toString().equals(hiddenWord)) {
            // here, if puzzle is solved
            wordSolved = true;
            // This branch runs when the open tiles already spell the whole word, so there is
            // nothing to type and the round ends at once.
            timerStopped = true;

            // Reveal the word and exit the game with full results + prize:
            revealedWord = hiddenWord;
            Log.d(LOG_TAG, "wordRevealed= " + revealedWord);
            for (final Character s : pickedLetters) {
                revealLetter(s);
            }
            showFinalResultDialog();
        } else {
            // As in the pick dialog, a quit dialog still on screen is closed so it does not cover
            // the solve dialog.
            if (GameDialogs.dialogOpen) {
                if (gameDialogs.quitDialog != null && gameDialogs.quitDialog.isShowing()) {
                    gameDialogs.quitDialog.dismiss();
                    GameDialogs.dialogOpen = false;
                }
            }

            // create table layout to show buttons:
            TableLayout solveTableLayout = new TableLayout(this.context);
            solveTableLayout.setLayoutParams(new TableLayout.LayoutParams(4, 5));
            solveTableLayout.setPadding(2 * margin, 2 * margin, 2 * margin, 2 * margin);

            // The same letter size rule as the pick dialog: the larger of 3 mm and a twelfth of
            // baseTextSize.
            float textSize = Math.max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3.0f, getResources().getDisplayMetrics()), baseTextSize / 12);

            // 1st row: title and redo button
            TableRow row2f = new TableRow(this.context);
            row2f.setGravity(Gravity.CENTER);
            TextView tv2f = new TextView(this.context);
            tv2f.setText("solve the puzzle accurately!");
            tv2f.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.0f * textSize / 4.0f);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
            layoutParams.span = 6;
            tv2f.setGravity(Gravity.CENTER);
            tv2f.setTextColor(Color.WHITE);
            this.setViewMargins(tv2f, 0, 0, 0, margin * 1);
            // The redo button is a square 1.7 letter sizes wide with 5 dp padding and sits beside
            // the title in one horizontal row.
            ImageButton redoButton = new ImageButton(this.context);
            redoButton.setImageResource(R.drawable.redo_button);
            redoButton.setBackgroundResource(0);
            LinearLayout.LayoutParams redoButtonParams = new LinearLayout.LayoutParams(
                    (int) (1.7 * textSize), (int) (1.7 * textSize));
            redoButton.setPadding((int) (density * 5.0f), (int) (density * 5.0f),
                    (int) (density * 5.0f), (int) (density * 5.0f));
            redoButton.setLayoutParams(redoButtonParams);
            redoButton.setOnClickListener(redoButtonOnClickListener);
            // set scaling:
            redoButton.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout ll1 = new LinearLayout(this.context);
            ll1.setOrientation(LinearLayout.HORIZONTAL);
            ll1.setGravity(Gravity.CENTER);
            ll1.setLayoutParams(layoutParams);
            ll1.addView(tv2f);
            ll1.addView(redoButton);
            row2f.addView(ll1);
            solveTableLayout.addView(row2f);
            // create 2nd row of puzzleTextView:
            TableRow rowpf = new TableRow(this.context);
            rowpf.setGravity(Gravity.CENTER);
            puzzleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            puzzleTextView.setTypeface(Typeface.MONOSPACE);
            puzzleTextView.setLayoutParams(layoutParams);
            puzzleTextView.setGravity(Gravity.CENTER);
            puzzleTextView.setTextColor(getResources().getColor(R.color.gold));
            this.setViewMargins(puzzleTextView, 0, 0, 0, margin * 1);
            rowpf.addView(puzzleTextView);
            solveTableLayout.addView(rowpf);

            // begin with 3 rows of consonants:
            int pos = 0;
            for (int i = 0; i < 3; i++) {
                // add a TableRow:
                row2f = new TableRow(this.context);
                row2f.setGravity(Gravity.CENTER);
                for (int j = 0; j < 7; j++) {
                    Button btnf = new Button(this.context);
                    // Unlike the pick dialog, every key starts enabled here, vowels included,
                    // unless its letter is already in usedLetters.
                    char ch = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(pos);
                    btnf.setText("" + ch);
                    btnf.setBackgroundResource(R.drawable.custom_button);
                    btnf.setTextColor(Color.WHITE);
                    btnf.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    btnf.setPadding(0, 0, 0, 0);
                    btnf.setOnClickListener(letterOnClickListener);
                    row2f.addView(btnf, (int) (textSize * 1.8), (int) (textSize * 2.0f));
                    this.setViewMargins(btnf, (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5));

                    // If disableUsedLetters is true, disable the already used letters:
                    if (disableUsedLetters && usedLetters.contains("" + ch)) {
                        btnf.setBackgroundColor(getResources().getColor(R.color.inactive));
                        btnf.setTextColor(Color.LTGRAY);
                        btnf.setEnabled(false);
                    }
                    pos++;
                }
                solveTableLayout.addView(row2f);
            }

            // last row: vowels
            row2f = new TableRow(this.context);
            row2f.setGravity(Gravity.CENTER);
            for (int i = 0; i < 5; i++) {
                Button btnfx = new Button(this.context);
                char ch2 = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(pos);
                btnfx.setText("" + ch2);
                btnfx.setBackgroundResource(R.drawable.custom_button);
                btnfx.setTextColor(Color.WHITE);
                btnfx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btnfx.setPadding(0, 0, 0, 0);
                btnfx.setOnClickListener(letterOnClickListener);
                row2f.addView(btnfx, (int) (textSize * 1.8), (int) (textSize * 2.0f));
                this.setViewMargins(btnfx, (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5), (int) (margin * 1.5));

                // If disableUsedLetters is true, disable the already used letters:
                if (disableUsedLetters && usedLetters.contains("" + ch2)) {
                    btnfx.setBackgroundColor(getResources().getColor(R.color.inactive));
                    btnfx.setTextColor(Color.LTGRAY);
                    btnfx.setEnabled(false);
                }
                pos++;
            }
            solveTableLayout.addView(row2f);

            // all defined - display the dialog:
            solveDialog.setContentView(solveTableLayout);
            solveDialog.show();
        }
    }

    /**
     * Lays hiddenWord into tileLabels row by row, wrapping before a word that would not fit and at
     * each '$', then centres each row, moves the block down one row when row 3 is empty, and picks
     * a bitmap for each cell. Returns false when a word would break across two rows or the text
     * needs more than rowCount rows; the caller then draws another word.
     */
    private boolean buildBoard() {
        // reset the board labels
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                tileLabels[i][j] = "#";
            }
        }
        // k walks hiddenWord and revealedWord together; both have the same length, so one index
        // serves for the letter and its mask.
        int k = 0;
        for (int i = 0; i < rowCount; i++) {
            // a hidden word must not be split over two lines:
            if (i > 0 && k < hiddenWord.length() && tileLabels[i - 1][columnCount - 1].contains("*") && revealedWord.charAt(k) == '*') {
                // A closed tile in the previous row's last column followed by a closed character
                // now means a word ran over the row end, so the layout is rejected.
                return false;
            }
            for (int j = 0; j < columnCount; j++) {
                tileLabels[i][j] = "#";
                if (k < hiddenWord.length()) {
                    // '$' forces a line break: at column 0 it is skipped and the row is used as
                    // is; elsewhere the rest of the row stays "#".
                    if (revealedWord.charAt(k) == '$') {
                        k++; // skip the line separator
                        if (j > 0) {
                            break; // use the next line of tiles
                        }
                    }
                    if (revealedWord.charAt(k) == '*') {
                        // A closed letter keeps its character with a '*' suffix, so revealLetter
                        // can find it and the bitmap pass draws it closed.
                        tileLabels[i][j] = String.valueOf(hiddenWord.charAt(k)) + "*";
                        k++;
                    } else {
                        // A visible character takes its own cell; when it is a space or other
                        // separator, the lookahead below decides whether the next word still fits
                        // in this row.
                        tileLabels[i][j] = String.valueOf(hiddenWord.charAt(k));
                        k++;
                        // check the next word size
                        // if next word size > (14 - pos), tab to the new line:
                        int m = k;
                        // m moves to the next space or '$', so m - k is the length of the word
                        // that follows.
                        while (m < revealedWord.length() && revealedWord.charAt(m) != ' ' && revealedWord.charAt(m) != '$') {
                            m++;
                        }
                        // Example: after a space placed at column 8, a 6-letter word gives a gap
                        // of 7, which exceeds 14 - 8 = 6, so the row ends; a 5-letter word gives 6
                        // and fills columns 9 to 13 exactly.
                        int gap = m - k + 1; // next word size
                        if (gap > columnCount - j) {
                            // tab to the new line:
                            while (j < columnCount - 1) {
                                // The rest of the row is filled with "#" and the next character
                                // starts a new row.
                                tileLabels[i][++j] = "#";
                            }
                            break; // use the next line of tiles
                        }
                    }
                }
            }
        }
        // Characters left after the last row mean the text does not fit the board.
        if (k < hiddenWord.length()) {
            return false;
        }
        // move each line to the center
        for (int i = 0; i < rowCount; i++) {
            // count the number of empty spaces (#)
            int empty = 0;
            // Only "#" counts as empty, so spaces inside a line are kept as part of its width.
            for (int j = 0; j < columnCount; j++) {
                if (tileLabels[i][j] == "#") {
                    empty++;
                }
            }
            // The row moves right by half its empty cells; for example, 8 used and 6 empty cells
            // shift by 3, giving 3 empty cells on each side.
            int chunk = empty / 2;
            while (chunk > 0) {
                for (int j = columnCount - 1; j > 0; j--) {
                    tileLabels[i][j] = tileLabels[i][j - 1];
                }
                tileLabels[i][0] = "#";
                chunk--;
            }
        }
        // move the whole board one line down, but only if the line before the last one is empty
        int step = rowCount - 2;
        // If row rowCount - 2 (row 3) is empty, rows 0 to 2 move down into rows 1 to 3 and row 0
        // is cleared, which centres short puzzles vertically; the last row is left as it is.
        boolean lineEmpty = true;
        for (int j = 0; j < columnCount; j++) {
            if (!tileLabels[step][j].equals("#")) {
                lineEmpty = false;
                break;
            }
        }
        if (lineEmpty) {
            // shift the board down
            while (step > 0) {
                for (int j = 0; j < columnCount; j++) {
                    tileLabels[step][j] = tileLabels[step - 1][j];
                }
                step--;
            }
            for (int j = 0; j < columnCount; j++) {
                tileLabels[0][j] = "#";
            }
        }
        // Set the correct bitmaps to blank, closed and open tiles
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // Empty cells and spaces get the invisible tile, closed letters the closed tile,
                // the listed punctuation its own tile, and any other visible character the plain
                // open tile.
                if (tileLabels[i][j].equals("#")) {
                    tileBitmaps[i][j] = blankTileBitmap; // blank invisible
                } else if (tileLabels[i][j].contains("*")) {
                    tileBitmaps[i][j] = closedTileBitmap; // closed
                } else {
                    char ch = tileLabels[i][j].charAt(0);
                    switch (ch) {
                        case (' '):
                            tileBitmaps[i][j] = blankTileBitmap; // blank invisible
                            break;
                        case '-':
                            tileBitmaps[i][j] = tileDash; // dash
                            break;
                        // A ';' in the puzzle text is drawn with the question-mark tile.
                        case ';':
                            tileBitmaps[i][j] = tileQuestion; // question
                            break;
                        case '\'':
                            tileBitmaps[i][j] = tileApostrophe; // apostrophe
                            break;
                        case ',':
                            tileBitmaps[i][j] = tileComma; // comma
                            break;
                        default:
                            tileBitmaps[i][j] = openTileBitmap; // open
                            break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Opens the store page with a view intent; on a device with no app that can handle it, only a
     * short error toast appears.
     */
    private void openRatePage() {
        Log.d(LOG_TAG, "rate button"); // Rate Now
        // Rate the game:
        Intent intent = new Intent(Intent.ACTION_VIEW); // INTENT to rate the game
        String RATEGAME = "https://play.google.com/store/apps/details?id=com.example.game";
        intent.setData(Uri.parse(RATEGAME));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "error", Toast.LENGTH_LONG).show(); // if player has no Android store...
        }
    }

    /**
     * Plays a loaded SoundPool id at 0.8 volume on both channels, priority 1, with no loop at
     * normal speed; it does nothing when sound is off or after releaseResources has set the pool
     * to null.
     */
    private void playSound(int id) {
        if (soundEnabled && soundPool != null) {
            soundPool.play(id, 0.8f, 0.8f, 1, 0, 1.0f);
        }
    }

    /**
     * Keeps a single MediaPlayer: starting a clip releases the previous one, so a new clip cuts
     * off any clip still playing, as happens with the letter sound during fast reveals.
     */
    private void playMusic(int resId) {
        if (soundEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.start();
        }
    }

    private void loadInterstitialAd() {
        // A consentStatus below 0 skips loading, so interstitialAd stays null and the quit button
        // finishes the activity directly; a status of 1 requests non-personalized ads.
        if (AppConfig.consentStatus < 0) {
            Log.d(AppConfig.logTag, "no consent and will not call a new interstitial ad!");
            return;
        }
        Log.d(AppConfig.logTag, "ready to call a new interstitial ad with npa: " + AppConfig.consentStatus);
        // Load an ad.
        // Use a Bundle for non-personalized ads:
        Bundle extras = new Bundle();
        if (AppConfig.consentStatus == 1) {
            extras.putString("npa", "1");
        }
        // The extras are attached for the AdMob adapter; with an empty bundle the request is sent
        // without the npa flag.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        InterstitialAd.load(
                this.context,
                getResources().getString(R.string.game_activity_inter_ad_unit_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(LOG_TAG, "onAdFailedToLoad= " + loadAdError.toString());
                        // A failed load leaves the reference null, so the quit button takes the
                        // path that finishes the activity at once.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The full-screen callback is attached as soon as the ad loads, so the
                        // finish logic is in place before the quit button can show the ad.
                        interstitialAd = ad;
                        Log.i(LOG_TAG, "onAdLoaded");

                        if (interstitialAd != null) {
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when ad is clicked.
                                    Log.d(LOG_TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when the ad dismissed fullscreen content.
                                    Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                                    // An interstitial can be shown only once, so the reference is
                                    // cleared; if quit asked for the ad, the activity finishes
                                    // here.
                                    interstitialAd = null;
                                    if (finishAfterAd) {
                                        ((Activity) getContext()).finish();
                                    } else {
                                        finishAfterAd = false;
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when the ad failed to show full screen content.
                                    Log.e(LOG_TAG, "Ad failed to show fullscreen content.");
                                    // If the ad cannot be shown, the game still ends when the quit
                                    // button requested it, so the player is not left on the result
                                    // dialog.
                                    interstitialAd = null;
                                    if (finishAfterAd) {
                                        ((Activity) getContext()).finish();
                                    } else {
                                        finishAfterAd = false;
                                    }
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded.
                                    Log.d(LOG_TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when the ad is displayed.
                                    Log.d(LOG_TAG, "Ad showed fullscreen content.");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Margins apply only when the view already has MarginLayoutParams, that is after
     * setLayoutParams or addView; before that the call changes nothing.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Shares the saved JPEG with the app name as subject, a fixed text message and the file as a
     * content URI, through the system chooser.
     */
    private void shareScreenshot(File file) {
        // Share the stored screenshot
        Log.d(LOG_TAG, "ready to share jpeg file: " + file.getAbsolutePath());
        // The FileProvider authority is the package name, and getUriForFile throws
        // IllegalArgumentException if the file's folder is not one of the paths the provider
        // exposes.
        Uri jpegUri = FileProvider.getUriForFile(context,
                context.getPackageName(),
                file);
        Log.d(LOG_TAG, "uri from jpeg file: " + jpegUri.toString());
        // Create message, text and file:
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        String msg = "I played the game *Lucky Wheel*! Can you win more? It is free: https://play.google.com/store/apps/details?id=com.example.game";
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.putExtra(Intent.EXTRA_STREAM, jpegUri);
        // The read grant lets the app that receives the content URI open the image.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Dispatch messenger intent:
        try {
            context.startActivity(Intent.createChooser(shareIntent, "Share it!"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            Log.e(LOG_TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Schedules the spin as separate 15-degree steps on mainHandler with gaps that keep growing,
     * each followed 25 ms later by a latch sound on delayHandler. The slot the wheel stops on is
     * wherever wheelPosition ends after the random number of steps, and the time of the last step
     * goes to stopDelayMs.
     */
    private void spinWheel() {
        // spin the wheel and stop it to a certain position
        Thread wheelspin = new Thread() {
            public void run() {
                try {
                    // Wrapping after 23 keeps wheelPosition a valid index into the 24 wheelValues.
                    wheelPosition++;
                    if (wheelPosition > 23) {
                        wheelPosition = 0;
                    }
                    // 360 / 24 is integer division and gives exactly 15 degrees per slot, so
                    // rotation and wheelPosition stay aligned.
                    wheelRotation = wheelRotation + 360 / 24;
                    // onDraw rebuilds this matrix from wheelRotation, so wheelRotation is the
                    // value that decides what is shown.
                    wheelMatrix.setRotate(wheelRotation, wheelHalf, wheelHalf);
                    wheelMatrix.postTranslate(wheelLeft, wheelTop);
                    invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread wheelspin_sound = new Thread() {
            public void run() {
                try {
                    playSound(latchSoundId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The extra step on the first spin is needed because wheelPosition starts at -1, one step
        // before slot 0.
        int numberOfMoves = spinRandom.nextInt(24) + 36; // 36 to 59 steps, one more for the first spin
        if (wheelPosition == -1) {
            numberOfMoves++;
        }
        // The steps split into two sixths fast, three sixths slower, and the rest slowest. Example
        // with 36 steps: 12 steps add up to 666 ms, 18 more reach 2619 ms, and the last 6 reach
        // 3834 ms, which becomes stopDelayMs.
        int chunks = numberOfMoves / 6;
        int chunk1 = 2 * chunks;
        int chunk2 = 3 * chunks;
        int slowestStart = chunk1 + chunk2;
        // The delay starts at 0 and only grows, so the steps run in order with widening gaps.
        int delay = 50 - 50;
        // fast, then slower, then slowest steps:
        for (int i = 0; i < chunk1; i++) {
            delay = delay + 50 + i;
            Log.v(LOG_TAG, "delay=" + delay);
            mainHandler.postDelayed(wheelspin, delay);
            delayHandler.postDelayed(wheelspin_sound, delay + 25);
        }
        for (int j = chunk1; j < chunk1 + chunk2; j++) {
            delay = delay + 100 + j - chunk1;
            Log.v(LOG_TAG, "delay=" + delay);
            mainHandler.postDelayed(wheelspin, delay);
            delayHandler.postDelayed(wheelspin_sound, delay + 25);
        }
        for (int k = slowestStart; k < numberOfMoves; k++) {
            delay = delay + 200 + k - chunk1 - chunk2;
            Log.v(LOG_TAG, "delay=" + delay);
            mainHandler.postDelayed(wheelspin, delay);
            delayHandler.postDelayed(wheelspin_sound, delay + 25);
        }
        // The reveal chain in onTouchEvent waits stopDelayMs plus one or two seconds, so it starts
        // only after the wheel has stopped.
        stopDelayMs = delay;
        Log.d(LOG_TAG, "stopDelay= " + stopDelayMs);
    }

    /**
     * Scans the board row by row and opens only the first tile whose label contains c, giving it
     * the letter image or the plain open tile for other characters. Returns true if a tile was
     * opened and false if none matched.
     */
    private boolean revealLetter(char c) {
        // reveal the first tile that holds char c
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (tileLabels[i][j].contains(String.valueOf(c))) {
                    // Marking the tile "!" stops it from matching again, so the next call with the
                    // same letter opens the next occurrence.
                    tileLabels[i][j] = "!";
                    switch (c) {
                        case 'A':
                            tileBitmaps[i][j] = tileA;
                            break;
                        case 'B':
                            tileBitmaps[i][j] = tileB;
                            break;
                        case 'C':
                            tileBitmaps[i][j] = tileC;
                            break;
                        case 'D':
                            tileBitmaps[i][j] = tileD;
                            break;
                        case 'E':
                            tileBitmaps[i][j] = tileE;
                            break;
                        case 'F':
                            tileBitmaps[i][j] = tileF;
                            break;
                        case 'G':
                            tileBitmaps[i][j] = tileG;
                            break;
                        case 'H':
                            tileBitmaps[i][j] = tileH;
                            break;
                        case 'I':
                            tileBitmaps[i][j] = tileI;
                            break;
                        case 'J':
                            tileBitmaps[i][j] = tileJ;
                            break;
                        case 'K':
                            tileBitmaps[i][j] = tileK;
                            break;
                        case 'L':
                            tileBitmaps[i][j] = tileL;
                            break;
                        case 'M':
                            tileBitmaps[i][j] = tileM;
                            break;
                        case 'N':
                            tileBitmaps[i][j] = tileN;
                            break;
                        case 'O':
                            tileBitmaps[i][j] = tileO;
                            break;
                        case 'P':
                            tileBitmaps[i][j] = tileP;
                            break;
                        case 'Q':
                            tileBitmaps[i][j] = tileQ;
                            break;
                        case 'R':
                            tileBitmaps[i][j] = tileR;
                            break;
                        case 'S':
                            tileBitmaps[i][j] = tileS;
                            break;
                        case 'T':
                            tileBitmaps[i][j] = tileT;
                            break;
                        case 'U':
                            tileBitmaps[i][j] = tileU;
                            break;
                        case 'V':
                            tileBitmaps[i][j] = tileV;
                            break;
                        case 'W':
                            tileBitmaps[i][j] = tileW;
                            break;
                        case 'X':
                            tileBitmaps[i][j] = tileX;
                            break;
                        case 'Y':
                            tileBitmaps[i][j] = tileY;
                            break;
                        case 'Z':
                            tileBitmaps[i][j] = tileZ;
                            break;
                        default:
                            tileBitmaps[i][j] = openTileBitmap;
                            break;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the 1-based slot of the 1_000_000 entry, found by value because the list is
     * shuffled; it would return 0 only if no such entry existed.
     */
    private int getCarPosition() {
        // get the position of the car and add 1 (to match position numbers):
        int pos = 0;
        for (int i = 0; i < wheelValues.size(); i++) {
            if (wheelValues.get(i) == 1_000_000) {
                // found!
                pos = i + 1;
                break;
            }
        }
        return pos;
    }

    /**
     * Draws a random category from the raw XML resource, avoiding the previous category's name,
     * and then a word from it. The word is normalised and accepted only if it has 6 to 11 Latin
     * consonants and is not from a GROUP category. It then sets revealedWord and the decoy
     * letters.
     */
    private void getRandomWord() {
        // pick a category different from the last one:
        String lastCategory = "";
        // The category of the previous word is remembered, so the draw below can reject the same
        // name twice in a row.
        if (category != null && category.length() > 0) {
            lastCategory = category;
        }
        boolean category_found = false;
        while (category_found == false) {
            try {
                Log.v(LOG_TAG, "ready to choose category...");

                // The resource is opened and parsed again on every pass of the loop.
                InputStream raw = getResources().openRawResource(R.raw.p1);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(raw, null);
                NodeList nl = doc.getDocumentElement().getChildNodes();
                // Node type 1 is an element node, so text and whitespace nodes between categories
                // are not counted.
                int nodeCount = nl.getLength();
                int categoryCount = 0; // number of categories
                for (int i = 0; i < nodeCount; i++) {
                    if (nl.item(i).getNodeType() == 1)
                        categoryCount++; // count the child elements for the specified parent node
                }
                Log.d(LOG_TAG, "number of different categories: " + categoryCount);
                // Find the number of group categories:
                int groupCount = 0;
                // Categories are expected to be named c0 to c(categoryCount-1) in order. A
                // missing name makes item(0) null and ends the method through the catch.
                for (int i = 0; i < categoryCount; i++) {
                    Element selectedcategory = (Element) doc.getElementsByTagName("c" + i).item(0);
                    // A name starting with "GROUP" marks a group category; the count is only
                    // logged.
                    if (selectedcategory.getAttribute("n").startsWith("GROUP")) {
                        groupCount++;
                    }
                }
                Log.d(LOG_TAG, "number of different group categories: " + groupCount);
                // Fill the poolOfCategories with the categories;
                // group categories get a third of the weight:
                int weight = 1; // default - normal categories
                List<String> poolOfCategories = new ArrayList<>();
                for (int i = 0; i < categoryCount; i++) {
                    NodeList childNodeList = doc.getElementsByTagName("c" + i);
                    // test if the category is a group category:
                    if (((Element) childNodeList.item(0)).getAttribute("n").startsWith("GROUP")) {
                        weight = 3;
                    } else {
                        weight = 1; // normal weight
                    }
                    // The pool gets one entry per word in a normal category, since item 0 is the
                    // category element itself. A group category gets its node count divided by 3,
                    // minus one: for example, 9 words give 10 nodes and 2 entries.
                    for (int k = 1; k < childNodeList.getLength() / weight; k++) {
                        poolOfCategories.add("c" + i);
                    }
                }
                Log.d(LOG_TAG, "pool (" + poolOfCategories.size() + "): " + poolOfCategories.toString());
                Collections.shuffle(poolOfCategories, new Random()); // just roll the wheel
                // Pool entries are weighted by their count, so larger categories are drawn more
                // often.
                String randomCategory = poolOfCategories.get(categoryRandom.nextInt(poolOfCategories.size()));
                NodeList nl1 = doc.getElementsByTagName(randomCategory); // the words of the selected category
                Element selectedcategory = (Element) nl1.item(0);
                category = selectedcategory.getAttribute("n");
                // The draw repeats until the category name differs from the previous word's
                // category.
                while (lastCategory.equals(category)) {
                    randomCategory = poolOfCategories.get(categoryRandom.nextInt(poolOfCategories.size()));
                    nl1 = doc.getElementsByTagName(randomCategory);
                    selectedcategory = (Element) nl1.item(0);
                    category = selectedcategory.getAttribute("n");
                }
                Log.d(LOG_TAG, "category..." + randomCategory);
                String newWord;
                // Item 0 of the tag list is the category element; its words share the same tag
                // name and follow it from item 1 on.
                int i = 1; // initiate with 1 to skip the category label
                if (category.startsWith("GROUP")) {
                    // get ALL hidden words instead of one from the category:
                    List<String> wordsToShuffle = new ArrayList<>();
                    // A group entry joins three shuffled words with '$', one per line, but the
                    // acceptance check below never accepts a group category, so the loop draws
                    // again.
                    while (i < nl1.getLength()) {
                        Element selectedword = (Element) nl1.item(i);
                        String newWord2 = selectedword.getAttribute("v");
                        wordsToShuffle.add(newWord2);
                        i++;
                    }
                    Collections.shuffle(wordsToShuffle, new Random()); // just roll the wheel
                    newWord = wordsToShuffle.get(0) + "$" + wordsToShuffle.get(1) + "$" + wordsToShuffle.get(2);
                } else {
                    // get a random hidden word:
                    i = wordRandom.nextInt(nl1.getLength() - i) + i;
                    // nextInt(length - 1) + 1 gives an index from 1 to length - 1, so the category
                    // element at 0 is never taken as a word.
                    Element selectedword = (Element) nl1.item(i);
                    newWord = selectedword.getAttribute("v");
                }
                hiddenWord = newWord;
                raw.close();
            } catch (Throwable t) {
                // Any parse or lookup failure ends the method and leaves hiddenWord and
                // revealedWord as they were.
                Log.e(LOG_TAG, t.toString());
                return;
            }
            // Cleanup the word:
            // replace Greek vowels with dialytika and tonos by plain dialytika:
            hiddenWord = hiddenWord.trim();
            hiddenWord = hiddenWord.replace("\u0390", "\u03ca");
            hiddenWord = hiddenWord.replace("\u03b0", "\u03cb");
            // fix final Greek Sigma:
            hiddenWord = hiddenWord.replace("\u03c2", "\u03c3");
            // fix apostrophe
            hiddenWord = hiddenWord.replace("\u2019", "'");
            hiddenWord = hiddenWord.replace("`", "'");
            hiddenWord = hiddenWord.replace("\u2018", "'");
            // if the last character is a dot, cut it:
            if (hiddenWord.endsWith(".")) {
                // A trailing dot is removed only if the text has more than one character, so a
                // lone "." is kept.
                if (hiddenWord.length() > 1) {
                    hiddenWord = hiddenWord.substring(0, hiddenWord.length() - 1);
                }
            }

            // Uppercasing comes before the consonant count and the masking, because both match
            // only the uppercase letters A to Z.
            hiddenWord = hiddenWord.toUpperCase();
            Log.v(LOG_TAG, hiddenWord);
            // fix Greek accents if any:
            hiddenWord = hiddenWord.replace("\u0386", "\u0391").replace("\u0388", "\u0395").replace("\u0389", "\u0397")
                    .replace("\u038a", "\u0399").replace("\u03aa", "\u0399")
                    .replace("\u038c", "\u039f").replace("\u038e", "\u03a5").replace("\u03ab",
                            "\u03a5").replace("\u038f", "\u03a9");
            // accept the word only if it has more than 5 and less than 12 consonants
            int consonantsNumber = 0;
            // For example, "WHEEL OF FORTUNE" has the consonants W, H, L, F, F, R, T and N, a
            // count of 8, so it is accepted; non-Latin letters count zero.
            for (int l = 0; l < hiddenWord.length(); l++) {
                if (consonants.contains(String.valueOf(hiddenWord.charAt(l)))) {
                    consonantsNumber++;
                }
            }
            // A word is accepted only with 6 to 11 consonants, which keeps the puzzles neither
            // trivial nor too long for the board.
            if (consonantsNumber > 5 && consonantsNumber < 12 && !category.startsWith("GROUP")) {
                category_found = true;
            }
        } // end of while search for smaller words
        // Prepare the displayed word for the creation of the board
        revealedWord = hiddenWord.replaceAll("[A-Z]", "*");
        // Decoys are letters absent from the word: level 5 keeps 3 consonants and 1 vowel, level 9
        // keeps 9 and 3, and any other level 7 and 2.
        decoyLetters = ""; // number of vowels and consonants depends on the opponent level
        int p2c = 1; // counter for minus consonants
        int p2v = 1; // counter for minus vowels
        int per_v = 2, per_c = 7; // options: 1v+3c, 2v+7c, 3v+9c
        switch (opponentLevel) {
            case 5:
                per_v = 1;
                per_c = 3;
                break;
            case 9:
                per_v = 3;
                per_c = 9;
                break;
        }

        // Consonants are scanned from Z backwards; the counter starts at 1, so the loop stops
        // after exactly per_c absent letters, or at A's end with fewer. Example at level 5 with Z,
        // Y and X absent: "ZYX".
        int lastPos = consonants.length() - 1;
        for (int i = lastPos; i >= 0; i--) {
            if (!hiddenWord.contains(String.valueOf(consonants.charAt(i)))) {
                decoyLetters = decoyLetters + String.valueOf(consonants.charAt(i));
                p2c++;
            }
            if (p2c > per_c) {
                break;
            }
        }
        // Vowels are scanned from U backwards in the same way; continuing the example, an absent U
        // gives "ZYXU".
        lastPos = vowels.length() - 1;
        for (int i = lastPos; i >= 0; i--) {
            if (!hiddenWord.contains(String.valueOf(vowels.charAt(i)))) {
                decoyLetters = decoyLetters + String.valueOf(vowels.charAt(i));
                p2v++;
            }
            if (p2v > per_v) {
                break;
            }
        }
        Log.v(LOG_TAG, "wordHidden=" + hiddenWord);
        Log.d(LOG_TAG, "wordRevealed=" + revealedWord);
    }

    /**
     * Returns the value of the slot where the wheel stopped; it needs at least one spin step,
     * because index -1 would throw.
     */
    private int getWheelResult() {
        return wheelValues.get(wheelPosition);
    }

    /**
     * Finds the largest power-of-two reduction that keeps both sides at or above the requested
     * size. Example: 1024 by 1024 decoded for 64 by 64 has halves of 512; the loop runs while 512
     * / n is at least 64, doubling to 16, so the image decodes at 64 by 64.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d(LOG_TAG, "inSampleSize= " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Cleans up on exit: clears the static dialog flag, frees the SoundPools and the last
     * MediaPlayer, stops the countdown and drops the pending reveal, spin, timer-start and latch
     * callbacks on mainHandler and delayHandler.
     */
    void releaseResources() {
        GameDialogs.dialogOpen = false;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // GameDialogs' own SoundPool is released too, so no audio from the dialogs stays loaded
        // after the round.
        gameDialogs.soundPool.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (countdown != null) {
            countdown.cancel();
        }
        // Removing every callback stops pending spin steps, reveals, the countdown start and the
        // result dialog from running after exit.
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Offers the quit dialog only while some player's taps are enabled; during a spin or a reveal
     * all three flags are false, so back does nothing here, and the letter dialogs handle back
     * through their own key listeners.
     */
    void handleBackPressed() {
        Log.d(LOG_TAG, "GameView onBackPressed");
        // Show dialog only on game:
        if (firstPlayerTurn || secondPlayerTurn || thirdPlayerTurn) {
            gameDialogs.showQuitBonusDialog(this.context, bonusActivity.bonusView);
        }
    }

    void pauseGame() {
    }

    void resumeGame() {
        Log.d(LOG_TAG, "BonusView resume");
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 to a fixed file name in the app's files folder, so
     * each share replaces the last one. The returned File may point to an incomplete file if
     * writing failed after it was opened, or be null if the failure came earlier.
     */
    public File saveScreenshot(Bitmap bitmap) {
        // Save the Bitmap file to internal storage for share:
        Log.d(LOG_TAG, "ready to store jpeg file");
        File path = null;
        try {
            File cachePath = new File(context.getFilesDir(), "external_files");
            cachePath.mkdir();
            path = new File(cachePath.getPath(), "wheelgame_" + "screenshot.jpg");
            FileOutputStream stream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream); // jpeg quality=85
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "failed to store jpeg file");
        }
        return path;
    }

    /**
     * Draws in a fixed order, each layer over the one before: background, the active player's
     * button image, the rotated wheel, the pointer, the label bar with its three buttons, the tile
     * grid, the category and timer line, and the active player's name.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        // draw background based on current player:
        Bitmap buttonsBitmap;
        // The inTurn flag marks whose turn it is and selects that player's buttons image, pressed
        // while the tap is held.
        if (player1.inTurn) {
            if (player1Tapped) {
                buttonsBitmap = buttonsPlayer1PressedBitmap;
            } else {
                buttonsBitmap = buttonsPlayer1Bitmap;
            }
        } else if (player2.inTurn) {
            if (player2Tapped) {
                buttonsBitmap = buttonsPlayer2PressedBitmap;
            } else {
                buttonsBitmap = buttonsPlayer2Bitmap;
            }
        } else {
            if (player3Tapped) {
                buttonsBitmap = buttonsPlayer3PressedBitmap;
            } else {
                buttonsBitmap = buttonsPlayer3Bitmap;
            }
        }
        // The button image is the same square as the wheel and is drawn under it, so its corners
        // show the four player tap zones.
        canvas.drawBitmap(buttonsBitmap, wheelLeft, wheelTop, null);

        // draw the wheel with current rotation:
        wheelMatrix.setTranslate(wheelLeft, wheelTop);
        // setTranslate followed by preRotate turns the image about its own centre (wheelHalf,
        // wheelHalf) and then moves it to wheelLeft and wheelTop, so the wheel spins in place.
        wheelMatrix.preRotate(wheelRotation, wheelHalf, wheelHalf);
        canvas.drawBitmap(wheelBitmap, wheelMatrix, null);

        // draw the pointer
        canvas.drawBitmap(pointerBitmap, wheelLeft + pointerBitmap.getWidth(), wheelTop, null);

        // draw the label bar and its 3 buttons:
        canvas.drawRect(labelLeft, labelTop, labelLeft + wheelWidth, labelTop + labelHeight, inactivePaint);
        // The labels are reset every frame, so the brackets follow the current phase and never
        // stay from an earlier one.
        vowelLabel = "VOWEL";
        wheelLabel = "WHEEL";
        solveLabel = "SOLVE";
        float xP;
        float yP;
        String leftBtnLabel = vowelLabel;
        String centralBtnLabel = wheelLabel;
        Paint btnPaint;
        // Button states map as follows: canBuyVowel enables VOWEL, canSpin enables WHEEL, and
        // canSolve enables SOLVE.
        if (this.player1.inTurn) {
            // vowel button:
            if (this.player1.canBuyVowel) {
                btnPaint = activePaint;
                if (this.player1.phase == TurnState.GamePhase.Vowel) {
                    vowelLabel = "[ VOWEL ]";
                }
                leftBtnLabel = vowelLabel;
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + (labelWidth - btnPaint.measureText(leftBtnLabel)) / 2.0f;
            // The baseline centres text of height textSize in the bar; for example, labelTop 100,
            // labelHeight 60 and textSize 20 give 100 + 20 + 20 = 140.
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(leftBtnLabel, xP, yP, btnPaint);
            // wheel button:
            if (this.player1.canSpin) {
                btnPaint = activePaint;
                if (this.player1.phase == TurnState.GamePhase.Wheel) {
                    wheelLabel = "[ WHEEL ]";
                }
                centralBtnLabel = wheelLabel;
            } else {
                btnPaint = dimPaint;
            }
            // The middle button is offset by one labelWidth and the SOLVE button by two, so the
            // three labels sit centred in equal thirds.
            xP = labelLeft + labelWidth + (labelWidth - btnPaint.measureText(centralBtnLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(centralBtnLabel, xP, yP, btnPaint);
            // solve button:
            if (this.player1.canSolve) {
                btnPaint = activePaint;
                if (this.player1.phase == TurnState.GamePhase.Solve) {
                    solveLabel = "[ SOLVE ]";
                }
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + labelWidth * 2 + (labelWidth - btnPaint.measureText(solveLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(solveLabel, xP, yP, btnPaint);
        } else if (this.player2.inTurn) {
            // vowel button:
            if (this.player2.canBuyVowel) {
                btnPaint = activePaint;
                if (this.player2.phase == TurnState.GamePhase.Vowel) {
                    vowelLabel = "[ VOWEL ]";
                }
                leftBtnLabel = vowelLabel;
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + (labelWidth - btnPaint.measureText(leftBtnLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(leftBtnLabel, xP, yP, btnPaint);
            // wheel button:
            if (this.player2.canSpin) {
                btnPaint = activePaint;
                if (this.player2.phase == TurnState.GamePhase.Wheel) {
                    wheelLabel = "[ WHEEL ]";
                }
                centralBtnLabel = wheelLabel;
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + labelWidth + (labelWidth - btnPaint.measureText(centralBtnLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(centralBtnLabel, xP, yP, btnPaint);
            // solve button:
            if (this.player2.canSolve) {
                btnPaint = activePaint;
                if (this.player2.phase == TurnState.GamePhase.Solve) {
                    solveLabel = "[ SOLVE ]";
                }
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + labelWidth * 2 + (labelWidth - btnPaint.measureText(solveLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(solveLabel, xP, yP, btnPaint);
        } else if (this.player3 != null && this.player3.inTurn) {
            // vowel button:
            if (this.player3.canBuyVowel) {
                btnPaint = activePaint;
                if (this.player3.phase == TurnState.GamePhase.Vowel) {
                    vowelLabel = "[ VOWEL ]";
                }
                leftBtnLabel = vowelLabel;
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + (labelWidth - btnPaint.measureText(leftBtnLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(leftBtnLabel, xP, yP, btnPaint);
            // wheel button:
            if (this.player3.canSpin) {
                btnPaint = activePaint;
                if (this.player3.phase == TurnState.GamePhase.Wheel) {
                    wheelLabel = "[ WHEEL ]";
                }
                centralBtnLabel = wheelLabel;
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + labelWidth + (labelWidth - btnPaint.measureText(centralBtnLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(centralBtnLabel, xP, yP, btnPaint);
            // solve button:
            if (this.player3.canSolve) {
                btnPaint = activePaint;
                if (this.player3.phase == TurnState.GamePhase.Solve) {
                    solveLabel = "[ SOLVE ]";
                }
            } else {
                btnPaint = dimPaint;
            }
            xP = labelLeft + labelWidth * 2 + (labelWidth - btnPaint.measureText(solveLabel)) / 2.0f;
            yP = labelTop + (labelHeight - btnPaint.getTextSize()) / 2.0f + btnPaint.getTextSize();
            canvas.drawText(solveLabel, xP, yP, btnPaint);
        }

        // Draw tiles:
        if (boardRevealed) {
            // Before the spin ends, the grid shows only invisible tiles; after it, each cell shows
            // its current image, closed or open.
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    canvas.drawBitmap(tileBitmaps[i][j], tileOriginX + (tileSize + margin) * j, tileOriginY + (tileSize + margin) * i, null);
                }
            }
        } else {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < columnCount; j++) {
                    canvas.drawBitmap(blankTileBitmap, tileOriginX + (tileSize + margin) * j, tileOriginY + (tileSize + margin) * i, null);
                }
            }
        }

        // Draw category after spin:
        if (boardRevealed) {
            // The category is drawn at the left and the timer right-aligned at the right, both on
            // the same baseline near the bottom.
            canvas.drawText(category, padding, timerBaselineY, timerPaint);
        }
        // draw the final timer:
        canvas.drawText(timerLabel, viewWidth - timerPaint.measureText(timerLabel) - padding,
                timerBaselineY, timerPaint);

        // draw the current player name:
        String nameLabel;
        // Each name sits in the corner that matches the player's tap quadrant: player 1 bottom
        // left, player 2 bottom right, right-aligned by its measured width, and player 3 top left.
        if (player1.inTurn) {
            nameLabel = BitmapUtils.truncateTo10(player1.name);
            xP = wheelLeft + margin;
            yP = wheelTop + wheelWidth - margin * 2;
        } else if (player2.inTurn) {
            nameLabel = BitmapUtils.truncateTo10(player2.name);
            xP = viewWidth - wheelLeft - margin - cornerPaint.measureText(nameLabel);
            yP = wheelTop + wheelWidth - margin * 2;
        } else {
            nameLabel = BitmapUtils.truncateTo10(player3.name);
            xP = wheelLeft + margin;
            yP = wheelTop + cornerPaint.getTextSize();
        }
        canvas.drawText(nameLabel, xP, yP, cornerPaint);
    }

    /**
     * Runs once, when the first size arrives: it fits the tile size to the view, places the wheel,
     * the label bar and the board, rescales all bitmaps, sizes the paints, and then draws words
     * until one fits the board.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Once a word is loaded, later size changes return here, so the layout and the scaled
        // bitmaps stay as first computed.
        if (hiddenWord != null) {
            // View is already loaded, so no need to build sizes:
            return;
        }
        Log.d(LOG_TAG, "onSizeChanged called");
        super.onSizeChanged(w, h, oldw, oldh);
        // Required screen sizes to show the game:
        viewWidth = w;
        viewHeight = h;
        // #1. Define t and m and recalculate t by fitting to the view height:
        int t = (int) (w / (15.f / 16.f + 15));
        // If layout doesn't fit into view, shrink the tile size:
        while (true) {
            // The tile size starts at the width rule and shrinks until the stack fits the height.
            // On 1080 by 1920 it is 67, and 67 * 26 + 1742 / 16 = 1742 + 108 = 1850, which fits
            // within 1920.
            tileSize = t;
            if (t * 26 + t * 26 / 16 <= viewHeight) {
                break;
            }
            t--;
        }
        // Continuing the example, a 67 px tile gives a 4 px margin and a 71 px cell pitch.
        margin = t / 16;
        // #2. Calculate positions:
        this.wheelWidth = (t + margin) * 13;
        // The wheel square is 13 cell pitches wide; in the example, 71 * 13 = 923, with a half of
        // 461 and a label width of 307.
        wheelHalf = this.wheelWidth / 2;
        this.labelWidth = this.wheelWidth / 3;
        this.wheelLeft = (viewWidth - this.wheelWidth) / 2;
        // The height left over after 21 cell pitches is split into thirds; in the example, (1920 -
        // 1491) / 3 = 143 above the wheel, and the same gap reappears above the board.
        this.wheelTop = (viewHeight - (t + margin) * 21) / 3;
        // These point 1/18 of the wheel width up and to the left of the wheel centre.
        this.pointerX = this.wheelWidth / 2 + this.wheelLeft - this.wheelWidth / 18;
        this.pointerY = this.wheelWidth / 2 + this.wheelTop - this.wheelWidth / 18;
        this.labelLeft = this.wheelLeft;
        // In the example the label bar starts at 143 + 923 + 35 = 1101 and is 71 * 3 / 2 = 106 px
        // high.
        this.labelTop = this.wheelTop + this.wheelWidth + (t + margin) / 2;
        this.labelHeight = (t + margin) * 3 / 2;
        // 14 tiles and 13 gaps are centred horizontally; in the example, (1080 - 938 - 52) / 2 =
        // 45.
        this.tileOriginX = (viewWidth - t * columnCount - margin * 13) / 2;
        // In the example the board starts at 1101 + 106 + 143 = 1350, and its five rows end at
        // 1705, inside the 1920 px height.
        this.tileOriginY = this.labelTop + this.labelHeight + (viewHeight - (t + margin) * 21) / 3;
        padding = (int) (density * 5.0f);
        timerBaselineY = viewHeight - (int) (density * 5.0f);

        Log.d(LOG_TAG, "screenW=" + viewWidth);
        Log.d(LOG_TAG, "screenH=" + viewHeight);
        Log.d(LOG_TAG, "t=" + tileSize);
        Log.d(LOG_TAG, "m=" + margin);
        Log.d(LOG_TAG, "wheelW=" + wheelWidth);
        Log.d(LOG_TAG, "wheelLeft=" + wheelLeft);
        Log.d(LOG_TAG, "wheelTop=" + wheelTop);

        // #3. Resize bitmaps to fit:
        this.backgroundBitmap = ThumbnailUtils.extractThumbnail(this.backgroundBitmap, this.viewWidth, this.viewHeight);
        // Every tile image is scaled to exactly tileSize, so the grid arithmetic in onDraw lines
        // the cells up.
        this.blankTileBitmap = Bitmap.createScaledBitmap(this.blankTileBitmap, tileSize, tileSize, true);
        this.closedTileBitmap = Bitmap.createScaledBitmap(this.closedTileBitmap, tileSize, tileSize, true);
        this.openTileBitmap = Bitmap.createScaledBitmap(this.openTileBitmap, tileSize, tileSize, true);

        this.tileA = Bitmap.createScaledBitmap(this.tileA, tileSize, tileSize, true);
        this.tileB = Bitmap.createScaledBitmap(this.tileB, tileSize, tileSize, true);
        this.tileC = Bitmap.createScaledBitmap(this.tileC, tileSize, tileSize, true);
        this.tileD = Bitmap.createScaledBitmap(this.tileD, tileSize, tileSize, true);
        this.tileE = Bitmap.createScaledBitmap(this.tileE, tileSize, tileSize, true);
        this.tileF = Bitmap.createScaledBitmap(this.tileF, tileSize, tileSize, true);
        this.tileG = Bitmap.createScaledBitmap(this.tileG, tileSize, tileSize, true);
        this.tileH = Bitmap.createScaledBitmap(this.tileH, tileSize, tileSize, true);
        this.tileI = Bitmap.createScaledBitmap(this.tileI, tileSize, tileSize, true);
        this.tileJ = Bitmap.createScaledBitmap(this.tileJ, tileSize, tileSize, true);
        this.tileK = Bitmap.createScaledBitmap(this.tileK, tileSize, tileSize, true);
        this.tileL = Bitmap.createScaledBitmap(this.tileL, tileSize, tileSize, true);
        this.tileM = Bitmap.createScaledBitmap(this.tileM, tileSize, tileSize, true);
        this.tileN = Bitmap.createScaledBitmap(this.tileN, tileSize, tileSize, true);
        this.tileO = Bitmap.createScaledBitmap(this.tileO, tileSize, tileSize, true);
        this.tileP = Bitmap.createScaledBitmap(this.tileP, tileSize, tileSize, true);
        this.tileQ = Bitmap.createScaledBitmap(this.tileQ, tileSize, tileSize, true);
        this.tileR = Bitmap.createScaledBitmap(this.tileR, tileSize, tileSize, true);
        this.tileS = Bitmap.createScaledBitmap(this.tileS, tileSize, tileSize, true);
        this.tileT = Bitmap.createScaledBitmap(this.tileT, tileSize, tileSize, true);
        this.tileU = Bitmap.createScaledBitmap(this.tileU, tileSize, tileSize, true);
        this.tileV = Bitmap.createScaledBitmap(this.tileV, tileSize, tileSize, true);
        this.tileW = Bitmap.createScaledBitmap(this.tileW, tileSize, tileSize, true);
        this.tileX = Bitmap.createScaledBitmap(this.tileX, tileSize, tileSize, true);
        this.tileY = Bitmap.createScaledBitmap(this.tileY, tileSize, tileSize, true);
        this.tileZ = Bitmap.createScaledBitmap(this.tileZ, tileSize, tileSize, true);
        this.tileComma = Bitmap.createScaledBitmap(this.tileComma, tileSize, tileSize, true);
        this.tileDash = Bitmap.createScaledBitmap(this.tileDash, tileSize, tileSize, true);
        this.tileQuestion = Bitmap.createScaledBitmap(this.tileQuestion, tileSize, tileSize, true);
        this.tileApostrophe = Bitmap.createScaledBitmap(this.tileApostrophe, tileSize, tileSize, true);

        this.wheelBitmap = Bitmap.createScaledBitmap(this.wheelBitmap, this.wheelWidth, this.wheelWidth, true);
        // The pointer is half the wheel's width and is drawn at wheelLeft plus its own width, so
        // its left edge is at the wheel's centre line.
        this.pointerBitmap = Bitmap.createScaledBitmap(this.pointerBitmap, this.wheelWidth / 2, this.wheelWidth / 2, true);
        this.buttonsPlayer1Bitmap = Bitmap.createScaledBitmap(this.buttonsPlayer1Bitmap, this.wheelWidth, this.wheelWidth, true);
        this.buttonsPlayer2Bitmap = Bitmap.createScaledBitmap(this.buttonsPlayer2Bitmap, this.wheelWidth, this.wheelWidth, true);
        this.buttonsPlayer3Bitmap = Bitmap.createScaledBitmap(this.buttonsPlayer3Bitmap, this.wheelWidth, this.wheelWidth, true);
        this.buttonsPlayer1PressedBitmap = Bitmap.createScaledBitmap(this.buttonsPlayer1PressedBitmap, this.wheelWidth, this.wheelWidth, true);
        this.buttonsPlayer2PressedBitmap = Bitmap.createScaledBitmap(this.buttonsPlayer2PressedBitmap, this.wheelWidth, this.wheelWidth, true);
        this.buttonsPlayer3PressedBitmap = Bitmap.createScaledBitmap(this.buttonsPlayer3PressedBitmap, this.wheelWidth, this.wheelWidth, true);

        // #4. Calculate text sizes: W=this.viewWidth, m=this.margin, t=this.tileSize
        int sp = 16;
        // The button text starts at 16 sp and shrinks one sp at a time until six characters fit in
        // a sixth of the wheel width; the dim paint then gets the same size.
        this.activePaint.setTextSize(sp * density);
        // Shrink the button text until 6 characters fit into a sixth of the wheel:
        while (this.activePaint.measureText("######") > this.wheelWidth / 6.0f) {
            sp--;
            this.activePaint.setTextSize(sp * density);
        }
        this.dimPaint.setTextSize(density * sp);
        this.timerPaint.setTextSize(sp * density);
        // Shrink the category and timer line until it fits into the view width:
        while (this.timerPaint.measureText(category + "##\u03a4\u0395\u039b\u0399\u039a\u039f\u03a3 :??") > viewWidth) {
            // The timer paint continues from the same sp and shrinks further until the category
            // and timer line, as measured here, fits the view width.
            sp--;
            this.timerPaint.setTextSize(sp * density);
        }
        // The name paint starts 2 sp below the final button size and shrinks until ten characters
        // fit in a quarter of the wheel.
        sp = (int) (this.activePaint.getTextSize() / density) - 2;
        this.cornerPaint.setTextSize(sp * density);
        // Shrink the player name text until 10 characters fit into a quarter of the wheel:
        while (this.cornerPaint.measureText("##########") > this.wheelWidth / 4.0f) {
            sp--;
            this.cornerPaint.setTextSize(sp * density);
        }
        smallTextBounds = new Rect();
        this.cornerPaint.getTextBounds("#", 0, 1, smallTextBounds);

        // Shrink the hash font until 5 characters fit into a sixth of the wheel:
        this.hashPaint.setTextSize(sp * density);
        // The hash paint continues from the name size until five characters fit in a sixth of the
        // wheel; the bold paint takes the result and the small paint two thirds of it.
        while (this.hashPaint.measureText("#####") > wheelWidth / 6.0f) {
            sp--;
            this.hashPaint.setTextSize(sp * density);
        }
        mediumTextBounds = new Rect();
        this.hashPaint.getTextBounds("#", 0, 1, mediumTextBounds);

        this.boldPaint.setTextSize(sp * density);
        largeTextBounds = new Rect();
        this.boldPaint.getTextBounds("#", 0, 1, largeTextBounds);

        this.smallPaint.setTextSize(sp * 2 * density / 3.0f);
        tinyTextBounds = new Rect();
        this.smallPaint.getTextBounds("#", 0, 1, tinyTextBounds);

        // #5. Fill the word to be mastered:
        this.maxDimension = Math.min(viewWidth, viewHeight / 2);
        // For example, a 1080 by 1920 view gives min(1080, 960) = 960 and a baseTextSize of 640.
        baseTextSize = maxDimension * 4 / 6;
        wheelRect = new Rect(wheelLeft, wheelTop, wheelLeft + wheelWidth, wheelWidth + wheelTop);
        // A word that cannot be laid out makes buildBoard return false, and another word is drawn
        // until one fits.
        do {
            getRandomWord();
        } while (!buildBoard()); // retry until the word fits on the board

        Log.d(LOG_TAG, "new word selected");
    }

    /**
     * ACTION_DOWN records a press in the active player's wheel quadrant and lets a tap on the
     * label bar set that player's phase. ACTION_UP, after a quadrant press, blocks all taps and
     * runs the chosen phase: Wheel spins and starts the reveal chain, Solve opens the solve
     * dialog, and Vowel does nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // get the coordinates where the event occurred
        int x2 = (int) event.getX();
        // Coordinates are cut to whole pixels before being compared with the integer layout
        // values.
        int y2 = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Player 1 presses the bottom-left quadrant of the wheel square, player 2 the
                // bottom-right and player 3 the top-left, and only while that player's tap flag is
                // set.
                if (firstPlayerTurn && x2 > this.wheelLeft && x2 < this.wheelLeft + this.wheelHalf && y2 > this.wheelTop + this.wheelHalf && y2 < this.wheelTop + this.wheelWidth) {
                    player1Tapped = true;
                }
                if (secondPlayerTurn && x2 > this.wheelLeft + this.wheelHalf && x2 < this.wheelLeft + this.wheelWidth && y2 > this.wheelTop + this.wheelHalf && y2 < this.wheelTop + this.wheelWidth) {
                    player2Tapped = true;
                }
                if (thirdPlayerTurn && x2 > this.wheelLeft && x2 < this.wheelLeft + this.wheelHalf && y2 > this.wheelTop && y2 < this.wheelTop + this.wheelHalf) {
                    player3Tapped = true;
                }
                // The label bar is split in thirds. Left sets Vowel when canBuyVowel is set, middle
                // sets Wheel when canSpin is set, and right sets Solve when canSolve is set.
                if (this.firstPlayerTurn && this.player1.inTurn) {
                    // A label tap only sets the phase and runs nothing; the action follows when
                    // the player presses and releases their own wheel quadrant.
                    if (this.player1.canBuyVowel && x2 > this.labelLeft && y2 > this.labelTop && x2 < this.labelLeft + this.labelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player1.phase = TurnState.GamePhase.Vowel;
                    }
                    if (this.player1.canSpin && x2 > this.labelLeft + this.labelWidth && y2 > this.labelTop && x2 < this.labelLeft + 2 * this.labelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player1.phase = TurnState.GamePhase.Wheel;
                    }
                    if (this.player1.canSolve && x2 > this.labelLeft + 2 * this.labelWidth && y2 > this.labelTop && x2 < this.labelLeft + this.wheelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player1.phase = TurnState.GamePhase.Solve;
                    }
                }
                // Players 2 and 3 can choose a phase only after totalScore is above zero, a
                // condition that player1 does not have.
                if (this.secondPlayerTurn && this.player2.inTurn && this.player2.totalScore > 0) {
                    if (this.player2.canBuyVowel && x2 > this.labelLeft && y2 > this.labelTop && x2 < this.labelLeft + this.labelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player2.phase = TurnState.GamePhase.Vowel;
                    }
                    if (this.player2.canSpin && x2 > this.labelLeft + this.labelWidth && y2 > this.labelTop && x2 < this.labelLeft + 2 * this.labelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player2.phase = TurnState.GamePhase.Wheel;
                    }
                    if (this.player2.canSolve && x2 > this.labelLeft + 2 * this.labelWidth && y2 > this.labelTop && x2 < this.labelLeft + this.wheelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player2.phase = TurnState.GamePhase.Solve;
                    }
                }
                // Player 3 is also checked for null before use, unlike the checks for the other
                // two players.
                if (this.thirdPlayerTurn && this.player3 != null && this.player3.inTurn && this.player3.totalScore > 0) {
                    if (this.player3.canBuyVowel && x2 > this.labelLeft && y2 > this.labelTop && x2 < this.labelLeft + this.labelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player3.phase = TurnState.GamePhase.Vowel;
                    }
                    if (this.player3.canSpin && x2 > this.labelLeft + this.labelWidth && y2 > this.labelTop && x2 < this.labelLeft + 2 * this.labelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player3.phase = TurnState.GamePhase.Wheel;
                    }
                    if (this.player3.canSolve && x2 > this.labelLeft + 2 * this.labelWidth && y2 > this.labelTop && x2 < this.labelLeft + this.wheelWidth && y2 < this.labelTop + this.labelHeight) {
                        this.player3.phase = TurnState.GamePhase.Solve;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a release that follows a quadrant press runs an action; a plain label-bar
                // tap ends here and only redraws.
                if (player1Tapped || player2Tapped || player3Tapped) {
                    // All tap flags are cleared at once, so no second tap can start another action
                    // while a spin, reveal or dialog is under way.
                    this.firstPlayerTurn = false;
                    this.secondPlayerTurn = false;
                    this.thirdPlayerTurn = false;
                    player1Tapped = false;
                    player2Tapped = false;
                    player3Tapped = false;
                    TurnState nextPlayer = player1;
                    // Turn order: with two players it goes 1, 2, 1; with three it goes 1, 2, 3;
                    // after player 3 the next player stays player 1.
                    if (player1.inTurn) {
                        currentPlayer = player1;
                        nextPlayer = player2;
                    } else if (player2.inTurn) {
                        // with 3 players, player3 follows; otherwise player1
                        if (Math.abs(playerCount) == 3) {
                            currentPlayer = player2;
                            nextPlayer = player3;
                        } else {
                            currentPlayer = player2;
                            nextPlayer = player1;
                        }
                    } else {
                        currentPlayer = player3;
                    }
                    pendingPlayer = nextPlayer;
                    // The phase set by an earlier label tap decides the action; if it was never
                    // set, nothing runs.
                    switch (this.currentPlayer.phase) {
                        case Vowel:
                            break;
                        case Wheel:
                            spinWheel();  // show the spin result
                            // One second after the last spin step the board becomes visible and
                            // the active player is switched to solve mode, with only the SOLVE
                            // button enabled.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boardRevealed = true;
                                    // only the solve button stays active:
                                    if (player1.inTurn) {
                                        player1.canBuyVowel = false;
                                        player1.canSpin = false;
                                        player1.canSolve = true;
                                        player1.phase = TurnState.GamePhase.Solve;
                                    } else if (player2.inTurn) {
                                        player2.canBuyVowel = false;
                                        player2.canSpin = false;
                                        player2.canSolve = true;
                                        player2.phase = TurnState.GamePhase.Solve;
                                    } else if (player3.inTurn) {
                                        player3.canBuyVowel = false;
                                        player3.canSpin = false;
                                        player3.canSolve = true;
                                        player3.phase = TurnState.GamePhase.Solve;
                                    }
                                    invalidate();
                                }
                            }, stopDelayMs + 1000);
                            // reveal the letters RSTLNE:
                            mainHandler.postDelayed(new Runnable() {
                                // Two seconds after the last spin step, R, S, T, L, N and E open,
                                // one tile every 700 ms, and the pick dialog follows.
                                @Override
                                public void run() {
                                    // The reveal works on a copy of revealedWord and writes it
                                    // back only once all six letters have been applied.
                                    StringBuilder wordRevealed = new StringBuilder(revealedWord);
                                    ArrayList<Character> listLetters = new ArrayList<>();
                                    listLetters.clear();
                                    listLetters.add('R');
                                    listLetters.add('S');
                                    listLetters.add('T');
                                    listLetters.add('L');
                                    listLetters.add('N');
                                    listLetters.add('E');
                                    // revealCount runs across all six letters, so the delays form
                                    // one continuous 700 ms sequence instead of restarting for
                                    // each letter.
                                    int revealCount = 0;
                                    final int[] revealStart = new int[1];
                                    for (final Character s : listLetters) {
                                        revealStart[0] = revealCount;
                                        for (int i = 0; i < hiddenWord.length(); i++) {
                                            if (hiddenWord.charAt(i) == s) {
                                                wordRevealed.setCharAt(i, s);
                                                revealCount++;
                                            }
                                        }
                                        for (int i = revealStart[0]; i <= revealCount - 1; i++) {
                                            Thread t3 = new Thread() {
                                                public void run() {
                                                    try {
                                                        playMusic(R.raw.correct_letter);
                                                        Log.d(LOG_TAG, "letter updated = " + s);
                                                        revealLetter(s);
                                                        invalidate(); // this is what actually does update in UI
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            };
                                            // For example, a word with two S tiles and one E tile
                                            // gets callbacks at 0, 700 and 1400 ms, and the pick
                                            // dialog at 2100 ms.
                                            mainHandler.postDelayed(t3, i * 700);
                                        }
                                    }

                                    // revealedWord takes all six letters at once, so buildBoard's
                                    // masking and the pick dialog both see RSTLNE as open.
                                    revealedWord = wordRevealed.toString();
                                    invalidate();

                                    // Show the pick letters dialog after the delay:
                                    Thread t4 = new Thread() {
                                        // As elsewhere, this Thread is only run by the handler on
                                        // the main looper, so it may build and show a dialog.
                                        public void run() {
                                            try {
                                                showPickLettersDialog();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    // revealCount is the number of RSTLNE tiles opened, so the
                                    // dialog waits until the last one has been scheduled.
                                    mainHandler.postDelayed(t4, revealCount * 700);
                                }
                            }, stopDelayMs + 2000);
                            break;
                        // The solve dialog opens straight away, with no spin needed before it.
                        case Solve:
                            showSolvePuzzleDialog();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // Every touch redraws the view, and returning true keeps the view receiving the rest of
        // the gesture; without that, ACTION_UP would never arrive after ACTION_DOWN.
        invalidate();
        return true;
    }
}
