package com.beltatix.wheelen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import java.util.Random;

public class GameView extends View{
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

    static final String TAG = GameHub.TAG;

    WheelSectors wheel;

    // all players
    TurnState firstPlayer;
    TurnState player2;
    TurnState player3;
    TurnState currentPlayer;
    boolean player1Lit;

    // grid
    int gridX;
    int gridY;
    int cellSize;
    Bitmap[][] tileGrid;
    WheelGame puzzle;

    // coords and dims
    int leftColumn;
    int bottomLimit;
    int cellPadding;
    int slotWidth;
    int columnWidth;
    int buttonHeight;
    int comboCount;
    int maxDialogWidth;
    int halfWheelWidth;
    int boardX;
    int boardY;
    int canvasWidth;
    int canvasHeight;

    // rasters
    private Bitmap backBuffer;
    Bitmap backdrop;
    Bitmap backgroundBitmap;
    Bitmap backBuffer2;
    private Bitmap backgroundBitmap3;
    private Bitmap dollarBitmap;
    private Bitmap tileB;
    private Bitmap tileC;
    private Bitmap tileI;
    private Bitmap tileJ;
    private Bitmap emptyBitmap;
    private Bitmap spareBitmap;
    private Bitmap button1Image;
    private Bitmap button1Pressed;
    private Bitmap button2Image;
    private Bitmap button2Pressed;
    private Bitmap button3Image;
    private Bitmap button3Pressed;
    private Bitmap pointerBitmap;

    // phrase canvas
    String lastMessage;
    String messageThree;
    String messageFour;
    String line2Text;
    String hiddenMask;

    // game state
    boolean paused;
    boolean inputLocked;
    int letterCount;

    Rect boardRect;
    volatile boolean running = false;

    // game services
    Context context;
    GameDialogs soundPlayer;
    ToastMessage messageBanner;
    /**
     * This Handler has no explicit Looper, so it belongs to the thread that creates the view. The
     * toasts from the spin are posted to that thread through it.
     */
    Handler uiHandler = new Handler();
    Handler timerHandler;

    // other members
    final int colorMid;
    boolean hasTouch;
    boolean muted;
    Paint inactivePaint;
    Paint highlightPaint;
    Paint grayPaint;
    Paint captionPaint;
    Paint letterPaint;
    Paint hintPaint;
    Paint boldPaint;
    Paint footerPaint;
    VelocityTracker velocityTracker = null;

    private Matrix matrix = new Matrix();
    float swipeAngle = 0f;
    AnimatorSet animator;
    Random giftRandom;
    Random phraseRandom;
    int difficulty;
    int bankOne;
    float fadeAlpha;
    int hintsLeft;
    int hintX;
    int hintY;

    void pauseGame(){
        Log.d(TAG, "GameView pause");
        // hasTouch stays true while the game is paused and is cleared on resume. Sound is muted
        // here and restored from puzzle.soundEnabled in resumeGame().
        hasTouch = true;
        if (messageBanner != null) {
            messageBanner.dismiss();
        }
        soundPlayer.soundEnabled = false;
    }

    void resumeGame(){
        Log.d(TAG, "GameView resume");
        Log.d(TAG, "gameManager: " + puzzle);
        Log.d(TAG, "mGame: " + soundPlayer);
        Log.d(TAG, "gameManager.wordRevealed: " + puzzle.revealedWord);
        Log.d(TAG, "gameManager.wordHidden: " + puzzle.hiddenWord);
        hasTouch = false;
        // The computer is prompted again only while the puzzle is still unsolved, that is, while
        // the revealed word differs from the hidden one.
        if (puzzle != null && soundPlayer != null &&
                puzzle.revealedWord != null && puzzle.hiddenWord != null) {
            soundPlayer.soundEnabled = puzzle.soundEnabled;
            if (!puzzle.revealedWord.equals(puzzle.hiddenWord)) {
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
        soundPlayer.playBeep();
        final Runnable soundLooper = new Runnable() {
            @Override
            public void run() {
                soundPlayer.playBeep();
            }
        };

        final WheelSectors theWheel = wheel;
        // Any distance d gives a window of 23 values, because nextInt excludes its bound, so
        // randomAngle runs from d + 25 to d + 47 slots. For example, d = 3 gives 28 to 50.
        int angleLow = theWheel.distanceToBankrupt(theWheel.position) + 24 + 1;
        int angleMax = theWheel.distanceToBankrupt(theWheel.position) + 24 + 24;
        int randomAngle = giftRandom.nextInt(angleMax - angleLow) + angleLow;
        // with a 50% chance, re-roll once when the spin would stop at BANKRUPT
        final double nextValue = Math.random();
        int wheelAngle = theWheel.distanceToBankrupt(theWheel.position + randomAngle);
        if (wheelAngle == 0 && nextValue < 0.5) {
            // try again to avoid bankrupt.
            Log.d(TAG, "trying to avoid bankrupt");
            randomAngle = giftRandom.nextInt(angleMax - angleLow) + angleLow;
        }
        // each of the 24 slots spans 15 degrees
        final int spinDegrees = randomAngle * 15;

        // The animation starts from fadeAlpha, the angle where the last spin stopped, so the wheel
        // never jumps back before it turns.
        ValueAnimator animation1 = ValueAnimator.ofFloat(fadeAlpha, fadeAlpha + spinDegrees);
        animation1.setDuration(5000);
        animation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swipeAngle = (Float) animation.getAnimatedValue();
                invalidate(boardRect);
            }
        });
        // apply the spin result once the wheel stops
        animation1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This must match the animator's end value so that the next spin starts from the
                // angle that is on screen now.
                fadeAlpha += spinDegrees;

