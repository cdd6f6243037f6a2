package com.beltatix.wheelen;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import java.util.Random;

public class GameView extends View {
    static final String TAG = AppConfig.logTag;
    boolean adPending;
    int halfWheelWidth;
    WheelGame2 currentPlayer;
    boolean bonusRound;
    boolean player2Turn;
    boolean hasTouch;
    boolean exitAfterAd;
    boolean player1Lit;
    boolean paused;
    boolean muted;
    int screenWidth;
    int screenHeight;
    private Bitmap backBuffer;
    boolean inputLocked;
    Bitmap backdrop;
    int boardX, boardY; // board origin
    volatile boolean running = false;
    Handler uiHandler = new Handler();
    VelocityTracker velocityTracker= null;
    private Matrix matrix = new Matrix();
    Random phraseRandom ;
    boolean autoPlay;
    int bankOne;
    String hiddenMask;
    String line2Text;
    AnimatorSet animator ;
    Context context;
    GameActivity activity;
    inGameDialogs soundPlayer;
    ToastMessage messageBanner;
    Handler timerHandler;
    WheelGame puzzle;
    WheelGame2 firstPlayer, player2, player3;
    Bitmap[][] tileGrid;
    String[][] letterGrid;
    Bitmap wheelBitmap;
    private Bitmap blankTile;
    private Bitmap closedTile;
    private Bitmap letterTile;
    private Bitmap tileD;
    private Bitmap tileH;
    private Bitmap tileA;
    private Bitmap tileN;
    private Bitmap tileR;
    private Bitmap tileB;
    private Bitmap tileC;
    private Bitmap commaTile;
    private Bitmap dashTile;
    private Bitmap semicolonTile;
    private Bitmap apostropheTile;
    private Bitmap roundBuffer;
    Bitmap backgroundBitmap;
    Bitmap backgroundBitmap2;
    Bitmap giftImage;
    Bitmap arrowBitmap;
    Bitmap bufferBitmap;

