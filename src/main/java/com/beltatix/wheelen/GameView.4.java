package com.beltatix.wheelen;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import ads.BitmapLoader;

public class GameView extends View {
    static final String TAG = AppConfig.logTag; // Debugging tag
    volatile boolean running = false;
    Bitmap backgroundBitmap;
    private Bitmap wheelBitmap, tileA, backgroundBitmap2, backgroundBitmap3;
    Bitmap backBuffer;
    WheelGame puzzle;
    /**
     * player3 may be null; outside the three-player cases the code checks it before use.
     */
    WheelGame2 firstPlayer, player2, player3, currentPlayer;
    Handler uiHandler = new Handler();
    GameDialogs soundPlayer;
    boolean flipping;
    VelocityTracker velocityTracker = null;
    float swipeDistance = 0;
    final int[] wheelValues;
    private Matrix matrix = new Matrix();
    Handler timerHandler;
    Context context;
    GameActivity activity;
    Intent nextIntent;

    int roundIndex, hintLevel, boardY, maxDialogWidth, screenWidth, screenWidth2, bankOne, difficulty;

    final int colorMid;
    float flingVelocity;

    // Interstitial ad shown between rounds
    BitmapLoader interstitialAd;
    boolean adPending2 = false;

    /**
     * Builds the end-of-round dialog. It credits the round winner's gain, decides whether the game
     * is over, fills the two- or three-player score table, wires both buttons, and shows the
     * dialog with a sound after two seconds.
     */
    private void showEndRoundDialog() {
        final Dialog dialog;
        dialog= new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_end_round);
        // Neither back nor an outside touch closes the dialog; only the two buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView scoreText = (TextView) dialog.findViewById(R.id.endRoundText);
        TextView name1 = (TextView) dialog.findViewById(R.id.textview1);
        TextView name2 = (TextView) dialog.findViewById(R.id.textview2);
        TextView name11 = (TextView) dialog.findViewById(R.id.textview1b);
        TextView name12 = (TextView) dialog.findViewById(R.id.textview2b);
        TextView name3 = (TextView) dialog.findViewById(R.id.textview3);
        TextView sc1 = (TextView) dialog.findViewById(R.id.textview4);
        TextView sc2 = (TextView) dialog.findViewById(R.id.textview5);
        TextView sc11 = (TextView) dialog.findViewById(R.id.textview4b);
        TextView sc12 = (TextView) dialog.findViewById(R.id.textview5b);
        TextView sc3 = (TextView) dialog.findViewById(R.id.textview6);
        TableRow tR1 = (TableRow) dialog.findViewById(R.id.names3p);
        TableRow tR2 = (TableRow) dialog.findViewById(R.id.names2p);
        TableRow tR3 = (TableRow) dialog.findViewById(R.id.scores3p);
        TableRow tR4 = (TableRow) dialog.findViewById(R.id.scores2p);
        LinearLayout scoreLayout = (LinearLayout) dialog.findViewById(R.id.endRoundLayout);
        ImageButton nextRoundButton = (ImageButton) dialog.findViewById(R.id.nextRoundButton);
        ImageButton quitButton = (ImageButton) dialog.findViewById(R.id.quitButton);
        int soundResource;
        // playerCount is 3 or -3 for a three-player game. For two players the three-player rows
        // are hidden and the name and score variables are pointed at the two-player views, so
        // every write below lands in a visible row.
        if (Math.abs(puzzle.playerCount) == 3) {
            tR2.setVisibility(GONE);
            tR4.setVisibility(GONE);
        } else {
            tR1.setVisibility(GONE);
            tR3.setVisibility(GONE);
            name1 = name11;
            name2 = name12;
            sc1 = sc11;
            sc2 = sc12;
        }
        // The round winner is the first of firstPlayer, player2 and player3, in that order, whose
        // spun flag is set, and the others' gain is cleared. The gain is raised to at least 50,
        // gets 200 more when currentTurn equals currentRound, and is then added to the running
        // total in lettersGuessed. Example: a turn of 30 becomes 50, or 250 with the bonus. If
        // nobody spun, no total changes.
        if (firstPlayer.spun) {
            player2.turn = 0;
            if (player3 != null) player3.turn = 0;
            if (firstPlayer.turn < 50) {
                firstPlayer.turn = 50;
            }
            if (puzzle.currentTurn == puzzle.currentRound) {
                firstPlayer.turn += 200;
            }
            firstPlayer.lettersGuessed += firstPlayer.turn;
        } else if (player2.spun) {
            firstPlayer.turn = 0;
            if (player3 != null) player3.turn = 0;
            if (player2.turn < 50) {
                player2.turn = 50;
            }
            if (puzzle.currentTurn == puzzle.currentRound) {
                player2.turn += 200;
            }
            player2.lettersGuessed += player2.turn;
        } else if (player3 != null && player3.spun) {
            firstPlayer.turn = 0;
            player2.turn = 0;
            if (player3.turn < 50) {
                player3.turn = 50;
            }
            if (puzzle.currentTurn == puzzle.currentRound) {
                player3.turn += 200;
            }
            player3.lettersGuessed += player3.turn;
        }
        final WheelGame2 finalWinner;
        // A game winner exists only once currentTurn reaches maxRounds, and only with a strictly
        // highest total. A tie leaves finalWinner null, so the round dialog is shown and play
        // continues with another round.
        if (puzzle.currentTurn >= puzzle.maxRounds) {
            if (Math.abs(puzzle.playerCount) == 3 && player3 != null) {
                if (firstPlayer.lettersGuessed > player2.lettersGuessed && firstPlayer.lettersGuessed > player3.lettersGuessed) {
                    finalWinner = firstPlayer;
                } else if (player2.lettersGuessed > firstPlayer.lettersGuessed && player2.lettersGuessed > player3.lettersGuessed) {
                    finalWinner = player2;
                } else if (player3.lettersGuessed > firstPlayer.lettersGuessed && player3.lettersGuessed > player2.lettersGuessed) {
                    finalWinner = player3;
                } else {
                    finalWinner = null;
                }
            } else {
                finalWinner = (firstPlayer.lettersGuessed > player2.lettersGuessed ? firstPlayer : (player2.lettersGuessed > firstPlayer.lettersGuessed ? player2 : null));
            }
        } else {
            finalWinner = null;
        }
        // A game with a single winner ends here; otherwise the round result is shown
        if (finalWinner != null) {
            soundResource = (finalWinner.players > 0 ? R.raw.gameend1 : R.raw.gameend2);

            // Only 1, 2, 3 and -3 are handled; any other playerCount leaves the texts as the
            // layout defines them.
            switch (puzzle.playerCount) {
                case 1:
                    if (firstPlayer.lettersGuessed > player2.lettersGuessed) {
                        scoreLayout.setBackgroundResource(R.drawable.bg1_dialog);
                        scoreText.setText("You won the game!");
                    } else {
                        scoreLayout.setBackgroundResource(R.drawable.bg2_dialog);
                        scoreText.setText("You lost the game...");
                    }
                    // The "+gain" suffix goes on firstPlayer when its turn is positive, otherwise
                    // on player2.
                    name1.setText(firstPlayer.turn > 0 ? firstPlayer.name + "\n+" + firstPlayer.turn : firstPlayer.name);
                    name2.setText(firstPlayer.turn > 0 ? player2.name : player2.name + "\n+" + player2.turn);
                    sc1.setText("€" + firstPlayer.lettersGuessed);
                    sc2.setText("€" + player2.lettersGuessed);
                    break;
                case 2:
                    if (firstPlayer.lettersGuessed > player2.lettersGuessed) {
                        scoreLayout.setBackgroundResource(R.drawable.bg1_dialog);
                        scoreText.setText("Game winner: " + firstPlayer.name);
                    } else {
                        scoreLayout.setBackgroundResource(R.drawable.bg2_dialog);
                        scoreText.setText("Game winner: " + player2.name);
                    }
                    name1.setText(firstPlayer.turn > 0 ? firstPlayer.name + "\n+" + firstPlayer.turn : firstPlayer.name);
                    name2.setText(firstPlayer.turn > 0 ? player2.name : player2.name + "\n+" + player2.turn);
                    sc1.setText("€" + firstPlayer.lettersGuessed);
                    sc2.setText("€" + player2.lettersGuessed);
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
                    if (firstPlayer.turn > 0) {
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.turn);
                        name2.setText(player2.name);
                        name3.setText(player3.name);
                    } else if (player2.turn > 0) {
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.turn);
                        name3.setText(player3.name);
                    } else if (player3.turn > 0) {
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name);
                        name3.setText(player3.name + "\n+" + player3.turn);
                    }
                    sc1.setText("€" + firstPlayer.lettersGuessed);
                    sc2.setText("€" + player2.lettersGuessed);
                    sc3.setText("€" + player3.lettersGuessed);
                    break;
            }
        } else {
            soundResource = (currentPlayer.players > 0 ? R.raw.roundend1 : R.raw.roundend2);
            // Show end-of-round dialog with scores
            switch (puzzle.playerCount) {
                case 1:
                    if (firstPlayer.spun) {
                        scoreText.setText("You won the round!");
                        scoreText.setBackgroundColor(getResources().getColor(R.color.win_background));
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.turn);
                        name2.setText(player2.name);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    } else {
                        scoreText.setText("You lost the round...");
                        scoreText.setBackgroundColor(getResources().getColor(R.color.lose_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.turn);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    }
                    break;
                case 2:
                    if (firstPlayer.spun) {
                        scoreText.setText("Round winner: " + firstPlayer.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.win_background));
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.turn);
                        name2.setText(player2.name);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    } else {
                        scoreText.setText("Round winner: " + player2.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.lose_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.turn);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    }
                    break;
                case 3:
                case -3:
                    if (firstPlayer.spun) {
                        scoreText.setText("Round winner: " + firstPlayer.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.win_background));
                        name1.setText(firstPlayer.name + "\n+" + firstPlayer.turn);
                        name2.setText(player2.name);
                        name3.setText(player3.name);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    } else if (player2.spun) {
                        scoreText.setText("Round winner: " + player2.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.lose_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name + "\n+" + player2.turn);
                        name3.setText(player3.name);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    } else {
                        scoreText.setText("Round winner: " + player3.name);
                        scoreText.setBackgroundColor(getResources().getColor(R.color.player3_background));
                        name1.setText(firstPlayer.name);
                        name2.setText(player2.name);
                        name3.setText(player3.name + "\n+" + player3.turn);
                        sc1.setText("€" + firstPlayer.lettersGuessed);
                        sc2.setText("€" + player2.lettersGuessed);
                    }
                    // Set after the branches because all three cases show player3's total.
                    sc3.setText("€" + player3.lettersGuessed);
                    break;
            }
        }

        // Next round button
        nextRoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if (finalWinner != null) {
                        // The bonus path applies only when bonus rounds are enabled and the
                        // winner's players value is positive. Any other game winner starts a fresh
                        // game here.
                        if (puzzle.bonusEnabled && finalWinner.players > 0) {
                            // The sound pool is released and nulled before this activity is left
                            // for InterActivity.
                            SoundPool soundPool2 = soundPlayer.soundPool;
                            if (soundPool2 != null) {
                                soundPool2.release();
                                soundPlayer.soundPool = null;
                            }
                            // Open InterActivity for the bonus round
                            Intent bonusIntent = new Intent(context, InterActivity.class);
                            nextIntent = bonusIntent;
                            nextIntent.putExtra("MAIN_SCORE", finalWinner.lettersGuessed);
                            nextIntent.putExtra("GAME_WINNER", finalWinner.players);
                            // Shortly afterwards show the interstitial ad, or go straight on
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // With an ad, nextIntent is kept and adPending2 set to true,
                                    // and the bonus activity is not started here. Without one it
                                    // starts at once and this activity finishes.
                                    if (interstitialAd != null) {
                                        Log.d(TAG, "ready to show interstitial ad!");
                                        adPending2 = true;
                                        interstitialAd.show((Activity) context);
                                    } else {
                                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                        context.startActivity(nextIntent);
                                        activity.finish();
                                    }
                                }
                            },100);
                        } else {
                            // Game over without bonus round: save the result and start a new game
                            GameDialogs.saveHighScore(context, finalWinner.lettersGuessed, finalWinner.name);
                            GameDialogs.recordGameStats(context, finalWinner.lettersGuessed, finalWinner.players, -1);
                            // Reset for a fresh game: the turn counter goes back to 1, a new
                            // random round is picked, and lettersGuessed and score are zeroed for
                            // every player present.
                            puzzle.currentTurn = 1; // start from first round
                            puzzle.currentRound = puzzle.pickRandomRound();
                            firstPlayer.lettersGuessed = 0;
                            firstPlayer.score = 0;
                            player2.lettersGuessed = 0;
                            player2.score = 0;
                            if (player3 != null) {
                                player3.lettersGuessed = player3.score = 0;
                            }
                            startNewRound();
                        }
                    } else {
                        // next round
                        if (interstitialAd != null) {
                            Log.d(TAG, "ready to show interstitial ad!");
                            nextIntent = null;
                            adPending2 = false;
                            interstitialAd.show((Activity) context);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                            puzzle.currentTurn++;
                            startNewRound();
                        }
                    }
                    // Runs on every path, including when the bonus step has only been scheduled
                    // and has not run yet.
                    dialog.dismiss();
                }
            }
        });
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is recorded only when the game had a winner; quitting mid-game saves
                // nothing.
                if (finalWinner != null) {
                    GameDialogs.saveHighScore(context, finalWinner.lettersGuessed, finalWinner.name);
                    GameDialogs.recordGameStats(context, finalWinner.lettersGuessed, finalWinner.players, -1);
                }
                SoundPool soundPool2 = soundPlayer.soundPool;
                if (soundPool2 != null) {
                    soundPool2.release();
                    soundPlayer.soundPool = null;
                }
                if (interstitialAd != null) {
                    Log.d(TAG, "ready to show interstitial ad!");
                    nextIntent = null;
                    // nextIntent is cleared so no queued bonus activity remains once the ad is
                    // shown.
                    adPending2 = true;
                    interstitialAd.show((Activity) context);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    activity.finish();
                }
                dialog.dismiss();
            }
        });
        // Show the dialog after a short delay
        final int soundId = soundResource;
        // Runs two seconds after this method returns. The solved, active and finished flags are
        // cleared and the view redrawn just before the dialog appears.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstPlayer.solved = firstPlayer.active = firstPlayer.finished = false;
                player2.solved = player2.active = player2.finished = false;
                if (player3 != null)
                    player3.solved = player3.active = player3.finished = false;
                invalidate();
                soundPlayer.playSound(soundId);
                dialog.show();
                // The window size is set after show(). The width is roundIndex / 2, kept between
                // BitmapUtils.toPixels(330, context) and maxDialogWidth, and maxDialogWidth wins
                // if it is the smaller bound. Example: roundIndex 1200, lower bound 660 and
                // maxDialogWidth 900 give max(600, 660) = 660, then min(660, 900) = 660.
                dialog.getWindow().setLayout(Math.min(Math.max(roundIndex / 2, BitmapUtils.toPixels(330, context)), maxDialogWidth), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }, 2000);
    } // END showEndRoundDialog()
}
