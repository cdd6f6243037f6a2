package com.beltatix.wheelen;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.Random;

/**
 * Game screen view. The letter dialog below updates puzzle and player state and posts its delayed
 * reveal and result steps on uiHandler.
 */
public class GameView extends View {

    static final String TAG = AppConfig.TAG;

    volatile boolean running = false;

    // Main handler
    Handler timerHandler;

    // Animation handler
    Handler uiHandler = new Handler();

    GameActivity activity;

    WheelGame puzzle;
    ToastMessage messageBanner; // screen banners
    WheelGame2 currentPlayer; // selected player
    WheelSectors wheel;
    GameDialogs soundPlayer;

    // Reveal animation state.
    String lastMessage;
    boolean letterRevealed;
    char guessedLetter;

    // Touch handling.
    VelocityTracker velocityTracker = null;

    // Theme assets and display metrics.
    Bitmap backgroundBitmap2, backgroundBitmap3;
    private Bitmap backBuffer2, tileB, tileC, tileG, tileH, tileI, tileJ, tileK, tileS, dollarBitmap, emptyBitmap;
    int screenWidth, screenWidth2;
    // Display density, used for density-independent sizing.
    float density;

    Random giftRandom;
    int gift;
    Random categoryRandom;

    Context context; // own internal context

    boolean autoPlay;
    int bankOne;

    boolean muted;

    /**
     * Builds and shows the modal consonant picker for the current player. Every step after a pick
     * is posted on uiHandler and runs after the dialog has been dismissed.
     */
    private void showLetterDialog() {

        // Stored in the field because the shared click listener dismisses whatever dialog the
        // field holds when it runs.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_guess_word);
        dialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1);
        // The dialog cannot be dismissed by an outside touch or by back, so a letter pick or the
        // quit dialog is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tv = dialog.findViewById(R.id.textview1);
        tv.setText(currentPlayer.name);

