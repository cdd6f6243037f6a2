package com.beltatix.wheelen;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import java.util.ArrayList;
import java.util.Random;

public class GameView extends View {
    static final String TAG = AppConfig.logTag;

    final int MODE_SOLO = 0;
    final int MODE_PAIR = 0;

    /**
     * Marked volatile because it can be read from the timer thread as well as the UI thread.
     */
    volatile boolean running = false;
    final int MODE_NONE = 0;
    int difficulty;
    int roundIndex;
    float swipeDistance = 0;
    float swipeAngle = 0;
    int bankOne = 0;
    int bankTwo = 0;
    float flingVelocity = 0;
    VelocityTracker velocityTracker = null;
    Rect textBounds = new Rect();

    Typeface trebuchetTypeface;
    String line2Text;
    /**
     * Five '#' characters, the same as displayMask starts with.
     */
    String hiddenMask = "#####";
    String displayMask = "#####";
    boolean animating = true;
    InterstitialAd mInterstitialAd;
    boolean isRunning;
    boolean autoPlay = false;

    boolean flipping = false;
    String hiddenWord;
    int colorIndex = 0;
    String messageThree;
    String messageFour;
    String lastMessage;
    GameDialogs myMediaPlayer;
    final int colorHigh = 85;
    final int colorMid = 75;
    final int colorLow = 65;
    // Alternative color values
    int colorHighAlt = 85;
    int colorMidAlt = 75;
    int colorLowAlt = 65;
    int colorSetMode = 0;
    int roundNumber = 1;
    int animationStep = 1;
    final int boardCols = 14;
    final int boardRows = 5;
    String hintText;
    ToastMessage messageBanner;
    /**
     * Handler() binds to the looper of the constructing thread, which for a view is the main
     * thread.
     */
    Handler uiHandler = new Handler();
    Handler timerHandler;
    WheelGame puzzle;
    WheelSectors wheel;
    WheelGame2 firstPlayer;
    WheelGame2 currentPlayer;
    WheelGame2 player2;
    WheelGame2 player3;
    boolean player2Turn;
    boolean player1Lit;
    int bottomLimit;
    int leftColumn;
    int slotWidth;
    int boardX, screenWidth;
    int boardY, screenHeight;
    int halfWheelWidth;
    int gridX;
    int gridY;
    int comboCount = 0;
    int maxDialogWidth;
    int cellSize;
    int leftEdge;
    int cellPadding;
    int rightEdge;
    int columnWidth;
    int bottomEdge;
    int buttonHeight;
    Rect boardRect;
    /**
     * The 21 consonants and 5 vowels together cover all 26 letters A to Z, each listed once.
     */
    String consonants = "BCDFGHJKLMNPQRSTVWXYZ";
    String vowels = "AEIOU";
    String category;
    Random giftRandom = new Random();
    Random categoryRandom = new Random();
    Random phraseRandom = new Random();
    /**
     * 24 entries, indexed 0 to 23; -1 occurs at indices 5 and 17 and 0 at index 11, all other
     * entries are positive.
     */
    final int[] wheelValues = new int[]{20, 30, 45, 10, 150, -1, 65, 20, 50, 15, 80, 0, 100, 10, 45, 20, 50, -1, 200, 20, 50, 20,
            30, 45};
    ArrayList<Integer> usedIndices = new ArrayList<>();
    String guessedWord;
    char guessedLetter;
    boolean exitAfterAd = false;
    Intent nextIntent;
    float density;
    Context context;
    Dialog dialog;
    boolean bonusRound;

    boolean adPending;
    boolean waitingForInput;
    Bitmap backgroundBitmap;
    ArrayList<Character> guessedLetters;
    private Bitmap backBuffer;
    Bitmap frameBitmap;
    Bitmap[][] tileGrid;
    String[][] letterGrid;
    private Bitmap wheelBitmap;
    boolean inputLocked;
    Rect bodyBounds;
    private Bitmap closedTile;
    boolean hasTouch;
    private Bitmap backgroundBitmap3;
    StringBuilder displayBuffer;
    private Bitmap tileA;
    private Bitmap tileB;
    private Bitmap tileC;
    private Bitmap tileD;
    private Bitmap dollarBitmap;
    private Bitmap emptyBitmap;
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
    private Bitmap commaTile;
    private Bitmap dashTile;
    private Bitmap semicolonTile;
    private Bitmap apostropheTile;
    private Bitmap pointerBitmap;
    private Matrix matrix = new Matrix();