                // set wheel.position to correct index
                wheel.position += spinDegrees / 15;
                // This wraps the index into 0..23 as long as position is not negative. For
                // example, 20 + 30 = 50 becomes 2.
                wheel.position = wheel.position % 24;
                wheel.stepCount = wheel.currentValue();
                if (wheel.stepCount == -1) {
                    Log.d(TAG, "bankrupt");
                    soundPlayer.playSound(R.raw.bankrupt0);
                    // reset scores and turn
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageBanner.showToast("BANKRUPT", ToastMessage.ToastType.BANKRUPT);
                        }
                    });
                    // These resets apply to whichever player currentPlayer refers to here, so they
                    // come before advanceToNextPlayer().
                    currentPlayer.turn = 0;
                    currentPlayer.roundScore = 0;
                    currentPlayer.wins = 0;
                    currentPlayer.score = 0;

                    advanceToNextPlayer();
                    updateTurnStates();
                    maybeComputerTouch();
                } else if (wheel.stepCount == 0 ) {
                    Log.d(TAG, "turn lost");
                    soundPlayer.playSound(R.raw.lose_turn);
                    if (currentPlayer.score > 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                messageBanner.showToast("PLAY AGAIN!", ToastMessage.ToastType.EXTRA);
                            }
                        });
                        // losing turn costs a life
                        currentPlayer.score--;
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
                } else if (wheel.stepCount > 0) {
                    // currentPlayer is read when the delayed step runs, one second after the wheel
                    // stops, not when the step is scheduled.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // delay before initiating next step
                            if (currentPlayer.players > 0) {
                                showLetterDialog();
                            } else {
                                computerGuess();
                            }
                        }
                    }, 1000);
                }
                // Input is unlocked as soon as the wheel stops, before the delayed letter dialog
                // or computer guess runs.
                inputLocked = false;
            }
        });

        // Both animators run for 5000 ms with the same default interpolator, so the ticks slow
        // down along with the wheel. A 450 degree spin counts from 1 to 22, which gives 21 beeps
        // after the first one.
        ValueAnimator counterValue = ValueAnimator.ofInt(1, spinDegrees / 20);
        counterValue.setDuration(5000);
        counterValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int fieldValue = ((Integer) animation.getAnimatedValue()).intValue();
                // A beep is posted only when the counter passes the highest value seen so far. If
                // difficulty is above 1 at the start, some beeps are skipped.
                if (difficulty < fieldValue) {
                    difficulty = fieldValue;
                    timerHandler.post(soundLooper);
                }
            }
        });
        counterValue.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // reset the timer
                difficulty = 1;
            }
        });

        AnimatorSet animator = new AnimatorSet();
        animator.play(animation1).with(counterValue);
        animator.start();

    }

    void stopGame(){
        Log.d(TAG, "GameView stop");
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // add background image
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        Bitmap wheelRaster;

        // The first player found with spun set picks the base image. The last branch also covers
        // no player having spun and player3 being null.
        if (firstPlayer.spun) {
            if (player1Lit) {
                wheelRaster = button1Pressed;
            } else {
                wheelRaster = button1Image;
            }
        } else if (player2.spun) {
            if (paused) {
                wheelRaster = button2Pressed;
            } else {
                wheelRaster = button2Image;
            }
        } else {
            if (muted) {
                wheelRaster = button3Pressed;
            } else {
                wheelRaster = button3Image;
            }
        }
        canvas.drawBitmap(wheelRaster, boardX, boardY, null);

        // preRotate rotates in the bitmap's own coordinates before the translation. This keeps the
        // pivot at the wheel's centre, provided the wheel bitmap is square with side 2 *
        // halfWheelWidth. A postRotate would pivot around a canvas point instead.
        matrix.setTranslate(boardX, boardY);
        // the origin is relative to the top left corner of the wheel image
        matrix.preRotate(swipeAngle, halfWheelWidth, halfWheelWidth);
        canvas.drawBitmap(backBuffer, matrix, null);

        canvas.drawBitmap(pointerBitmap, boardX + pointerBitmap.getWidth(), boardY, null);

        // The backdrop is shown only after at least one attempt.
        if(puzzle.attempts > 0) {
            canvas.drawBitmap(backdrop, hintX, hintY, null);
        }

        // action legend background
        canvas.drawRect(leftColumn, hintsLeft, leftColumn + slotWidth, hintsLeft + buttonHeight, inactivePaint);

        float textX;
        float textY;
        // The labels are reset on every frame, so the brackets appear only while the matching
        // phase is current.
        lastMessage = "VOWEL";
        messageThree = "WHEEL";
        messageFour = "SOLVE";
        Paint statePainter;
        // The flags map to the columns: solved to VOWEL, active to WHEEL, finished to SOLVE. A
        // label gets brackets only when it is highlighted and the phase matches.
        if (firstPlayer.spun) {
            if (firstPlayer.solved) {
                statePainter = highlightPaint;
                if (firstPlayer.phase == TurnState.ActionType.Vowel) {
                    lastMessage = "[ VOWEL ]";
                }
                textX = leftColumn + (columnWidth - statePainter.measureText(lastMessage)) / 2f;
                // This gives the baseline that centres one line of text in the legend row. For
                // example, buttonHeight 60 and a text size of 20 put it 40 below hintsLeft.
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + (columnWidth - statePainter.measureText(lastMessage)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(lastMessage, textX, textY, statePainter);
            if (firstPlayer.active) {
                statePainter = highlightPaint;
                if (firstPlayer.phase == TurnState.ActionType.Wheel) {
                    messageThree = "[ WHEEL ]";
                }
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(messageThree)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(messageThree)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(messageThree, textX, textY, statePainter);
            if (firstPlayer.finished) {
                statePainter = highlightPaint;
                if (firstPlayer.phase == TurnState.ActionType.Solve) {
                    messageFour = "[ SOLVE ]";
                }
            } else {
                statePainter = grayPaint;
            }
            textX = leftColumn + columnWidth * 2 + (columnWidth - statePainter.measureText(messageFour)) / 2f;
            textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            canvas.drawText(messageFour, textX, textY, statePainter);
        } else if (player2.spun) {
            if (player2.solved) {
                statePainter = highlightPaint;
                if (player2.phase == TurnState.ActionType.Vowel) {
                    lastMessage = "[ VOWEL ]";
                }
                textX = leftColumn + (columnWidth - statePainter.measureText(lastMessage)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + (columnWidth - statePainter.measureText(lastMessage)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(lastMessage, textX, textY, statePainter);
            if (player2.active) {
                statePainter = highlightPaint;
                if (player2.phase == TurnState.ActionType.Wheel) {
                    messageThree = "[ WHEEL ]";
                }
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(messageThree)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(messageThree)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(messageThree, textX, textY, statePainter);
            if (player2.finished) {
                statePainter = highlightPaint;
                if (player2.phase == TurnState.ActionType.Solve) {
                    messageFour = "[ SOLVE ]";
                }
            } else {
                statePainter = grayPaint;
            }
            textX = leftColumn + columnWidth * 2 + (columnWidth - statePainter.measureText(messageFour)) / 2f;
            textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            canvas.drawText(messageFour, textX, textY, statePainter);
        } else if(player3 != null && player3.spun) {
            if (player3.solved) {
                statePainter = highlightPaint;
                if (player3.phase == TurnState.ActionType.Vowel) {
                    lastMessage = "[ VOWEL ]";
                }
                textX = leftColumn + (columnWidth - statePainter.measureText(lastMessage)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + (columnWidth - statePainter.measureText(lastMessage)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(lastMessage, textX, textY, statePainter);
            if (player3.active) {
                statePainter = highlightPaint;
                if (player3.phase == TurnState.ActionType.Wheel) {
                    messageThree = "[ WHEEL ]";
                }
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(messageThree)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            } else {
                statePainter = grayPaint;
                textX = leftColumn + columnWidth + (columnWidth - statePainter.measureText(messageThree)) / 2f;
                textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            }
            canvas.drawText(messageThree, textX, textY, statePainter);
            if (player3.finished) {
                statePainter = highlightPaint;
                if (player3.phase == TurnState.ActionType.Solve) {
                    messageFour = "[ SOLVE ]";
                }
            } else {
                statePainter = grayPaint;
            }
            textX = leftColumn + columnWidth * 2 + (columnWidth - statePainter.measureText(messageFour)) / 2f;
            textY = hintsLeft + (buttonHeight - statePainter.getTextSize()) / 2f + statePainter.getTextSize();
            canvas.drawText(messageFour, textX, textY, statePainter);
        } // else none are spun yet

        // tiles are drawn from top left, so vertical values increase going down
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 14; c++) {
                canvas.drawBitmap(tileGrid[r][c], gridX + (cellSize  + cellPadding) * c, gridY + (cellSize + cellPadding) * r, null);
            }
        }

        // hiddenMask and line2Text must be set before the first draw, because drawText throws on
        // null. The second caption is right-aligned with the same margin, comboCount.
        canvas.drawText(hiddenMask, comboCount, bottomLimit, captionPaint);
        canvas.drawText(line2Text, maxDialogWidth - captionPaint.measureText(line2Text) - comboCount, bottomLimit, captionPaint);

        // The first player's panel stacks upward from the bottom left: name, then "+turn", then
        // letters guessed, then lives. Each line is placed one text size plus one more padding
        // step higher.
        canvas.drawText(BitmapUtils.truncateTo10(firstPlayer.name), boardX + cellPadding, boardY + slotWidth - cellPadding * 2, letterPaint);
        canvas.drawText("+" + firstPlayer.turn, boardX + cellPadding, boardY + slotWidth - letterPaint.getTextSize() - cellPadding * 3, hintPaint);
        canvas.drawText( "" + firstPlayer.lettersGuessed, boardX + cellPadding, boardY + slotWidth - letterPaint.getTextSize() - hintPaint.getTextSize() - cellPadding * 4, boldPaint);
        // footerPaint is shared by all the panels, so its colour is set again before each lives
        // line. Otherwise one player's colour would carry over to the next.
        if (firstPlayer.score < 1) {
            footerPaint.setColor(context.getResources().getColor(R.color.nolifes));
        } else {
            footerPaint.setColor(Color.WHITE);
        }
        canvas.drawText("♡×" + firstPlayer.score, boardX + cellPadding, boardY + slotWidth - letterPaint.getTextSize() - hintPaint.getTextSize() - boldPaint.getTextSize() - cellPadding * 5, footerPaint);

        // The second panel mirrors the first at the right edge, using maxDialogWidth - boardX as
        // its right margin.
        canvas.drawText(BitmapUtils.truncateTo10(player2.name), maxDialogWidth - boardX - cellPadding - letterPaint.measureText(player2.name), boardY + slotWidth - cellPadding * 2, letterPaint);
        canvas.drawText("+" + player2.turn, maxDialogWidth - boardX - cellPadding - hintPaint.measureText("+" + player2.turn), boardY + slotWidth - letterPaint.getTextSize() - cellPadding * 3, hintPaint);
        canvas.drawText("" + player2.lettersGuessed, maxDialogWidth - boardX - cellPadding - boldPaint.measureText("" + player2.lettersGuessed), boardY + slotWidth - letterPaint.getTextSize() - hintPaint.getTextSize() - cellPadding * 4, boldPaint);
        if (player2.score < 1) {
            footerPaint.setColor(context.getResources().getColor(R.color.nolifes));
        } else {
            footerPaint.setColor(Color.WHITE);
        }
        canvas.drawText("♡×" + player2.score, maxDialogWidth - boardX - cellPadding - footerPaint.measureText("♡×" + player2.score), boardY + slotWidth - letterPaint.getTextSize() - hintPaint.getTextSize() - boldPaint.getTextSize() - cellPadding * 5, footerPaint);

        if(player3 != null) {
            // The third panel stacks downward from the top left. It is drawn only when a third
            // player exists.
            canvas.drawText(BitmapUtils.truncateTo10(player3.name), boardX + cellPadding, boardY + letterPaint.getTextSize(), letterPaint);
            canvas.drawText("+" + player3.turn, boardX + cellPadding, boardY + letterPaint.getTextSize() + hintPaint.getTextSize() + cellPadding, hintPaint);
            canvas.drawText("" + player3.lettersGuessed, boardX + cellPadding, boardY + letterPaint.getTextSize() + hintPaint.getTextSize() + boldPaint.getTextSize() + cellPadding * 2, boldPaint);
            if (player3.score < 1) {
                footerPaint.setColor(context.getResources().getColor(R.color.nolifes));
            } else {
                footerPaint.setColor(Color.WHITE);
            }
            canvas.drawText("♡×" + player3.score, boardX + cellPadding, boardY + letterPaint.getTextSize() + hintPaint.getTextSize() + boldPaint.getTextSize() + footerPaint.getTextSize() + cellPadding * 3, footerPaint);
        }

    }
}