        TextView tv2 = dialog.findViewById(R.id.textview2);
        tv2.setText("select a letter for €" + wheel.stepCount);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Reacts only to an uncanceled key release, so one back press opens the quit
                    // dialog once. Returning true consumes it; other keys fall through.
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        soundPlayer.showQuitGameDialog(context, activity.gameView);
                        return true;
                    }
                }
                return false;
            }
        });

        View.OnClickListener letterListener = new View.OnClickListener() {
            public void onClick(View arg0) {

                Button btn = (Button) arg0;
                // Each button's text is a single letter, so its first character is the guess.
                guessedLetter = btn.getText().charAt(0);

                //Count letters and store guessed ones
                puzzle.extraLetters += guessedLetter;
                puzzle.guessedLetters += guessedLetter;
                Log.d(TAG, "lettersPassed: " + puzzle.extraLetters);

                // This runs before the guess is judged, so landing on position 23 with a positive
                // step count adds a credit even when the letter is wrong. The wrong branch spends
                // credits in score instead of passing the turn.
                if (wheel.stepCount > 0 && wheel.position == 23)
                    currentPlayer.score++;

                // right letter selected
                if (puzzle.hiddenWord.contains(String.valueOf(guessedLetter)) && !puzzle.revealedWord.contains(String.valueOf(guessedLetter))) {

                    Log.d(TAG, "***** player guessed correct letter: " + guessedLetter);

                    int occurencies = 0;

                    // check how many times does the letter appear in the puzzle
                    StringBuilder builder = new StringBuilder(puzzle.revealedWord);
                    // revealedWord must be at least as long as hiddenWord, or setCharAt throws.
                    for (int i = 0; i < puzzle.hiddenWord.length(); i++) {
                        if (puzzle.hiddenWord.charAt(i) == guessedLetter) {
                            ++occurencies;
                            builder.setCharAt(i, guessedLetter);
                            if (puzzle.consonants.contains(String.valueOf(guessedLetter))) {
                                // Consonants earn stepCount per occurrence, and vowels earn
                                // nothing. Example: stepCount 500 and three matches add 1500 to
                                // turn.
                                currentPlayer.turn += wheel.stepCount;
                            }
                        }
                    }
                    puzzle.revealedWord = builder.toString();

                    Log.d(TAG, "wordRevealed: " + puzzle.revealedWord);
                    Log.d(TAG, "occurencies: " + occurencies);

                    letterRevealed = true;

                    // Occurrence i is revealed at i * 700 ms, so three matches play at 700, 1400
                    // and 2100 ms. Each call reveals one more instance.
                    for (int i = 1; i <= occurencies; i++) {

                        Log.d(TAG, "letterUpdated: " + letterRevealed);
                        // Reveal all instances of the letter

                        Thread loopThread = new Thread() {

                            @Override
                            public void run() {
                                try {
                                    soundPlayer.playSound(R.raw.correct_letter);
                                    // Overwrites the flag set above with the result of each
                                    // reveal.
                                    letterRevealed = revealLetter(guessedLetter);
                                    invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        uiHandler.postDelayed(loopThread, (i * 700));
                    }

                    Thread resultThread = new Thread() {

                        @Override
                        public void run() {
                            try {

                                messageBanner.showToast("*" + guessedLetter + "* CORRECT!", ToastMessage.ToastType.OK);

                                // Bonus points for this sector
                                if (wheel.stepCount > 0 && wheel.position == 13 && puzzle.bonusPoints > 0) {
                                    // roundScore is replaced rather than added to, while turn
                                    // accumulates the bonus.
                                    currentPlayer.roundScore = puzzle.bonusPoints;
                                    currentPlayer.turn += puzzle.bonusPoints;
                                    showGiftDialog();

                                    // Show extra attempt
                                } else if (wheel.stepCount > 0 && wheel.position == 14 && puzzle.attempts > 0) {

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
                    // This is scheduled at the same moment as the last reveal. It was posted
                    // later, so the handler runs it after that reveal.
                    uiHandler.postDelayed(resultThread, (occurencies * 700));

                    // wrong letter selected
                } else {

                    Log.d(TAG, "player guessed wrong letter: " + guessedLetter);

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {

                            soundPlayer.playSound(R.raw.wrong_letter);

                            // Wrong answer goes to the next player unless an extra turn is left
                            if (currentPlayer.score > 0) {
                                // ... the extra turn is used up
                                messageBanner.showToast("*" + guessedLetter + "* WRONG - PLAY AGAIN!", ToastMessage.ToastType.EXTRA);
                                currentPlayer.score--;
                            } else {
                                messageBanner.showToast("*" + guessedLetter + "* WRONG!", ToastMessage.ToastType.WRONG);
                                advanceToNextPlayer();
                            }
                            updateTurnStates();
                            maybeComputerTouch();
                        }
                    };

                    uiHandler.postDelayed(runnable, 700);
                }

                // Runs at once, before any of the delayed steps above.
                dialog.dismiss();
            }
        };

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
            // Only the uppercase letters A to Z are matched. Any other character in guessedLetters
            // is ignored.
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
        TableLayout.LayoutParams tableParams =
                new TableLayout.LayoutParams(4, 5);
        tableLayout.setLayoutParams(tableParams);
        tableLayout.setPadding((int) (scale * 2), (int) (scale * 2), (int) (scale * 2), (int) (scale * 2));

        //text size for dialog elements
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3, getResources().getDisplayMetrics());
        // Text is at least 3 mm, or one twelfth of screenWidth2 (integer division) if that is
        // larger. Example: screenWidth2 1080 gives 90 px, so buttons are 180 px square.
        float px = Math.max(pixel, screenWidth2 / 12);

        // row with "select a letter"
        TableRow tableRow0 = new TableRow(context);
        tableRow0.setGravity(Gravity.CENTER);
        tableLayout.addView(tableRow0);

        // describe what we are doing
        TextView textV = new TextView(context);
        textV.setText("select a letter for €" + wheel.stepCount);
        // The heading uses three quarters of the button text size.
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
        // 21 consonants followed by 5 vowels. Three rows of 7 consume exactly the consonants and
        // the last row of 5 the vowels, so the string length must stay 26 or charAt fails.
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
                tableRow.addView(button, (int) (px * 2), (int) (px * 2));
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
        }

        // last row with the remaining letters
        TableRow tableRowLast = new TableRow(context);
        tableRowLast.setGravity(Gravity.CENTER);
        tableLayout.addView(tableRowLast);

        // Continues from count 21, the first vowel in boxes.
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
        // The name is shown at two thirds of the button text size.
        textPlayerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (px * 2) / 3);
        // Shares the heading's params object, so the name also spans 6 columns.
        textPlayerName.setLayoutParams(tableRowParamsT);
        textPlayerName.setGravity(Gravity.CENTER);
        textPlayerName.setTextColor(Color.LTGRAY);
        tableRow.addView(textPlayerName);

        dialog.setContentView(tableLayout);

        dialog.show();

    }



    Dialog dialog;


}