    private Bitmap button1Image;
    private Bitmap button2Image;
    private Bitmap button3Image;
    private Bitmap button1Pressed;
    private Bitmap button2Pressed;
    private Bitmap button3Pressed;
    boolean muted;
    private Bitmap idleBitmap;
    private Bitmap secondaryBitmap;

    private Bitmap tertiaryBitmap;
    AnimatorSet animator = new AnimatorSet();
    float flashAlpha = 0;
    boolean paused;

    private Bitmap emptyTile;
    float fadeAlpha = 0;
    Bitmap backgroundBitmap2;
    Bitmap backBuffer2;
    Bitmap arrowBitmap;
    Bitmap bufferBitmap;
    Bitmap giftImage99;
    Paint grayPaint;
    Paint highlightPaint;
    Paint letterPaint;
    Paint inactivePaint;

    Paint hintPaint;
    Paint boldPaint;
    Paint footerPaint;
    Paint captionPaint;
    Rect leftRect2;
    Rect rightRect2;
    Rect clipRect;
    GameActivity activity;

    public GameView(Context context) {
        super(context);
        Log.d(TAG, "GameView called");
        this.context = context;

        Context context2 = getContext();
        // The cast requires the hosting context to be a GameActivity; any other context throws
        // ClassCastException here.
        this.activity = (GameActivity) context2;
        myMediaPlayer = new GameDialogs(context);

        uiHandler = new Handler();
        messageBanner = new ToastMessage(context, activity);
        // Work posted to timerHandler runs on this background thread, not the UI thread, so it
        // must not touch the view directly.
        HandlerThread thread = new HandlerThread("spHandlerThread");
        thread.start();
        Looper looper = thread.getLooper();
        timerHandler = new Handler(looper);

        puzzle = new WheelGame(context);
        wheel = new WheelSectors(context);

        // playerCount 1 pairs the first player with the computer opponent (id -1) at
        // opponentLevel; 2 is two humans; -3 is two humans plus the computer as third player; 3 is
        // three humans. Any other value leaves firstPlayer and player2 null, and player3 stays
        // null unless the count is -3 or 3.
        if (puzzle.playerCount == 1) {
            // Human players are created with MODE_NONE; only the computer opponent receives a
            // level.
            firstPlayer = new WheelGame2(puzzle.player1Name, 1, MODE_NONE);
            player2 = new WheelGame2(puzzle.androidName, -1, puzzle.opponentLevel);
        } else if (puzzle.playerCount == 2) {
            firstPlayer = new WheelGame2(puzzle.player1Name, 1, MODE_NONE);
            player2 = new WheelGame2(puzzle.player2Name, 2, MODE_NONE);
        } else if (puzzle.playerCount == -3) {
            firstPlayer = new WheelGame2(puzzle.player1Name, 1, MODE_NONE);
            player2 = new WheelGame2(puzzle.player2Name, 2, MODE_NONE);
            player3 = new WheelGame2(puzzle.androidName, -1, puzzle.opponentLevel);
        } else if (puzzle.playerCount == 3) {
            firstPlayer = new WheelGame2(puzzle.player1Name, 1, MODE_NONE);
            player2 = new WheelGame2(puzzle.player2Name, 2, MODE_NONE);
            player3 = new WheelGame2(puzzle.player3Name, 3, MODE_NONE);
        }

        // Both grids are indexed [row][column], 5 rows by 14 columns, giving 70 cells.
        tileGrid = new Bitmap[boardRows][boardCols];
        letterGrid = new String[boardRows][boardCols];
        {
            // The background is decoded at full size in RGB_565, two bytes per pixel with no
            // alpha, half the memory of ARGB_8888, so it has to be an opaque image.
            Bitmap.Config conf = Bitmap.Config.RGB_565;
            BitmapFactory.Options optionsBG = new BitmapFactory.Options();
            optionsBG.inPreferredConfig = conf;
            backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b4, optionsBG);

            wheelBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_transparent, 64, 64);
            // With hideEnabled on, closed cells get the transparent tile instead of the closed
            // tile.
            closedTile = BitmapUtils.decodeSampledResource(getResources(), puzzle.hideEnabled ? R.drawable.tile_transparent : R.drawable.tile_closed, 64, 64);
            backgroundBitmap3 = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_open, 64, 64);

            tileA = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_a, 64, 64);
            tileB = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_b, 64, 64);
            tileC = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_c, 64, 64);
            tileD = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_d, 64, 64);
            // dollarBitmap and emptyBitmap hold the E and F tiles despite their field names.
            dollarBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_e, 64, 64);
            emptyBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_f, 64, 64);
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
            // This field holds the question-mark tile despite its name.
            semicolonTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_question, 64, 64);
            apostropheTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tile_apostroph, 64, 64);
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

            idleBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos00_eng, 512, 512);
            secondaryBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos01_eng, 512, 512);
            tertiaryBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos10_eng, 512, 512);
            emptyTile = BitmapUtils.decodeSampledResource(getResources(), R.drawable.troxos11_eng, 512, 512);
            {

                giftImage99 = BitmapUtils.decodeSampledResource(getResources(), R.drawable.watch1, 56, 56);


                backgroundBitmap2 = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tablet1, 56, 56);


                backBuffer2 = BitmapUtils.decodeSampledResource(getResources(), R.drawable.sofa1, 56, 56);


                arrowBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.glasses1, 56, 56);

                bufferBitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.tv1, 56, 56);

            }
        }

        // Construction fails with an exception if this font asset is missing from the package.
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

        // Letter, hint, bold and footer text share the Trebuchet typeface; boldPaint alone adds
        // synthetic bold.
        letterPaint = new Paint();
        letterPaint.setColor(Color.WHITE);
        letterPaint.setAntiAlias(true);
        letterPaint.setTypeface(trebuchetTypeface);

        hintPaint = new Paint();
        hintPaint.setColor(Color.WHITE);
        hintPaint.setAntiAlias(true);
        hintPaint.setTypeface(trebuchetTypeface);

        boldPaint = new Paint();
        boldPaint.setColor(Color.WHITE);
        boldPaint.setAntiAlias(true);
        boldPaint.setTypeface(trebuchetTypeface);
        boldPaint.setFakeBoldText(true);

        footerPaint = new Paint();
        footerPaint.setColor(Color.WHITE);
        footerPaint.setAntiAlias(true);
        footerPaint.setTypeface(trebuchetTypeface);

    }

    // Loads an interstitial ad; once it is closed the game either exits or goes on with the next turn
    private void showInterstitialAd() {
        // A negative consent status skips the request entirely, so no ad is loaded and nothing
        // after this runs; with status 1 the "npa" extra of "1" asks AdMob for non-personalised
        // ads.
        if (AppConfig.consentStatus < 0) {
            Log.d(AppConfig.logTag, "no consent and will not call a new interstitial ad!");
            return;
        }
        Log.d(AppConfig.logTag, "ready to call a new interstitial ad with npa: " + AppConfig.consentStatus);

        Bundle extras = new Bundle();
        if (AppConfig.consentStatus == 1) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Loading is asynchronous; this method returns before either callback runs, and
        // mInterstitialAd is only set once onAdLoaded fires.
        InterstitialAd.load(
                context, getResources().getString(R.string.game_activity_inter_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "onAdFailedToLoad= " + loadAdError.toString());
                        // Clearing the reference on a failed load keeps an earlier ad from being
                        // mistaken for a fresh one.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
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
                                    // An interstitial is shown at most once, so the reference is
                                    // dropped before the game continues.
                                    mInterstitialAd = null;

                                    // Both closing paths share this branch: with exitAfterAd set,
                                    // the activity is finished even when nextIntent is null;
                                    // otherwise the turn is advanced before startNewRound so the
                                    // new round sees the next turn.
                                    if (exitAfterAd) {
                                        if (nextIntent != null) {
                                            context.startActivity(nextIntent);
                                        }
                                        activity.finish();
                                    } else {
                                        exitAfterAd = false;
                                        puzzle.currentTurn++;
                                        startNewRound();
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.e(TAG, "Ad failed to show fullscreen content.");
                                    mInterstitialAd = null;

                                    if (exitAfterAd) {
                                        if (nextIntent != null) {
                                            context.startActivity(nextIntent);
                                        }
                                        activity.finish();
                                    } else {
                                        exitAfterAd = false;
                                        puzzle.currentTurn++;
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

}
