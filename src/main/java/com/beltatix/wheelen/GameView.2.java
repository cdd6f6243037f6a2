package com.beltatix.wheelen;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GameView extends View{

    static final String TAG = AppConfig.logTag;
    private Bitmap backBuffer;
    private Bitmap idleBitmap;
    private Bitmap backgroundBitmap2;
    private Bitmap secondaryBitmap;
    private Bitmap tertiaryBitmap;
    int bankOne;

    final int colorMid;
    private Bitmap cardBitmap;
    float flingVelocity;
    final int[] wheelValues;

    TurnState firstPlayer;
    TurnState player2;
    TurnState player3;
    TurnState currentPlayer;

    boolean flipping;
    boolean spinning;
    boolean bonusRound;
    boolean player2Turn;
    boolean exitAfterAd;
    AnimatorSet animator;

    Context context;
    GameDialogs soundPlayer;
    GameEngine messageBanner;
    WheelGame puzzle;
    int screenWidth;
    int screenWidth2;
    GameActivity activity;

    private Bitmap backgroundBitmap;
    private Bitmap tileBitmap;
    private Bitmap tileBitmap2;
    private Bitmap pointerBitmap;
    private Bitmap wheelBitmap;
    private Bitmap hubBitmap;
    private Bitmap frameBitmap;
    Bitmap screenBitmap;

    volatile boolean running = false;
    Handler uiHandler = new Handler();
    VelocityTracker velocityTracker = null;
    /**
     * This shows a pass-or-risk choice for the current player and continues the turn when it
     * closes.
     */
    private void showExtraDialog() {
        final Dialog dialog2 = new Dialog(context);

        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.dialog_extra);
        dialog2.getWindow().setBackgroundDrawableResource(R.color.inactive4);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setCancelable(false);
        final TextView textView = (TextView) dialog2.findViewById(R.id.textview1);
        final Button pass = (Button) dialog2.findViewById(R.id.buttonPass);
        final Button risk = (Button) dialog2.findViewById(R.id.buttonRisk);
        textView.setText(currentPlayer.name);
        View.OnClickListener passListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons become unclickable on the first press. A double tap or the delayed
                // computer press then cannot run a listener twice.
                pass.setClickable(false);
                risk.setClickable(false);

                dialog2.dismiss();
                // Passing leaves scores untouched. It only ends the round or advances to the next
                // move.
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
                // revealed. A win adds 500 to turn and sets wins to 500. A loss zeroes turn,
                // roundScore, wins and score and passes play on.
                if (Math.random() < 0.7 || puzzle.revealedWord.equals(puzzle.hiddenWord)) {
                    soundPlayer.playSound(R.raw.bell1);
                    GameDialogs.showBankruptDialog(context, currentPlayer.name, true);
                    currentPlayer.turn += 500;
                    currentPlayer.wins = 500;
                } else {
                    Log.d(TAG, "bankrupt");
                    soundPlayer.playSound(R.raw.bankrupt0);
                    GameDialogs.showBankruptDialog(context, currentPlayer.name, false);
                    currentPlayer.turn = 0;
                    currentPlayer.roundScore = 0;
                    currentPlayer.wins = 0;
                    currentPlayer.score = 0;
                    advanceToNextPlayer();

                }

                // This runs at 2 s, before the 3 s step, so bonusPoints is cleared and the back
                // buffer chosen before the dialog closes and play moves on.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        puzzle.bonusPoints=0;
                        // The idle bitmap is shown only when no attempts remain pending. Otherwise
                        // the tertiary bitmap is shown.
                        backBuffer = puzzle.attempts == 0?idleBitmap:tertiaryBitmap;
                        invalidate();
                    }
                }, 2000);

                // At 3 s the result dialog closes. Then either the round ends or turn states are
                // rebuilt for the next move.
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
                // The dialog closes at once. The posted steps still run because they do not depend
                // on it being shown.
                dialog2.dismiss();
            }
        };

        pass.setOnClickListener(passListener);
        risk.setOnClickListener(riskListener);

        // A negative players value marks a computer player. For it, exactly one of the two buttons
        // is left enabled and visible.
        if (currentPlayer.players < 0) {
            boolean lastword = puzzle.isSolved();
            double rn = Math.random();
            // The 200 margin makes a trailing computer player risk only when it is well behind.
            // Once the puzzle is solved the margin drops to 0.
            int risky = lastword ? 0 : 200;

            // A computer player must risk when its lettersGuessed plus turn, padded by risky, is
            // still below the first player's. With risky 200, a total of 300 against 600 gives 500
            // < 600, so the pass button is hidden.
            if (puzzle.playerCount == 1 && player2.lettersGuessed+player2.turn + risky < firstPlayer.lettersGuessed+firstPlayer.turn) {
                //bankruptcy
                pass.setEnabled(false);
                pass.setVisibility(View.INVISIBLE);
            }else if((puzzle.playerCount != 1) && (player3!=null && (player3.lettersGuessed+player3.turn + risky < firstPlayer.lettersGuessed+firstPlayer.turn || player3.lettersGuessed+player3.turn + risky < player2.lettersGuessed+player2.turn))) {
                //bankruptcy
                pass.setEnabled(false);
                pass.setVisibility(View.INVISIBLE);
            } else if (rn > 0.8) {
                //bankruptcy
                pass.setEnabled(false);
                pass.setVisibility(View.INVISIBLE);
            } else {
                //pass
                risk.setEnabled(false);
                risk.setVisibility(View.INVISIBLE);
            }
        }

        // The choice appears after 1 s. A computer player's press follows 2 s after that.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageBanner != null) {
                    messageBanner.dismiss();
                }
                dialog2.show();
                soundPlayer.playSound(R.raw.mystery1);
                //computer player clicks the remaining choice after a delay
                if (currentPlayer.players < 0) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both flags are checked. The hidden button is disabled but still
                            // clickable, and a button already pressed has been made unclickable,
                            // so neither is pressed again.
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
     * The prize is chosen from currentPlayer.roundScore and shown in the shared dialog from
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
        TextView playerText = (TextView) giftDialog.findViewById(R.id.textview1);
        final TextView valueText = (TextView) giftDialog.findViewById(R.id.textview2);
        final ImageView imageView = (ImageView) giftDialog.findViewById(R.id.giftImage);
        playerText.setText(currentPlayer.name);
        switch (currentPlayer.roundScore) {
            case 99: {
                imageView.setImageResource(R.drawable.watch1);
                s = "watch €"+currentPlayer.roundScore;
                image = R.drawable.watch1;
                valueText.setText("watch €"+currentPlayer.roundScore);
                break;
            }
            case 149: {
                imageView.setImageResource(R.drawable.glasses1);
                s = "glasses €"+currentPlayer.roundScore;
                image = R.drawable.glasses1;
                valueText.setText("glasses €"+currentPlayer.roundScore);
                break;
            }
            case 199: {
                imageView.setImageResource(R.drawable.tablet1);
                s = "tablet €"+currentPlayer.roundScore;
                image = R.drawable.tablet1;
                valueText.setText("tablet €"+currentPlayer.roundScore);
                break;
            }
            case 249: {
                imageView.setImageResource(R.drawable.tv1);
                s = "tv €"+currentPlayer.roundScore;
                image = R.drawable.tv1;
                valueText.setText("tv €"+currentPlayer.roundScore);
                break;
            }
            // Any roundScore other than the four listed is labelled as a sofa in the posted
            // dialog. The local image and text views are filled only for 299.
            default: {
                // only 299 fills the image and text views
                if (currentPlayer.roundScore == 299) {
                    imageView.setImageResource(R.drawable.sofa1);
                }
                s = "sofa €"+currentPlayer.roundScore;
                image = R.drawable.sofa1;
                if (currentPlayer.roundScore == 299) {
                    valueText.setText("sofa €"+currentPlayer.roundScore);
                }
                break;
            }
        }
        // The runnable below reads these final copies.
        final String giftText = s;
        final int image1 = image;

        // The timeline runs as follows: at 1 s the prize shows; at 2 s attempts reset and the back
        // buffer is chosen; at 5 s the dialog closes and the game moves on.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageBanner != null) {
                    messageBanner.dismiss();
                }
                GameDialogs.showGiftDialog(context, currentPlayer.name, giftText, image1);
                soundPlayer.playSound(R.raw.bell1);
            }
        }, 1000);

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                puzzle.attempts=0;
                // The idle bitmap is used only when bonusPoints is 0. Otherwise the secondary
                // bitmap is shown.
                backBuffer = puzzle.bonusPoints==0?idleBitmap:secondaryBitmap;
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
     * This rebuilds solved, finished, canSolve and phase for every player from the puzzle state.
     * Each active player overwrites bonusRound, player2Turn and exitAfterAd, so if several are
     * active the last one checked wins.
     */
    private void updateTurnStates() {
        if (firstPlayer.active) {
            bonusRound = true;
            player2Turn = false;
            exitAfterAd = false;
        }
        if (puzzle.isSolved()) {
            // turn minus roundScore minus wins must be at least 100. With turn 600, roundScore 300
            // and wins 200, that leaves 100, so solved is set. When solving is disabled, solved is
            // always set in this branch.
            if (((firstPlayer.turn - firstPlayer.roundScore - firstPlayer.wins >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                firstPlayer.solved = true;
            } else {
                firstPlayer.solved = false;
            }
            firstPlayer.finished = false;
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
            // force solved here.
            if (((firstPlayer.turn - firstPlayer.roundScore - firstPlayer.wins >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                firstPlayer.solved = true;
            } else {
                firstPlayer.solved = false;
            }
            // finished is true only while the puzzle is unsolved, and play then returns to the
            // wheel.
            firstPlayer.finished = true;
            if (puzzle.solveEnabled) {
                firstPlayer.canSolve = true;
            } else {
                firstPlayer.canSolve = false;
            }
            firstPlayer.phase = TurnState.GamePhase.Wheel;
        }

        if (player2.active) {// player 2
            bonusRound = false;
            player2Turn = true;
            exitAfterAd = false;
        }
        if (puzzle.isSolved()) {
            // A players value of 0 matches neither the human nor the computer branch, so that
            // player's fields keep their previous values.
            if (player2.players > 0) {// player 2
                if (((player2.turn - player2.roundScore - player2.wins >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                    player2.solved = true;
                } else {
                    player2.solved = false;
                }
                player2.finished = false;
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
            if (player2.players < 0) {// player 2 AI
                if (((player2.turn - player2.roundScore - player2.wins >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                    player2.solved = true;
                } else {
                    player2.solved = false;
                }
                player2.finished = false;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                } else {
                    player2.canSolve = false;
                }
                // A computer player 2 goes to Solve if it can solve and either canAttemptSolve
                // holds or solved is unset. Otherwise it goes to Vowel.
                if (player2.canSolve && (puzzle.canAttemptSolve() || !player2.solved)) {
                    player2.phase = TurnState.GamePhase.Solve;
                } else {
                    player2.phase = TurnState.GamePhase.Vowel;
                }
            }
        }

        if (!puzzle.isSolved()) {
            if (player2.players > 0) {// player 2
                if (((player2.turn - player2.roundScore - player2.wins >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                    player2.solved = true;
                } else {
                    player2.solved = false;
                }
                player2.finished = true;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                } else {
                    player2.canSolve = false;
                }
                player2.phase = TurnState.GamePhase.Wheel;
            }
        }

        if (!puzzle.isSolved()) {
            if (player2.players < 0) {// player 2 AI
                if (((player2.turn - player2.roundScore - player2.wins >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                    player2.solved = true;
                } else {
                    player2.solved = false;
                }
                player2.finished = true;
                if (puzzle.solveEnabled) {
                    player2.canSolve = true;
                } else {
                    player2.canSolve = false;
                }
                // In the unsolved case a computer player 2 solves only when canAttemptSolve allows
                // it.
                if (player2.canSolve && puzzle.canAttemptSolve()) {
                    player2.phase = TurnState.GamePhase.Solve;
                } else if (player2.solved) {
                    // It takes a vowel only when it leads the first player by more than 500. For
                    // example, 400 + 700 = 1100 against 300 + 200 = 500 gives 1100 > 1000, so it
                    // takes a vowel. Otherwise it spins.
                    player2.phase = (player2.lettersGuessed + player2.turn > firstPlayer.lettersGuessed + firstPlayer.turn + 500) ? TurnState.GamePhase.Vowel : TurnState.GamePhase.Wheel;
                } else {
                    player2.phase = TurnState.GamePhase.Wheel;
                }
            }
        }
        if (player2.active) {
            int x = player2.players;
        }
        // player3 is null when there are only two players. Both branches invalidate so the view
        // redraws either way.
        if (player3 != null) {
            if (player3.active) {// player 3
                bonusRound = false;
                player2Turn = false;
                exitAfterAd = true;
            }
            if (puzzle.isSolved()) {
                if (player3.players > 0) {// player 3
                    if (((player3.turn - player3.roundScore - player3.wins >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                        player3.solved = true;
                    } else {
                        player3.solved = false;
                    }
                    player3.finished = false;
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
                if (player3.players < 0) {// player 3 AI
                    if (((player3.turn - player3.roundScore - player3.wins >= 100) && puzzle.vowelEnabled) || !puzzle.solveEnabled) {
                        player3.solved = true;
                    } else {
                        player3.solved = false;
                    }
                    player3.finished = false;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                    } else {
                        player3.canSolve = false;
                    }
                    // This uses the same rule as the computer player 2 in the solved case.
                    player3.phase = ((player3.canSolve && (puzzle.canAttemptSolve() || !player3.solved)) ? TurnState.GamePhase.Solve : TurnState.GamePhase.Vowel);
                }
            }
            if (!puzzle.isSolved()) {
                if (player3.players > 0) {// player 3
                    if (((player3.turn - player3.roundScore - player3.wins >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                        player3.solved = true;
                    } else {
                        player3.solved = false;
                    }
                    player3.finished = true;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                    } else {
                        player3.canSolve = false;
                    }
                    player3.phase = TurnState.GamePhase.Wheel;
                }
            }

            if (!puzzle.isSolved()) {
                if (player3.players < 0) {// player 3 AI
                    if (((player3.turn - player3.roundScore - player3.wins >= 100) && puzzle.hasHiddenVowel() && puzzle.vowelEnabled)) {
                        player3.solved = true;
                    } else {
                        player3.solved = false;
                    }
                    player3.finished = true;
                    if (puzzle.solveEnabled) {
                        player3.canSolve = true;
                    } else {
                        player3.canSolve = false;
                    }
                    if (player3.canSolve && puzzle.canAttemptSolve()) {
                        player3.phase = TurnState.GamePhase.Solve;
                    } else if (player3.solved) {
                        // Player 3 takes a vowel only when it leads both other players by more
                        // than 400 each.
                        player3.phase = (player3.lettersGuessed + player3.turn > firstPlayer.lettersGuessed + firstPlayer.turn + 400) && (player3.lettersGuessed + player3.turn > player2.lettersGuessed + player2.turn + 400) ? TurnState.GamePhase.Vowel : TurnState.GamePhase.Wheel;

                    } else {
                        player3.phase = TurnState.GamePhase.Wheel;
                    }
                }
            }
            invalidate();
            if (player3.active) {
                int x = player3.players;
            }
        } else {invalidate();}

    }
}