    void scheduleComputerTouch() {
        // Does nothing when a real touch has been seen, or when not in computer mode.
        if (puzzle.computerMode && !hasTouch) {
            Log.d(TAG, "computerTouch");
            // After 1.5 s, sends a synthetic down event; the matching up event follows 300 ms
            // later.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentPlayer.players<0) {
                        long downTime = SystemClock.uptimeMillis();
                        long eventTime = SystemClock.uptimeMillis() + 100;
                        float x=0.0f;
                        float y = 0.0f;
                        int metaState = 0;
                        if(player2.spun==true && player2.players<0)
                        {
                            // Each point is offset 5 px inside the board origin. The point is
                            // chosen separately for the down and the up event, from player2.spun
                            // as it is at dispatch time.
                            x= (float) boardX + halfWheelWidth + 5;
                            y= (float) boardY + halfWheelWidth + 5;
                        }
                        else
                            {x= (float) boardX + 5;
                                y= (float) boardY +5;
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
                        GameView.this.dispatchTouchEvent(motionEvent);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long downTime = SystemClock.uptimeMillis();
                                long eventTime = SystemClock.uptimeMillis() + 100;
                                float x=0.0f;
                                float y = 0.0f;
                                int metaState = 0;
                                if(player2.spun==true )
                                {
                                    x= (float) boardX + halfWheelWidth + 5;
                                    y= (float) boardY + halfWheelWidth + 5;
                                }
                                else
                                {x= (float) boardX + 5;
                                    y= (float) boardY+5;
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
    void chooseComputerTurn(){
        // Pick a random starting player
        double r = Math.random();
        WheelGame2 p1 = firstPlayer, p2 = player2, p3 = player3;
        // The sign of players is ignored, so 3 and -3 both give the three-way draw.
        if (Math.abs(puzzle.players) == 3) {
            // Each branch sets exactly one spun flag, and each player gets about a third of [0,
            // 1).
            if (r < 0.3333333333333333) { p1.spun = true;  p2.spun = false; p3.spun = false; }
            else if (r >= 0.3333333333333333 && r < 0.6666666666666666) { p1.spun = false; p2.spun = true;  p3.spun = false; }
            else { p1.spun = false; p2.spun = false; p3.spun = true;  }
        } else {
            // With two players, player3's spun flag is left as it was.
            if (r < 0.5) { p1.spun = true;  p2.spun = false; }
            else         { p1.spun = false; p2.spun = true;  }
        }
        if (p1.spun) { currentPlayer = p1; bonusRound = true;  player2Turn = false; exitAfterAd = false; }
        else if (p2.spun) { currentPlayer = p2; bonusRound = false; player2Turn = true;  exitAfterAd = false; }
        else { currentPlayer = p3; bonusRound = false; player2Turn = false; exitAfterAd = true; }
    }
    void onDestroy() {
        Log.d(TAG, "GameView destroy");
        // dialogOpen is static and outlives this view, so it is cleared here.
        inGameDialogs.dialogOpen = false;
    }
    void startNewRound() {
        showInterstitialAd();
        inputLocked = true;
        inGameDialogs.showRoundDialog(context, puzzle.currentTurn, puzzle.currentRound);
        soundPlayer.soundEnabled = puzzle.soundEnabled;
        soundPlayer.playSound(R.raw.intro3);
        // Retries with a fresh puzzle until one fits the 5x14 board. If no puzzle ever fits, this
        // loop never ends.
        while(true){ // get puzzle
            puzzle.loadNewPuzzle();
            if (layoutWordGrid()) break;
            Log.d(TAG, "initSlots failed - retry with getRandomWord");
        }
        Log.d(TAG, "new word selected");
        // The category gets a "(+200)" suffix only when currentTurn equals currentRound.
        String cat = puzzle.currentTurn == puzzle.currentRound ? puzzle.category+" (+200)" : puzzle.category;
        hiddenMask = cat;
        line2Text = "ROUND: " + puzzle.currentTurn + "/" + puzzle.maxRounds;

        firstPlayer.solved = false;
        firstPlayer.active = true;
        firstPlayer.finished = false;
        firstPlayer.phase = WheelGame2.GamePhase.Wheel;
        firstPlayer.turn = 0;
        player2.solved = false;
        player2.active = true;
        player2.finished = false;
        player2.phase = WheelGame2.GamePhase.Wheel;
        player2.turn = 0;
        if (player3 != null) {
            player3.solved = false;
            player3.active = true;
            player3.finished = false;
            player3.phase = WheelGame2.GamePhase.Wheel;
            player3.turn = 0;
        }
        // With solveEnabled, every player starts the round already marked finished.
        if (puzzle.solveEnabled) {
            firstPlayer.finished = true; player2.finished = true; if (player3 != null) player3.finished = true;
        }
        player1Lit = false;
        paused = false;
        muted = false;
        // Picks the starting player only after every player's phase and flags have been reset, so
        // the new starter begins from a clean state.
        chooseComputerTurn();

        // Snapshots the scores before any play in this round.
        puzzle.lastScore1 = puzzle.score1;
        puzzle.lastScore2 = puzzle.score2;
        puzzle.lastScore3 = puzzle.score3;
        puzzle.guessedLetters = "";
        puzzle.revealedPercent = 0;
        puzzle.bonusPoints = 500;
        puzzle.attempts = getRoundGift();

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            { inGameDialogs.closeDialog();      inputLocked = false;
                invalidate();
                // On the first turn, if the stored score1 is 0, the how-to dialog is shown and the
                // computer touch is not scheduled.
                if (puzzle.currentTurn == 1&&puzzle.prefs.getInt("score1",0)==0){
                    inGameDialogs.showHowToDialog(context);
                }
                else{
                    maybeComputerTouch();}
            }
        }, 5000);
        backBuffer= roundBuffer;
        if (adPending) { firstPlayer.finished = true; player2.finished = true; if (player3 != null) player3.finished = true; }
        // Round scores and wins are cleared after the starter is chosen.
        firstPlayer.turn = 0; firstPlayer.roundScore = 0; firstPlayer.wins = 0;
        player2.turn = 0; player2.roundScore = 0; player2.wins = 0;
        if ( player3 != null) { player3.turn = 0; player3.roundScore = 0; player3.wins = 0; }
    }


    boolean layoutWordGrid() { // lays the puzzle out on the 5x14 board; false if it doesn't fit
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 14; j++)
                letterGrid[i][j] = "#";
        int revealedLength = 0;
        int maxCols = 14;
        for (int row = 0; row < 5; row++) {
            if (row > 0 && revealedLength < puzzle.hiddenWord.length()) {
                // If the previous row ended on a closed cell and the next character is also
                // closed, one word would straddle the row break, so the layout is rejected.
                if (letterGrid[row - 1][13].contains("*") && puzzle.revealedWord.charAt(revealedLength) == '*') {
                    return false; // a word would be split across rows
                }
            }
            int col;
            for (col = 0; col < maxCols; col++) {
                letterGrid[row][col] = "#";
                if (revealedLength >= puzzle.hiddenWord.length()) {
                    continue;
                }
                // A '$' is consumed and forces a new row, unless it already sits at column 0.
                if (puzzle.revealedWord.charAt(revealedLength) == '$') {
                    revealedLength++;
                    if (col > 0) break; // '$' starts a new row
                }
                if (puzzle.revealedWord.charAt(revealedLength) == '*') {
                    letterGrid[row][col] = puzzle.hiddenWord.charAt(revealedLength) + "*";
                    revealedLength++;
                    continue;
                }
                letterGrid[row][col] = String.valueOf(puzzle.hiddenWord.charAt(revealedLength));
                revealedLength++;
                // dlzka slova
                int num = revealedLength;
                while (num < puzzle.revealedWord.length() && (puzzle.revealedWord.charAt(num) != ' ') && (puzzle.revealedWord.charAt(num) != '$')) {
                    num++;
                }
                // Closed letters skip this check because of the continue above. Example: a space
                // placed at col 9 followed by a 5-letter word gives 5 + 1 = 6 > 14 - 9 = 5, so
                // cols 10..13 are padded and the word moves to the next row.
                if (num - revealedLength + 1 > maxCols - col) {
                    while (col < maxCols - 1) {
                        col++;letterGrid[row][col] = "#";}
                    break;
                }
            }
        }
        if (revealedLength < puzzle.hiddenWord.length() - 1) {
            return false; // board full
        }
        // Maps Greek Iota and Upsilon with dialytika to their plain capitals. Only hiddenWord
        // changes; cells already written to letterGrid keep the original letters.
        puzzle.hiddenWord = puzzle.hiddenWord.replace("\u03AA", "\u0399");
        puzzle.hiddenWord = puzzle.hiddenWord.replace("\u03AB", "\u03A5");
        for (int i1 = 0; i1 < 5; i1++) { // center each row
            // Every padded cell is trailing, so shifting right by half of them centres the row.
            // Example: 10 letters and 4 blanks shift by 2, leaving 2 blanks on each side. With an
            // odd count, the extra blank stays on the right.
            int countUnvealed = 0;
            for (int j1 = 0; j1 < 14; j1++) {
                if (letterGrid[i1][j1] == "#") {
                    countUnvealed++;
                }
            }
            for (int j2 = 0; j2 < countUnvealed / 2; j2++) {
                // Column 13 is dropped at each step; it is always a blank at this point.
                for (int m = 13; m > 0; m--) { // shift the row right by one
                    letterGrid[i1][m] = letterGrid[i1][m - 1];
                }
                letterGrid[i1][0] = "#";
            }
        }
        boolean emptyRow = true;
        for (int x = 0; x < 14; x++) {
            if (!letterGrid[3][x].equals("#")) {
                emptyRow = false; break;
            }
        }
        // When row 3 is empty, rows 0..2 move down one row so short phrases sit lower on the
        // board. Example: a two-row phrase moves from rows 0-1 to rows 1-2. Row 4 is never
        // touched.
        if (emptyRow) {
            for (int i3 = 3; i3 > 0; i3--) {
                for (int j5 = 0; j5 < 14; j5++) {
                    letterGrid[i3][j5] = letterGrid[i3 - 1][j5];
                }
            }
            for (int i4 = 0; i4 < 14; i4++) {
                letterGrid[0][i4] = "#";
            }
        }

        for (int j = 0; j < 5; j++)
            for (int i = 0; i < 14; i++){
                Log.d(TAG, "word2D[j][i]= " + (letterGrid[j][i]));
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
                            tileGrid[j][i] =semicolonTile; break;
                        case '-':
                            tileGrid[j][i] =dashTile; break;
                        default:
                            tileGrid[j][i] = letterTile;}}}
        return true;
    }
    void maybeComputerTouch(){
        if (currentPlayer != null &&currentPlayer.players<0) {
            scheduleComputerTouch();
        }
    }
    void handleBackPress() {
        Log.d(TAG, "GameView onBackPressed");
        // The quit dialog is blocked while input is locked, unless bonusRound, player2Turn or
        // exitAfterAd is set.
        if (!inputLocked || bonusRound || player2Turn|| exitAfterAd)
        { soundPlayer.showQuitGameDialog(context, activity.gameView); }
    }
}
