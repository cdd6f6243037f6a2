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

public class GameView extends View {
    static final String TAG = AdConsent.logTag;

    GameActivity activity;
    GameEngine messageBanner;

    Bitmap backgroundBitmap2;
    Bitmap arrowBitmap;

   Random giftRandom;
   Random categoryRandom;
    WheelGame puzzle;
   Scoreboard wheel;
    TurnState firstPlayer;
    TurnState player2;
    GameDialogs soundPlayer;
    boolean autoPlay;
    int bankOne;
    int hintLevel;

    char guessedLetter;
    Handler timerHandler;
    Context context;
    TurnState currentPlayer;
    Dialog dialog;
    private Bitmap tileB;
    private Bitmap tileJ;
    private Bitmap tileH;
    private Bitmap emptyBitmap;
    private Bitmap tileS;
    private Bitmap tileG;
    private Bitmap tileK;
    private Bitmap tileI;
    Handler uiHandler = new Handler();
    int screenWidth2;
    private Bitmap dollarBitmap;
    boolean player1Lit;
    boolean letterRevealed;
    volatile boolean running = false;
    VelocityTracker velocityTracker = null;

    String message;
    float density;
    private Bitmap tileC;


    // Shows the letter keyboard for the current player and handles the chosen letter.
    private void showGuessDialog() {
        // With stepCount at -100, the current player's turn is reduced by 100 before the keyboard
        // opens. The same value also enables the extra passed consonant below, and it is the
        // amount added per consonant occurrence further down.
        if (wheel.stepCount == -100) {
            currentPlayer.turn -= 100;
         }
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
                // Only a completed back press (ACTION_UP, not cancelled) opens the quit dialog,
                // and that press is consumed. The dialog is otherwise not cancellable, so back
                // never simply closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        soundPlayer.showQuitGameDialog(context,activity.gameView);
                        return true;
                    }

                }
                return false; // pass on
            }
        });
        TextView name1 = (TextView) (dialog.findViewById(R.id.textview1));
        name1.setText(currentPlayer.name);

        View.OnClickListener letterButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) v;

                int occurencies = 0;
                // This is kept in a field rather than a local because the delayed runnables below
                // read it when they run, after the dialog has been dismissed.
                guessedLetter = b.getText().charAt(0);
                //add letter to players log even if it were wrong
                puzzle.extraLetters = puzzle.extraLetters
                        + guessedLetter;
                puzzle.guessedLetters = puzzle.guessedLetters
                        + guessedLetter;
                Log.d(TAG, "lettersPassed: "
                        + puzzle.extraLetters);

                // A letter that is already revealed takes the wrong-guess branch even though it is
                // in the word.
                if (puzzle.hiddenWord
                        .contains(String.valueOf(guessedLetter))
                        && !puzzle.revealedWord
                        .contains(String.valueOf(guessedLetter))) {
                    Log.d(TAG, "***** player guessed correct letter: "
                            + guessedLetter);

                    // sometimes also mark the last consonant missing from the word as passed
                    if (wheel.stepCount == -100
                            && new Random().nextBoolean()) {
                        if (puzzle.opponentLevel > 5) {
                            // Scans consonants from the end and appends only the first one that is
                            // neither in the hidden word nor already passed. If every consonant is
                            // excluded, nothing is added.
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
                                // The points go to firstPlayer if it has spun, otherwise to
                                // player2, which is not necessarily currentPlayer. The wheel value
                                // is added once per occurrence: with stepCount 300 and the letter
                                // appearing twice, the turn grows by 600. Letters not in
                                // consonants add nothing.
                                TurnState player = firstPlayer;
                                if (!player.spun) {
                                    player = player2;
                                }
                                player.turn += wheel.stepCount;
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
                        // Handler.postDelayed only calls run() on the handler's own thread. These
                        // Thread objects are never started, so the reveal and invalidate() run on
                        // that thread, not on a new one.
                        final Thread letterRunnable = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    soundPlayer
                                            .playSound(R.raw.correct_letter);
                                    letterRevealed = revealLetter(guessedLetter);
                                    invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The reveals are staggered one per occurrence, 700 ms apart, starting at
                        // 700 ms.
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
                                                GameEngine.ToastType.OK);
                                // The round ends once every hidden letter is revealed; otherwise
                                // the turn states are refreshed for the next move.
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
                    // This is posted after the reveals with the same delay as the last one, and
                    // the handler runs messages due at the same time in posting order. So the
                    // banner and end-of-round check come right after the final reveal. With 3
                    // occurrences, the reveals run at 700, 1400 and 2100 ms and this also runs at
                    // 2100 ms.
                    uiHandler.postDelayed(nextRunner,
                            700 * occurencies);

                } else {
                    Log.d(TAG, "player guessed wrong letter: "
                            + guessedLetter);

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            soundPlayer.playSound(R.raw.wrong_letter);
                            // A positive score is spent as one extra try: the player keeps the
                            // turn and the score drops by one. At zero the turn passes to the next
                            // player. Either way the turn states are refreshed and the computer
                            // may act.
                            if (currentPlayer.score > 0) {
                                messageBanner
                                        .showToast(
                                                "*"
                                                        + guessedLetter
                                                        + "* WRONG - PLAY AGAIN!",
                                                GameEngine.ToastType.EXTRA);
                                currentPlayer.score--;
                            } else {
                                messageBanner
                                        .showToast(
                                                "*"
                                                        + guessedLetter
                                                        + "* WRONG!",
                                                GameEngine.ToastType.WRONG);
                                advanceToNextPlayer();
                            }
                            updateTurnStates();
                            maybeComputerTouch();
                        }
                    }, 700);
                }
                // The dialog is dismissed at once; all the result handling above runs later from
                // the handler.
                dialog.dismiss();
            }
        };

        Button scrapBtn = (Button) dialog.findViewById(R.id.buttonB);
        Button powerBtn = (Button) dialog.findViewById(R.id.buttonG);
        Button qmarkBtn = (Button) dialog.findViewById(R.id.buttonD);
        Button exclamationBtn = (Button) dialog.findViewById(R.id.buttonZ);
        Button knightBtn = (Button) dialog.findViewById(R.id.buttonU);
        Button kBtn = (Button) dialog.findViewById(R.id.buttonK);
        Button lBtn = (Button) dialog.findViewById(R.id.buttonL);
        Button mBtn = (Button) dialog.findViewById(R.id.buttonM);
        Button nBtn = (Button) dialog.findViewById(R.id.buttonN);
        Button jBtn = (Button) dialog.findViewById(R.id.buttonJ);
        Button pBtn = (Button) dialog.findViewById(R.id.buttonP);
        Button rBtn = (Button) dialog.findViewById(R.id.buttonR);
        Button sBtn = (Button) dialog.findViewById(R.id.buttonS);
        Button tBtn = (Button) dialog.findViewById(R.id.buttonT);
        Button fBtn = (Button) dialog.findViewById(R.id.buttonF);
        Button xBtn = (Button) dialog.findViewById(R.id.buttonX);
        Button cBtn = (Button) dialog.findViewById(R.id.buttonC);
        Button aBtn = (Button) dialog.findViewById(R.id.buttonA);
        Button eBtn = (Button) dialog.findViewById(R.id.buttonE);
        Button hBtn = (Button) dialog.findViewById(R.id.buttonH);
        Button iBtn = (Button) dialog.findViewById(R.id.buttonI);
        Button oBtn = (Button) dialog.findViewById(R.id.buttonO);
        Button yBtn = (Button) dialog.findViewById(R.id.buttonY);
        Button vBtn = (Button) dialog.findViewById(R.id.buttonV);
        Button quxBtn = (Button) dialog.findViewById(R.id.buttonQ);
        Button wBtn = (Button) dialog.findViewById(R.id.buttonW);

        scrapBtn.setOnClickListener(letterButtonListener);
        powerBtn.setOnClickListener(letterButtonListener);
        qmarkBtn.setOnClickListener(letterButtonListener);
        exclamationBtn.setOnClickListener(letterButtonListener);
        knightBtn.setOnClickListener(letterButtonListener);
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
        quxBtn.setOnClickListener(letterButtonListener);
        wBtn.setOnClickListener(letterButtonListener);
        // Leaves only the A, E, I, O and buttonU keys of the inflated layout enabled. The switch
        // below can disable those too once they have been guessed.
        scrapBtn.setEnabled(false);
        powerBtn.setEnabled(false);
        qmarkBtn.setEnabled(false);
        exclamationBtn.setEnabled(false);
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
        quxBtn.setEnabled(false);
        wBtn.setEnabled(false);

        // With memory help on, every letter already in guessedLetters is disabled.
        if (puzzle.memhelpEnabled) {
            for (int i = 0; i < puzzle.guessedLetters.length(); i++) {
                switch (puzzle.guessedLetters.charAt(i)) {
                    case 'A':
                        aBtn.setEnabled(false);
                        break;
                    case 'Z':
                        exclamationBtn.setEnabled(false);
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
                        quxBtn.setEnabled(false);
                        break;
                    case 'U':
                        knightBtn.setEnabled(false);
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
                        scrapBtn.setEnabled(false);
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
                        powerBtn.setEnabled(false);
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
                        qmarkBtn.setEnabled(false);
                        break;
                    case 'J':
                        jBtn.setEnabled(false);
                        break;

                }
            }
        }

        // This is double the density, so a padding of 2 * _density is 4 * density px, for example
        // 8 px at density 2.
        float _density = 2 * density;
        TableLayout tableLayout = new TableLayout(context);
        TableLayout.LayoutParams tableparm = new TableLayout.LayoutParams(4, 5);
        tableLayout.setLayoutParams(tableparm);
        tableLayout.setPadding((int) (2 * _density),
                (int) (2 * _density),
                (int) (2 * _density),
                (int) (2 * _density));

        // Calculate the text size that makes the text fit in lines of
        // the text view widget
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, 3,
                getResources().getDisplayMetrics());
        // The text size is the larger of 3 mm in pixels and a twelfth of screenWidth2, using
        // integer division. A width of 1080 gives 90 px, which makes each button 180 px square.
        textSize = Math.max(textSize, screenWidth2 / 12);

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
        // The header spans six columns; the same params object is reused for the name row at the
        // bottom.
        rowParams.span = 6;
        tv.setLayoutParams(rowParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        LayoutUtils.setMargins2(tv, 0, 0, 0, (int) (1 * _density));
        row.addView(tv);

        tableLayout.addView(row);
        // Three rows of 7 plus one row of 5 use exactly the 26 characters of the letter string.
        // The first three rows take the first 21 characters and the last row takes A, E, I, O, U.
        // Changing the row counts without changing the string makes charAt throw
        // StringIndexOutOfBoundsException.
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
                // Buttons are square, with each side twice the text size.
                row.addView(butt, (int) (textSize * 2), (int) (textSize * 2));
                LayoutUtils.setMargins2(butt, (int) (_density * 1.5),
                        (int) (_density * 1.5),
                        (int) (_density * 1.5),
                        (int) (_density * 1.5));
                // Memory help greys out letters already tried.
                if (puzzle.memhelpEnabled && puzzle.guessedLetters
                        .contains(letter + "")) {
                    butt.setBackgroundColor(getResources().
                            getColor(R.color.inactive));
                    butt.setTextColor(Color.LTGRAY);
                    butt.setEnabled(false);
                }
                // Any letter present in puzzle.consonants is greyed and disabled whether or not
                // memory help is on, so only letters outside that string can be picked in this
                // table.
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
            LayoutUtils.setMargins2(butt, (int) (_density * 1.5),
                    (int) (_density * 1.5),
                    (int) (_density * 1.5),
                    (int) (_density * 1.5));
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
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize * 2 / 3);
        tv.setLayoutParams(rowParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        row.addView(tv);
        tableLayout.addView(row);
        // Replaces the inflated layout with the table built here, so the table is what the player
        // sees and presses.
        dialog.setContentView(tableLayout);
        dialog.show();

    }
}
