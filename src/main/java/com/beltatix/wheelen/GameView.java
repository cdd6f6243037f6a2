/*
 * Runs one word-wheel game on a custom view, drawing the wheel, the action legend, a 5x14 tile
 * board and the player panels. The constructor builds the players and decodes the bitmaps;
 * onSizeChanged lays everything out once, rescales the bitmaps and calls startNewRound. Pressing
 * the player's own wheel quadrant and releasing dispatches on currentPlayer.phase to spinWheel,
 * showVowelDialog or showSolveDialog, or to the computer methods for a negative playerId. Each
 * outcome is posted on uiHandler, then updateTurnStates recomputes the per-player flags and
 * maybeComputerTouch sends synthetic touches for a computer player. The puzzle and wheel objects,
 * the TurnState objects, letterGrid and tileGrid are the shared state, and showEndRoundDialog
 * leads, often through an interstitial ad, into startNewRound.
 */
package com.beltatix.wheelen;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main game canvas.
 * Handles the wheel spin, rendering of the wheel, the puzzle board,
 * the action legend and the player panels, and sound effects.
 *
 * Lifecycle hooks:
 *  1. {@link #pauseGame()} is called when the game is paused.
 *  2. {@link #resumeGame()} is called when the game resumes.
 *  3. {@link #stopGame()} is called when the game is stopped.
 *
 * @see WheelGame
 * @see WheelSectors
 * @see GameDialogs
 * @see ToastMessage
 */
public class GameView extends View {
    /**
     * Log tag for every message from this view; logTag further down holds the same AppConfig value
     * and is used by the solve and turn code.
     */
    static final String TAG = AppConfig.logTag; // Debugging tag

    final int MODE_SOLO = 0;
    final int MODE_PAIR = 0;

    volatile boolean running = false;
    final int MODE_NONE = 0;
    /**
     * Highest beep counter value already sounded during the current spin. spinWheel posts a beep
     * only when the counter climbs past it, and resets it to 1 when the counter animation ends, so
     * the next spin starts beeping from its second step.
     */
    int lastTick;
    float swipeDistance = 0;
    /**
     * Current wheel angle in degrees. The spin animator writes it on every frame and onDraw
     * applies it as a rotation about the wheel's centre; between spins it equals restAngle.
     */
    float wheelRotation = 0;
    /**
     * Index into wheelValues read by getWheelResult. It has to stay between 0 and 23, the valid
     * indices of that 24-entry array.
     */
    int bankOne = 0;
    int bankTwo = 0;
    float flingVelocity = 0;
    VelocityTracker velocityTracker = null;
    Rect textBounds = new Rect();

    Typeface trebuchetTypeface;
    /**
     * Right-hand caption at the bottom of the view, set by startNewRound to "ROUND: current/max".
     * onDraw measures and draws it with no null check, so it must be set before the first frame.
     */
    String roundCaption;
    /**
     * Left-hand caption at the bottom of the view. startNewRound replaces the placeholder with the
     * puzzle category, plus a "(+200)" suffix in the bonus round, before onSizeChanged measures
     * both captions to fit the caption font.
     */
    String categoryCaption = "#####";
    String displayMask = "#####";
    boolean animating = true;
    // Interstitial ad shown between rounds
    InterstitialAd mInterstitialAd;
    boolean isRunning;
    boolean autoPlay = false;

    boolean flipping = false;
    String hiddenWord;
    int colorIndex = 0;
    String wheelLabel;
    String solveLabel;
    String vowelLabel;
    /**
     * Helper that plays the sound effects and owns the SoundPool. The end-round and quit handlers
     * release its soundPool and set it to null before leaving the game, and onDestroy releases it
     * as well.
     */
    GameDialogs gameDialogs;
    final int colorHigh = 85;
    final int colorMid = 75;
    final int colorLow = 65;
    // Alternative color values
    int colorHighAlt = 85;
    int colorMidAlt = 75;
    int colorLowAlt = 65;
    int colorSetMode = 0;
    /**
     * Only feeds the message text built in getRandomWord; the round shown on screen comes from
     * puzzle.currentRound through roundCaption instead.
     */
    int roundNumber = 1;
    int animationStep = 1;
    /**
     * The board is 5 rows of 14 cells. layoutWordGrid, onDraw and revealLetter loop over these
     * bounds, and layoutWordGrid also uses 13 as the last column index, so both values have to
     * change together with that code.
     */
    final int boardCols = 14;
    final int boardRows = 5;
    String hintText;
    /**
     * Banners are dismissed before the extra and gift dialogs appear and when the game pauses, so
     * a banner does not stay over a dialog or a paused screen.
     */
    ToastMessage messageBanner; // screen banners
    /**
     * Handler() binds to the looper of the constructing thread, which for a view is the main
     * thread.
     * This Handler has no explicit Looper, so it belongs to the thread that creates the view. The
     * toasts from the spin are posted to that thread through it.
     */
    Handler uiHandler = new Handler(); // Animation handler
    /**
     * Backed by the HandlerThread started in the constructor. Spin beeps are posted here so the
     * audio calls run off the UI thread; onDestroy quits its looper.
     */
    Handler soundHandler; // Sound thread handler
    /**
     * Round data shared by every step: hiddenWord and revealedWord are indexed position by
     * position, with '*' in revealedWord marking a hidden letter and '$' a line break, plus
     * guessedLetters, extraLetters, the option flags, the solve limits and the round counters.
     */
    WheelGame puzzle;
    /**
     * Holds the wheel position, 0 to 23 after each spin, and spinValue: the value of the last
     * stop, or the -100 and 0 codes set by the touch handler when a vowel is bought.
     */
    WheelSectors wheel;
    /**
     * Always a human with playerId 1 in each player-count branch of the constructor, which is why
     * updateTurnStates has no computer branch for it.
     */
    TurnState firstPlayer;
    /**
     * Points at the TurnState whose inTurn flag is set; advanceToNextPlayer and
     * chooseStartingPlayer move the reference and the flags together.
     */
    TurnState currentPlayer; // selected player
    /**
     * A human with playerId 2, or the computer with playerId -1 and puzzle.opponentLevel when
     * playerCount is 1.
     */
    TurnState player2;
    /**
     * Stays null unless playerCount is 3, a third human with playerId 3, or -3, the computer with
     * playerId -1; code that reads it outside the three-player paths checks for null first.
     */
    TurnState player3;
    /**
     * The three turn flags gate touches: onTouchEvent only lights a quadrant or takes a button
     * press while the matching flag is set. updateTurnStates and chooseStartingPlayer set them,
     * and the release that starts an action clears all three.
     */
    boolean player2Turn;
    /**
     * Set on a press inside the player's own wheel quadrant. onDraw then shows that player's
     * pressed overlay, and the next release runs the action recorded in the player's phase.
     */
    boolean player1Lit;
    /**
     * Left edge of the three-column action legend and of the touch buttons, equal to wheelLeft
     * after onSizeChanged.
     */
    int leftColumn;
    /**
     * wheelLeft is the wheel square's left edge; maxDimension is the smaller of the view width and
     * half its height and only feeds baseTextSize.
     */
    int wheelLeft, maxDimension;
    /**
     * Top of the wheel square, a third of the height left over after 21 tile pitches.
     */
    int wheelTop, screenHeight;
    /**
     * Pivot of the wheel rotation in onDraw and the line that splits the player quadrants in
     * onTouchEvent and scheduleComputerTouch.
     */
    int halfWheelWidth;
    /**
     * Left edge of the tile board, chosen so that 14 tiles and 13 gaps are centred in the view
     * width.
     */
    int gridX;
    /**
     * Top of the tile board, placed below the button row by the same leftover third that sits
     * above the wheel.
     */
    int gridY;
    /**
     * Inset of both bottom captions, five density-independent pixels.
     */
    int captionMargin = 0;
    /**
     * View size recorded by the first onSizeChanged call. Later size changes return early and
     * leave it, and every value derived from it, unchanged.
     */
    int viewWidth;
    /**
     * Tile side in pixels and the unit for every other layout size; onSizeChanged derives it from
     * the width and shrinks it to fit the height.
     */
    int cellSize;
    int leftEdge;
    /**
     * Gap between tiles, a sixteenth of cellSize, also used as the text inset of the player
     * panels.
     */
    int cellPadding;
    int rightEdge;
    /**
     * A third of wheelWidth, rounded down: the width of each legend column and of the Vowel and
     * Wheel touch buttons.
     */
    int columnWidth;
    int bottomEdge;
    /**
     * Height of the legend and touch-button row, one and a half tile pitches.
     */
    int buttonHeight;
    /**
     * Region passed to invalidate on each spin frame, so only the wheel square is marked dirty
     * while it turns.
     */
    Rect wheelRect;
    /**
     * Latin consonants used by getRandomWord to count a phrase's consonants and to list missing
     * ones; the dialogs and the computer use puzzle.consonants instead.
     */
    String consonants = "BCDFGHJKLMNPQRSTVWXYZ";
    String vowels = "AEIOU";
    String category;
    /**
     * Also supplies the slot count of every spin in spinWheel, not only the round gift.
     */
    Random giftRandom = new Random();
    Random categoryRandom = new Random();
    Random phraseRandom = new Random();
    /**
     * 24 values, one per 15-degree slot, read only by getWheelResult. Their -1 and 0 entries match
     * the codes spinWheel handles as bankrupt and as a lost turn.
     */
    final int[] wheelValues = new int[]{20, 30, 45, 10, 150, -1, 65, 20, 50, 15, 80, 0, 100, 10, 45, 20, 50, -1, 200, 20, 50, 20,
            30, 45};
    ArrayList<Integer> usedIndices = new ArrayList<>();
    /**
     * Phrase under construction in getRandomWord: a group category joins three values with '$',
     * and the result is then normalised, uppercased and checked for its consonant count.
     */
    String guessedWord;
    /**
     * Letter of the guess in progress. The delayed reveal and result runnables read this field
     * when they run, not when they are posted, so it must not change before they finish.
     */
    char guessedLetter;
    boolean player3Turn = false;
    /**
     * Activity to start after the interstitial closes when finishAfterAd is set; null means the
     * activity finishes without starting anything.
     */
    Intent nextIntent;
    // Display density, used for density-independent sizing.
    float density;
    Context context; // own internal context
    /**
     * Current letter, vowel or solve dialog. Each show method replaces it, and the click handlers
     * dismiss whatever it holds at click time.
     */
    Dialog dialog;
    boolean player1Turn;

    /**
     * When set, startNewRound marks every player canSolve for the new round.
     */
    boolean adPending;
    boolean waitingForInput;
    /**
     * Decoded as RGB_565, two bytes per pixel with no alpha, then replaced in onSizeChanged by a
     * copy cropped to the exact view size.
     */
    Bitmap backgroundBitmap;
    ArrayList<Character> guessedLetters;
    /**
     * One of the four wheel faces. startNewRound picks the face with both the gift and the extra
     * sector, and the gift and extra dialogs swap it as those sectors are used up.
     */
    private Bitmap wheelBitmap;
    /**
     * Non-null once onSizeChanged has run. It guards that method, so the bitmaps are scaled and
     * the layout computed only once.
     */
    Bitmap frameBitmap;
    /**
     * Bitmap drawn in each board cell, indexed [row][column]. layoutWordGrid fills it for a new
     * phrase and revealLetter swaps single cells to letter tiles.
     */
    Bitmap[][] tileGrid;
    /**
     * Text model of the board: "#" for an empty cell, a letter followed by '*' for a hidden
     * letter, a single visible character such as a space or punctuation, or "!" once revealLetter
     * has opened the cell.
     */
    String[][] letterGrid;
    private Bitmap blankTile;
    /**
     * While true, onTouchEvent ignores every touch and handleBackPress only opens the quit dialog
     * if a turn flag is set. It is set during round setup and while the wheel spins.
     */
    boolean inputLocked;
    Rect totalTextBounds;
    private Bitmap closedTile;
    /**
     * Set between pauseGame and resumeGame; scheduleComputerTouch does nothing while it is true.
     */
    boolean gamePaused;
    private Bitmap openTile;
    StringBuilder displayBuffer;
    /**
     * Letter tiles requested at about 64 px and rescaled to exact cellSize squares in
     * onSizeChanged; revealLetter picks one by letter.
     */
    private Bitmap tileA;
    private Bitmap tileB;
    private Bitmap tileC;
    private Bitmap tileD;
    private Bitmap tileE;
    private Bitmap tileF;
    private Bitmap tileG;
    private Bitmap tileH;
    private Bitmap tileI;
    private Bitmap tileJ;
    private Bitmap tileK;
    private Bitmap tileL;

    private Bitmap tileM;
    private Bitmap tileN;
    private Bitmap tileO;
    private Bitmap tileP;
    private Bitmap tileQ;
    private Bitmap tileR;
    private Bitmap tileS;
    private Bitmap tileT;
    private Bitmap tileU;
    private Bitmap tileV;
    private Bitmap tileW;
    private Bitmap tileX;
    private Bitmap tileY;

    private Bitmap tileZ;
    /**
     * Punctuation tiles that layoutWordGrid chooses for visible characters in the phrase.
     */
    private Bitmap commaTile;
    private Bitmap dashTile;
    private Bitmap questionTile;
    private Bitmap apostropheTile;
    /**
     * Scaled to half the wheel width in onSizeChanged and drawn with its left edge on the wheel's
     * vertical centre line.
     */
    private Bitmap pointerBitmap;
    /**
     * Reused by onDraw on every frame to build the wheel's translate-and-rotate transform.
     */
    private Matrix matrix = new Matrix();

    /**
     * One full wheel-size overlay per player in a normal and a pressed form; onDraw picks one by
     * the player in turn and that player's Lit flag.
     */
    private Bitmap button1Image;
    private Bitmap button2Image;
    private Bitmap button3Image;
    private Bitmap button1Pressed;
    private Bitmap button2Pressed;
    private Bitmap button3Pressed;
    boolean player3Lit;
    /**
     * Wheel faces by the specials still on the wheel: neither, extra only, gift only, or both.
     */
    private Bitmap wheelPlain;
    private Bitmap wheelExtraOnly;

    private Bitmap wheelGiftOnly;
    AnimatorSet animator = new AnimatorSet();
    float flashAlpha = 0;
    boolean player2Lit;

    private Bitmap wheelGiftAndExtra;
    /**
     * Accumulated angle where the last spin stopped. Each spin adds its degrees, so it only grows,
     * and the next animation starts from it so the wheel does not jump.
     */
    float restAngle = 0;
    /**
     * Gift images scaled to a ninth of the wheel width in onSizeChanged; getRoundGift assigns one
     * of them to roundGiftImage.
     */
    Bitmap tabletImage;
    Bitmap sofaImage;
    Bitmap glassesImage;
    Bitmap tvImage;
    Bitmap watchImage;
    /**
     * Legend text for an action the player in turn cannot take.
     */
    Paint grayPaint;
    /**
     * Legend text for an available action. Its size is fitted first in onSizeChanged, and the
     * gray, caption, name, turn, total and lives sizes are derived from it.
     */
    Paint highlightPaint;
    Paint namePaint;
    /**
     * Fill of the legend background rectangle behind the three action labels.
     */
    Paint inactivePaint;

    Paint turnPaint;
    Paint boldPaint;
    Paint livesPaint;
    /**
     * Bottom captions; onSizeChanged shrinks it until both captions, with room between them, fit
     * across the view.
     */
    Paint captionPaint;
    Rect leftRect2;
    Rect rightRect2;
    Rect clipRect;
    /**
     * The view's context cast to GameActivity; the constructor needs this view to live in that
     * activity.
     */
    GameActivity activity;

    private Bitmap cardBitmap;
    boolean spinning;
    /**
     * Two thirds of maxDimension. A twelfth of it is the lower bound for the key text size in the
     * letter, vowel and solve dialogs.
     */
    int baseTextSize;
    private Bitmap tileBitmap;
    private Bitmap tileBitmap2;
    private Bitmap hubBitmap;
    Bitmap screenBitmap;
    /**
     * Up to seven consonants and two vowels absent from the phrase, filled by getRandomWord.
     */
    String lastLetter;
    String message;
    Bitmap roundGiftImage;// image of the current round gift
    int hintLevel;
    /**
     * Tells the ad-closed callbacks to start nextIntent, if any, and finish the activity instead
     * of starting the next round.
     */
    boolean finishAfterAd = false;
    // Reveal animation state.
    boolean letterRevealed;
    int gift;
    Handler delayHandler;
    boolean touching;
    String displayText;
    static final String logTag = AppConfig.logTag;

    // offscreen images / buffers
    private Bitmap tileImg;
    private Bitmap wheelImg;
    private Bitmap dollarImg;
    private Bitmap emptyImg;
    Bitmap bgImg2;
    Bitmap bufferImg;

    // player selects letter in dialog for solving puzzle
    char guessedChar;
    int prevLetters;
    /**
     * Solve-dialog guess buffer: a copy of revealedWord whose '*' slots are filled from left to
     * right as letters are typed.
     */
    StringBuilder currentBuf;
    /**
     * Letters typed in the solve dialog, one per filled slot in slot order. After a correct solve
     * each entry opens one board cell.
     */
    ArrayList<Character> guessedArray;

    // coords and dims
    int canvasWidth;
    int canvasHeight;
    // rasters
    private Bitmap spareBitmap;
    // game state
    int letterCount;
    // other members
    int labelTop;
    /**
     * Top-left corner of the gift image: wheel centre minus an eighteenth of the wheel width,
     * which centres an image a ninth of the wheel wide.
     */
    int giftX;
    int giftY;
    Rect livesTextBounds;
    Handler deferredHandler;
    Rect nameTextBounds;
    int viewHeight;
    /**
     * Baseline of the bottom captions, five density-independent pixels above the view's bottom
     * edge.
     */
    int bottomBorder;
    /**
     * Side of the square wheel area, 13 tile pitches; the overlays, the wheel faces and the legend
     * width all follow it.
     */
    int wheelWidth;
    Rect turnTextBounds;
    Bitmap giftImage;

    /**
     * Builds the players from puzzle.playerCount, decodes every bitmap at a requested size and
     * prepares the paints. Layout values stay zero and bitmaps keep their decoded size until the
     * first onSizeChanged.
     */
    public GameView(Context context) {
        super(context);
        Log.d(TAG, "GameView called");
        this.context = context;

        // The cast throws ClassCastException if the view is created from any other kind of
        // activity.
        this.activity = (GameActivity) getContext();
        gameDialogs = new GameDialogs(context);

        uiHandler = new Handler();
        messageBanner = new ToastMessage(context, activity);
        // Work posted to soundHandler runs on this background thread, not the UI thread, so it
        // must not touch the view directly.
        HandlerThread thread = new HandlerThread("spHandlerThread");
        thread.start();
        Looper looper = thread.getLooper();
        soundHandler = new Handler(looper);

        // WheelGame is built before the players, because its playerCount, names and opponentLevel
        // select and fill the branch below.
        puzzle = new WheelGame(context);
        wheel = new WheelSectors(context);

        // playerCount 1 is one human against the computer, 2 is two humans, -3 is two humans and
        // the computer, and 3 is three humans. The computer always gets playerId -1 and the
        // puzzle's opponentLevel.
        if (puzzle.playerCount == 1) {
            firstPlayer = new TurnState(puzzle.player1Name, 1, MODE_NONE);
            player2 = new TurnState(puzzle.androidName, -1, puzzle.opponentLevel);
        } else if (puzzle.playerCount == 2) {
            firstPlayer = new TurnState(puzzle.player1Name, 1, MODE_NONE);
            player2 = new TurnState(puzzle.player2Name, 2, MODE_NONE);
        } else if (puzzle.playerCount == -3) {
            firstPlayer = new TurnState(puzzle.player1Name, 1, MODE_NONE);
            player2 = new TurnState(puzzle.player2Name, 2, MODE_NONE);
            player3 = new TurnState(puzzle.androidName, -1, puzzle.opponentLevel);
        } else if (puzzle.playerCount == 3) {
            firstPlayer = new TurnState(puzzle.player1Name, 1, MODE_NONE);
            player2 = new TurnState(puzzle.player2Name, 2, MODE_NONE);
            player3 = new TurnState(puzzle.player3Name, 3, MODE_NONE);
        }

        // Board arrays are allocated once here; layoutWordGrid refills them for each round.
        tileGrid = new Bitmap[boardRows][boardCols];
        letterGrid = new String[boardRows][boardCols];
        {
            // RGB_565 needs half the memory of ARGB_8888 and suits the opaque full-screen
            // background.
            Bitmap.Config conf = Bitmap.Config.RGB_565;
            BitmapFactory.Options optionsBG = new BitmapFactory.Options();
            optionsBG.inPreferredConfig = conf;
            backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b4, optionsBG);

            blankTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_transparent, 64, 64);
            // With hideEnabled the closed tile uses the transparent image, so hidden letters show
            // no tile at all, only empty space.
            closedTile = BitmapUtils.decodeSampledResource(getResources(), puzzle.hideEnabled ? R.drawable.tile_transparent : R.drawable.tile_closed, 64, 64);
            openTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_open, 64, 64);

            tileA = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_a, 64, 64);
            tileB = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_b, 64, 64);
            tileC = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_c, 64, 64);
            tileD = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_d, 64, 64);
            tileE = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_e, 64, 64);
            tileF = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_f, 64, 64);
            tileG = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_g, 64, 64);
            tileH = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_h, 64, 64);
            tileI = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_i, 64, 64);
            tileJ = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_j, 64, 64);
            tileK = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_k, 64, 64);
            tileL = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_l, 64, 64);
            tileM = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_m, 64, 64);
            tileN = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_n, 64, 64);
            tileO = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_o, 64, 64);
            tileP = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_p, 64, 64);
            tileQ = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_q, 64, 64);
            tileR = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_r, 64, 64);
            tileS = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_s, 64, 64);
            tileT = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_t, 64, 64);
            tileU = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_u, 64, 64);
            tileV = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_v, 64, 64);
            tileW = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_w, 64, 64);
            tileX = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_x, 64, 64);
            tileY = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_y, 64, 64);
            tileZ = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_z, 64, 64);
            commaTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_comma, 64, 64);
            dashTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_dash, 64, 64);
            questionTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_question, 64, 64);
            apostropheTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_apostroph, 64, 64);
            // The pointer, the button overlays and the wheel faces are requested larger, since
            // onSizeChanged scales them up to wheel size.
            pointerBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.pointer2, 256, 256);

            // Buttons 1
            button1Image = BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.buttons1, 512, 512);
            // Buttons 2
            button2Image = BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.buttons2, 512, 512);
            // Buttons 3
            button3Image = BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.buttons3, 512, 512);
            button1Pressed = BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.buttons1_pressed, 512, 512);
            button2Pressed = BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.buttons2_pressed, 512, 512);
            button3Pressed = BitmapUtils.decodeSampledResource(this.getResources(), R.drawable.buttons3_pressed, 512, 512);

            wheelPlain = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos00_eng, 512, 512);
            wheelExtraOnly = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos01_eng, 512, 512);
            wheelGiftOnly = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos10_eng, 512, 512);
            wheelGiftAndExtra = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos11_eng, 512, 512);
            {

                // The five gift images, later scaled to a ninth of the wheel width; getRoundGift
                // picks one per round.
                watchImage = BitmapUtils.decodeSampledResource(getResources(), R.drawable.watch1, 56, 56);


                tabletImage = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tablet1, 56, 56);


                sofaImage = BitmapUtils.decodeSampledResource(getResources(), R.drawable.sofa1, 56, 56);


                glassesImage = BitmapUtils.decodeSampledResource(getResources(), R.drawable.glasses1, 56, 56);

                tvImage = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tv1, 56, 56);

            }
        }

        // Typeface loaded from the app's assets and shared by the name, turn, total and lives
        // paints.
        trebuchetTypeface = Typeface.createFromAsset(context.getAssets(), "ttf/trebuc.ttf");
        inactivePaint = new Paint();
        inactivePaint.setColor(context.getResources().getColor(R.color.inactive));
        inactivePaint.setStyle(Paint.Style.FILL);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAntiAlias(true);

        grayPaint = new Paint();
        grayPaint.setColor(Color.GRAY);
        grayPaint.setAntiAlias(true);

        captionPaint = new Paint();
        captionPaint.setColor(Color.WHITE);
        captionPaint.setAntiAlias(true);

        // Name, turn, total and lives text share the Trebuchet typeface; boldPaint alone adds
        // synthetic bold.
        namePaint = new Paint();
        namePaint.setColor(Color.WHITE);
        namePaint.setAntiAlias(true);
        namePaint.setTypeface(trebuchetTypeface);

        turnPaint = new Paint();
        turnPaint.setColor(Color.WHITE);
        turnPaint.setAntiAlias(true);
        turnPaint.setTypeface(trebuchetTypeface);

        boldPaint = new Paint();
        boldPaint.setColor(Color.WHITE);
        boldPaint.setAntiAlias(true);
        boldPaint.setTypeface(trebuchetTypeface);
        boldPaint.setFakeBoldText(true);

        livesPaint = new Paint();
        livesPaint.setColor(Color.WHITE);
        livesPaint.setAntiAlias(true);
        livesPaint.setTypeface(trebuchetTypeface);

    }

    // Loads an interstitial ad; once it is closed the game either exits or goes on with the next turn
    private void showInterstitialAd() {
        // A negative consentStatus requests no ad at all; mInterstitialAd keeps what it held,
        // which is null after any earlier ad closed.
        if (AppConfig.consentStatus < 0) {
            Log.d(AppConfig.logTag, "no consent and will not call a new interstitial ad!");
            return;
        }
        Log.d(AppConfig.logTag, "ready to call a new interstitial ad with npa: " + AppConfig.consentStatus);

        Bundle extras = new Bundle();
        // consentStatus 1 adds the AdMob "npa" extra with value "1", which asks for
        // non-personalised ads; other non-negative values request ads without it.
        if (AppConfig.consentStatus == 1) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Loading is asynchronous. The ad is stored only when onAdLoaded fires, so a round that
        // ends before then finds mInterstitialAd null and the end-round buttons take their no-ad
        // paths.
        InterstitialAd.load(
                context, getResources().getString(R.string.game_activity_inter_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "onAdFailedToLoad= " + loadAdError.toString());
                        // A null ad sends the next end-round or quit click down its path without
                        // an ad.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Stored for the next end-of-round or quit click; the full-screen callback
                        // is attached here, before any show call can happen.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");

                        if (mInterstitialAd != null) {
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    Log.d(TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d(TAG, "Ad dismissed fullscreen content.");
                                    // Cleared because an interstitial is shown once; startNewRound
                                    // requests a fresh one for the following round.
                                    mInterstitialAd = null;

                                    // Both closing paths share this branch: with finishAfterAd set,
                                    // the activity is finished even when nextIntent is null;
                                    // otherwise the turn is advanced before startNewRound so the
                                    // new round sees the next turn.
                                    if (finishAfterAd) {
                                        if (nextIntent != null) {
                                            context.startActivity(nextIntent);
                                        }
                                        activity.finish();
                                    } else {
                                        finishAfterAd = false;
                                        // When an ad was shown for a plain round change, the round
                                        // counter advances here rather than in the next-round
                                        // click, so it moves once per round either way.
                                        puzzle.currentRound++;
                                        startNewRound();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.e(TAG, "Ad failed to show fullscreen content.");
                                    mInterstitialAd = null;

                                    if (finishAfterAd) {
                                        if (nextIntent != null) {
                                            context.startActivity(nextIntent);
                                        }
                                        activity.finish();
                                    } else {
                                        finishAfterAd = false;
                                        puzzle.currentRound++;
                                        startNewRound();
                                    }
                                }

                                @Override
                                public void onAdImpression() {
                                    Log.d(TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d(TAG, "Ad showed fullscreen content.");
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Offers the current player a pass or a risk on the extra sector. A computer player gets one
     * option hidden and disabled, then clicks the remaining one after a delay.
     */
    private void showExtraDialog() {
        final Dialog extraDialog = new Dialog(context);

        // No title, and neither the back key nor an outside touch cancels it, so one of the two
        // buttons has to close it.
        extraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        extraDialog.setContentView(R.layout.dialog_extra);
        extraDialog.getWindow().setBackgroundDrawableResource(R.color.inactive4);
        extraDialog.setCanceledOnTouchOutside(false);
        extraDialog.setCancelable(false);
        final TextView textView = extraDialog.findViewById(R.id.textview1);
        final Button pass = extraDialog.findViewById(R.id.buttonPass);
        final Button risk = extraDialog.findViewById(R.id.buttonRisk);
        // textview1 shows the name of the player making the choice.
        textView.setText(currentPlayer.name);
        View.OnClickListener passListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are made unclickable first, so a second tap or the computer's
                // delayed performClick cannot run a second handler.
                pass.setClickable(false);
                risk.setClickable(false);

                extraDialog.dismiss();
                // A pass keeps the round score as it is; the round ends at once if the word is
                // already fully revealed, otherwise play goes on with refreshed turn states.
                if (puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                    invalidate();
                    showEndRoundDialog();
                } else {
                    updateTurnStates();
                    maybeComputerTouch();
                }
            }
        };

        View.OnClickListener riskListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pass.setClickable(false);
                risk.setClickable(false);

                // Risk pays off about 70% of the time, and always when the word is already fully
                // revealed. A win adds 500 to roundScore and sets extraWon to 500. A loss zeroes roundScore,
                // giftWon, extraWon and lives and passes play on.
                if (Math.random() < 0.7 || puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                    gameDialogs.playSound(R.raw.bell1);
                    // showBankruptDialog with true shows the winning result; the 3 s step below
                    // closes it with dismissCurrentDialog.
                    GameDialogs.showBankruptDialog(context, currentPlayer.name, true);
                    currentPlayer.roundScore += 500;
                    currentPlayer.extraWon = 500;
                } else {
                    Log.d(TAG, "bankrupt");
                    gameDialogs.playSound(R.raw.bankrupt0);
                    GameDialogs.showBankruptDialog(context, currentPlayer.name, false);
                    currentPlayer.roundScore = 0;
                    currentPlayer.giftWon = 0;
                    currentPlayer.extraWon = 0;
                    currentPlayer.lives = 0;
                    // The turn passes right away, so the 3 s step refreshes the states for the
                    // next player and may start the computer.
                    advanceToNextPlayer();

                }

                // This runs at 2 s, before the 3 s step, so bonusPoints is cleared and the wheel
                // image chosen before the dialog closes and play moves on.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        puzzle.bonusPoints=0;
                        // The plain wheel is shown only when no gift remains (roundGift 0). Otherwise
                        // the wheel with only the gift sector is shown.
                        wheelBitmap = puzzle.roundGift == 0?wheelPlain:wheelGiftOnly;
                        invalidate();
                    }
                }, 2000);

                // Closes the result dialog, then ends the round or hands play on, using the same
                // check as the pass path.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameDialogs.dismissCurrentDialog();
                        if (puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                            invalidate();
                            showEndRoundDialog();
                        } else {
                            updateTurnStates();
                            maybeComputerTouch();
                        }
                    }
                }, 3000);
                // The choice dialog closes at once; the result dialog and the two delayed steps
                // take over from here.
                extraDialog.dismiss();
            }
        };

        pass.setOnClickListener(passListener);
        risk.setOnClickListener(riskListener);

        // A negative playerId value marks a computer player. For it, exactly one of the two buttons
        // is left enabled and visible.
        if (currentPlayer.playerId < 0) {
            // When isSolved() is true the padding is 0, so only a real deficit forces the computer
            // to risk.
            boolean puzzleSolved = puzzle.isSolved();
            double rn = Math.random();
            int risky = puzzleSolved ? 0 : 200;

            // A computer player must risk when its totalScore plus roundScore, padded by risky, is
            // still below the first player's (with three players, any other player's). With risky
            // 200, a total of 300 against 600 gives 500 < 600, so the pass button is hidden.
            if (puzzle.playerCount == 1 && player2.totalScore+player2.roundScore + risky < firstPlayer.totalScore+firstPlayer.roundScore) {
                //bankruptcy
                pass.setEnabled(false);
                pass.setVisibility(View.INVISIBLE);
            }else if((puzzle.playerCount != 1) && (player3!=null && (currentPlayer.totalScore+currentPlayer.roundScore + risky < firstPlayer.totalScore+firstPlayer.roundScore || currentPlayer.totalScore+currentPlayer.roundScore + risky < player2.totalScore+player2.roundScore || currentPlayer.totalScore+currentPlayer.roundScore + risky < player3.totalScore+player3.roundScore))) {
                //bankruptcy
                pass.setEnabled(false);
                // The comparison list includes currentPlayer itself, which cannot trigger, since
                // risky is 0 or 200.
                pass.setVisibility(View.INVISIBLE);
            } else if (rn > 0.8) {
                //bankruptcy
                pass.setEnabled(false);
                // Outside the forced cases, rn above 0.8 still makes the computer risk, about one
                // time in five.
                pass.setVisibility(View.INVISIBLE);
            } else {
                //pass
                risk.setEnabled(false);
                // In the remaining cases, about four times in five, only the pass button stays
                // usable.
                risk.setVisibility(View.INVISIBLE);
            }
        }

        // After 1 s the banner is cleared and the dialog appears with its sound.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageBanner != null) {
                    messageBanner.dismiss();
                }
                extraDialog.show();
                gameDialogs.playSound(R.raw.mystery1);
                //computer player clicks the remaining choice after a delay
                if (currentPlayer.playerId < 0) {
                    // The computer's click comes 2 s after the dialog appears, 3 s after this
                    // method was called.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A computer has exactly one enabled button left, so one of the two
                            // branches fires.
                            if (pass.isClickable() && pass.isEnabled()) {
                                pass.performClick();
                            }else if(risk.isClickable() && risk.isEnabled()) {
                                risk.performClick();
                            }
                        }
                    }, 2000);
                }
            }
        }, 1000);
    }

    /**
     * The prize is chosen from currentPlayer.giftWon and shown in the shared dialog from
     * GameDialogs.
     */
    private void showGiftDialog(){
        int image;
        final String s;
        final Dialog giftDialog = new Dialog(context);
        giftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        giftDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        giftDialog.setContentView(R.layout.dialog_gift);
        giftDialog.setCanceledOnTouchOutside(false);
        giftDialog.setCancelable(false);
        TextView playerText = giftDialog.findViewById(R.id.textview1);
        final TextView valueText = giftDialog.findViewById(R.id.textview2);
        final ImageView imageView = giftDialog.findViewById(R.id.giftImage);
        playerText.setText(currentPlayer.name);
        // giftWon was just set by the caller from puzzle.roundGift, which getRoundGift made one of
        // 99, 149, 199, 249 or 299.
        switch (currentPlayer.giftWon) {
            case 99: {
                imageView.setImageResource(R.drawable.watch1);
                s = "watch €"+currentPlayer.giftWon;
                image = R.drawable.watch1;
                valueText.setText("watch €"+currentPlayer.giftWon);
                break;
            }
            case 149: {
                imageView.setImageResource(R.drawable.glasses1);
                s = "glasses €"+currentPlayer.giftWon;
                image = R.drawable.glasses1;
                valueText.setText("glasses €"+currentPlayer.giftWon);
                break;
            }
            case 199: {
                imageView.setImageResource(R.drawable.tablet1);
                s = "tablet €"+currentPlayer.giftWon;
                image = R.drawable.tablet1;
                valueText.setText("tablet €"+currentPlayer.giftWon);
                break;
            }
            case 249: {
                imageView.setImageResource(R.drawable.tv1);
                s = "tv €"+currentPlayer.giftWon;
                image = R.drawable.tv1;
                valueText.setText("tv €"+currentPlayer.giftWon);
                break;
            }
            // Any giftWon other than the four listed is labelled as a sofa in the posted
            // dialog. The local image and text views are filled only for 299.
            default: {
                // only 299 fills the image and text views
                if (currentPlayer.giftWon == 299) {
                    imageView.setImageResource(R.drawable.sofa1);
                }
                s = "sofa €"+currentPlayer.giftWon;
                image = R.drawable.sofa1;
                if (currentPlayer.giftWon == 299) {
                    valueText.setText("sofa €"+currentPlayer.giftWon);
                }
                break;
            }
        }
        // Final copies for capture by the posted runnable, which builds the shared prize dialog
        // from them.
        final String giftText = s;
        final int image1 = image;

        // The timeline runs as follows: at 1 s the prize shows; at 2 s roundGift resets and the wheel
        // image is chosen; at 5 s the dialog closes and the game moves on.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageBanner != null) {
                    messageBanner.dismiss();
                }
                // The prize dialog is the shared GameDialogs dialog, which the 5 s step closes
                // with dismissCurrentDialog.
                GameDialogs.showGiftDialog(context, currentPlayer.name, giftText, image1);
                gameDialogs.playSound(R.raw.bell1);
            }
        }, 1000);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing roundGift stops onDraw from drawing the gift image and keeps later
                // stops on position 13 from paying the gift again.
                puzzle.roundGift=0;
                // The plain wheel is used only when bonusPoints is 0. Otherwise the wheel with
                // only the extra sector is shown.
                wheelBitmap = puzzle.bonusPoints==0?wheelPlain:wheelExtraOnly;
                invalidate();
            }
        }, 2000);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GameDialogs.dismissCurrentDialog();
                if (puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                    showEndRoundDialog();
                } else {
                    updateTurnStates();
                    maybeComputerTouch();
                }
                invalidate();
            }
        }, 5000);
    }

    /**
     * This rebuilds canBuyVowel (VOWEL), canSpin (WHEEL), canSolve (SOLVE) and phase for every
     * player from the puzzle state.
     * The player in turn (inTurn) sets player1Turn, player2Turn and player3Turn.
     */
    private void updateTurnStates() {
        // Turn flags follow inTurn player by player; with exactly one inTurn set, exactly one flag
        // ends up true. If no inTurn is set, the flags keep their previous values.
        if (firstPlayer.inTurn) {
            player1Turn = true;
            player2Turn = false;
            player3Turn = false;
        }
        // The first player's permissions ignore playerId, since it is always the human with id 1.
        if (puzzle.isSolved()) {
            // roundScore minus giftWon minus extraWon must be at least 100. With roundScore 600, giftWon 300
            // and extraWon 200, that leaves 100, so canBuyVowel is set. When solving is disabled,
            // canBuyVowel is always set in this branch.
            if (((firstPlayer.roundScore - firstPlayer.giftWon - firstPlayer.extraWon >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                firstPlayer.canBuyVowel = true;
            } else {
                firstPlayer.canBuyVowel = false;
            }
            // When isSolved() is true spinning is switched off for this player; its phase becomes
            // Solve when solving is enabled and Vowel otherwise.
            firstPlayer.canSpin = false;
            if (puzzle.solveEnabled) {
                firstPlayer.canSolve = true;
                firstPlayer.phase = TurnState.GamePhase.Solve;
            } else {
                firstPlayer.canSolve = false;
                firstPlayer.phase = TurnState.GamePhase.Vowel;
            }
        }

        if (!puzzle.isSolved()) {
            // Unlike the solved case, this also needs a hidden vowel. Disabled solving does not
            // force canBuyVowel here.
            if (((firstPlayer.roundScore - firstPlayer.giftWon - firstPlayer.extraWon >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                firstPlayer.canBuyVowel = true;
            } else {
                firstPlayer.canBuyVowel = false;
            }
            // canSpin is true only while the puzzle is unsolved, and play then returns to the
            // wheel.
            firstPlayer.canSpin = true;
            if (puzzle.solveEnabled) {
                firstPlayer.canSolve = true;
            } else {
                firstPlayer.canSolve = false;
            }
            firstPlayer.phase = TurnState.GamePhase.Wheel;
        }

        if (player2.inTurn) {// player 2
            player1Turn = false;
            player2Turn = true;
            player3Turn = false;
        }
        // Each later player block recomputes flags whether or not that player is in turn, so the
        // legend is ready when the turn passes.
        if (puzzle.isSolved()) {
            // A playerId value of 0 matches neither the human nor the computer branch, so that
            // player's fields keep their previous values.
            if (player2.playerId > 0) {// player 2
                // Example: roundScore 450, giftWon 249 and extraWon 0 leave 201, so a vowel can be
                // bought; a won gift or extra never counts toward the 100.
                if (((player2.roundScore - player2.giftWon - player2.extraWon >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                    player2.canBuyVowel = true;
                } else {
                    player2.canBuyVowel = false;
                }
                player2.canSpin = false;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                    player2.phase = TurnState.GamePhase.Solve;
                } else {
                    player2.canSolve = false;
                    player2.phase = TurnState.GamePhase.Vowel;
                }
            }
        }

        if (puzzle.isSolved()) {
            // Computer branch: the same flags as a human, plus a phase choice that decides what
            // the next synthetic touch will run.
            if (player2.playerId < 0) {// player 2 AI
                if (((player2.roundScore - player2.giftWon - player2.extraWon >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                    player2.canBuyVowel = true;
                } else {
                    player2.canBuyVowel = false;
                }
                player2.canSpin = false;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                } else {
                    player2.canSolve = false;
                }
                // A computer player 2 goes to Solve if it can solve and either canAttemptSolve
                // holds or canBuyVowel is unset. Otherwise it goes to Vowel.
                if (player2.canSolve && (puzzle.canAttemptSolve() || !player2.canBuyVowel)) {
                    player2.phase = TurnState.GamePhase.Solve;
                } else {
                    player2.phase = TurnState.GamePhase.Vowel;
                }
            }
        }

        if (!puzzle.isSolved()) {
            if (player2.playerId > 0) {// player 2
                if (((player2.roundScore - player2.giftWon - player2.extraWon >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                    player2.canBuyVowel = true;
                } else {
                    player2.canBuyVowel = false;
                }
                player2.canSpin = true;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                } else {
                    player2.canSolve = false;
                }
                player2.phase = TurnState.GamePhase.Wheel;
            }
        }

        if (!puzzle.isSolved()) {
            if (player2.playerId < 0) {// player 2 AI
                if (((player2.roundScore - player2.giftWon - player2.extraWon >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                    player2.canBuyVowel = true;
                } else {
                    player2.canBuyVowel = false;
                }
                player2.canSpin = true;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                } else {
                    player2.canSolve = false;
                }
                // On an unsolved board the computer solves once canAttemptSolve allows it, before
                // it considers buying a vowel.
                if (player2.canSolve && puzzle.canAttemptSolve()) {
                    player2.phase = TurnState.GamePhase.Solve;
                } else if (player2.canBuyVowel) {
                    // The computer buys a vowel only when more than 500 ahead of the first player:
                    // 1200 against 600 gives 1200 > 1100, so Vowel; 1000 keeps Wheel.
                    player2.phase = (player2.totalScore + player2.roundScore > firstPlayer.totalScore + firstPlayer.roundScore + 500) ? TurnState.GamePhase.Vowel : TurnState.GamePhase.Wheel;
                } else {
                    player2.phase = TurnState.GamePhase.Wheel;
                }
            }
        }
        if (player2.canSpin) {
            int x = player2.playerId;
        }
        // Player 3's block runs only in the three-player modes; player3 is null otherwise.
        if (player3 != null) {
            if (player3.inTurn) {// player 3
                player1Turn = false;
                player2Turn = false;
                player3Turn = true;
            }
            if (puzzle.isSolved()) {
                if (player3.playerId > 0) {// player 3
                    if (((player3.roundScore - player3.giftWon - player3.extraWon >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                        player3.canBuyVowel = true;
                    } else {
                        player3.canBuyVowel = false;
                    }
                    player3.canSpin = false;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                        player3.phase = TurnState.GamePhase.Solve;
                    } else {
                        player3.canSolve = false;
                        player3.phase = TurnState.GamePhase.Vowel;
                    }
                }
            }
            if (puzzle.isSolved()) {
                if (player3.playerId < 0) {// player 3 AI
                    if (((player3.roundScore - player3.giftWon - player3.extraWon >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                        player3.canBuyVowel = true;
                    } else {
                        player3.canBuyVowel = false;
                    }
                    player3.canSpin = false;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                    } else {
                        player3.canSolve = false;
                    }
                    player3.phase = ((player3.canSolve && (puzzle.canAttemptSolve() || !player3.canBuyVowel)) ? TurnState.GamePhase.Solve : TurnState.GamePhase.Vowel);
                }
            }
            if (!puzzle.isSolved()) {
                if (player3.playerId > 0) {// player 3
                    if (((player3.roundScore - player3.giftWon - player3.extraWon >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                        player3.canBuyVowel = true;
                    } else {
                        player3.canBuyVowel = false;
                    }
                    player3.canSpin = true;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                    } else {
                        player3.canSolve = false;
                    }
                    player3.phase = TurnState.GamePhase.Wheel;
                }
            }

            if (!puzzle.isSolved()) {
                if (player3.playerId < 0) {// player 3 AI
                    if (((player3.roundScore - player3.giftWon - player3.extraWon >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                        player3.canBuyVowel = true;
                    } else {
                        player3.canBuyVowel = false;
                    }
                    player3.canSpin = true;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                    } else {
                        player3.canSolve = false;
                    }
                    if (player3.canSolve && puzzle.canAttemptSolve()) {
                        player3.phase = TurnState.GamePhase.Solve;
                    } else if (player3.canBuyVowel) {
                        // Player 3 needs a lead of more than 400 over both others: 1500 against
                        // 1000 and 1050 gives Vowel, while 1500 against 1150 keeps Wheel.
                        player3.phase = (player3.totalScore + player3.roundScore > firstPlayer.totalScore + firstPlayer.roundScore + 400) && (player3.totalScore + player3.roundScore > player2.totalScore + player2.roundScore + 400) ? TurnState.GamePhase.Vowel : TurnState.GamePhase.Wheel;

                    } else {
                        player3.phase = TurnState.GamePhase.Wheel;
                    }
                }
            }
            // Redraw so the legend and the pressed overlays reflect the new flags.
            invalidate();
            if (player3.canSpin) {
                int x = player3.playerId;
            }
        } else {invalidate();}

    }

  // --- reveal a specific letter on the game board ---
  private boolean revealLetter(char letter) {
    // Opens only the first matching hidden cell in row-major order and returns at once, so callers
    // call it once per occurrence. Marking that cell "!" lets the next call find the next
    // occurrence.
    for (int y = 0; y < boardRows; y++) {
      for (int x = 0; x < boardCols; x++) {
        // Matches a hidden cell such as "E*"; empty "#" cells and opened "!" cells hold no letter
        // and never match.
        if (letterGrid[y][x].contains(String.valueOf(letter))) {
          letterGrid[y][x] = "!"; // character revealed!
          switch (letter) {
            case 'A':
              tileGrid[y][x] = tileA;
              break;
            case 'B':
              tileGrid[y][x] = tileB;
              break;
            case 'C':
              tileGrid[y][x] = tileC;
              break;
            case 'D':
              tileGrid[y][x] = tileD;
              break;
            case 'E':
              tileGrid[y][x] = tileE;
              break;
            case 'F':
              tileGrid[y][x] = tileF;
              break;
            case 'G':
              tileGrid[y][x] = tileG;
              break;
            case 'H':
              tileGrid[y][x] = tileH;
              break;
            case 'I':
              tileGrid[y][x] = tileI;
              break;
            case 'J':
              tileGrid[y][x] = tileJ;
              break;
            case 'K':
              tileGrid[y][x] = tileK;
              break;
            case 'L':
              tileGrid[y][x] = tileL;
              break;
            case 'M':
              tileGrid[y][x] = tileM;
              break;
            case 'N':
              tileGrid[y][x] = tileN;
              break;
            case 'O':
              tileGrid[y][x] = tileO;
              break;
            case 'P':
              tileGrid[y][x] = tileP;
              break;
            case 'Q':
              tileGrid[y][x] = tileQ;
              break;
            case 'R':
              tileGrid[y][x] = tileR;
              break;
            case 'S':
              tileGrid[y][x] = tileS;
              break;
            case 'T':
              tileGrid[y][x] = tileT;
              break;
            case 'U':
              tileGrid[y][x] = tileU;
              break;
            case 'V':
              tileGrid[y][x] = tileV;
              break;
            case 'W':
              tileGrid[y][x] = tileW;
              break;
            case 'X':
              tileGrid[y][x] = tileX;
              break;
            case 'Y':
              tileGrid[y][x] = tileY;
              break;
            case 'Z':
              tileGrid[y][x] = tileZ;
              break;
            default:
              // Characters outside A-Z get openTile.
              tileGrid[y][x] = openTile;
              break;
          }
          return true;
        }
      }
    }
    // false when no hidden cell holds the letter, for example once every occurrence is open; the
    // human dialogs store this result in letterRevealed.
    return false;// not found!
  }

  // --- tries to randomly pick a category (from the catalogue resource)
  // and a phrase to solve ---
  private void getRandomWord() {
    // Loops until a phrase with 9 to 18 consonants is found, re-reading the XML resource on every
    // pass. The previous category is kept so the same one is not picked twice in a row.
    String categoryPrev = "";
    boolean found = false;
    // A null or empty category means there was no previous pick, so any category is allowed.
    if ((category != null) && (category.length() > 0)) {
      categoryPrev = category;
    }
    while (!found) {
      try {
        Log.v(TAG, "ready to choose category...");
        // Raw resource p1 is parsed with the platform DOM parser on each pass of the loop.
        InputStream inStr = getResources().openRawResource(R.raw.p1);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStr, null);
        Element catalogue = document.getDocumentElement();
        NodeList nodeList = catalogue.getChildNodes();
        int length = nodeList.getLength();
        int size = 0;
        // get the number of the different categories
        for (int i = 0; i < length; i++) {
          Node node = nodeList.item(i);
          // Only element children count, so text and whitespace nodes between categories are
          // skipped. The lookups below assume the elements are tagged c0 up to c(size-1).
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            size++;
          }
        }
        Log.d(TAG, "number of different categories: " + size);
        // count the group categories
        int bonus = 0;
        for (int i = 0; i < size; i++) {
          // getElementsByTagName returns the elements with that tag in document order; item(0) is
          // the category header carrying its name in attribute n.
          NodeList categoryNodes = document.getElementsByTagName("c" + i);
          Element categoryQuestiones = (Element) categoryNodes.item(0);
          String categoryQuestion = categoryQuestiones.getAttribute("n");
          if (categoryQuestion.startsWith("GROUP")) {
            bonus++;
          }
        }
        Log.d(TAG, "number of different group categories: " + bonus);
        // create a pool of category tags, each weighted by its number of entries
        // (group entries count a third)
        List<String> pool = new ArrayList<>();
        for (int i = 0; i < size; i++) {
          NodeList nodes = document.getElementsByTagName("c" + i);
          int inc = 0;
          String categoryPick = ((Element) nodes.item(0)).getAttribute("n");
          if (categoryPick.startsWith("GROUP")) {
            inc = 3;
          } else {
            inc = 1;
          }
          // Adds the tag nodes/inc - 1 times: a category with 10 elements, a header and 9 phrases,
          // gets 9 entries, while a group with 10 gets 10/3 - 1 = 2.
          for (int j = 1; j < (nodes.getLength() / inc); j++) {
            pool.add("c" + i);
          }
        }
        Log.d(TAG, "pool (" + pool.size() + "): " + pool.toString());
        Collections.shuffle(pool, new Random());
        // A category's chance is its number of entries divided by the pool size.
        String element = pool.get(categoryRandom.nextInt(pool.size()));
        NodeList nodeListItems = document.getElementsByTagName(element);
        Element questiones = (Element) nodeListItems.item(0);
        category = questiones.getAttribute("n");
        // group names are compared without their "GROUP " prefix
        String categoryName = category.startsWith("GROUP") ? category.substring(6) : category;
        // tries to ensure that the picked question (regular or group) is not the same
        // with the previous round
        while (categoryPrev.equals(categoryName)) {
          // Redraws until the name differs from the last round's. The stored category has its
          // group prefix removed at the end of this method, so both sides are compared without it.
          element = pool.get(categoryRandom.nextInt(pool.size()));
          nodeListItems = document.getElementsByTagName(element);
          questiones = (Element) nodeListItems.item(0);
          category = questiones.getAttribute("n");
          categoryName = category.startsWith("GROUP") ? category.substring(6) : category;
        }
        Log.d(TAG, "category..." + element);
        // finally get the "value" attribute - 3 sub-questions with group or one with all other games
        if (category.startsWith("GROUP")) {
          // Items after the header are the phrases; a group needs at least three for the picks
          // below.
          List<String> listGroup = new ArrayList<>();
          for (int i = 1; i < nodeListItems.getLength(); i++) {
            questiones = (Element) nodeListItems.item(i);
            // store the "value" attributes into a list to be shuffled
            listGroup.add(questiones.getAttribute("v"));
          }
          // The three picked values are joined with '$', which later breaks the board row and
          // becomes a newline in the solve dialog.
          Collections.shuffle(listGroup, new Random());
          // pick the three shuffled value attributes (sub questions)
          guessedWord = listGroup.get(0) + "$" + listGroup.get(1) + "$" + listGroup.get(2);
        } else {
          List<String> letters = new ArrayList<>();
          for (int i = 1; i < nodeListItems.getLength(); i++) {
            questiones = (Element) nodeListItems.item(i);
            // store the "value" attributes into a list to be shuffled
            letters.add(questiones.getAttribute("v"));
          }
          Collections.shuffle(letters, new Random());
          // One phrase is drawn from all of the category's values.
          guessedWord = letters.get(phraseRandom.nextInt(letters.size()));
        }
        inStr.close();
      }
      catch (final Throwable e) {
        Log.e(TAG, e.toString());
        // Any failure ends the search, so guessedWord and category keep their previous values and
        // the fields below are not recomputed.
        return;
      }
      // Fixed character replacements: several quotation forms and the backtick become a plain
      // apostrophe, and some other characters are mapped to alternatives before uppercasing.
      String phrase = guessedWord.trim().replace("\u0390", "\u03ca").replace("\u03b0", "\u03cb")
          .replace("\u03c2", "\u03c3").replace("\u2019", "'").replace("`", "'").replace("\u2018", "'");
      // Drops a single trailing full stop, but never from a one-character phrase.
      if (phrase.endsWith(".") && phrase.length() > 1) {
        phrase = phrase.substring(0, (phrase.length() - 1));
      }
      guessedWord = phrase.toUpperCase();
      Log.v(TAG, guessedWord);
      // removes all accents of the previously uppercased phrase
      guessedWord = guessedWord.replace("\u0386", "\u0391").replace("\u0388", "\u0395").replace("\u0389", "\u0397")
          .replace("\u038a", "\u0399").replace("\u03aa", "\u0399").replace("\u038c", "\u039f")
          .replace("\u038e", "\u03a5").replace("\u03ab", "\u03a5").replace("\u038f", "\u03a9");
      // count the consonants of the phrase
      int consonantsNumber = 0;
      // Only Latin consonants from the consonants field count; spaces, punctuation, '$' and other
      // letters are ignored.
      for (int i = 0; i < guessedWord.length(); i++) {
        if (consonants.contains(String.valueOf(guessedWord.charAt(i)))) {
          consonantsNumber++;
        }
      }
      // accept only phrases with 9 to 18 consonants
      if ((consonantsNumber > 8) && (consonantsNumber < 19)) {
        // A phrase outside the range repeats the whole search, the category pick included.
        found = true;
      }
    }
    // Stripped here, after the loop, so the next call compares names without the prefix.
    if (category.startsWith("GROUP")) {
      category = category.substring(6);
    }
    // Each Latin capital becomes '*', while spaces, punctuation and '$' stay visible.
    hiddenWord = guessedWord.replaceAll("[A-Z]", "*");
    int counter = 1, originalNumber = 1;
    lastLetter = "";

    // gather the last (in sequence) consonants missing from the phrase
    // (7 characters maximum)...
    for (int section = consonants.length() - 1; section >= 0; section--) {
      // counter starts at 1, so the break after the seventh addition caps the list at seven
      // consonants, scanned from Z back toward B.
      if (!guessedWord.contains(String.valueOf(consonants.charAt(section)))) {
        lastLetter += consonants.charAt(section);
        counter++;
      }
      if (counter > 7) {
        break;
      }
    }

    // gather the last (in sequence) VOWELS missing from the phrase (up to 2 vowels maximum)...
    for (int section = vowels.length() - 1; section >= 0; section--) {
      // Same cap pattern: originalNumber starts at 1, so at most two vowels are added, scanned
      // from U back toward A.
      if (!guessedWord.contains(String.valueOf(vowels.charAt(section)))) {
        lastLetter += vowels.charAt(section);
        originalNumber++;
      }
      if (originalNumber > 2) {
        break;
      }
    }
    Log.v(TAG, "wordHidden=" + guessedWord);
    Log.d(TAG, "wordRevealed=" + hiddenWord);
    message = "ROUND: " + roundNumber + "/0";
  }

  // ------------------------------------------------------------
  // --- pick a random gift value and set its image ---
  // ------------------------------------------------------------
  private int getRoundGift() {
    // nextInt(5) gives five equally likely outcomes, 0 to 4; 0 falls to the default branch and
    // gives the watch at 99.
    int index = giftRandom.nextInt(5);
    switch (index) {
      case 1:
        roundGiftImage = tabletImage;
        index = 199;
        break;
      case 2:
        roundGiftImage = sofaImage;
        index = 299;
        break;
      case 3:
        roundGiftImage = glassesImage;
        index = 149;
        break;
      case 4:
        roundGiftImage = tvImage;
        index = 249;
        break;
      default:
        roundGiftImage = watchImage;
        index = 99;
        break;
    }
    // The amounts match the cases in showGiftDialog; the value becomes puzzle.roundGift and later
    // the winner's giftWon.
    return index;// returns the gift value
  }

  // --- return the wheel value at the current wheel position ---
  private int getWheelResult() {
    // There is no bounds check: bankOne outside 0 to 23 throws ArrayIndexOutOfBoundsException.
    return wheelValues[bankOne];
  }

  // --- check whether enough of the phrase is revealed for the opponent's level to solve it
  private boolean canSolve() {
    // Levels 9 and above need the revealed percentage above highLevelLimit and no run of nine
    // hidden slots, so a nine-letter word still fully hidden blocks the solve.
    if (puzzle.opponentLevel >= 9 && puzzle.updateRevealedPercent() > puzzle.highLevelLimit
        && !puzzle.revealedWord.contains("*********")) {
      return true;
    }
    // Levels 6 to 8 use midLevelLimit and a run of seven hidden slots.
    if ((puzzle.opponentLevel > 5 && puzzle.opponentLevel < 9) && puzzle.updateRevealedPercent() > puzzle.midLevelLimit
        && !puzzle.revealedWord.contains("*******")) {
      return true;
    }
    // Levels 5 and below use lowLevelLimit and a run of five hidden slots. Each failed solve, by a
    // human or the computer, lowers all three limits by 5.
    return puzzle.opponentLevel <= 5
        && puzzle.updateRevealedPercent() > puzzle.lowLevelLimit && !puzzle.revealedWord.contains("*****");
  }

  // --- computer picks a letter and the board is updated ---
  private void computerGuess() {
    // The last pickLetter argument is false only in the Vowel phase. The chosen letter is logged
    // to extraLetters and guessedLetters before it is judged, right or wrong.
    guessedLetter = (currentPlayer.phase == TurnState.GamePhase.Vowel) ?
        currentPlayer.pickLetter(puzzle.hiddenWord, puzzle.revealedWord, puzzle.extraLetters, false) :
          currentPlayer.pickLetter(puzzle.hiddenWord, puzzle.revealedWord, puzzle.extraLetters, true);
    puzzle.extraLetters += guessedLetter;
    puzzle.guessedLetters += guessedLetter;
    Log.d(TAG, "lettersPassed: " + puzzle.extraLetters);
    // a stop on position 23 grants an extra turn
    if ((wheel.spinValue > 0) && (wheel.position == 23)) {
      currentPlayer.lives += 1;
    }
    // correct guess => reveal the letter and add the wheel value for each occurrence...
    if (puzzle.hiddenWord.contains(String.valueOf(guessedLetter)) && !puzzle.revealedWord
        .contains(String.valueOf(guessedLetter))) {
      // A letter counts as right only if it is in the phrase and not yet revealed; repeating an
      // open letter takes the wrong branch.
      Log.d(TAG, "***** computer guessed correct letter: " + guessedLetter);
      // After a correct vowel purchase (spinValue -100) an opponent above level 5 may, on a coin
      // flip, also append to extraLetters the last consonant in puzzle.consonants that is neither
      // in the phrase nor already listed.
      if (wheel.spinValue == -100 && new Random().nextBoolean() && puzzle.opponentLevel > 5) {
        char pickedConsonant;
        for (int i = puzzle.consonants.length() - 1; i >= 0; i--) {
          if (!puzzle.hiddenWord.contains(String.valueOf(puzzle.consonants.charAt(i))) &&
              !puzzle.extraLetters.contains(String.valueOf(puzzle.consonants.charAt(i)))) {
            pickedConsonant = puzzle.consonants.charAt(i);
            puzzle.extraLetters += String.valueOf(pickedConsonant);
            break;
          }
        }
        Log.d(TAG, "lettersPassed: " + puzzle.extraLetters);
      }
      // revealedWord is updated in one go here; the tiles open later, one every 700 ms.
      StringBuilder sbTemp = new StringBuilder(puzzle.revealedWord);
      int countChar = 0;
      for (int i = 0; i < puzzle.hiddenWord.length(); i++) {
        if (puzzle.hiddenWord.charAt(i) == guessedLetter) {
          sbTemp.setCharAt(i, guessedLetter);
          countChar++;
          // Positive stops pay per occurrence: spinValue 50 and three matches add 150. A vowel
          // purchase (-100) or a zero code adds nothing.
          if (wheel.spinValue > 0) {
            currentPlayer.roundScore += wheel.spinValue;
          }
        }
      }
      puzzle.revealedWord = sbTemp.toString();
      Log.d(TAG, "wordRevealed: " + puzzle.revealedWord);
      for (int a = 1; a <= countChar; a++) {
        // Only run() of this Thread is used: the handler calls it on the UI thread, and no new
        // thread is started.
        Thread timer = new Thread() {
          public void run() {
            try {
              gameDialogs.playSound(R.raw.correct_letter);
              revealLetter(guessedLetter);
              invalidate();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        };
        // Occurrence a opens at 700*a ms, so three matches open at 0.7, 1.4 and 2.1 s.
        uiHandler.postDelayed(timer, (700 * a));
      }
      Thread message = new Thread() {
        public void run() {
          try {
            // Due together with the last reveal; posted later, it runs after it, so the board is
            // complete before the outcome is chosen.
            messageBanner.showToast(("*" + guessedLetter + "* CORRECT!"), ToastMessage.ToastType.OK);
            // correct guess on position 13 with the gift left
            if ((wheel.spinValue > 0) && (wheel.position == 13) && (puzzle.roundGift > 0)) {
              // The gift pays once: giftWon is set, roundScore grows by the gift value, and
              // showGiftDialog clears roundGift after 2 s.
              currentPlayer.giftWon = puzzle.roundGift;
              currentPlayer.roundScore += puzzle.roundGift;
              showGiftDialog();
            }
            // correct guess on position 14 with bonus points
            else if ((wheel.spinValue > 0) && (wheel.position == 14)
                && (puzzle.bonusPoints > 0)) {
              showExtraDialog();
            } else if (puzzle.revealedWord.equals(puzzle.hiddenWord)) {
              invalidate();
              showEndRoundDialog();
            }
            // normal case guess - keep on playing
            else {
              updateTurnStates();
              maybeComputerTouch();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      // countChar is at least 1 on this path, so the outcome comes 700 ms per occurrence after the
      // guess.
      uiHandler.postDelayed(message, countChar * 700);
    }
    // wrong letter => an extra turn is used up or the turn passes
    else {
      Log.d(TAG, "computer guessed wrong letter: " + guessedLetter);
      // Wrong guesses resolve after 700 ms, the same delay as a single reveal.
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          gameDialogs.playSound(R.raw.wrong_letter);
          // A spare life is spent to keep the turn; with none left the turn passes.
          if (currentPlayer.lives > 0) {
            messageBanner.showToast(("*" + guessedLetter + "* WRONG - PLAY AGAIN!"), ToastMessage.ToastType.EXTRA);
            currentPlayer.lives--;
          } else {
            messageBanner.showToast(("*" + guessedLetter + "* WRONG!"), ToastMessage.ToastType.WRONG);
            advanceToNextPlayer();
          }
          updateTurnStates();
          maybeComputerTouch();
        }
      }, 700);
    }
  }

  // --- on a -100 stop the computer pays 100, then it guesses a letter ---
  private void computerTurn() {
    // The -100 code comes from onTouchEvent's Vowel branch when a vowel may be bought; a 0 code
    // costs nothing.
    if (wheel.spinValue == -100) {
      currentPlayer.roundScore -= 100;
    }
    computerGuess();
  }

  // --- tries to solve the puzzle; a wrong try costs the turn and lowers the solve limits ---
  private void computerSolve() {
	// solved correctly!
    if (canSolve()) {
      // A correct solve copies the whole phrase into revealedWord before any tile opens.
      puzzle.revealedWord = puzzle.hiddenWord;
      Log.d(TAG, "wordRevealed= " + puzzle.revealedWord);
      // revealLetter runs once per letter position, so a letter appearing three times opens its
      // three cells one after another.
      for (int i = 0; i < puzzle.revealedWord.length(); i++) {
        char oneChar = puzzle.revealedWord.charAt(i);
        if (puzzle.consonants.contains(String.valueOf(oneChar))
            || puzzle.vowels.contains(String.valueOf(oneChar))) {
          revealLetter(oneChar);
        }
      }
      invalidate();
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
        }
      }, 2500);
      // The end-round dialog itself appears 2 s later through its own post.
      showEndRoundDialog();
    }
	// lose turn
    else {
      Log.d(TAG, "wrong guess - turn lost");
      gameDialogs.playSound(R.raw.lose_turn);
      if (currentPlayer.lives > 0) {
        messageBanner.showToast("WRONG - PLAY AGAIN!", ToastMessage.ToastType.EXTRA);
        currentPlayer.lives--;
      } else {
        messageBanner.showToast("WRONG - NEXT PLAYER", ToastMessage.ToastType.WRONG);
        // set next turn
        advanceToNextPlayer();
      }
      // The computer's next touch comes at least 1.5 s later, so a repeat attempt already sees the
      // lowered limits set just below.
      updateTurnStates();
      maybeComputerTouch();
      // Each miss lowers all three limits by 5, for example from 60 to 55, so a retry needs less
      // of the board.
      puzzle.lowLevelLimit -= 5;
      puzzle.midLevelLimit -= 5;
      puzzle.highLevelLimit -= 5;
    }
  }

    /**
     * Scores the round for the player in turn, decides whether the game is over, fills the result
     * dialog and wires its two buttons; the dialog opens 2 s later.
     */
    private void showEndRoundDialog() {
        final Dialog dialog;
        dialog= new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_end_round);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView scoreText = dialog.findViewById(R.id.endRoundText);
        TextView name1 = dialog.findViewById(R.id.textview1);
        TextView name2 = dialog.findViewById(R.id.textview2);
        TextView name11 = dialog.findViewById(R.id.textview1b);
        TextView name12 = dialog.findViewById(R.id.textview2b);
        TextView name3 = dialog.findViewById(R.id.textview3);
        TextView sc1 = dialog.findViewById(R.id.textview4);
        TextView sc2 = dialog.findViewById(R.id.textview5);
        TextView sc11 = dialog.findViewById(R.id.textview4b);
        TextView sc12 = dialog.findViewById(R.id.textview5b);
        TextView sc3 = dialog.findViewById(R.id.textview6);
        TableRow names3pRow = dialog.findViewById(R.id.names3p);
        TableRow names2pRow = dialog.findViewById(R.id.names2p);
        TableRow scores3pRow = dialog.findViewById(R.id.scores3p);
        TableRow scores2pRow = dialog.findViewById(R.id.scores2p);
        LinearLayout scoreLayout = dialog.findViewById(R.id.endRoundLayout);
        ImageButton nextRoundButton = dialog.findViewById(R.id.nextRoundButton);
        ImageButton quitButton = dialog.findViewById(R.id.quitButton);
        int soundResource;
        // The three-player modes, 3 and -3, use the three-column rows; other counts hide them and
        // point name1, name2, sc1 and sc2 at the two-player row views.
        if (Math.abs(puzzle.playerCount) == 3) {
            names2pRow.setVisibility(GONE);
            scores2pRow.setVisibility(GONE);
        } else {
            names3pRow.setVisibility(GONE);
            scores3pRow.setVisibility(GONE);
            name1 = name11;
            name2 = name12;
            sc1 = sc11;
            sc2 = sc12;
        }
        // The round winner is the first of firstPlayer, player2 and player3, in that order, whose
        // inTurn flag is set, and the others' gain is cleared. The gain is raised to at least 50,
        // gets 200 more when currentRound equals bonusRoundId, and is then added to the running
        // total in totalScore. Example: a roundScore of 30 becomes 50, or 250 with the bonus. If
        // nobody spun, no total changes.
        if (firstPlayer.inTurn) {
            player2.roundScore = 0;
            if (player3 != null) player3.roundScore = 0;
            if (firstPlayer.roundScore < 50) {
                firstPlayer.roundScore = 50;
            }
            if (puzzle.currentRound == puzzle.bonusRoundId) {
                firstPlayer.roundScore += 200;
            }
            firstPlayer.totalScore += firstPlayer.roundScore;
        } else if (player2.inTurn) {
            firstPlayer.roundScore = 0;
            if (player3 != null) player3.roundScore = 0;
            if (player2.roundScore < 50) {
                player2.roundScore = 50;
            }
            if (puzzle.currentRound == puzzle.bonusRoundId) {
                player2.roundScore += 200;
            }
            player2.totalScore += player2.roundScore;
        } else if (player3 != null && player3.inTurn) {
            firstPlayer.roundScore = 0;
            player2.roundScore = 0;
            if (player3.roundScore < 50) {
                player3.roundScore = 50;
            }
            if (puzzle.currentRound == puzzle.bonusRoundId) {
                player3.roundScore += 200;
            }
            player3.totalScore += player3.roundScore;
        }
        final TurnState finalWinner;
        // A game winner exists only once currentRound reaches maxRounds, and only with a strictly
        // highest total. A tie leaves finalWinner null, so the round dialog is shown and play
        // continues with another round.
        if (puzzle.currentRound >= puzzle.maxRounds) {
            // With three players a winner needs a strictly higher total than both others.
            if (Math.abs(puzzle.playerCount) == 3 && player3 != null) {
                if (firstPlayer.totalScore > player2.totalScore && firstPlayer.totalScore > player3.totalScore) {
                    finalWinner = firstPlayer;
                } else if (player2.totalScore > firstPlayer.totalScore && player2.totalScore > player3.totalScore) {
                    finalWinner = player2;
                } else if (player3.totalScore > firstPlayer.totalScore && player3.totalScore > player2.totalScore) {
                    finalWinner = player3;
                } else {
                    finalWinner = null;
                }
            } else {
                // Two players: the higher total wins, and equal totals give null.
                finalWinner = (firstPlayer.totalScore > player2.totalScore ? firstPlayer : (player2.totalScore > firstPlayer.totalScore ? player2 : null));
            }
        } else {
            finalWinner = null;
        }
        // A game with a single winner ends here; otherwise the round result is shown
        if (finalWinner != null) {
            // gameend1 plays for a human winner, gameend2 for the computer.
            soundResource = (finalWinner.playerId > 0 ? R.raw.gameend1 : R.raw.gameend2);

            switch (puzzle.playerCount) {
                case 1:
                    // One human against the computer: the header speaks to the human, and the
                    // background shows who won.
                    if (firstPlayer.totalScore > player2.totalScore) {
                        scoreLayout.setBackgroundResource(R.drawable.bg1_dialog);
                        scoreText.setText("You won the game!");
                    } else {
                        scoreLayout.setBackgroundResource(R.drawable.bg2_dialog);
                        scoreText.setText("You lost the game...");
                    }
                    // The "+gain" suffix goes on firstPlayer when its roundScore is positive, otherwise
                    // on player2.
                    name1.setText(firstPlayer.roundScore > 0 ? firstPlayer.name + "\n+" + firstPlayer.roundScore : firstPlayer.name);
                    name2.setText(firstPlayer.roundScore > 0 ? player2.name : player2.name + "\n+" + player2.roundScore);
                    sc1.setText("€" + firstPlayer.totalScore);
                    sc2.setText("€" + player2.totalScore);
                    break;
                case 2:
                    if (firstPlayer.totalScore > player2.totalScore) {
                        scoreLayout.setBackgroundResource(R.drawable.bg1_dialog);
                        scoreText.setText("Game winner: " + firstPlayer.name);
                    } else {
                        scoreLayout.setBackgroundResource(R.drawable.bg2_dialog);
                        scoreText.setText("Game winner: " + player2.name);
                    }
                    name1.setText(firstPlayer.roundScore > 0 ? firstPlayer.name + "\n+" + firstPlayer.roundScore : firstPlayer.name);
                    name2.setText(firstPlayer.roundScore > 0 ? player2.name : player2.name + "\n+" + player2.roundScore);
                    sc1.setText("€" + firstPlayer.totalScore);
                    sc2.setText("€" + player2.totalScore);
                    break;
                case 3:
                case -3:
                    if (finalWinner.equals(firstPlayer)) {
                        scoreLayout.setBackgroundResource(R.drawable.bg1_dialog);
                        scoreText.setText("Game winner: " + firstPlayer.name);
                    } else if (finalWinner.equals(player2)) {
                        scoreLayout.setBackgroundResource(R.drawable.bg2_dialog);
                        scoreText.setText("Game winner: " + player2.name);
                    } else {
                        scoreLayout.setBackgroundResource(R.drawable.bg3_dialog);
                        scoreText.setText("Game winner: " + player3.name);
                    }
                    // Only the round winner kept a positive roundScore, so the first positive one
                    // gets the "+gain" line.
                    if (firstPlayer.roundScore > 0) {
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.roundScore);
                        name2.setText(player2.name);
                        name3.setText(player3.name);
                    } else if (player2.roundScore > 0) {
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.roundScore);
                        name3.setText(player3.name);
                    } else if (player3.roundScore > 0) {
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name);
                        name3.setText(player3.name + "\n+" + player3.roundScore);
                    }
                    sc1.setText("€" + firstPlayer.totalScore);
                    sc2.setText("€" + player2.totalScore);
                    sc3.setText("€" + player3.totalScore);
                    break;
            }
        } else {
            // roundend1 plays when currentPlayer, the player in turn and so the round winner, is
            // human.
            soundResource = (currentPlayer.playerId > 0 ? R.raw.roundend1 : R.raw.roundend2);
            // Show end-of-round dialog with scores
            switch (puzzle.playerCount) {
                case 1:
                    // inTurn marks the round winner, so this branch matches the scoring above.
                    if (firstPlayer.inTurn) {
                        scoreText.setText("You won the round!");
                        scoreText.setBackgroundColor(getResources().getColor(R.color.win_background));
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.roundScore);
                        name2.setText(player2.name);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    } else {
                        scoreText.setText("You lost the round...");
                        scoreText.setBackgroundColor(getResources().getColor(R.color.lose_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.roundScore);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    }
                    break;
                case 2:
                    if (firstPlayer.inTurn) {
                        scoreText.setText("Round winner: " + firstPlayer.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.win_background));
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.roundScore);
                        name2.setText(player2.name);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    } else {
                        scoreText.setText("Round winner: " + player2.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.lose_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.roundScore);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    }
                    break;
                case 3:
                case -3:
                    if (firstPlayer.inTurn) {
                        scoreText.setText("Round winner: " + firstPlayer.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.win_background));
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.roundScore);
                        name2.setText(player2.name);
                        name3.setText(player3.name);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    } else if (player2.inTurn) {
                        scoreText.setText("Round winner: " + player2.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.lose_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.roundScore);
                        name3.setText(player3.name);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    } else {
                        scoreText.setText("Round winner: " + player3.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.player3_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name);
                        name3.setText(player3.name + "\n+" + player3.roundScore);
                        sc1.setText("€" + firstPlayer.totalScore);
                        sc2.setText("€" + player2.totalScore);
                    }
                    sc3.setText("€" + player3.totalScore);
                    break;
            }
        }

        // Next round button
        nextRoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // finalWinner is a final local captured by the listener, so the click sees the
                    // result computed when the dialog was built.
                    if (finalWinner != null) {
                        // The bonus path applies only when bonus rounds are enabled and the
                        // winner's playerId value is positive. Any other game winner starts a fresh
                        // game here.
                        if (puzzle.bonusEnabled && finalWinner.playerId > 0) {
                            // The sound pool is released because this activity is left for the
                            // bonus screen.
                            SoundPool soundPool2 = gameDialogs.soundPool;
                            if (soundPool2 != null) {
                                soundPool2.release();
                                gameDialogs.soundPool = null;
                            }
                            // Open InterActivity for the bonus round
                            Intent bonusIntent = new Intent(context, InterActivity.class);
                            nextIntent = bonusIntent;
                            // The bonus screen receives the winner's total and playerId as extras.
                            nextIntent.putExtra("MAIN_SCORE", finalWinner.totalScore);
                            nextIntent.putExtra("GAME_WINNER", finalWinner.playerId);
                            // Shortly afterwards show the interstitial ad, or go straight on
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // With an ad, nextIntent is kept and finishAfterAd set to true,
                                    // and the bonus activity is not started here. Without one it
                                    // starts at once and this activity finishes.
                                    if (mInterstitialAd != null) {
                                        Log.d(TAG, "ready to show interstitial ad!");
                                        finishAfterAd = true;
                                        mInterstitialAd.show((Activity) context);
                                    } else {
                                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                        context.startActivity(nextIntent);
                                        activity.finish();
                                    }
                                }
                            },100);
                        } else {
                            // Game over without bonus round: save the result and start a new game
                            GameDialogs.saveHighScore(context, finalWinner.totalScore, finalWinner.name);
                            GameDialogs.recordGameStats(context, finalWinner.totalScore, finalWinner.playerId, -1);
                            // Reset for a fresh game: the round counter goes back to 1, a new
                            // random round is picked, and totalScore and lives are zeroed for
                            // every player present.
                            puzzle.currentRound = 1; // start from first round
                            // A new bonus round is drawn for the new game.
                            puzzle.bonusRoundId = puzzle.pickRandomRound();
                            firstPlayer.totalScore = 0;
                            firstPlayer.lives = 0;
                            player2.totalScore = 0;
                            player2.lives = 0;
                            if (player3 != null) {
                                player3.totalScore = player3.lives = 0;
                            }
                            // roundScore, giftWon and extraWon are cleared by startNewRound
                            // itself.
                            startNewRound();
                        }
                    } else {
                        // next round
                        if (mInterstitialAd != null) {
                            Log.d(TAG, "ready to show interstitial ad!");
                            // No activity to start, and finishAfterAd false, so the ad-closed
                            // callback advances currentRound and calls startNewRound.
                            nextIntent = null;
                            finishAfterAd = false;
                            mInterstitialAd.show((Activity) context);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                            // Without an ad the round advances here; with one it advances in the
                            // ad callback, so the counter moves once either way.
                            puzzle.currentRound++;
                            startNewRound();
                        }
                    }
                    // Dismissed on each path right after the click's work, before any posted ad or
                    // bonus screen appears.
                    dialog.dismiss();
                }
            }
        });
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalWinner != null) {
                    // Quitting after the final round still records the winner's score and
                    // statistics.
                    GameDialogs.saveHighScore(context, finalWinner.totalScore, finalWinner.name);
                    GameDialogs.recordGameStats(context, finalWinner.totalScore, finalWinner.playerId, -1);
                }
                // Released before leaving the game.
                SoundPool soundPool2 = gameDialogs.soundPool;
                if (soundPool2 != null) {
                    soundPool2.release();
                    gameDialogs.soundPool = null;
                }
                if (mInterstitialAd != null) {
                    Log.d(TAG, "ready to show interstitial ad!");
                    nextIntent = null;
                    // The ad-closed callback finishes the activity; nextIntent is null, so nothing
                    // else starts.
                    finishAfterAd = true;
                    mInterstitialAd.show((Activity) context);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    activity.finish();
                }
                dialog.dismiss();
            }
        });
        // Show the dialog after a short delay
        final int soundId = soundResource;
        // Runs two seconds after this method returns. The canBuyVowel, canSpin and canSolve flags are
        // cleared and the view redrawn just before the dialog appears.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flags greys the whole legend, so no action is offered under the
                // dialog.
                firstPlayer.canBuyVowel = firstPlayer.canSpin = firstPlayer.canSolve = false;
                player2.canBuyVowel = player2.canSpin = player2.canSolve = false;
                if (player3 != null)
                    player3.canBuyVowel = player3.canSpin = player3.canSolve = false;
                invalidate();
                gameDialogs.playSound(soundId);
                dialog.show();
                // The window size is set after show(). The width is viewHeight / 2, kept between
                // BitmapUtils.toPixels(330, context) and viewWidth, and viewWidth wins
                // if it is the smaller bound. Example: viewHeight 1200, lower bound 660 and
                // viewWidth 900 give max(600, 660) = 660, then min(660, 900) = 660.
                dialog.getWindow().setLayout(Math.min(Math.max(viewHeight / 2, BitmapUtils.toPixels(330, context)), viewWidth), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }, 2000);
    } // END showEndRoundDialog()


    /**
     * Consonant keyboard for a human after a positive wheel stop. The chosen letter is judged,
     * scored at spinValue per occurrence and revealed tile by tile.
     */
    private void showLetterDialog() {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No dimming, so the board stays visible behind the keys.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_guess_word);
        dialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tv = dialog.findViewById(R.id.textview1);
        tv.setText(currentPlayer.name);

        TextView tv2 = dialog.findViewById(R.id.textview2);
        tv2.setText("select a letter for €" + wheel.spinValue);

        // Back, when released and not cancelled, opens the quit dialog instead of closing this
        // one; other keys are passed on.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        gameDialogs.showQuitGameDialog(context, activity.gameView);
                        return true;
                    }
                }
                return false;
            }
        });

        View.OnClickListener letterListener = new View.OnClickListener() {
            public void onClick(View arg0) {

                Button btn = (Button) arg0;
                // The key's first character is the letter; each generated key holds a single
                // letter.
                guessedLetter = btn.getText().charAt(0);

                //Count letters and store guessed ones
                puzzle.extraLetters += guessedLetter;
                // Logged before judging, so a wrong letter is also disabled next time when
                // memhelpEnabled is set.
                puzzle.guessedLetters += guessedLetter;
                Log.d(TAG, "lettersPassed: " + puzzle.extraLetters);

                // This runs before the guess is judged, so landing on position 23 with a positive
                // step count adds a credit even when the letter is wrong. The wrong branch spends
                // credits in lives instead of passing the turn.
                if (wheel.spinValue > 0 && wheel.position == 23)
                    currentPlayer.lives++;

                // right letter selected
                if (puzzle.hiddenWord.contains(String.valueOf(guessedLetter)) && !puzzle.revealedWord.contains(String.valueOf(guessedLetter))) {

                    Log.d(TAG, "***** player guessed correct letter: " + guessedLetter);

                    int occurencies = 0;

                    // check how many times does the letter appear in the puzzle
                    StringBuilder builder = new StringBuilder(puzzle.revealedWord);
                    for (int i = 0; i < puzzle.hiddenWord.length(); i++) {
                        if (puzzle.hiddenWord.charAt(i) == guessedLetter) {
                            ++occurencies;
                            builder.setCharAt(i, guessedLetter);
                            if (puzzle.consonants.contains(String.valueOf(guessedLetter))) {
                                // Consonants earn spinValue per occurrence, and vowels earn
                                // nothing. Example: spinValue 500 and three matches add 1500 to
                                // roundScore.
                                currentPlayer.roundScore += wheel.spinValue;
                            }
                        }
                    }
                    puzzle.revealedWord = builder.toString();

                    Log.d(TAG, "wordRevealed: " + puzzle.revealedWord);
                    Log.d(TAG, "occurencies: " + occurencies);

                    letterRevealed = true;

                    for (int i = 1; i <= occurencies; i++) {

                        Log.d(TAG, "letterUpdated: " + letterRevealed);
                        // Reveal all instances of the letter

                        Thread loopThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    gameDialogs.playSound(R.raw.correct_letter);
                                    letterRevealed = revealLetter(guessedLetter);
                                    invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Occurrence i opens at i*700 ms on the UI thread through uiHandler; the
                        // Thread itself is never started.
                        uiHandler.postDelayed(loopThread, (i * 700));
                    }

                    Thread resultThread = new Thread() {

                        @Override
                        public void run() {
                            try {

                                // The banner shows as the last tile opens.
                                messageBanner.showToast("*" + guessedLetter + "* CORRECT!", ToastMessage.ToastType.OK);

                                // Gift for this sector
                                if (wheel.spinValue > 0 && wheel.position == 13 && puzzle.roundGift > 0) {
                                    // giftWon is replaced rather than added to, while roundScore
                                    // accumulates the gift.
                                    currentPlayer.giftWon = puzzle.roundGift;
                                    currentPlayer.roundScore += puzzle.roundGift;
                                    showGiftDialog();

                                    // Show extra dialog
                                } else if (wheel.spinValue > 0 && wheel.position == 14 && puzzle.bonusPoints > 0) {

                                    // On the extra sector the pass-or-risk choice decides what
                                    // follows, so the turn handling is left to showExtraDialog.
                                    showExtraDialog();


                                    // end of round or next guess
                                } else if (puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                                    // word fully revealed
                                    showEndRoundDialog();
                                } else {
                                    updateTurnStates();
                                    maybeComputerTouch();
                                }
                                invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // occurencies is at least 1 on this path, since the letter is in hiddenWord.
                    uiHandler.postDelayed(resultThread, (occurencies * 700));

                    // wrong letter selected
                } else {

                    Log.d(TAG, "player guessed wrong letter: " + guessedLetter);

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {

                            gameDialogs.playSound(R.raw.wrong_letter);

                            // Wrong answer goes to the next player unless an extra turn is left
                            if (currentPlayer.lives > 0) {
                                // ... the extra turn is used up
                                messageBanner.showToast("*" + guessedLetter + "* WRONG - PLAY AGAIN!", ToastMessage.ToastType.EXTRA);
                                currentPlayer.lives--;
                            } else {
                                messageBanner.showToast("*" + guessedLetter + "* WRONG!", ToastMessage.ToastType.WRONG);
                                advanceToNextPlayer();
                            }
                            updateTurnStates();
                            maybeComputerTouch();
                        }
                    };

                    // A wrong letter resolves after 700 ms, the time of one reveal.
                    uiHandler.postDelayed(runnable, 700);
                }

                // The dialog closes at once; everything above runs later from uiHandler.
                dialog.dismiss();
            }
        };

        // Keys from the inflated layout. setContentView at the end replaces that layout with the
        // generated table, so the keys the player sees are the generated ones with the same
        // listener and rules.
        View v1 = dialog.findViewById(R.id.buttonB);
        View v2 = dialog.findViewById(R.id.buttonG);
        View v3 = dialog.findViewById(R.id.buttonD);
        View v4 = dialog.findViewById(R.id.buttonZ);
        View v5 = dialog.findViewById(R.id.buttonU);
        View v6 = dialog.findViewById(R.id.buttonK);
        View v7 = dialog.findViewById(R.id.buttonL);
        View v8 = dialog.findViewById(R.id.buttonM);
        View v9 = dialog.findViewById(R.id.buttonN);
        View v10 = dialog.findViewById(R.id.buttonJ);

        View v11 = dialog.findViewById(R.id.buttonP);
        View v12 = dialog.findViewById(R.id.buttonR);
        View v13 = dialog.findViewById(R.id.buttonS);
        View v14 = dialog.findViewById(R.id.buttonT);
        View v15 = dialog.findViewById(R.id.buttonF);
        View v16 = dialog.findViewById(R.id.buttonX);
        View v17 = dialog.findViewById(R.id.buttonC);

        View v18 = dialog.findViewById(R.id.buttonA);
        View v19 = dialog.findViewById(R.id.buttonE);
        View v20 = dialog.findViewById(R.id.buttonH);
        View v21 = dialog.findViewById(R.id.buttonI);
        View v22 = dialog.findViewById(R.id.buttonO);

        View v23 = dialog.findViewById(R.id.buttonY);
        View v24 = dialog.findViewById(R.id.buttonV);
        View v25 = dialog.findViewById(R.id.buttonQ);
        View v26 = dialog.findViewById(R.id.buttonW);

        v1.setOnClickListener(letterListener);
        v2.setOnClickListener(letterListener);
        v3.setOnClickListener(letterListener);
        v4.setOnClickListener(letterListener);
        v5.setOnClickListener(letterListener);

        v6.setOnClickListener(letterListener);
        v7.setOnClickListener(letterListener);
        v8.setOnClickListener(letterListener);
        v9.setOnClickListener(letterListener);
        v10.setOnClickListener(letterListener);

        v11.setOnClickListener(letterListener);
        v12.setOnClickListener(letterListener);
        v13.setOnClickListener(letterListener);
        v14.setOnClickListener(letterListener);
        v15.setOnClickListener(letterListener);

        v16.setOnClickListener(letterListener);
        v17.setOnClickListener(letterListener);
        v18.setOnClickListener(letterListener);
        v19.setOnClickListener(letterListener);
        v20.setOnClickListener(letterListener);

        v21.setOnClickListener(letterListener);
        v22.setOnClickListener(letterListener);
        v23.setOnClickListener(letterListener);
        v24.setOnClickListener(letterListener);
        v25.setOnClickListener(letterListener);

        v26.setOnClickListener(letterListener);


        // Disable vowels
        v18.setEnabled(false);
        v19.setEnabled(false);
        v21.setEnabled(false);
        v22.setEnabled(false);
        v5.setEnabled(false);

        // Disable guessed letters (memory help function)
        if (puzzle.memhelpEnabled) {
            for (int i = 0; i < puzzle.guessedLetters.length(); i++) {
                switch (puzzle.guessedLetters.charAt(i)) {
                    case 'A':
                        v18.setEnabled(false); // a
                        break;
                    case 'B':
                        v1.setEnabled(false); // b
                        break;
                    case 'C':
                        v17.setEnabled(false); // c
                        break;
                    case 'D':
                        v3.setEnabled(false); // d
                        break;
                    case 'E':
                        v19.setEnabled(false); // e
                        break;
                    case 'F':
                        v15.setEnabled(false); // f
                        break;
                    case 'G':
                        v2.setEnabled(false); // g
                        break;
                    case 'H':
                        v20.setEnabled(false); // h
                        break;
                    case 'I':
                        v21.setEnabled(false); // i
                        break;
                    case 'J':
                        v10.setEnabled(false); // j
                        break;
                    case 'K':
                        v6.setEnabled(false); // k
                        break;
                    case 'L':
                        v7.setEnabled(false); // l
                        break;
                    case 'M':
                        v8.setEnabled(false); // m
                        break;
                    case 'N':
                        v9.setEnabled(false); // n
                        break;
                    case 'O':
                        v22.setEnabled(false); // o
                        break;
                    case 'P':
                        v11.setEnabled(false); // p
                        break;
                    case 'Q':
                        v25.setEnabled(false); // q
                        break;
                    case 'R':
                        v12.setEnabled(false); // r
                        break;
                    case 'S':
                        v13.setEnabled(false); // s
                        break;
                    case 'T':
                        v14.setEnabled(false); // t
                        break;
                    case 'U':
                        v5.setEnabled(false); // u
                        break;
                    case 'V':
                        v24.setEnabled(false); // v
                        break;
                    case 'W':
                        v26.setEnabled(false); // w
                        break;
                    case 'X':
                        v16.setEnabled(false); // x
                        break;
                    case 'Y':
                        v23.setEnabled(false); // y
                        break;
                    case 'Z':
                        v4.setEnabled(false); // z
                        break;
                }
            }
        }

        // setting up the screen in code
        float scale = density * 2;

        // layout
        TableLayout tableLayout = new TableLayout(context);
        // The same TableLayout grid is built in all three keyboards: a header row, three rows of
        // seven keys, one row of five, and the player's name.
        TableLayout.LayoutParams tableParams =
                new TableLayout.LayoutParams(4, 5);
        tableLayout.setLayoutParams(tableParams);
        // Padding is 2*scale, or 4*density px per side: 12 px at density 3.
        tableLayout.setPadding((int) (scale * 2), (int) (scale * 2), (int) (scale * 2), (int) (scale * 2));

        //text size for dialog elements
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3, getResources().getDisplayMetrics());
        // Text is at least 3 mm, or one twelfth of baseTextSize (integer division) if that is
        // larger. Example: baseTextSize 1080 gives 90 px, so buttons are 180 px square.
        float px = Math.max(pixel, baseTextSize / 12);

        // row with "select a letter"
        TableRow tableRow0 = new TableRow(context);
        tableRow0.setGravity(Gravity.CENTER);
        tableLayout.addView(tableRow0);

        // describe what we are doing
        TextView textV = new TextView(context);
        textV.setText("select a letter for €" + wheel.spinValue);
        // Header text at three quarters of the key text size.
        textV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (px * 3) / 4);
        TableRow.LayoutParams tableRowParamsT = new TableRow.LayoutParams();
        tableRowParamsT.span = 6; // text will span the width of the whole row
        textV.setLayoutParams(tableRowParamsT);
        textV.setGravity(Gravity.CENTER);
        textV.setTextColor(Color.WHITE);
        BitmapUtils.setMargins2(textV, 0, 0, 0, (int) scale);
        tableRow0.addView(textV);

        // letter buttons: consonants first, vowels in the last row
        int count = 0;
        // 21 consonants then 5 vowels: three rows of seven take B to Z, and the last row of five
        // takes A, E, I, O and U.
        final String boxes = "BCDFGHJKLMNPQRSTVWXYZAEIOU";

        for (int i = 0; i < 3; i++) {

            TableRow tableRow = new TableRow(context);
            tableRow.setGravity(Gravity.CENTER);
            tableLayout.addView(tableRow);

            for (int j = 0; j < 7; j++) {

                Button button = new Button(context);
                char letter = boxes.charAt(count);
                button.setText("" + letter);
                button.setBackgroundResource(R.drawable.custom_button);

                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
                button.setPadding(0, 0, 0, 0);

                button.setOnClickListener(letterListener);
                // Keys are square at twice the text size: px 53 gives 106 px keys.
                tableRow.addView(button, (int) (px * 2), (int) (px * 2));
                // Margins are 1.5*scale, or 3*density px per side.
                BitmapUtils.setMargins2(button, (int) (scale * 1.5), (int) (scale * 1.5), (int) (scale * 1.5), (int) (scale * 1.5));

                // Disable guessed letters (memory help function)
                if (puzzle.memhelpEnabled && puzzle.guessedLetters.contains("" + letter)) {
                    button.setBackgroundColor(getResources().getColor(R.color.inactive));
                    button.setTextColor(Color.LTGRAY);
                    button.setEnabled(false);
                }

                // Disable vowels
                if (puzzle.vowels.contains("" + letter)) {
                    // Letters found in puzzle.vowels are disabled in this keyboard, greyed the
                    // same way as letters already used.
                    button.setBackgroundColor(getResources().getColor(R.color.inactive));
                    button.setTextColor(Color.LTGRAY);
                    button.setEnabled(false);
                }
                count++;
            }
        }

        // last row with the remaining letters
        TableRow tableRowLast = new TableRow(context);
        tableRowLast.setGravity(Gravity.CENTER);
        tableLayout.addView(tableRowLast);

        for (int j = 0; j < 5; j++) {

            Button button = new Button(context);
            char letter = boxes.charAt(count);
            button.setText("" + letter);
            button.setBackgroundResource(R.drawable.custom_button);

            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            button.setPadding(0, 0, 0, 0);

            button.setOnClickListener(letterListener);
            tableRowLast.addView(button, (int) (px * 2), (int) (px * 2));
            BitmapUtils.setMargins2(button, (int) (scale * 1.5), (int) (scale * 1.5), (int) (scale * 1.5), (int) (scale * 1.5));

            // Disable guessed letters (memory help function)
            if (puzzle.memhelpEnabled && puzzle.guessedLetters.contains("" + letter)) {
                button.setBackgroundColor(getResources().getColor(R.color.inactive));
                button.setTextColor(Color.LTGRAY);
                button.setEnabled(false);
            }

            // Disable vowels
            if (puzzle.vowels.contains("" + letter)) {
                button.setBackgroundColor(getResources().getColor(R.color.inactive));
                button.setTextColor(Color.LTGRAY);
                button.setEnabled(false);
            }
            count++;
        }

        //Row with player name
        TableRow tableRow = new TableRow(context);
        tableRow.setGravity(Gravity.CENTER);
        tableLayout.addView(tableRow);

        TextView textPlayerName = new TextView(context);
        textPlayerName.setText(currentPlayer.name);
        textPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (px * 2) / 3);
        // Reuses the header's span-6 params for the name row.
        textPlayerName.setLayoutParams(tableRowParamsT);
        textPlayerName.setGravity(Gravity.CENTER);
        textPlayerName.setTextColor(Color.LTGRAY);
        tableRow.addView(textPlayerName);

        // Replaces the content inflated from dialog_guess_word.
        dialog.setContentView(tableLayout);

        dialog.show();

    }

    // Shows the letter keyboard for the current player and handles the chosen letter.
    private void showVowelDialog() {
        // With spinValue at -100, the current player's roundScore is reduced by 100 before the keyboard
        // opens. The same value also enables the extra passed consonant below, and it is the
        // amount added per consonant occurrence further down.
        if (wheel.spinValue == -100) {
            // The 100 for the vowel is charged when the keyboard opens, before any letter is
            // picked.
            currentPlayer.roundScore -= 100;
         }
        // Same dialog setup as the consonant keyboard, with the roles of consonants and vowels
        // swapped.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_guess_word);
        dialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        gameDialogs.showQuitGameDialog(context,activity.gameView);
                        return true;
                    }

                }
                return false; // pass on
            }
        });
        // textview1 belongs to the inflated layout, which the generated table later replaces.
        TextView name1 = dialog.findViewById(R.id.textview1);
        name1.setText(currentPlayer.name);

        View.OnClickListener letterButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) v;

                int occurencies = 0;
                guessedLetter = b.getText().charAt(0);
                //add letter to players log even if it were wrong
                puzzle.extraLetters = puzzle.extraLetters
                        + guessedLetter;
                // Logged before judging, as in the consonant keyboard.
                puzzle.guessedLetters = puzzle.guessedLetters
                        + guessedLetter;
                Log.d(TAG, "lettersPassed: "
                        + puzzle.extraLetters);

                if (puzzle.hiddenWord
                        .contains(String.valueOf(guessedLetter))
                        && !puzzle.revealedWord
                        .contains(String.valueOf(guessedLetter))) {
                    Log.d(TAG, "***** player guessed correct letter: "
                            + guessedLetter);

                    // sometimes also mark the last consonant missing from the word as passed
                    if (wheel.spinValue == -100
                            && new Random().nextBoolean()) {
                        // For an opponent above level 5, half of the correct purchases also append
                        // to extraLetters the last consonant that is neither in the phrase nor
                        // already listed.
                        if (puzzle.opponentLevel > 5) {
                            for (int i = puzzle.consonants
                                    .length() - 1; i >= 0; i--) {
                                if (!puzzle.hiddenWord
                                        .contains(String.valueOf(puzzle.consonants
                                                .charAt(i)))
                                        && !puzzle.extraLetters
                                        .contains(String.valueOf(puzzle.consonants
                                                .charAt(i)))) {
                                    puzzle.extraLetters = puzzle.extraLetters
                                            + String.valueOf(puzzle.consonants
                                            .charAt(i));
                                    break;
                                }
                            }
                            Log.d(TAG,
                                    "lettersPassed: "
                                            + puzzle.extraLetters);
                        }
                    }

                    // check for guessed letter occurencies in HiddenWord and store them in revealed word
                    StringBuilder sb = new StringBuilder(puzzle.revealedWord);
                    for (int i = 0; i < puzzle.hiddenWord
                            .length(); i++) {
                        if (puzzle.hiddenWord
                                .charAt(i) == guessedLetter) {
                            occurencies++;
                            sb.setCharAt(i, guessedLetter);
                            if (puzzle.consonants
                                    .contains(String.valueOf(guessedLetter))) {
                                // The points go to firstPlayer if it is in turn, otherwise to
                                // player2, which is not necessarily currentPlayer. The wheel value
                                // is added once per occurrence: with spinValue 300 and the letter
                                // appearing twice, the roundScore grows by 600. Letters not in
                                // consonants add nothing.
                                TurnState player = firstPlayer;
                                if (!player.inTurn) {
                                    player = player2;
                                }
                                player.roundScore += wheel.spinValue;
                            }
                        }
                    }
                    puzzle.revealedWord = sb.toString();
                    Log.d(TAG, "wordRevealed: "
                            + puzzle.revealedWord);
                    Log.d(TAG, "occurencies: " + occurencies);

                    letterRevealed = true;

                    for (int i = 1; i <= occurencies; i++) {
                        Log.d(TAG,"letterUpdated: "+letterRevealed);
                        final Thread letterRunnable = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    gameDialogs
                                            .playSound(R.raw.correct_letter);
                                    letterRevealed = revealLetter(guessedLetter);
                                    invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Reveals at 700 ms steps, as in the consonant keyboard.
                        uiHandler
                                .postDelayed(letterRunnable, 700 * i);

                    }
                    final Thread nextRunner = new Thread() {
                        @Override
                        public void run() {
                            try {
                                messageBanner
                                        .showToast("*"
                                                        + guessedLetter
                                                        + "* CORRECT!",
                                                ToastMessage.ToastType.OK);
                                // When the board is not complete only the turn states are
                                // refreshed; the buyer keeps the turn.
                                if (puzzle.revealedWord
                                        .equals(puzzle.hiddenWord)) {
                                    showEndRoundDialog();
                                } else {
                                    updateTurnStates();
                                }
                                invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    uiHandler.postDelayed(nextRunner,
                            700 * occurencies);

                } else {
                    Log.d(TAG, "player guessed wrong letter: "
                            + guessedLetter);

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gameDialogs.playSound(R.raw.wrong_letter);
                            // A positive lives count is spent as one extra try: the player keeps
                            // the turn and lives drops by one. At zero the turn passes to the next
                            // player. Either way the turn states are refreshed and the computer
                            // may act.
                            if (currentPlayer.lives > 0) {
                                messageBanner
                                        .showToast(
                                                "*"
                                                        + guessedLetter
                                                        + "* WRONG - PLAY AGAIN!",
                                                ToastMessage.ToastType.EXTRA);
                                currentPlayer.lives--;
                            } else {
                                messageBanner
                                        .showToast(
                                                "*"
                                                        + guessedLetter
                                                        + "* WRONG!",
                                                ToastMessage.ToastType.WRONG);
                                advanceToNextPlayer();
                            }
                            updateTurnStates();
                            maybeComputerTouch();
                        }
                    }, 700);
                }
                dialog.dismiss();
            }
        };

        Button bBtn = dialog.findViewById(R.id.buttonB);
        Button gBtn = dialog.findViewById(R.id.buttonG);
        Button dBtn = dialog.findViewById(R.id.buttonD);
        Button zBtn = dialog.findViewById(R.id.buttonZ);
        Button uBtn = dialog.findViewById(R.id.buttonU);
        Button kBtn = dialog.findViewById(R.id.buttonK);
        Button lBtn = dialog.findViewById(R.id.buttonL);
        Button mBtn = dialog.findViewById(R.id.buttonM);
        Button nBtn = dialog.findViewById(R.id.buttonN);
        Button jBtn = dialog.findViewById(R.id.buttonJ);
        Button pBtn = dialog.findViewById(R.id.buttonP);
        Button rBtn = dialog.findViewById(R.id.buttonR);
        Button sBtn = dialog.findViewById(R.id.buttonS);
        Button tBtn = dialog.findViewById(R.id.buttonT);
        Button fBtn = dialog.findViewById(R.id.buttonF);
        Button xBtn = dialog.findViewById(R.id.buttonX);
        Button cBtn = dialog.findViewById(R.id.buttonC);
        Button aBtn = dialog.findViewById(R.id.buttonA);
        Button eBtn = dialog.findViewById(R.id.buttonE);
        Button hBtn = dialog.findViewById(R.id.buttonH);
        Button iBtn = dialog.findViewById(R.id.buttonI);
        Button oBtn = dialog.findViewById(R.id.buttonO);
        Button yBtn = dialog.findViewById(R.id.buttonY);
        Button vBtn = dialog.findViewById(R.id.buttonV);
        Button qBtn = dialog.findViewById(R.id.buttonQ);
        Button wBtn = dialog.findViewById(R.id.buttonW);

        bBtn.setOnClickListener(letterButtonListener);
        gBtn.setOnClickListener(letterButtonListener);
        dBtn.setOnClickListener(letterButtonListener);
        zBtn.setOnClickListener(letterButtonListener);
        uBtn.setOnClickListener(letterButtonListener);
        kBtn.setOnClickListener(letterButtonListener);
        lBtn.setOnClickListener(letterButtonListener);
        mBtn.setOnClickListener(letterButtonListener);
        nBtn.setOnClickListener(letterButtonListener);
        jBtn.setOnClickListener(letterButtonListener);
        pBtn.setOnClickListener(letterButtonListener);
        rBtn.setOnClickListener(letterButtonListener);
        sBtn.setOnClickListener(letterButtonListener);
        tBtn.setOnClickListener(letterButtonListener);
        fBtn.setOnClickListener(letterButtonListener);
        xBtn.setOnClickListener(letterButtonListener);
        cBtn.setOnClickListener(letterButtonListener);
        aBtn.setOnClickListener(letterButtonListener);
        eBtn.setOnClickListener(letterButtonListener);
        hBtn.setOnClickListener(letterButtonListener);
        iBtn.setOnClickListener(letterButtonListener);
        oBtn.setOnClickListener(letterButtonListener);
        yBtn.setOnClickListener(letterButtonListener);
        vBtn.setOnClickListener(letterButtonListener);
        qBtn.setOnClickListener(letterButtonListener);
        wBtn.setOnClickListener(letterButtonListener);
        // Every consonant in the inflated layout is disabled, leaving only the vowels.
        bBtn.setEnabled(false);
        gBtn.setEnabled(false);
        dBtn.setEnabled(false);
        zBtn.setEnabled(false);
        kBtn.setEnabled(false);
        lBtn.setEnabled(false);
        mBtn.setEnabled(false);
        nBtn.setEnabled(false);
        jBtn.setEnabled(false);
        pBtn.setEnabled(false);
        rBtn.setEnabled(false);
        sBtn.setEnabled(false);
        tBtn.setEnabled(false);
        fBtn.setEnabled(false);
        xBtn.setEnabled(false);
        cBtn.setEnabled(false);
        hBtn.setEnabled(false);
        yBtn.setEnabled(false);
        vBtn.setEnabled(false);
        qBtn.setEnabled(false);
        wBtn.setEnabled(false);

        if (puzzle.memhelpEnabled) {
            for (int i = 0; i < puzzle.guessedLetters.length(); i++) {
                switch (puzzle.guessedLetters.charAt(i)) {
                    case 'A':
                        aBtn.setEnabled(false);
                        break;
                    case 'Z':
                        zBtn.setEnabled(false);
                        break;
                    case 'I':
                        iBtn.setEnabled(false);
                        break;
                    case 'L':
                        lBtn.setEnabled(false);
                        break;
                    case 'M':
                        mBtn.setEnabled(false);
                        break;
                    case 'N':
                        nBtn.setEnabled(false);
                        break;
                    case 'O':
                        oBtn.setEnabled(false);
                        break;
                    case 'E':
                        eBtn.setEnabled(false);
                        break;
                    case 'Q':
                        qBtn.setEnabled(false);
                        break;
                    case 'U':
                        uBtn.setEnabled(false);
                        break;
                    case 'Y':
                        yBtn.setEnabled(false);
                        break;
                    case 'R':
                        rBtn.setEnabled(false);
                        break;
                    case 'T':
                        tBtn.setEnabled(false);
                        break;
                    case 'S':
                        sBtn.setEnabled(false);
                        break;
                    case 'B':
                        bBtn.setEnabled(false);
                        break;
                    case 'X':
                        xBtn.setEnabled(false);
                        break;
                    case 'K':
                        kBtn.setEnabled(false);
                        break;
                    case 'F':
                        fBtn.setEnabled(false);
                        break;
                    case 'C':
                        cBtn.setEnabled(false);
                        break;
                    case 'G':
                        gBtn.setEnabled(false);
                        break;
                    case 'P':
                        pBtn.setEnabled(false);
                        break;
                    case 'H':
                        hBtn.setEnabled(false);
                        break;
                    case 'V':
                        vBtn.setEnabled(false);
                        break;
                    case 'W':
                        wBtn.setEnabled(false);
                        break;
                    case 'D':
                        dBtn.setEnabled(false);
                        break;
                    case 'J':
                        jBtn.setEnabled(false);
                        break;

                }
            }
        }

        // This is double the density, so a padding of 2 * scale is 4 * density px, for example
        // 8 px at density 2.
        float scale = 2 * density;
        // Generated content: the same grid as the consonant keyboard, but letters in
        // puzzle.consonants are disabled here.
        TableLayout tableLayout = new TableLayout(context);
        TableLayout.LayoutParams tableparm = new TableLayout.LayoutParams(4, 5);
        tableLayout.setLayoutParams(tableparm);
        tableLayout.setPadding((int) (2 * scale),
                (int) (2 * scale),
                (int) (2 * scale),
                (int) (2 * scale));

        // Calculate the text size that makes the text fit in lines of
        // the text view widget
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, 3,
                getResources().getDisplayMetrics());
        // The text size is the larger of 3 mm in pixels and a twelfth of baseTextSize, using
        // integer division. A width of 1080 gives 90 px, which makes each button 180 px square.
        textSize = Math.max(textSize, baseTextSize / 12);

        // One row variable is reused for each row of the table.
        TableRow row = null;
        TextView tv;
        Button butt;
        int letterCount = 0;
        row = new TableRow(context);
        row.setGravity(Gravity.CENTER);
        tv = new TextView(context);
        tv.setText("select a letter");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize * 3 / 4);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
        rowParams.span = 6;
        tv.setLayoutParams(rowParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        BitmapUtils.setMargins2(tv, 0, 0, 0, (int) (1 * scale));
        row.addView(tv);

        tableLayout.addView(row);
        for (int i = 0; i < 3; i++) {
            row = new TableRow(context);
            row.setGravity(Gravity.CENTER);
            for (int j = 0; j < 7; j++) {
                butt = new Button(context);
                char letter = "BCDFGHJKLMNPQRSTVWXYZAEIOU"
                        .charAt(letterCount);
                butt.setText(letter + "");
                // Set drawable to custom button shape
                butt.setBackgroundResource(R.drawable.custom_button);
                butt.setTextColor(Color.WHITE);
                butt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Calculate font relative to bet layout width.
                // Consider 12 the maximum number of letters per
                // row.
                butt.setPadding(0, 0, 0, 0);
                // Add event handler
                butt.setOnClickListener(letterButtonListener);
                // Square keys at twice the text size.
                row.addView(butt, (int) (textSize * 2), (int) (textSize * 2));
                BitmapUtils.setMargins2(butt, (int) (scale * 1.5),
                        (int) (scale * 1.5),
                        (int) (scale * 1.5),
                        (int) (scale * 1.5));
                if (puzzle.memhelpEnabled && puzzle.guessedLetters
                        .contains(letter + "")) {
                    butt.setBackgroundColor(getResources().
                            getColor(R.color.inactive));
                    butt.setTextColor(Color.LTGRAY);
                    butt.setEnabled(false);
                }
                // Consonants are greyed and disabled, so only the five bottom-row keys can be
                // pressed unless memhelpEnabled has disabled them too.
                if (puzzle.consonants
                        .contains(letter + "")) {
                    butt.setBackgroundColor(getResources().
                            getColor(R.color.inactive));
                    butt.setTextColor(Color.LTGRAY);
                    butt.setEnabled(false);
                }
                letterCount++;
            }
            tableLayout.addView(row);
        }
        row = new TableRow(context);
        row.setGravity(Gravity.CENTER);
        for (int j = 0; j < 5; j++) {
            butt = new Button(context);
            char letter = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(letterCount);
            butt.setText(letter + "");
            // Set drawable to custom button shape
            butt.setBackgroundResource(R.drawable.custom_button);
            butt.setTextColor(Color.WHITE);
            butt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Calculate font relative to bet layout width.
            // Consider 12 the maximum number of letters per
            // row.
            butt.setPadding(0, 0, 0, 0);
            // Add event handler
            butt.setOnClickListener(letterButtonListener);
            row.addView(butt, (int) (textSize * 2), (int) (textSize * 2));
            BitmapUtils.setMargins2(butt, (int) (scale * 1.5),
                    (int) (scale * 1.5),
                    (int) (scale * 1.5),
                    (int) (scale * 1.5));
            if (puzzle.memhelpEnabled && puzzle.guessedLetters
                    .contains(letter + "")) {
                butt.setBackgroundColor(getResources().
                        getColor(R.color.inactive));
                butt.setTextColor(Color.LTGRAY);
                butt.setEnabled(false);
            }
            if (puzzle.consonants
                    .contains(letter + "")) {
                butt.setBackgroundColor(getResources().
                        getColor(R.color.inactive));
                butt.setTextColor(Color.LTGRAY);
                butt.setEnabled(false);
            }
            letterCount++;
        }
        tableLayout.addView(row);


        row = new TableRow(context);
        row.setGravity(Gravity.CENTER);
        tv = new TextView(context);
        tv.setText(currentPlayer.name);
        // Name at two thirds of the key size, white here rather than the light grey of the other
        // two keyboards.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize * 2 / 3);
        tv.setLayoutParams(rowParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        row.addView(tv);
        tableLayout.addView(row);
        dialog.setContentView(tableLayout);
        dialog.show();

    }

	/**
	 * Lets a human type the whole answer into the hidden slots; the guess is judged automatically
	 * once the last slot is filled.
	 */
	private void showSolveDialog () {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_solve_puzzle);
		dialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1);
		dialog.setCanceledOnTouchOutside(false); // prevent dialog from closing when touching outside of dialog
		dialog.setCancelable(false);

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					gameDialogs.showQuitGameDialog(context, activity.gameView);
					return true;
				}
				return false;
			}
		});

		final TextView currentPlayerTextEdit = dialog.findViewById(R.id.textview1);

		// Created in code and placed in the phrase row below; each edit rewrites its text.
		final TextView answerTextView = new TextView(context);

		currentPlayerTextEdit.setText(currentPlayer.name);

		// Slots still hidden in revealedWord are '*', and '$' marks a line break. The guess starts
		// from the revealed letters and only fills '*' slots.
		currentBuf = new StringBuilder(puzzle.revealedWord);
		// A fresh list per dialog, so letters from an earlier attempt are not carried over.
		guessedArray = new ArrayList<Character>();

		// '$' becomes a newline; with hideEnabled empty slots show as spaces instead of '*'.
		if (puzzle.hideEnabled)
			answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
		else
			answerTextView.setText(currentBuf.toString().replace('$','\n'));


		// -------------------------------------------------------------

		View.OnClickListener clearGuess = new OnClickListener() {
			@Override
			public void onClick(View v) {
				gameDialogs.playSound(R.raw.beep2);

				// clear the last added letter in a guess
				int dof = currentBuf.length();
				// Scans right to left for the newest typed letter.
				for (int i=dof-1; i>=0; i--) {
					if (currentBuf.charAt(i) != puzzle.revealedWord.charAt(i)) {
						currentBuf.setCharAt(i, '*'); // mark slot as empty again
						// letterEntry always fills the leftmost empty slot, so the rightmost slot
						// that differs from revealedWord holds the newest letter. Dropping the
						// last list entry keeps guessedArray the same length as the number of
						// player-filled slots. On an empty guess nothing differs and nothing is
						// removed.
						guessedArray.remove(guessedArray.size()-1);
						break;
					}
				}
				if (puzzle.hideEnabled)
					answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
				else
					answerTextView.setText(currentBuf.toString().replace('$','\n'));

			}
		};


		View.OnLongClickListener clearAllGuess = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				gameDialogs.playSound(R.raw.beep2);

				// A long press discards every entered letter by rebuilding from revealedWord. The
				// list is replaced too, so it stays in step with the buffer.
				currentBuf = new StringBuilder(puzzle.revealedWord);
				guessedArray = new ArrayList<Character>();
				if (puzzle.hideEnabled)
					answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
				else
					answerTextView.setText(currentBuf.toString().replace('$','\n'));
				return true;
			}
		};


		View.OnClickListener letterEntry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				gameDialogs.playSound(R.raw.beep2);

				Button letterB = (Button) v;
				String s2 = letterB.getText().toString();
				guessedChar = s2.charAt(0);

				// Fills the leftmost empty slot; revealed letters, spaces and '$' are skipped
				// because they are not '*'.
				for(int i=0; i<currentBuf.length(); i++) {
					if(currentBuf.charAt(i) == '*') {
						guessedArray.add(guessedChar);
						currentBuf.setCharAt(i, guessedChar);
						if (puzzle.hideEnabled)
							answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
						else
							answerTextView.setText(currentBuf.toString().replace('$','\n'));
						break;
					}
				}


				// check whether every slot of the guess is filled
				boolean guessComplete = true;
				// Complete when no '*' is left; the guess is judged as soon as the last slot
				// fills, with no confirm step.
				for(int i=0; i<currentBuf.length(); i++) {
					if(currentBuf.charAt(i) == '*') {
						guessComplete = false;
						break;
					}
				}


				if (guessComplete) {

					// all slots filled: check the guess

					dialog.dismiss();

					// The whole buffer is compared, including the '$' line breaks and any letters
					// already revealed. So revealedWord and hiddenWord must have the same length
					// and the same separators.
					if (currentBuf.toString().equals(puzzle.hiddenWord)) {
						// solved correctly
						puzzle.revealedWord = puzzle.hiddenWord;

						Log.d(logTag, "wordRevealed= "  +  puzzle.revealedWord);

						// Opens one cell per typed letter; since the guess matched, each typed
						// letter pairs with one hidden cell of that letter.
						for ( char ch: guessedArray) {
							revealLetter (ch);
						}
						
						invalidate();

						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
							}
						}, 2500);



						// The dialog appears 2 s later, through the post inside
						// showEndRoundDialog.
						showEndRoundDialog();

					}
					else {
						// incorrect answer
						Log.d(logTag, "wrong guess - turn lost");
						
						gameDialogs.playSound(R.raw.lose_turn);
						
						// A positive lives count acts as a spare turn. Each wrong solve costs one life
						// and the same player keeps the turn. Only at zero does the turn pass.
						if (currentPlayer.lives > 0) {
							// if the player still has extra rolls,
							// take one away to make up for the wrong word;
							// it's the player's turn again
							messageBanner.showToast("WRONG - PLAY AGAIN!", ToastMessage.ToastType.EXTRA);

							currentPlayer.lives--;
						}
						else {

							messageBanner.showToast("WRONG - NEXT PLAYER", ToastMessage.ToastType.WRONG);
							advanceToNextPlayer();
						}

						updateTurnStates();

						maybeComputerTouch();


						// lower the level limits
						puzzle.highLevelLimit -= 5;
						// A human's miss lowers the limits too, which makes the computer's
						// canSolve easier to satisfy.
						puzzle.midLevelLimit  -= 5;
						puzzle.lowLevelLimit  -= 5;
					}




				}


			}
		};

		// Layout keys, replaced together with the layout when the generated table becomes the
		// content.
		Button buttonB = dialog.findViewById(R.id.buttonB);
		Button buttonG = dialog.findViewById(R.id.buttonG);
		Button buttonD = dialog.findViewById(R.id.buttonD);
		Button buttonZ = dialog.findViewById(R.id.buttonZ);
		Button buttonU = dialog.findViewById(R.id.buttonU);
		Button buttonK = dialog.findViewById(R.id.buttonK);
		Button buttonL = dialog.findViewById(R.id.buttonL);
		Button buttonM = dialog.findViewById(R.id.buttonM);
		Button buttonN = dialog.findViewById(R.id.buttonN);
		Button buttonJ = dialog.findViewById(R.id.buttonJ);
		Button buttonP = dialog.findViewById(R.id.buttonP);
		Button buttonR = dialog.findViewById(R.id.buttonR);
		Button buttonS = dialog.findViewById(R.id.buttonS);
		Button buttonT = dialog.findViewById(R.id.buttonT);
		Button buttonF = dialog.findViewById(R.id.buttonF);
		Button buttonX = dialog.findViewById(R.id.buttonX);
		Button buttonC = dialog.findViewById(R.id.buttonC);
		Button buttonA = dialog.findViewById(R.id.buttonA);
		Button buttonE = dialog.findViewById(R.id.buttonE);
		Button buttonH = dialog.findViewById(R.id.buttonH);
		Button buttonI = dialog.findViewById(R.id.buttonI);
		Button buttonO = dialog.findViewById(R.id.buttonO);
		Button buttonY = dialog.findViewById(R.id.buttonY);
		Button buttonV = dialog.findViewById(R.id.buttonV);
		Button buttonQ = dialog.findViewById(R.id.buttonQ);
		Button buttonW = dialog.findViewById(R.id.buttonW);

		buttonB.setOnClickListener(letterEntry);
		buttonG.setOnClickListener(letterEntry);
		buttonD.setOnClickListener(letterEntry);
		buttonZ.setOnClickListener(letterEntry);
		buttonU.setOnClickListener(letterEntry);
		buttonK.setOnClickListener(letterEntry);
		buttonL.setOnClickListener(letterEntry);
		buttonM.setOnClickListener(letterEntry);
		buttonN.setOnClickListener(letterEntry);
		buttonJ.setOnClickListener(letterEntry);
		buttonP.setOnClickListener(letterEntry);
		buttonR.setOnClickListener(letterEntry);
		buttonS.setOnClickListener(letterEntry);
		buttonT.setOnClickListener(letterEntry);
		buttonF.setOnClickListener(letterEntry);
		buttonX.setOnClickListener(letterEntry);
		buttonC.setOnClickListener(letterEntry);
		buttonA.setOnClickListener(letterEntry);
		buttonE.setOnClickListener(letterEntry);
		buttonH.setOnClickListener(letterEntry);
		buttonI.setOnClickListener(letterEntry);
		buttonO.setOnClickListener(letterEntry);
		buttonY.setOnClickListener(letterEntry);
		buttonV.setOnClickListener(letterEntry);
		buttonQ.setOnClickListener(letterEntry);
		buttonW.setOnClickListener(letterEntry);

		// -------------------------------------------------------------


        if (puzzle.isSolved()) {
            // This list holds the 21 consonants. Vowel buttons stay enabled when isSolved() is
            // true.
            buttonB.setEnabled(false);
            buttonC.setEnabled(false);
            buttonD.setEnabled(false);
            buttonF.setEnabled(false);
            buttonG.setEnabled(false);
            buttonH.setEnabled(false);
            buttonJ.setEnabled(false);
            buttonK.setEnabled(false);
            buttonL.setEnabled(false);
            buttonM.setEnabled(false);
            buttonN.setEnabled(false);
            buttonP.setEnabled(false);
            buttonQ.setEnabled(false);
            buttonR.setEnabled(false);
            buttonS.setEnabled(false);
            buttonT.setEnabled(false);
            buttonV.setEnabled(false);
            buttonW.setEnabled(false);
            buttonX.setEnabled(false);
            buttonY.setEnabled(false);
            buttonZ.setEnabled(false);
        }

        // disable letters that were already guessed
        if (puzzle.memhelpEnabled) {

            // Under memhelpEnabled each letter already guessed this round disables its key.
            for (int i = 0; i< puzzle.guessedLetters.length(); i++) {
				// Characters in guessedLetters that are not A–Z fall through to default and disable
				// nothing.
				switch (puzzle.guessedLetters.charAt(i)) {
                    case 'A':  buttonA.setEnabled(false); break;
                    case 'B':  buttonB.setEnabled(false); break;
                    case 'C':  buttonC.setEnabled(false); break;
                    case 'D':  buttonD.setEnabled(false); break;
                    case 'E':  buttonE.setEnabled(false); break;
                    case 'F':  buttonF.setEnabled(false); break;
                    case 'G':  buttonG.setEnabled(false); break;
                    case 'H':  buttonH.setEnabled(false); break;
                    case 'I':  buttonI.setEnabled(false); break;
                    case 'J':  buttonJ.setEnabled(false); break;
                    case 'K':  buttonK.setEnabled(false); break;
                    case 'L':  buttonL.setEnabled(false); break;
                    case 'M':  buttonM.setEnabled(false); break;
                    case 'N':  buttonN.setEnabled(false); break;
                    case 'O':  buttonO.setEnabled(false); break;
                    case 'P':  buttonP.setEnabled(false); break;
                    case 'Q':  buttonQ.setEnabled(false); break;
                    case 'R':  buttonR.setEnabled(false); break;
                    case 'S':  buttonS.setEnabled(false); break;
                    case 'T':  buttonT.setEnabled(false); break;
                    case 'U':  buttonU.setEnabled(false); break;
                    case 'V':  buttonV.setEnabled(false); break;
                    case 'W':  buttonW.setEnabled(false); break;
                    case 'X':  buttonX.setEnabled(false); break;
                    case 'Y':  buttonY.setEnabled(false); break;
                    case 'Z':  buttonZ.setEnabled(false); break;
                    default:  break;
				}
            }
        }
        
        
        // -------------------------------------------------------------

		float scale = 2.0f * density;

		// Generated content: a header with the undo button, the current guess, the 26 keys and the
		// player's name.
		TableLayout alphaTableLayout = new TableLayout(context);
		alphaTableLayout.setLayoutParams(new TableLayout.LayoutParams(4, 5));
		alphaTableLayout.setPadding((int)(2*scale), 
				(int)(2*scale), (int)(2*scale), (int)(2*scale));

		// letter size: at least 3 mm, or a twelfth of the screen width
		float minFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3, getResources().getDisplayMetrics());
		// baseTextSize/12 is integer division. A width of 1085 gives 90, not 90.4. The larger of
		// that and 3 mm in pixels wins.
		float letterSize = Math.max(minFontSize, baseTextSize/12);


		// message hint row with reset button for trying again
		TableRow tableRow = new TableRow(context);
		tableRow.setGravity(Gravity.CENTER);
		TextView headerTextView = new TextView(context);
		headerTextView.setText("solve the puzzle accurately!");
		// Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so these sizes are pixels, as in the other
		// keyboards.
		headerTextView.setTextSize(0, 3*letterSize/4);
		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
		tableRowParams.span = 6;
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setTextColor(Color.WHITE);
		BitmapUtils.setMargins2(headerTextView, 0, 0, 0, 1*(int)scale); 

		ImageButton undoButton = new ImageButton(context);
		undoButton.setImageResource(R.drawable.redo_button);
		// The undo button is 1.7 times the letter size: 90 px letters give a 153 px button.
		int buttonDim = (int) (1.7*letterSize);

		// transparent background
		undoButton.setBackgroundResource(0);

		LinearLayout.LayoutParams undoButtonParams = new LinearLayout.LayoutParams(buttonDim, buttonDim);


		// set padding to add a margin around the image so it doesn't appear cropped
		undoButton.setPadding((int)(density*5), (int)(density*5), 
				(int)(density*5), (int)(density*5));
		undoButton.setLayoutParams(undoButtonParams);
		// A tap removes the last letter and a long press clears the whole guess; onLongClick
		// returns true, so the tap listener does not also fire.
		undoButton.setOnLongClickListener(clearAllGuess);
		undoButton.setOnClickListener(clearGuess);
		undoButton.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout inputBufferLayout = new LinearLayout(context);
		inputBufferLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputBufferLayout.setGravity(Gravity.CENTER);
		// Span-6 params shared by the header layout, the phrase view and the name view.
		inputBufferLayout.setLayoutParams(tableRowParams);

		inputBufferLayout.addView(headerTextView);
		inputBufferLayout.addView(undoButton);

		tableRow.addView(inputBufferLayout);
		alphaTableLayout.addView(tableRow);

		// -------------------------------------------------------------

		// row showing the current guess

		TableRow phraseRow = new TableRow(context);
		phraseRow.setGravity(Gravity.CENTER);

		TextView phraseTextView = answerTextView;
		phraseTextView.setTextSize(0, letterSize);
		// Monospace gives every slot the same width, so the lines of the guess stay aligned.
		phraseTextView.setTypeface(Typeface.MONOSPACE);
		phraseTextView.setLayoutParams(tableRowParams);
		phraseTextView.setGravity(Gravity.CENTER);

		phraseTextView.setTextColor(getResources().getColor(R.color.gold));
		BitmapUtils.setMargins2(phraseTextView, 0, 0, 0, 1*(int)scale); // left, top, right, bottom

		phraseRow.addView(phraseTextView);
		alphaTableLayout.addView(phraseRow);



		// ------------------------------------------------------------



		// table consonants with vowels in bottom row
		int counterL = 0;
		// Same 3x7 plus 5 layout as the other keyboards.
		for(int i = 0; i < 3 /*rows*/; i++) {
			TableRow tr = new TableRow(context);
			tr.setGravity(Gravity.CENTER);	
			
			for(int c = 0; c < 7 /*columns */; c++) {
				Button btnTag = new Button(context);
				char lval = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(counterL);
				btnTag.setText(lval + "");
				btnTag.setBackgroundResource(R.drawable.custom_button);

				btnTag.setTextColor(Color.WHITE);
				btnTag.setTextSize(0, letterSize);
				btnTag.setPadding(0, 0, 0, 0);
				btnTag.setOnClickListener(letterEntry);

				// Square keys at twice the letter size.
				tr.addView(btnTag,(int)(2*letterSize),(int)(2*letterSize));

				BitmapUtils.setMargins2(btnTag, (int)(1.5*scale), 
						(int)(1.5*scale), (int)(1.5*scale), (int)(1.5*scale));

				// With memhelpEnabled, letters already in guessedLetters are greyed out and disabled.
				if (puzzle.memhelpEnabled && puzzle.guessedLetters.contains(lval+"")) {
					btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
					btnTag.setTextColor(Color.LTGRAY);
					btnTag.setEnabled(false);
				}

				// When isSolved() is true, only consonants are disabled, so vowels stay
				// selectable.
				if (puzzle.isSolved() && puzzle.consonants.contains(lval+"")) {
					// Greyed and disabled like a used letter.
					btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
					btnTag.setTextColor(Color.LTGRAY);
					btnTag.setEnabled(false);
				}
				counterL++;
			}
			alphaTableLayout.addView(tr);
		}


		 // vowel row
		 TableRow tr = new TableRow(context);
		 tr.setGravity(Gravity.CENTER);	

		 // Bottom row: the five vowels, left enabled unless memhelpEnabled has disabled them.
		 for(int c = 0; c < 5 /*columns */; c++) {
			 Button btnTag = new Button(context);
			 
			 char lval = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(counterL);
			 btnTag.setText(lval + "");
			 btnTag.setBackgroundResource(R.drawable.custom_button);
			 btnTag.setTextColor(Color.WHITE);
			 btnTag.setTextSize(0, letterSize);
			 btnTag.setPadding(0, 0, 0, 0);
			 
			 btnTag.setOnClickListener(letterEntry);
			 
			 tr.addView(btnTag,(int)(2*letterSize),(int)(2*letterSize));
			 
			 BitmapUtils.setMargins2(btnTag, (int)(1.5*scale), 
					 (int)(1.5*scale), (int)(1.5*scale), (int)(1.5*scale));
			 
			 if (puzzle.memhelpEnabled && puzzle.guessedLetters.contains(lval+"")) {
				 btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
				 btnTag.setTextColor(Color.LTGRAY);
				 btnTag.setEnabled(false);
			 }
			 
			 if (puzzle.isSolved() && puzzle.consonants.contains(lval+"")) {
				 btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
				 btnTag.setTextColor(Color.LTGRAY);
				 btnTag.setEnabled(false);
			 }
			 counterL++;
		 }
		 alphaTableLayout.addView(tr);
		 

		// ------------------------------------------------------------

		// show who is currently solving the puzzle
		tableRow = new TableRow(context);
		tableRow.setGravity(Gravity.CENTER);
		headerTextView = new TextView(context);
		headerTextView.setText(currentPlayer.name);

		headerTextView.setTextSize(0, 2*letterSize/3);
		headerTextView.setLayoutParams(tableRowParams);
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setTextColor(Color.LTGRAY);
		tableRow.addView(headerTextView);
		alphaTableLayout.addView(tableRow);

		// ------------------------------------------------------------

		dialog.setContentView(alphaTableLayout);
		dialog.show();
	}

	
	/**
	 * Exactly one player is expected to have inTurn set. The turn moves 1 to 2 to 3 and back to 1,
	 * or 1 to 2 to 1 when player3 is null. If no flag is set, currentPlayer stays unchanged.
	 */
	void advanceToNextPlayer() {
		// advance to next player
		if (firstPlayer.inTurn) {
			// The reference and both flags move together, so currentPlayer stays the player with
			// inTurn set.
			currentPlayer = player2;
			firstPlayer.inTurn = false;
			currentPlayer.inTurn = true;
		}
		else if (player2.inTurn) {
			if (player3 != null) {
				currentPlayer = player3;
				player2.inTurn = false;
				currentPlayer.inTurn = true;
			}
			else {
				currentPlayer = firstPlayer;
				player2.inTurn = false;
				firstPlayer.inTurn = true;
			}
		}
		else if (player3 != null && player3.inTurn) {
			currentPlayer = firstPlayer;
			player3.inTurn = false;
			firstPlayer.inTurn = true;
		}
		// Callers follow with updateTurnStates so the turn flags and the legend match the new
		// player.
		Log.d(logTag, "currentPlayer.id= " + currentPlayer.playerId);

	}

    void pauseGame(){
        Log.d(TAG, "GameView pause");
        // gamePaused stays true until resumeGame() clears it. Sound is muted
        // here and restored from puzzle.soundEnabled in resumeGame().
        gamePaused = true;
        // An open banner is closed so it is not left over the paused game.
        if (messageBanner != null) {
            messageBanner.dismiss();
        }
        gameDialogs.soundEnabled = false;
    }

    void resumeGame(){
        Log.d(TAG, "GameView resume");
        Log.d(TAG, "gameManager: " + puzzle);
        Log.d(TAG, "mGame: " + gameDialogs);
        Log.d(TAG, "gameManager.wordRevealed: " + puzzle.revealedWord);
        Log.d(TAG, "gameManager.wordHidden: " + puzzle.hiddenWord);
        gamePaused = false;
        // Restores sound and, for an unfinished round, restarts the computer's turn if it is the
        // current player.
        if (puzzle != null && gameDialogs != null &&
                puzzle.revealedWord != null && puzzle.hiddenWord != null) {
            gameDialogs.soundEnabled = puzzle.soundEnabled;
            if (!puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                // scheduleComputerTouch does nothing while paused, so a computer turn cut off by a
                // pause needs this restart.
                maybeComputerTouch();
            }
        }
    }

    void spinWheel(){
        /**
         * Executes the wheel spin animation for the current board.
         * This method locks input while spinning, plays sound effects,
         * computes the spin outcome using {@link WheelSectors}, and
         * triggers the next game logic step (letter dialog, lose turn,
         * or bankrupt).
         */

        inputLocked = true;
        // Input stays locked until the stop is handled in onAnimationEnd.
        gameDialogs.playBeep();
        // Posted to soundHandler, so each beep plays off the UI thread.
        final Runnable soundLooper = new Runnable() {
            @Override
            public void run() {
                gameDialogs.playBeep();
            }
        };

        // Any distance d gives a window of 23 values, because nextInt excludes its bound, so
        // spinSlots runs from d + 25 to d + 47 slots. For example, d = 3 gives 28 to 50.
        int minSlots = wheel.distanceToBankrupt(wheel.position) + 24 + 1;
        int maxSlots = wheel.distanceToBankrupt(wheel.position) + 24 + 24;
        // nextInt of the 23-wide window gives 0 to 22, added to minSlots.
        int spinSlots = giftRandom.nextInt(maxSlots - minSlots) + minSlots;
        // with a 50% chance, re-roll once when the spin would stop at BANKRUPT
        final double nextValue = Math.random();
        // Checks whether the planned stop is a bankrupt slot.
        int bankruptDistance = wheel.distanceToBankrupt(wheel.position + spinSlots);
        if (bankruptDistance == 0 && nextValue < 0.5) {
            // try again to avoid bankrupt.
            Log.d(TAG, "trying to avoid bankrupt");
            // The second draw is kept even if it also lands on bankrupt.
            spinSlots = giftRandom.nextInt(maxSlots - minSlots) + minSlots;
        }
        // each of the 24 slots spans 15 degrees
        final int spinDegrees = spinSlots * 15;

        // The animation starts from restAngle, the angle where the last spin stopped, so the wheel
        // never jumps back before it turns.
        ValueAnimator animation1 = ValueAnimator.ofFloat(restAngle, restAngle + spinDegrees);
        // Both animators run 5 s in one AnimatorSet, so the beeps span the whole spin.
        animation1.setDuration(5000);
        animation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the angle and invalidates only the wheel square.
                wheelRotation = (Float) animation.getAnimatedValue();
                invalidate(wheelRect);
            }
        });
        // apply the spin result once the wheel stops
        animation1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The next spin starts from the angle where this one stopped.
                restAngle += spinDegrees;

                // set wheel.position to correct index
                wheel.position += spinDegrees / 15;
                // Example: position 20 plus 30 slots is 50, and 50 % 24 puts the stop at 2.
                wheel.position = wheel.position % 24;
                // The result comes from WheelSectors at the new position, not from wheelValues.
                wheel.spinValue = wheel.currentValue();
                // -1 is bankrupt: the round gain, gift, extra and every spare life are lost, and
                // the turn passes at once.
                if (wheel.spinValue == -1) {
                    Log.d(TAG, "bankrupt");
                    gameDialogs.playSound(R.raw.bankrupt0);
                    // reset scores and roundScore
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageBanner.showToast("BANKRUPT", ToastMessage.ToastType.BANKRUPT);
                        }
                    });
                    currentPlayer.roundScore = 0;
                    currentPlayer.giftWon = 0;
                    currentPlayer.extraWon = 0;
                    currentPlayer.lives = 0;

                    advanceToNextPlayer();
                    updateTurnStates();
                    maybeComputerTouch();
                } else if (wheel.spinValue == 0 ) {
                    // 0 is a lost turn: a spare life absorbs it and the same player goes again;
                    // without one the turn passes.
                    Log.d(TAG, "turn lost");
                    gameDialogs.playSound(R.raw.lose_turn);
                    if (currentPlayer.lives > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageBanner.showToast("PLAY AGAIN!", ToastMessage.ToastType.EXTRA);
                            }
                        });
                        // losing turn costs a life
                        currentPlayer.lives--;
                    } else {
                        // no lives left, next player please
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageBanner.showToast("NEXT PLAYER", ToastMessage.ToastType.NEXT);
                            }
                        });

                        advanceToNextPlayer();
                    }
                    updateTurnStates();
                    maybeComputerTouch();
                } else if (wheel.spinValue > 0) {
                    // A positive value opens the consonant keyboard for a human or lets the
                    // computer pick, after 1 s.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // delay before initiating next step
                            if (currentPlayer.playerId > 0) {
                                showLetterDialog();
                            } else {
                                computerGuess();
                            }
                        }
                    }, 1000);
                }
                // Unlocked here, before the delayed keyboard or the computer's guess runs.
                inputLocked = false;
            }
        });

        // Counts up to spinDegrees / 20, about one beep per 20 degrees: 450 degrees count up to
        // 22.
        ValueAnimator counterValue = ValueAnimator.ofInt(1, spinDegrees / 20);
        counterValue.setDuration(5000);
        counterValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tick = ((Integer) animation.getAnimatedValue()).intValue();
                // A beep is posted only when the counter passes the highest value seen so far. If
                // lastTick is above 1 at the start, some beeps are skipped.
                if (lastTick < tick) {
                    lastTick = tick;
                    soundHandler.post(soundLooper);
                }
            }
        });
        counterValue.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // reset the timer
                lastTick = 1;
            }
        });

        // A fresh AnimatorSet per spin plays both animators together.
        AnimatorSet animator = new AnimatorSet();
        animator.play(animation1).with(counterValue);
        animator.start();

    }

    void stopGame(){
        // Only logs the stop.
        Log.d(TAG, "GameView stop");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // add background image
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // Drawing order sets the layering: background, player overlay, rotating wheel, pointer,
        // gift, legend, tiles, captions and panels.
        Bitmap buttonsBitmap;

        // The first player found with inTurn set picks the base image. The last branch also covers
        // no player in turn and player3 being null.
        if (firstPlayer.inTurn) {
            if (player1Lit) {
                buttonsBitmap = button1Pressed;
            } else {
                buttonsBitmap = button1Image;
            }
        } else if (player2.inTurn) {
            if (player2Lit) {
                buttonsBitmap = button2Pressed;
            } else {
                buttonsBitmap = button2Image;
            }
        } else {
            if (player3Lit) {
                buttonsBitmap = button3Pressed;
            } else {
                buttonsBitmap = button3Image;
            }
        }
        // The overlay is a wheelWidth square drawn at the wheel's origin, under the wheel face.
        canvas.drawBitmap(buttonsBitmap, wheelLeft, wheelTop, null);

        // setTranslate then preRotate: the rotation is applied in bitmap space about the wheel's
        // centre, and the result is moved to the wheel's position.
        matrix.setTranslate(wheelLeft, wheelTop);
        // the origin is relative to the top left corner of the wheel image
        matrix.preRotate(wheelRotation, halfWheelWidth, halfWheelWidth);
        canvas.drawBitmap(wheelBitmap, matrix, null);

        // The pointer is half the wheel width, so its left edge lands on the wheel's vertical
        // centre line.
        canvas.drawBitmap(pointerBitmap, wheelLeft + pointerBitmap.getWidth(), wheelTop, null);

        // The gift image is shown while the round's gift is still on the wheel.
        if(puzzle.roundGift > 0) {
            // roundGiftImage was set by getRoundGift; its corner at giftX, giftY centres it on the
            // wheel.
            canvas.drawBitmap(roundGiftImage, giftX, giftY, null);
        }

        // action legend background
        canvas.drawRect(leftColumn, labelTop, leftColumn + wheelWidth, labelTop + buttonHeight, inactivePaint);

        float textX;
        float textY;
        // Labels are reset on each frame, so a bracketed form from an earlier frame does not
        // persist.
        vowelLabel = "VOWEL";
        wheelLabel = "WHEEL";
        solveLabel = "SOLVE";
        Paint statePainter;
        // The flags map to the columns: canBuyVowel to VOWEL, canSpin to WHEEL, canSolve to SOLVE.
        // A label gets brackets only when it is highlighted and the phase matches.
        if (firstPlayer.inTurn) {
            if (firstPlayer.canBuyVowel) {
                statePainter = highlightPaint;
                if (firstPlayer.phase == TurnState.GamePhase.Vowel) {
                    vowelLabel = "[ VOWEL ]";
                }
                // Centres the label in the first column: columnWidth 307 and a 100 px label give
                // an offset of 103.5.
                textX = leftColumn + (columnWidth - statePainter.measureText(vowelLabel)) / 2f;
                // This gives the baseline that centres one line of text in the legend row. For
                // example, buttonHeight 60 and a text size of 20 put it 40 below labelTop.
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + (columnWidth - statePainter.measureText(vowelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(vowelLabel, textX, textY, statePainter);
            if (firstPlayer.canSpin) {
                statePainter = highlightPaint;
                if (firstPlayer.phase == TurnState.GamePhase.Wheel) {
                    wheelLabel = "[ WHEEL ]";
                }
                // The second column starts one columnWidth to the right.
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(wheelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(wheelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(wheelLabel, textX, textY, statePainter);
            if (firstPlayer.canSolve) {
                statePainter = highlightPaint;
                if (firstPlayer.phase == TurnState.GamePhase.Solve) {
                    solveLabel = "[ SOLVE ]";
                }
            } else {
                statePainter = grayPaint;
            }
            textX = leftColumn + columnWidth * 2 + (columnWidth - statePainter.measureText(solveLabel)) / 2f;
            textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            canvas.drawText(solveLabel, textX, textY, statePainter);
        } else if (player2.inTurn) {
            if (player2.canBuyVowel) {
                statePainter = highlightPaint;
                if (player2.phase == TurnState.GamePhase.Vowel) {
                    vowelLabel = "[ VOWEL ]";
                }
                textX = leftColumn + (columnWidth - statePainter.measureText(vowelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + (columnWidth - statePainter.measureText(vowelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(vowelLabel, textX, textY, statePainter);
            if (player2.canSpin) {
                statePainter = highlightPaint;
                if (player2.phase == TurnState.GamePhase.Wheel) {
                    wheelLabel = "[ WHEEL ]";
                }
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(wheelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(wheelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(wheelLabel, textX, textY, statePainter);
            if (player2.canSolve) {
                statePainter = highlightPaint;
                if (player2.phase == TurnState.GamePhase.Solve) {
                    solveLabel = "[ SOLVE ]";
                }
            } else {
                statePainter = grayPaint;
            }
            textX = leftColumn + columnWidth * 2 + (columnWidth - statePainter.measureText(solveLabel)) / 2f;
            textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            canvas.drawText(solveLabel, textX, textY, statePainter);
        } else if(player3 != null && player3.inTurn) {
            if (player3.canBuyVowel) {
                statePainter = highlightPaint;
                if (player3.phase == TurnState.GamePhase.Vowel) {
                    vowelLabel = "[ VOWEL ]";
                }
                textX = leftColumn + (columnWidth - statePainter.measureText(vowelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + (columnWidth - statePainter.measureText(vowelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(vowelLabel, textX, textY, statePainter);
            if (player3.canSpin) {
                statePainter = highlightPaint;
                if (player3.phase == TurnState.GamePhase.Wheel) {
                    wheelLabel = "[ WHEEL ]";
                }
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(wheelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(wheelLabel)) / 2f;
                textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(wheelLabel, textX, textY, statePainter);
            if (player3.canSolve) {
                statePainter = highlightPaint;
                if (player3.phase == TurnState.GamePhase.Solve) {
                    solveLabel = "[ SOLVE ]";
                }
            } else {
                statePainter = grayPaint;
            }
            textX = leftColumn + columnWidth * 2 + (columnWidth - statePainter.measureText(solveLabel)) / 2f;
            textY = labelTop + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            canvas.drawText(solveLabel, textX, textY, statePainter);
        } // else none is in turn yet

        // tiles are drawn from top left, so vertical values increase going down
        for (int r = 0; r < boardRows; r++) {
            // Each cell steps by cellSize + cellPadding: with 67 and 4, column 13 starts 923 px
            // right of gridX.
            for (int c = 0; c < boardCols; c++) {
                canvas.drawBitmap(tileGrid[r][c], gridX + (cellSize  + cellPadding) * c, gridY + (cellSize + cellPadding) * r, null);
            }
        }

        // categoryCaption and roundCaption must be set before the first draw, because drawText throws
        // on null. The second caption is right-aligned with the same margin, captionMargin.
        canvas.drawText(categoryCaption, captionMargin, bottomBorder, captionPaint);
        // Right-aligned by subtracting its measured width and the margin from the view width.
        canvas.drawText(roundCaption, viewWidth - captionPaint.measureText(roundCaption) - captionMargin, bottomBorder, captionPaint);

        // The first player's panel stacks upward from the bottom left: name, then "+roundScore", then
        // letters guessed, then lives. Each line is placed one text size plus one more padding
        // step higher.
        canvas.drawText(BitmapUtils.truncateTo10(firstPlayer.name), wheelLeft + cellPadding, wheelTop + wheelWidth - cellPadding * 2, namePaint);
        // Round gain, one name line plus one padding step above the name.
        canvas.drawText("+" + firstPlayer.roundScore, wheelLeft + cellPadding, wheelTop + wheelWidth - namePaint.getTextSize() - cellPadding * 3, turnPaint);
        canvas.drawText( "" + firstPlayer.totalScore, wheelLeft + cellPadding, wheelTop + wheelWidth - namePaint.getTextSize() - turnPaint.getTextSize() - cellPadding * 4, boldPaint);
        // livesPaint is shared by all the panels, so its colour is set again before each lives
        // line. Otherwise one player's colour would carry over to the next.
        if (firstPlayer.lives < 1) {
            livesPaint.setColor(context.getResources().getColor(R.color.nolifes));
        } else {
            livesPaint.setColor(Color.WHITE);
        }
        // Lives line at the top of the stack, above the total.
        canvas.drawText("♡×" + firstPlayer.lives, wheelLeft + cellPadding, wheelTop + wheelWidth - namePaint.getTextSize() - turnPaint.getTextSize() - boldPaint.getTextSize() - cellPadding * 5, livesPaint);

        // The second panel mirrors the first at the right edge, using viewWidth - wheelLeft as
        // its right margin.
        canvas.drawText(BitmapUtils.truncateTo10(player2.name), viewWidth - wheelLeft - cellPadding - namePaint.measureText(BitmapUtils.truncateTo10(player2.name)), wheelTop + wheelWidth - cellPadding * 2, namePaint);
        // Each line is right-aligned by subtracting its own measured width.
        canvas.drawText("+" + player2.roundScore, viewWidth - wheelLeft - cellPadding - turnPaint.measureText("+" + player2.roundScore), wheelTop + wheelWidth - namePaint.getTextSize() - cellPadding * 3, turnPaint);
        canvas.drawText("" + player2.totalScore, viewWidth - wheelLeft - cellPadding - boldPaint.measureText("" + player2.totalScore), wheelTop + wheelWidth - namePaint.getTextSize() - turnPaint.getTextSize() - cellPadding * 4, boldPaint);
        if (player2.lives < 1) {
            livesPaint.setColor(context.getResources().getColor(R.color.nolifes));
        } else {
            livesPaint.setColor(Color.WHITE);
        }
        canvas.drawText("♡×" + player2.lives, viewWidth - wheelLeft - cellPadding - livesPaint.measureText("♡×" + player2.lives), wheelTop + wheelWidth - namePaint.getTextSize() - turnPaint.getTextSize() - boldPaint.getTextSize() - cellPadding * 5, livesPaint);

        // Player 3's panel runs downward from the wheel's top-left corner, each line one text size
        // lower.
        if(player3 != null) {
            canvas.drawText(BitmapUtils.truncateTo10(player3.name), wheelLeft + cellPadding, wheelTop + namePaint.getTextSize(), namePaint);
            canvas.drawText("+" + player3.roundScore, wheelLeft + cellPadding, wheelTop + namePaint.getTextSize() + turnPaint.getTextSize() + cellPadding, turnPaint);
            canvas.drawText("" + player3.totalScore, wheelLeft + cellPadding, wheelTop + namePaint.getTextSize() + turnPaint.getTextSize() + boldPaint.getTextSize() + cellPadding * 2, boldPaint);
            if (player3.lives < 1) {
                livesPaint.setColor(context.getResources().getColor(R.color.nolifes));
            } else {
                livesPaint.setColor(Color.WHITE);
            }
            canvas.drawText("♡×" + player3.lives, wheelLeft + cellPadding, wheelTop + namePaint.getTextSize() + turnPaint.getTextSize() + boldPaint.getTextSize() + livesPaint.getTextSize() + cellPadding * 3, livesPaint);
        }

    }

    @Override
    protected void onSizeChanged(int new_w, int new_h, int old_w, int old_h) {
        // Runs the layout once: after the first call frameBitmap is set, and later size changes
        // return before super is called.
        if (frameBitmap != null) {
            return;
        }
        Log.d(TAG, "onSizeChanged called");
        super.onSizeChanged(new_w, new_h, old_w, old_h);
        this.viewWidth = new_w;
        this.viewHeight = new_h;

        this.density = getResources().getDisplayMetrics().density;

        // Fifteen and fifteen sixteenths tile widths across: a 1080 px width gives 1080 / 15.9375
        // = 67.
        this.cellSize = (int) (this.viewWidth / ((15.0f / 16.0f) + 15.0f));
        // shrink the tiles until 26 rows of them fit into the screen height
        while (true) {
            // At 1080x1920 with cellSize 67: 1742 + 1742/16 = 1742 + 108 = 1850 fits in 1920, so
            // no shrinking.
            if ((this.cellSize * 26) + (this.cellSize * 26) / 16 <= this.viewHeight) {
                break;
            }
            this.cellSize--;
        }
        // With cellSize 67, padding is 4, wheelWidth is 71 * 13 = 923, halfWheelWidth is 461 and
        // columnWidth is 307.
        this.cellPadding = this.cellSize / 16;
        this.wheelWidth = (this.cellSize + this.cellPadding) * 13;
        this.halfWheelWidth = this.wheelWidth / 2;
        this.columnWidth = this.wheelWidth / 3;

        // Centres the square wheel horizontally: (1080 - 923) / 2 = 78.
        int sideMargin = (this.viewWidth - this.wheelWidth) / 2;
        this.wheelLeft = sideMargin;
        this.leftColumn = sideMargin;
        // With wheelWidth 923 and wheelLeft 78: 461 + 78 - 51 = 488.
        this.giftX = ((this.wheelWidth / 2) + this.wheelLeft) - (this.wheelWidth / 18);

        // Puts one third of the height left over by 21 tile rows above the wheel: (1920 - 1491) /
        // 3 = 143.
        this.wheelTop = (this.viewHeight - ((this.cellSize + this.cellPadding) * 21)) / 3;
        this.giftY = ((this.wheelWidth / 2) + this.wheelTop) - (this.wheelWidth / 18);

        // Top of the button row, half a tile below the wheel's bottom edge: 923 + 143 + 35 = 1101.
        // The touch handler tests the buttons against this value.
        this.labelTop = (this.wheelWidth + this.wheelTop) + ((this.cellSize + this.cellPadding) / 2);
        // 71*3/2 = 106 px with cellSize 67.
        this.buttonHeight = ((this.cellSize + this.cellPadding) * 3) / 2;

        // (1080 - 938 - 52) / 2 = 45 px, centring 14 tiles and 13 gaps.
        this.gridX = ((this.viewWidth - (this.cellSize * boardCols)) - (this.cellPadding * 13)) / 2;
        // Below the buttons by the same leftover third as above the wheel: 1101 + 106 + 143 =
        // 1350.
        this.gridY = (this.labelTop + this.buttonHeight) + ((this.viewHeight - ((this.cellSize + this.cellPadding) * 21)) / 3);

        this.captionMargin = (int) (this.density * 5.0f);
        // Baseline five dp above the bottom: 1905 at density 3 on a 1920 px view.
        this.bottomBorder = this.viewHeight - ((int) (this.density * 5.0f));

        Log.d(TAG, "screenW=" + this.viewWidth);
        Log.d(TAG, "screenH=" + this.viewHeight);

        Log.d(TAG, "t=" + this.cellSize);
        Log.d(TAG, "m=" + this.cellPadding);

        Log.d(TAG, "wheelW=" + this.wheelWidth);
        Log.d(TAG, "wheelLeft=" + this.wheelLeft);
        Log.d(TAG, "wheelTop=" + this.wheelTop);

        // ThumbnailUtils.extractThumbnail scales and centre-crops the background to the exact view
        // size.
        this.backgroundBitmap = ThumbnailUtils.extractThumbnail(this.backgroundBitmap, this.viewWidth, this.viewHeight);
        // the background at the frame's size: from here on the layout is done
        this.frameBitmap = this.backgroundBitmap;
        // Tiles become exact cellSize squares with filtering.
        this.blankTile = Bitmap.createScaledBitmap(this.blankTile, this.cellSize, this.cellSize, true);
        this.closedTile = Bitmap.createScaledBitmap(this.closedTile, this.cellSize, this.cellSize, true);
        this.openTile = Bitmap.createScaledBitmap(this.openTile, this.cellSize, this.cellSize, true);
        this.tileA = Bitmap.createScaledBitmap(this.tileA, this.cellSize, this.cellSize, true);
        this.tileB = Bitmap.createScaledBitmap(this.tileB, this.cellSize, this.cellSize, true);
        this.tileC = Bitmap.createScaledBitmap(this.tileC, this.cellSize, this.cellSize, true);
        this.tileD = Bitmap.createScaledBitmap(this.tileD, this.cellSize, this.cellSize, true);
        this.tileE = Bitmap.createScaledBitmap(this.tileE, this.cellSize, this.cellSize, true);
        this.tileF = Bitmap.createScaledBitmap(this.tileF, this.cellSize, this.cellSize, true);
        this.tileG = Bitmap.createScaledBitmap(this.tileG, this.cellSize, this.cellSize, true);
        this.tileH = Bitmap.createScaledBitmap(this.tileH, this.cellSize, this.cellSize, true);
        this.tileI = Bitmap.createScaledBitmap(this.tileI, this.cellSize, this.cellSize, true);
        this.tileJ = Bitmap.createScaledBitmap(this.tileJ, this.cellSize, this.cellSize, true);
        this.tileK = Bitmap.createScaledBitmap(this.tileK, this.cellSize, this.cellSize, true);
        this.tileL = Bitmap.createScaledBitmap(this.tileL, this.cellSize, this.cellSize, true);
        this.tileM = Bitmap.createScaledBitmap(this.tileM, this.cellSize, this.cellSize, true);
        this.tileN = Bitmap.createScaledBitmap(this.tileN, this.cellSize, this.cellSize, true);
        this.tileO = Bitmap.createScaledBitmap(this.tileO, this.cellSize, this.cellSize, true);
        this.tileP = Bitmap.createScaledBitmap(this.tileP, this.cellSize, this.cellSize, true);
        this.tileQ = Bitmap.createScaledBitmap(this.tileQ, this.cellSize, this.cellSize, true);
        this.tileR = Bitmap.createScaledBitmap(this.tileR, this.cellSize, this.cellSize, true);
        this.tileS = Bitmap.createScaledBitmap(this.tileS, this.cellSize, this.cellSize, true);
        this.tileT = Bitmap.createScaledBitmap(this.tileT, this.cellSize, this.cellSize, true);
        this.tileU = Bitmap.createScaledBitmap(this.tileU, this.cellSize, this.cellSize, true);
        this.tileV = Bitmap.createScaledBitmap(this.tileV, this.cellSize, this.cellSize, true);
        this.tileW = Bitmap.createScaledBitmap(this.tileW, this.cellSize, this.cellSize, true);
        this.tileX = Bitmap.createScaledBitmap(this.tileX, this.cellSize, this.cellSize, true);
        this.tileY = Bitmap.createScaledBitmap(this.tileY, this.cellSize, this.cellSize, true);
        this.tileZ = Bitmap.createScaledBitmap(this.tileZ, this.cellSize, this.cellSize, true);
        this.commaTile = Bitmap.createScaledBitmap(this.commaTile, this.cellSize, this.cellSize, true);
        this.dashTile = Bitmap.createScaledBitmap(this.dashTile, this.cellSize, this.cellSize, true);
        this.questionTile = Bitmap.createScaledBitmap(this.questionTile, this.cellSize, this.cellSize, true);
        this.apostropheTile = Bitmap.createScaledBitmap(this.apostropheTile, this.cellSize, this.cellSize, true);
        // Wheel faces and overlays become wheelWidth squares, the pointer half that.
        this.wheelPlain = Bitmap.createScaledBitmap(this.wheelPlain, this.wheelWidth, this.wheelWidth, true);
        this.wheelExtraOnly = Bitmap.createScaledBitmap(this.wheelExtraOnly, this.wheelWidth, this.wheelWidth, true);
        this.wheelGiftOnly = Bitmap.createScaledBitmap(this.wheelGiftOnly, this.wheelWidth, this.wheelWidth, true);
        this.wheelGiftAndExtra = Bitmap.createScaledBitmap(this.wheelGiftAndExtra, this.wheelWidth, this.wheelWidth, true);
        this.pointerBitmap = Bitmap.createScaledBitmap(this.pointerBitmap, this.wheelWidth / 2, this.wheelWidth / 2, true);
        this.button1Image = Bitmap.createScaledBitmap(this.button1Image, this.wheelWidth, this.wheelWidth, true);
        this.button2Image = Bitmap.createScaledBitmap(this.button2Image, this.wheelWidth, this.wheelWidth, true);
        this.button3Image = Bitmap.createScaledBitmap(this.button3Image, this.wheelWidth, this.wheelWidth, true);
        this.button1Pressed = Bitmap.createScaledBitmap(this.button1Pressed, this.wheelWidth, this.wheelWidth, true);
        this.button2Pressed = Bitmap.createScaledBitmap(this.button2Pressed, this.wheelWidth, this.wheelWidth, true);
        this.button3Pressed = Bitmap.createScaledBitmap(this.button3Pressed, this.wheelWidth, this.wheelWidth, true);

        // Gift images a ninth of the wheel: 102 px for a 923 px wheel.
        this.watchImage = Bitmap.createScaledBitmap(this.watchImage, this.wheelWidth / 9, this.wheelWidth / 9, true);
        this.tabletImage = Bitmap.createScaledBitmap(this.tabletImage, this.wheelWidth / 9, this.wheelWidth / 9, true);
        this.sofaImage = Bitmap.createScaledBitmap(this.sofaImage, this.wheelWidth / 9, this.wheelWidth / 9, true);
        this.glassesImage = Bitmap.createScaledBitmap(this.glassesImage, this.wheelWidth / 9, this.wheelWidth / 9, true);
        this.tvImage = Bitmap.createScaledBitmap(this.tvImage, this.wheelWidth / 9, this.wheelWidth / 9, true);

        // The caption fitting below measures categoryCaption and roundCaption as they stand after
        // this call.
        startNewRound();

        // Shrinks one step at a time from 16 until six '#' glyphs fit in a sixth of the wheel
        // width. At size 0 the measured width is 0, so the loop stops there at the latest.
        int fontSize = 16;
        // Starts at 16 dp and shrinks one step at a time.
        this.highlightPaint.setTextSize(fontSize * this.density);
        while (this.highlightPaint.measureText("######") > this.wheelWidth / 6.0f) {
            fontSize--;
            this.highlightPaint.setTextSize(fontSize * this.density);
        }

        // Both paints start from the highlight size. Only the caption keeps shrinking until the two
        // text lines fit the view width, and the shrunk fontSize is not used after this.
        this.grayPaint.setTextSize(fontSize * this.density);
        // The caption starts at the legend size before its own shrinking loop.
        this.captionPaint.setTextSize(fontSize * this.density);
        while (this.captionPaint.measureText(this.categoryCaption + "##" + this.roundCaption) > this.viewWidth) {
            fontSize--;
            this.captionPaint.setTextSize(fontSize * this.density);
        }

        // Taken from the highlight paint rather than fontSize, so the caption shrinking has no
        // effect here. A size of 14 gives 12.
        int fontSize2 = (int) (this.highlightPaint.getTextSize() / this.density) - 2;
        this.namePaint.setTextSize(fontSize2 * this.density);

        while (this.namePaint.measureText("##########") > this.wheelWidth / 4.0f) {
            fontSize2--;
            this.namePaint.setTextSize(fontSize2 * this.density);
        }
        // Glyph bounds at the name size. Each rect below is measured right after its paint's
        // size becomes final.
        this.nameTextBounds = new Rect();
        this.namePaint.getTextBounds("#", 0, 1, this.nameTextBounds);

        // Continues from the name-reduced size. boldPaint takes the result of both loops, and
        // livesPaint takes two thirds of it.
        this.turnPaint.setTextSize(fontSize2 * this.density);
        while (this.turnPaint.measureText("#####") > this.wheelWidth / 6.0f) {
            fontSize2--;
            this.turnPaint.setTextSize(fontSize2 * this.density);
        }

        this.turnTextBounds = new Rect();
        this.turnPaint.getTextBounds("#", 0, 1, this.turnTextBounds);
        this.boldPaint.setTextSize(fontSize2 * this.density);
        this.totalTextBounds = new Rect();
        this.boldPaint.getTextBounds("#", 0, 1, this.totalTextBounds);

        // Lives text is two thirds of the turn text size.
        this.livesPaint.setTextSize(((fontSize2 * 2.0f) * this.density) / 3.0f);
        this.livesTextBounds = new Rect();
        this.livesPaint.getTextBounds("#", 0, 1, this.livesTextBounds);

        // At 1080x1920: min(1080, 960) = 960.
        this.maxDimension = Math.min(this.viewWidth, this.viewHeight / 2);
        this.baseTextSize = this.maxDimension * 4;
        // 960*4/6 = 640, so the dialogs' key-size floor is 640/12 = 53 px.
        this.baseTextSize /= 6;

        // Region invalidated on each spin frame.
        this.wheelRect = new Rect(this.wheelLeft, this.wheelTop, this.wheelLeft + this.wheelWidth, this.wheelTop + this.wheelWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a locked ACTION_DOWN also means the rest of that gesture is not
        // delivered to this view.
        if (this.inputLocked) {
            Log.d(TAG, "screen is locked");
            return false;
        }

        // Secondary pointers report different action codes, so only the first finger down and the
        // last finger up reach the cases below.
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        Log.d(TAG, "touch x=" + touchX);
        Log.d(TAG, "touch y=" + touchY);
        switch (action) {
            // A press only arms an action: a wheel quadrant sets a flag and a button sets a phase.
            // Nothing happens until ACTION_UP. The bounds are strict, so a point on an edge
            // misses.
            case MotionEvent.ACTION_DOWN:
                if (this.player1Turn) {
                    // Lower-left quarter of the wheel.
                    if (touchX > this.wheelLeft && touchX < this.wheelLeft + this.halfWheelWidth && touchY > this.wheelTop + this.halfWheelWidth && touchY < this.wheelTop + this.wheelWidth) {
                        this.player1Lit = true;
                    }
                }
                if (this.player2Turn) {
                    // Player 2's quadrant is the lower right.
                    if (touchX > this.wheelLeft + this.halfWheelWidth && touchX < this.wheelLeft + this.wheelWidth && touchY > this.wheelTop + this.halfWheelWidth && touchY < this.wheelTop + this.wheelWidth) {
                        this.player2Lit = true;
                    }
                }
                if (this.player3Turn) {
                    // Player 3's quadrant is the upper left.
                    if (touchX > this.wheelLeft && touchX < this.wheelLeft + this.halfWheelWidth && touchY > this.wheelTop && touchY < this.wheelTop + this.halfWheelWidth) {
                        this.player3Lit = true;
                    }
                }
                // Button row: the left third is Vowel, the middle third is Wheel and the right
                // part is Solve. The right part runs to wheelWidth, so it also takes the division
                // remainder (309 px against 307).
                if (this.player1Turn && this.firstPlayer.inTurn) {
                    // A button press only records the phase; the release over a lit quadrant runs
                    // it, so a player taps a button and then taps their own quadrant.
                    if (this.firstPlayer.canBuyVowel) {
                        if (touchX > this.leftColumn && touchX < this.leftColumn + this.columnWidth && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                            this.firstPlayer.phase = TurnState.GamePhase.Vowel;
                        }
                    }
                    if (this.firstPlayer.canSpin) {
                        if (touchX > this.leftColumn + this.columnWidth && touchX < this.leftColumn + (this.columnWidth * 2) && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                            this.firstPlayer.phase = TurnState.GamePhase.Wheel;
                        }
                    }
                    if (this.firstPlayer.canSolve) {
                        if (touchX > this.leftColumn + (this.columnWidth * 2) && touchX < this.leftColumn + this.wheelWidth && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                            this.firstPlayer.phase = TurnState.GamePhase.Solve;
                        }
                    }
                }
                // Unlike firstPlayer, player2 and player3 accept buttons only when playerId > 0.
                // Only player3 is null-checked.
                if (this.player2Turn && this.player2.inTurn) {
                    // Computer presses on the buttons are ignored, so its phase comes only from
                    // updateTurnStates.
                    if (this.player2.playerId > 0) {
                        if (this.player2.canBuyVowel) {
                            if (touchX > this.leftColumn && touchX < this.leftColumn + this.columnWidth && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                                this.player2.phase = TurnState.GamePhase.Vowel;
                            }
                        }
                        if (this.player2.canSpin) {
                            if (touchX > this.leftColumn + this.columnWidth && touchX < this.leftColumn + (this.columnWidth * 2) && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                                this.player2.phase = TurnState.GamePhase.Wheel;
                            }
                        }
                        if (this.player2.canSolve) {
                            if (touchX > this.leftColumn + (this.columnWidth * 2) && touchX < this.leftColumn + this.wheelWidth && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                                this.player2.phase = TurnState.GamePhase.Solve;
                            }
                        }
                    }
                }
                if (this.player3Turn && this.player3 != null && this.player3.inTurn) {
                    if (this.player3.playerId > 0) {
                        if (this.player3.canBuyVowel) {
                            if (touchX > this.leftColumn && touchX < this.leftColumn + this.columnWidth && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                                this.player3.phase = TurnState.GamePhase.Vowel;
                            }
                        }
                        if (this.player3.canSpin) {
                            if (touchX > this.leftColumn + this.columnWidth && touchX < this.leftColumn + (this.columnWidth * 2) && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                                this.player3.phase = TurnState.GamePhase.Wheel;
                            }
                        }
                        if (this.player3.canSolve) {
                            if (touchX > this.leftColumn + (this.columnWidth * 2) && touchX < this.leftColumn + this.wheelWidth && touchY > this.labelTop && touchY < this.labelTop + this.buttonHeight) {
                                this.player3.phase = TurnState.GamePhase.Solve;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release without a lit quadrant does nothing, so a button tap alone never
                // starts an action.
                if (this.player1Lit || this.player2Lit || this.player3Lit) {
                    // Clearing the turn flags blocks further presses until updateTurnStates or
                    // chooseStartingPlayer sets them again.
                    this.player1Turn = false;
                    this.player2Turn = false;
                    this.player3Turn = false;
                    this.player1Lit = false;
                    this.player2Lit = false;
                    this.player3Lit = false;
                    // The phase comes from a button press, or for a computer from
                    // updateTurnStates.
                    switch (this.currentPlayer.phase) {
                        case Wheel:
                            spinWheel();
                            break;
                        case Vowel:
                            // spinValue is -100 only when vowels are enabled and either solving is
                            // enabled or the puzzle is unsolved. Otherwise it is 0.
                            if (this.puzzle.vowelEnabled && (this.puzzle.solveEnabled || !this.puzzle.isSolved())) {
                                this.wheel.spinValue = -100;
                            } else {
                                this.wheel.spinValue = 0;
                            }
                            // When playerId > 0 a dialog opens. Otherwise the turn goes to
                            // computerTurn.
                            if (this.currentPlayer.playerId > 0) {
                                showVowelDialog();
                                break;
                            }
                            computerTurn();
                            break;
                        case Solve:
                            // Same split: a dialog when playerId > 0, otherwise computerSolve.
                            if (this.currentPlayer.playerId > 0) {
                                showSolveDialog();
                                break;
                            }
                            computerSolve();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // Redraw on each event so the pressed overlay follows the Lit flags.
        invalidate();
        // true keeps the gesture's later events coming to this view.
        return true;
    }

    void scheduleComputerTouch() {
        // Does nothing while the game is paused, or when not in computer mode.
        if (puzzle.autoPlayEnabled && !gamePaused) {
            Log.d(TAG, "computerTouch");
            // Down after 1.5 s, up 0.3 s later; the touch is sent only if currentPlayer is a
            // computer when the runnable runs.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentPlayer.playerId<0) {
                        long downTime = SystemClock.uptimeMillis();
                        long eventTime = SystemClock.uptimeMillis() + 100;
                        float x=0.0f;
                        float y = 0.0f;
                        int metaState = 0;
                        // Player 2 presses 5 px past the wheel centre, in the lower-right
                        // quadrant; any other computer, player 3, presses 5 px inside the top-left
                        // corner, its own quadrant.
                        if(player2.inTurn==true && player2.playerId<0)
                        {
                            // Each point is offset 5 px inside the wheel origin. The point is
                            // chosen separately for the down and the up event, from player2.inTurn
                            // as it is at dispatch time.
                            x= wheelLeft + halfWheelWidth + 5;
                            y= wheelTop + halfWheelWidth + 5;
                        }
                        else
                            {x= wheelLeft + 5;
                                y= wheelTop +5;
                            }
                        MotionEvent motionEvent = MotionEvent.obtain(
                                downTime,
                                eventTime,
                                MotionEvent.ACTION_DOWN,
                                x,
                                y,
                                metaState
                        );
                        Log.d(TAG, "computer touch down");
                        // Dispatched through the normal touch path, so inputLocked and the turn
                        // flags apply as for a person.
                        GameView.this.dispatchTouchEvent(motionEvent);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long downTime = SystemClock.uptimeMillis();
                                long eventTime = SystemClock.uptimeMillis() + 100;
                                float x=0.0f;
                                float y = 0.0f;
                                int metaState = 0;
                                // The up point need not hit a quadrant; ACTION_UP only checks the
                                // Lit flags.
                                if(player2.inTurn==true )
                                {
                                    x= wheelLeft + halfWheelWidth + 5;
                                    y= wheelTop + halfWheelWidth + 5;
                                }
                                else
                                {x= wheelLeft + 5;
                                    y= wheelTop+5;
                                }
                                MotionEvent motionEvent = MotionEvent.obtain(
                                        downTime,
                                        eventTime,
                                        MotionEvent.ACTION_UP,
                                        x,
                                        y,
                                        metaState
                                );
                                Log.d(TAG, "computer touch up");
                                GameView.this.dispatchTouchEvent(motionEvent);

                            }
                        }, 300);
                    }
                }
            }, 1500);}
    }
    void chooseStartingPlayer(){
        // Pick a random starting player
        double r = Math.random();
        // Local aliases; p3 is null outside the three-player modes and is only touched in that
        // branch.
        TurnState p1 = firstPlayer, p2 = player2, p3 = player3;
        if (Math.abs(puzzle.playerCount) == 3) {
            // Each branch sets exactly one inTurn flag, and each player gets about a third of [0,
            // 1).
            if (r < 0.3333333333333333) { p1.inTurn = true;  p2.inTurn = false; p3.inTurn = false; }
            else if (r >= 0.3333333333333333 && r < 0.6666666666666666) { p1.inTurn = false; p2.inTurn = true;  p3.inTurn = false; }
            else { p1.inTurn = false; p2.inTurn = false; p3.inTurn = true;  }
        } else {
            // With two players, player3's inTurn flag is left as it was.
            if (r < 0.5) { p1.inTurn = true;  p2.inTurn = false; }
            else         { p1.inTurn = false; p2.inTurn = true;  }
        }
        // currentPlayer and the turn flags follow the chosen inTurn; the final else covers player
        // 3.
        if (p1.inTurn) { currentPlayer = p1; player1Turn = true;  player2Turn = false; player3Turn = false; }
        else if (p2.inTurn) { currentPlayer = p2; player1Turn = false; player2Turn = true;  player3Turn = false; }
        else { currentPlayer = p3; player1Turn = false; player2Turn = false; player3Turn = true; }
    }
    void onDestroy() {
        Log.d(TAG, "GameView destroy");
        // Cleared so a later game does not see a dialog as still open.
        GameDialogs.dialogOpen = false;
        // Round, dialog and computer steps still pending would run on the closed game.
        uiHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages already due finish and drops delayed ones, then the sound
        // thread ends.
        soundHandler.getLooper().quitSafely();
        if (gameDialogs.soundPool != null)
            gameDialogs.soundPool.release();
    }
    void startNewRound() {
        // Starts loading the ad for this round's end.
        showInterstitialAd();
        // Locked until the 5 s step below closes the round dialog.
        inputLocked = true;
        GameDialogs.showRoundDialog(context, puzzle.currentRound, puzzle.bonusRoundId);
        gameDialogs.soundEnabled = puzzle.soundEnabled;
        gameDialogs.playSound(R.raw.intro3);
        // Draws puzzles until one fits the board; layoutWordGrid returns false for a phrase that
        // cannot be laid out.
        while(true){ // get puzzle
            puzzle.loadNewPuzzle();
            if (layoutWordGrid()) break;
            Log.d(TAG, "initSlots failed - retry with getRandomWord");
        }
        Log.d(TAG, "new word selected");
        // The category gets a "(+200)" suffix only when currentRound equals bonusRoundId.
        categoryCaption = puzzle.currentRound == puzzle.bonusRoundId ? puzzle.category+" (+200)" : puzzle.category;
        roundCaption = "ROUND: " + puzzle.currentRound + "/" + puzzle.maxRounds;

        // Each player starts able to spin, in the Wheel phase, with no round gain.
        firstPlayer.canBuyVowel = false;
        firstPlayer.canSpin = true;
        firstPlayer.canSolve = false;
        firstPlayer.phase = TurnState.GamePhase.Wheel;
        firstPlayer.roundScore = 0;
        player2.canBuyVowel = false;
        player2.canSpin = true;
        player2.canSolve = false;
        player2.phase = TurnState.GamePhase.Wheel;
        player2.roundScore = 0;
        if (player3 != null) {
            player3.canBuyVowel = false;
            player3.canSpin = true;
            player3.canSolve = false;
            player3.phase = TurnState.GamePhase.Wheel;
            player3.roundScore = 0;
        }
        // With solveEnabled, every player starts the round already marked canSolve.
        if (puzzle.solveEnabled) {
            // With solveEnabled, every player can try to solve from the first turn.
            firstPlayer.canSolve = true; player2.canSolve = true; if (player3 != null) player3.canSolve = true;
        }
        player1Lit = false;
        player2Lit = false;
        player3Lit = false;
        // The starter is picked after the resets, so its turn flags are set on fresh state.
        chooseStartingPlayer();

        puzzle.lastScore1 = puzzle.score1;
        puzzle.lastScore2 = puzzle.score2;
        puzzle.lastScore3 = puzzle.score3;
        puzzle.guessedLetters = "";
        puzzle.revealedPercent = 0;
        // Each round restores the 500 extra and draws a new gift, matching the wheel face with
        // both sectors set below.
        puzzle.bonusPoints = 500;
        puzzle.roundGift = getRoundGift();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            { GameDialogs.dismissCurrentDialog();      inputLocked = false;
                invalidate();
                // On round 1, when the stored score1 is 0, the how-to dialog is shown instead of
                // starting a computer move.
                if (puzzle.currentRound == 1&&puzzle.prefs.getInt("score1",0)==0){
                    GameDialogs.showHowToDialog(context);
                }
                else{
                    maybeComputerTouch();}
            }
        }, 5000);
        // Must be set before the first onDraw, which draws it without a check; onSizeChanged calls
        // this method before the first frame.
        wheelBitmap= wheelGiftAndExtra;
        if (adPending) { firstPlayer.canSolve = true; player2.canSolve = true; if (player3 != null) player3.canSolve = true; }
        // Round scores and extraWon are cleared after the starter is chosen.
        firstPlayer.roundScore = 0; firstPlayer.giftWon = 0; firstPlayer.extraWon = 0;
        // lives carry over between rounds; only a new game clears them.
        player2.roundScore = 0; player2.giftWon = 0; player2.extraWon = 0;
        if ( player3 != null) { player3.roundScore = 0; player3.giftWon = 0; player3.extraWon = 0; }
    }


    boolean layoutWordGrid() { // lays the puzzle out on the 5x14 board; false if it doesn't fit
        // Clears the board before each attempt, since a failed layout leaves partial rows behind.
        for (int i = 0; i < boardRows; i++)
            for (int j = 0; j < boardCols; j++)
                letterGrid[i][j] = "#";
        int phraseIndex = 0;
        int maxCols = boardCols;
        for (int row = 0; row < boardRows; row++) {
            // At a row start, if the previous row's last cell holds a hidden letter and the next
            // character is hidden too, a word would run across rows, so the layout is rejected.
            if (row > 0 && phraseIndex < puzzle.hiddenWord.length()) {
                if (letterGrid[row - 1][13].contains("*") && puzzle.revealedWord.charAt(phraseIndex) == '*') {
                    return false; // a word would be split across rows
                }
            }
            int col;
            for (col = 0; col < maxCols; col++) {
                letterGrid[row][col] = "#";
                // Once the phrase is used up, the rest of the row stays "#".
                if (phraseIndex >= puzzle.hiddenWord.length()) {
                    continue;
                }
                // '$' at column 0 is skipped and the next character goes there; anywhere else it
                // ends the row.
                if (puzzle.revealedWord.charAt(phraseIndex) == '$') {
                    phraseIndex++;
                    if (col > 0) break; // '$' starts a new row
                }
                if (puzzle.revealedWord.charAt(phraseIndex) == '*') {
                    // A hidden letter is stored as the letter plus '*', the form revealLetter
                    // looks for.
                    letterGrid[row][col] = puzzle.hiddenWord.charAt(phraseIndex) + "*";
                    phraseIndex++;
                    continue;
                }
                // Visible characters, such as spaces and punctuation, are placed as they are.
                letterGrid[row][col] = String.valueOf(puzzle.hiddenWord.charAt(phraseIndex));
                phraseIndex++;
                // dlzka slova
                int wordEnd = phraseIndex;
                while (wordEnd < puzzle.revealedWord.length() && (puzzle.revealedWord.charAt(wordEnd) != ' ') && (puzzle.revealedWord.charAt(wordEnd) != '$')) {
                    wordEnd++;
                }
                // Wraps when the next word does not fit: at col 9 a five-letter word needs 5 + 1 =
                // 6 > 14 - 9 = 5 cells, so it moves to the next row; a four-letter word fits.
                if (wordEnd - phraseIndex + 1 > maxCols - col) {
                    while (col < maxCols - 1) {
                        col++;letterGrid[row][col] = "#";}
                    break;
                }
            }
        }
        // Text left over after five rows means the phrase is too long for the board.
        if (phraseIndex < puzzle.hiddenWord.length()) {
            return false; // board full
        }
        // Two fixed character replacements on hiddenWord, applied after the layout has been built
        // from the unreplaced text.
        puzzle.hiddenWord = puzzle.hiddenWord.replace("\u03AA", "\u0399");
        puzzle.hiddenWord = puzzle.hiddenWord.replace("\u03AB", "\u03A5");
        for (int i1 = 0; i1 < boardRows; i1++) { // center each row
            int blankCount = 0;
            for (int j1 = 0; j1 < boardCols; j1++) {
                // Compares by reference: only cells holding the "#" literal count as blank, and a
                // space cell does not.
                if (letterGrid[i1][j1] == "#") {
                    blankCount++;
                }
            }
            // Half the blanks, rounded down, move to the left: 5 blanks shift the row 2 cells,
            // leaving 3 on the right.
            for (int j2 = 0; j2 < blankCount / 2; j2++) {
                for (int m = 13; m > 0; m--) { // shift the row right by one
                    letterGrid[i1][m] = letterGrid[i1][m - 1];
                }
                letterGrid[i1][0] = "#";
            }
        }
        boolean emptyRow = true;
        for (int x = 0; x < boardCols; x++) {
            if (!letterGrid[3][x].equals("#")) {
                emptyRow = false; break;
            }
        }
        // With row 3 empty, rows 0 to 2 move down one, so a two-row phrase sits in rows 1 and 2.
        if (emptyRow) {
            for (int i3 = 3; i3 > 0; i3--) {
                for (int j5 = 0; j5 < boardCols; j5++) {
                    letterGrid[i3][j5] = letterGrid[i3 - 1][j5];
                }
            }
            for (int i4 = 0; i4 < boardCols; i4++) {
                letterGrid[0][i4] = "#";
            }
        }

        for (int j = 0; j < boardRows; j++)
            for (int i = 0; i < boardCols; i++){
                Log.d(TAG, "word2D[j][i]= " + (letterGrid[j][i]));
                // "#" cells and ' ' cells both get the blank tile.
                if (letterGrid[j][i].equals("#")) tileGrid[j][i] = blankTile;
                else if (letterGrid[j][i].contains("*")) tileGrid[j][i] = closedTile;
                else {
                    switch (letterGrid[j][i].charAt(0)) {
                        case ',':
                            tileGrid[j][i] = commaTile; break;
                        case '\'':
                            tileGrid[j][i] = apostropheTile; break;
                        case ' ':
                            tileGrid[j][i] = blankTile; break;
                        case ';':
                            tileGrid[j][i] =questionTile; break;
                        case '-':
                            tileGrid[j][i] =dashTile; break;
                        default:
                            tileGrid[j][i] = openTile;}}}
        return true;
    }
    void maybeComputerTouch(){
        // The null check covers calls made before a starting player exists.
        if (currentPlayer != null &&currentPlayer.playerId<0) {
            scheduleComputerTouch();
        }
    }
    void handleBackPress() {
        // Called from the activity's back handling.
        Log.d(TAG, "GameView onBackPressed");
        // The quit dialog is blocked while input is locked, unless player1Turn, player2Turn or
        // player3Turn is set.
        if (!inputLocked || player1Turn || player2Turn|| player3Turn)
        { gameDialogs.showQuitGameDialog(context, activity.gameView); }
    }
}
