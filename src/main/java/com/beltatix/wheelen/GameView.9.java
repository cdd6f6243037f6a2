package com.beltatix.wheelen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class GameView extends View {
    static final String TAG = AdConsent.logTag;
    Bitmap arrowBitmap;
    Bitmap backBuffer2;
    Rect boardRect;
    int boardX;
    int boardY;
    Bitmap bufferBitmap;
    Rect bottomRect;
    Rect bodyBounds;
    boolean bonusRound;
    int buttonHeight;
    int cellPadding;
    int cellSize;
    int columnWidth;
    int comboCount;
    Context context;
    TurnState currentPlayer;
    Handler deferredHandler;
    float density;
    boolean muted;
    boolean paused;
    boolean exitAfterAd;
    TurnState firstPlayer;
    int gridX;
    int gridY;
    Bitmap giftImage99;
    Paint grayPaint;
    int halfWheelWidth;
    Paint highlightPaint;
    int hintX;
    int hintY;
    int hintsLeft;
    boolean inputLocked;
    int leftColumn;
    Rect leftRect;
    String hiddenMask;
    Paint letterPaint;
    String line2Text;
    GameEngine messageBanner;
    int maxDialogWidth;
    Paint captionPaint;
    private Bitmap wheelBitmap, closedTile, backgroundBitmap3, tileA, tileB, tileC, tileD,
            dollarBitmap, emptyBitmap, tileG, tileH, tileI, tileJ, tileK, tileL, tileM, tileN,
            tileO, tileP, tileQ, tileR, tileS, tileT, tileU, tileV, tileW, tileX, tileY, tileZ,
            commaTile, dashTile, semicolonTile, apostropheTile, pointerBitmap, button1Image,
            button2Image, button3Image, button1Pressed, button2Pressed, button3Pressed, idleBitmap,
            secondaryBitmap, tertiaryBitmap, emptyTile;
    Bitmap backgroundBitmap, backgroundBitmap2;
    Bitmap frameBitmap;
    int maxDialogHeight;
    Wheel wheel;
    int screenWidth2;
    int screenWidth;
    Paint footerPaint;
    boolean player1Lit;
    boolean player2Turn;
    int bottomBorder;
    Paint letterPaint2;
    int boardWidth;
    Rect rightRect;
    Puzzle puzzle;
    float swipeDistance = 0;
    Paint hiddenPaint;
    TurnState player2;
    TurnState player3;
    private Matrix matrix = new Matrix();
    VelocityTracker velocityTracker = null;
    Handler timerHandler = new Handler();

    @Override
    protected void onSizeChanged(int new_w, int new_h, int old_w, int old_h) {
        // Returning here skips the whole layout, including super.onSizeChanged. Every bitmap below
        // is rescaled from its own field, so a second pass would scale images that were already
        // scaled.
        if (frameBitmap != null) {
            return;
        }
        Log.d(TAG, "onSizeChanged called");
        super.onSizeChanged(new_w, new_h, old_w, old_h);
        this.maxDialogWidth = new_w;
        this.maxDialogHeight = new_h;

        this.density = getResources().getDisplayMetrics().density;

        // Fits 15 tiles across the width, each followed by a gap of 1/16 tile. For example, a
        // width of 1080 gives 1080 / 15.9375 = 67.
        this.cellSize = (int) (((float) this.maxDialogWidth) / ((15.0f / 16.0f) + 15.0f));
        // shrink the tiles until 26 rows of them fit into the screen height
        while (true) {
            // 26 tiles plus 1/16 of that in gaps must fit the height. At 67 this is 1742 + 108 =
            // 1850, which fits in 1920. A cellSize of 0 always passes for a non-negative height,
            // so the loop ends there at the latest.
            if ((this.cellSize * 26) + (this.cellSize * 26) / 16 <= this.maxDialogHeight) {
                break;
            }
            this.cellSize--;
        }
        // With cellSize 67, padding is 4, boardWidth is 71 * 13 = 923, halfWheelWidth is 461 and
        // columnWidth is 307.
        this.cellPadding = this.cellSize / 16;
        this.boardWidth = (this.cellSize + this.cellPadding) * 13;
        this.halfWheelWidth = this.boardWidth / 2;
        this.columnWidth = this.boardWidth / 3;

        // Centres the square board horizontally: (1080 - 923) / 2 = 78.
        int boardPixels = (this.maxDialogWidth - this.boardWidth) / 2;
        this.boardX = boardPixels;
        this.leftColumn = boardPixels;
        this.hintX = ((this.boardWidth / 2) + this.boardX) - (this.boardWidth / 18);

        // Puts one third of the height left over by 21 tile rows above the board: (1920 - 1491) /
        // 3 = 143.
        this.boardY = (this.maxDialogHeight - ((this.cellSize + this.cellPadding) * 21)) / 3;
        this.hintY = ((this.boardWidth / 2) + this.boardY) - (this.boardWidth / 18);

        // Top of the button row, half a tile below the board's bottom edge: 923 + 143 + 35 = 1101.
        // The touch handler tests the buttons against this value.
        this.hintsLeft = (this.boardWidth + this.boardY) + ((this.cellSize + this.cellPadding) / 2);
        // One and a half rows tall: 71 * 3 / 2 = 106.
        this.buttonHeight = ((this.cellSize + this.cellPadding) * 3) / 2;

        // Centres 14 tiles and 13 gaps: (1080 - 938 - 52) / 2 = 45.
        this.gridX = ((this.maxDialogWidth - (this.cellSize * 14)) - (this.cellPadding * 13)) / 2;
        // Below the button row, plus the same one-third spacing: 1101 + 106 + 143 = 1350.
        this.gridY = (this.hintsLeft + this.buttonHeight) + ((this.maxDialogHeight - ((this.cellSize + this.cellPadding) * 21)) / 3);

        // 5 dp in pixels, for example 15 at density 3.
        this.comboCount = (int) (this.density * 5.0f);
        this.bottomBorder = this.maxDialogHeight - ((int) (this.density * 5.0f));

        Log.d(TAG, "screenW=" + this.maxDialogWidth);
        Log.d(TAG, "screenH=" + this.maxDialogHeight);

        Log.d(TAG, "t=" + this.cellSize);
        Log.d(TAG, "m=" + this.cellPadding);

        Log.d(TAG, "wheelW=" + this.boardWidth);
        Log.d(TAG, "wheelLeft=" + this.boardX);
        Log.d(TAG, "wheelTop=" + this.boardY);

        // extractThumbnail scales and centre-crops to exactly the view size, so the background
        // keeps its aspect ratio.
        this.backgroundBitmap = ThumbnailUtils.extractThumbnail(this.backgroundBitmap, this.maxDialogWidth, this.maxDialogHeight);
        this.wheelBitmap = Bitmap.createScaledBitmap(this.wheelBitmap, this.cellSize, this.cellSize, true);
        this.closedTile = Bitmap.createScaledBitmap(this.closedTile, this.cellSize, this.cellSize, true);
        this.backgroundBitmap3 = Bitmap.createScaledBitmap(this.backgroundBitmap3, this.cellSize, this.cellSize, true);
        this.tileA = Bitmap.createScaledBitmap(this.tileA, this.cellSize, this.cellSize, true);
        this.tileB = Bitmap.createScaledBitmap(this.tileB, this.cellSize, this.cellSize, true);
        this.tileC = Bitmap.createScaledBitmap(this.tileC, this.cellSize, this.cellSize, true);
        this.tileD = Bitmap.createScaledBitmap(this.tileD, this.cellSize, this.cellSize, true);
        this.dollarBitmap = Bitmap.createScaledBitmap(this.dollarBitmap, this.cellSize, this.cellSize, true);
        this.emptyBitmap = Bitmap.createScaledBitmap(this.emptyBitmap, this.cellSize, this.cellSize, true);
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
        this.semicolonTile = Bitmap.createScaledBitmap(this.semicolonTile, this.cellSize, this.cellSize, true);
        this.apostropheTile = Bitmap.createScaledBitmap(this.apostropheTile, this.cellSize, this.cellSize, true);
        this.idleBitmap = Bitmap.createScaledBitmap(this.idleBitmap, this.boardWidth, this.boardWidth, true);
        this.secondaryBitmap = Bitmap.createScaledBitmap(this.secondaryBitmap, this.boardWidth, this.boardWidth, true);
        this.tertiaryBitmap = Bitmap.createScaledBitmap(this.tertiaryBitmap, this.boardWidth, this.boardWidth, true);
        this.emptyTile = Bitmap.createScaledBitmap(this.emptyTile, this.boardWidth, this.boardWidth, true);
        this.pointerBitmap = Bitmap.createScaledBitmap(this.pointerBitmap, this.boardWidth / 2, this.boardWidth / 2, true);
        this.button1Image = Bitmap.createScaledBitmap(this.button1Image, this.boardWidth, this.boardWidth, true);
        this.button2Image = Bitmap.createScaledBitmap(this.button2Image, this.boardWidth, this.boardWidth, true);
        this.button3Image = Bitmap.createScaledBitmap(this.button3Image, this.boardWidth, this.boardWidth, true);
        this.button1Pressed = Bitmap.createScaledBitmap(this.button1Pressed, this.boardWidth, this.boardWidth, true);
        this.button2Pressed = Bitmap.createScaledBitmap(this.button2Pressed, this.boardWidth, this.boardWidth, true);
        this.button3Pressed = Bitmap.createScaledBitmap(this.button3Pressed, this.boardWidth, this.boardWidth, true);

        this.giftImage99 = Bitmap.createScaledBitmap(this.giftImage99, this.boardWidth / 9, this.boardWidth / 9, true);
        this.backgroundBitmap2 = Bitmap.createScaledBitmap(this.backgroundBitmap2, this.boardWidth / 9, this.boardWidth / 9, true);
        this.backBuffer2 = Bitmap.createScaledBitmap(this.backBuffer2, this.boardWidth / 9, this.boardWidth / 9, true);
        this.arrowBitmap = Bitmap.createScaledBitmap(this.arrowBitmap, this.boardWidth / 9, this.boardWidth / 9, true);
        this.bufferBitmap = Bitmap.createScaledBitmap(this.bufferBitmap, this.boardWidth / 9, this.boardWidth / 9, true);

        // The footer fitting below measures hiddenMask and line2Text as they stand after this
        // call.
        startNewRound();

        // Shrinks one step at a time from 16 until six '#' glyphs fit in a sixth of the board
        // width. At size 0 the measured width is 0, so the loop stops there at the latest.
        int fontSize = 16;
        this.highlightPaint.setTextSize(((float) fontSize) * this.density);
        while (this.highlightPaint.measureText("######") > this.boardWidth / 6.0f) {
            fontSize--;
            this.highlightPaint.setTextSize(((float) fontSize) * this.density);
        }

        // Both paints start from the highlight size. Only the footer keeps shrinking until the two
        // text lines fit the view width, and the shrunk fontSize is not used after this.
        this.grayPaint.setTextSize(((float) fontSize) * this.density);
        this.footerPaint.setTextSize(((float) fontSize) * this.density);
        while (this.footerPaint.measureText(this.hiddenMask + "##" + this.line2Text) > ((float) this.maxDialogWidth)) {
            fontSize--;
            this.footerPaint.setTextSize(((float) fontSize) * this.density);
        }

        // Taken from the highlight paint rather than fontSize, so the footer shrinking has no
        // effect here. A size of 14 gives 12.
        int fontSize2 = (int) (this.highlightPaint.getTextSize() / this.density) - 2;
        this.captionPaint.setTextSize(((float) fontSize2) * this.density);

        while (this.captionPaint.measureText("##########") > this.boardWidth / 4.0f) {
            fontSize2--;
            this.captionPaint.setTextSize(((float) fontSize2) * this.density);
        }
        // Glyph bounds at the caption size. Each rect below is measured right after its paint's
        // size becomes final.
        this.leftRect = new Rect();
        this.captionPaint.getTextBounds("#", 0, 1, this.leftRect);

        // Continues from the caption-reduced size. letterPaint takes the result of both loops, and
        // letterPaint2 takes two thirds of it.
        this.hiddenPaint.setTextSize(((float) fontSize2) * this.density);
        while (this.hiddenPaint.measureText("#####") > this.boardWidth / 6.0f) {
            fontSize2--;
            this.hiddenPaint.setTextSize(((float) fontSize2) * this.density);
        }

        this.rightRect = new Rect();
        this.hiddenPaint.getTextBounds("#", 0, 1, this.rightRect);
        this.letterPaint.setTextSize(((float) fontSize2) * this.density);
        this.bodyBounds = new Rect();
        this.letterPaint.getTextBounds("#", 0, 1, this.bodyBounds);

        this.letterPaint2.setTextSize(((((float) fontSize2) * 2.0f) * this.density) / 3.0f);
        this.bottomRect = new Rect();
        this.letterPaint2.getTextBounds("#", 0, 1, this.bottomRect);

        // Multiplying before dividing truncates only once: min(1080, 960) = 960, then 3840 / 6 =
        // 640.
        this.screenWidth = Math.min(this.maxDialogWidth, this.maxDialogHeight / 2);
        this.screenWidth2 = this.screenWidth * 4;
        this.screenWidth2 /= 6;

        this.boardRect = new Rect(this.boardX, this.boardY, this.boardX + this.boardWidth, this.boardY + this.boardWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here, and
        // no redraw is requested.
        if (this.inputLocked) {
            Log.d(TAG, "screen is locked");
            return false;
        }

        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        Log.d(TAG, "touch x=" + touchX);
        Log.d(TAG, "touch y=" + touchY);
        switch (action) {
            // A press only arms an action: a board quadrant sets a flag and a button sets a phase.
            // Nothing happens until ACTION_UP. The bounds are strict, so a point on an edge
            // misses.
            case MotionEvent.ACTION_DOWN:
                if (this.bonusRound) {
                    // Lower-left quarter of the board.
                    if (touchX > this.boardX && touchX < this.boardX + this.halfWheelWidth && touchY > this.boardY + this.halfWheelWidth && touchY < this.boardY + this.boardWidth) {
                        this.player1Lit = true;
                    }
                }
                if (this.player2Turn) {
                    // Lower-right quarter.
                    if (touchX > this.boardX + this.halfWheelWidth && touchX < this.boardX + this.boardWidth && touchY > this.boardY + this.halfWheelWidth && touchY < this.boardY + this.boardWidth) {
                        this.paused = true;
                    }
                }
                if (this.exitAfterAd) {
                    // Upper-left quarter.
                    if (touchX > this.boardX && touchX < this.boardX + this.halfWheelWidth && touchY > this.boardY && touchY < this.boardY + this.halfWheelWidth) {
                        this.muted = true;
                    }
                }
                // Button row: the left third is Vowel, the middle third is Wheel and the right
                // part is Solve. The right part runs to boardWidth, so it also takes the division
                // remainder (309 px against 307).
                if (this.bonusRound && this.firstPlayer.spun) {
                    if (this.firstPlayer.solved) {
                        if (touchX > this.leftColumn && touchX < this.leftColumn + this.columnWidth && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                            this.firstPlayer.phase = TurnState.ActionType.Vowel;
                        }
                    }
                    if (this.firstPlayer.active) {
                        if (touchX > this.leftColumn + this.columnWidth && touchX < this.leftColumn + (this.columnWidth * 2) && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                            this.firstPlayer.phase = TurnState.ActionType.Wheel;
                        }
                    }
                    if (this.firstPlayer.finished) {
                        if (touchX > this.leftColumn + (this.columnWidth * 2) && touchX < this.leftColumn + this.boardWidth && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                            this.firstPlayer.phase = TurnState.ActionType.Solve;
                        }
                    }
                }
                // Unlike firstPlayer, player2 and player3 accept buttons only when players > 0.
                // Only player3 is null-checked.
                if (this.player2Turn && this.player2.spun) {
                    if (this.player2.players > 0) {
                        if (this.player2.solved) {
                            if (touchX > this.leftColumn && touchX < this.leftColumn + this.columnWidth && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                                this.player2.phase = TurnState.ActionType.Vowel;
                            }
                        }
                        if (this.player2.active) {
                            if (touchX > this.leftColumn + this.columnWidth && touchX < this.leftColumn + (this.columnWidth * 2) && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                                this.player2.phase = TurnState.ActionType.Wheel;
                            }
                        }
                        if (this.player2.finished) {
                            if (touchX > this.leftColumn + (this.columnWidth * 2) && touchX < this.leftColumn + this.boardWidth && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                                this.player2.phase = TurnState.ActionType.Solve;
                            }
                        }
                    }
                }
                if (this.exitAfterAd && this.player3 != null && this.player3.spun) {
                    if (this.player3.players > 0) {
                        if (this.player3.solved) {
                            if (touchX > this.leftColumn && touchX < this.leftColumn + this.columnWidth && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                                this.player3.phase = TurnState.ActionType.Vowel;
                            }
                        }
                        if (this.player3.active) {
                            if (touchX > this.leftColumn + this.columnWidth && touchX < this.leftColumn + (this.columnWidth * 2) && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                                this.player3.phase = TurnState.ActionType.Wheel;
                            }
                        }
                        if (this.player3.finished) {
                            if (touchX > this.leftColumn + (this.columnWidth * 2) && touchX < this.leftColumn + this.boardWidth && touchY > this.hintsLeft && touchY < this.hintsLeft + this.buttonHeight) {
                                this.player3.phase = TurnState.ActionType.Solve;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Acts only if a quadrant was pressed on the way down. All six flags are cleared
                // first, so a later release without a new press does nothing. The switch reads
                // currentPlayer's phase, not the phase a button set above.
                if (this.player1Lit || this.paused || this.muted) {
                    this.bonusRound = false;
                    this.player2Turn = false;
                    this.exitAfterAd = false;
                    this.player1Lit = false;
                    this.paused = false;
                    this.muted = false;
                    switch (this.currentPlayer.phase) {
                        case Wheel:
                            spinWheel();
                            break;
                        case Vowel:
                            // stepCount is -100 only when vowels are enabled and either solving is
                            // enabled or the puzzle is unsolved. Otherwise it is 0.
                            if (this.puzzle.vowelEnabled && (this.puzzle.solveEnabled || !this.puzzle.isSolved())) {
                                this.wheel.stepCount = -100;
                            } else {
                                this.wheel.stepCount = 0;
                            }
                            // When players > 0 a dialog opens. Otherwise the turn goes to
                            // computerTurn.
                            if (this.currentPlayer.players > 0) {
                                showGuessDialog();
                                break;
                            }
                            computerTurn();
                            break;
                        case Solve:
                            // Same split: a dialog when players > 0, otherwise playerSolve.
                            if (this.currentPlayer.players > 0) {
                                showSolveDialog();
                                break;
                            }
                            playerSolve();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // Every event that gets past the lock, including moves, triggers a redraw and is consumed.
        invalidate();
        return true;
    }
}
