/*
 * Runs one player turn of a word-guessing round that another screen starts. onCreate reads from
 * the launching intent the hidden word, the revealed pattern, both players' round and total
 * scores, the current player, a wheel value and how many consonant hits remain. doClick1 handles a
 * letter button: it fills matching positions, scores consonants by the wheel value and passes the
 * turn on a miss. doClick3 checks a typed whole-word guess and, on success, closes the round
 * scores into the totals. doClick2 returns the updated state as the activity result, and the
 * enabling of each button group decides which action the player may take next.
 */
package com.beltatix.wheelen;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class GuessWordActivity extends AppCompatActivity {

    /**
     * playerCount is the modulus used for passing the turn; vowelCost is both what a vowel button
     * subtracts and the lowest round score that unlocks the vowel grid.
     */
    final int
            playerCount = 2,
            vowelCost = 50;

    TextView wordView, scoreView, categoryView;
    EditText guessInput;
    GridLayout consonantGrid, vowelGrid;
    Button guessButton, nextButton;

    /**
     * revealedWord is indexed at every position of hiddenWord in doClick1, so it must be at least
     * as long as hiddenWord.
     */
    String hiddenWord, revealedWord;
    String category;
    int currentPlayer;
    int[] roundScores, totalScores;
    int wheelResult;
    boolean letterFound;
    int consonantsLeft; // keep track of how many more consonants need to be picked
    boolean roundActive;

    /**
     * The switch turns the button id into a character code; the cases that subtract vowelCost
     * charge the current player before the word is searched, so the cost is paid even when the
     * letter is missing. Every position where hiddenWord has that character and revealedWord does
     * not yet show it is then filled in a copy of the pattern.
     */
    public void doClick1(View v) {
        int i = v.getId();
        int selectedLetter = 63; // if for some reason the selected button has a different id use "?"

        switch (i) {
            case R.id.buttonA: selectedLetter = 913; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonB: selectedLetter = 914; break;
            case R.id.buttonC: selectedLetter = 936; break;
            case R.id.buttonD: selectedLetter = 916; break;
            case R.id.buttonE: selectedLetter = 917; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonF: selectedLetter = 934; break;
            case R.id.buttonG: selectedLetter = 915; break;
            case R.id.buttonH: selectedLetter = 919; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonI: selectedLetter = 921; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonJ: selectedLetter = 926; break;
            case R.id.buttonK: selectedLetter = 922; break;
            case R.id.buttonL: selectedLetter = 923; break;
            case R.id.buttonM: selectedLetter = 924; break;
            case R.id.buttonN: selectedLetter = 925; break;
            case R.id.buttonO: selectedLetter = 927; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonP: selectedLetter = 928; break;
            case R.id.buttonR: selectedLetter = 929; break;
            case R.id.buttonS: selectedLetter = 931; break;
            case R.id.buttonT: selectedLetter = 932; break;
            case R.id.buttonU: selectedLetter = 920; break;
            case R.id.buttonV: selectedLetter = 937; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonX: selectedLetter = 935; break;
            case R.id.buttonY: selectedLetter = 933; roundScores[currentPlayer] -= vowelCost; break;
            case R.id.buttonZ: selectedLetter = 918; break;
        }

        // the appearance of the word before the modifications
        StringBuilder builder = new StringBuilder(revealedWord);
        letterFound = false;

        // Scoring happens per position, not per letter: a letter found twice with wheelResult 300
        // adds 600 and lowers consonantsLeft by 2. The second test keeps a letter that is already
        // shown from scoring again.
        for (int x = 0; x < hiddenWord.length() ; x++) {
            if (hiddenWord.charAt(x) == selectedLetter && revealedWord.charAt(x) != selectedLetter) {
                builder.setCharAt(x, (char) selectedLetter);
                // Only letters outside this set earn the wheel value and count down
                // consonantsLeft; the non-short-circuit & gives the same result as && on booleans.
                if (selectedLetter!='Α' & selectedLetter!='Ε' & selectedLetter!='Η' & selectedLetter!='Ι' & selectedLetter!='Ο' & selectedLetter!='Υ' & selectedLetter!='Ω') {
                    roundScores[currentPlayer] += wheelResult;
                    consonantsLeft--; // a consonant was selected, so decrease the consonants left counter
                }
                letterFound = true;
            }
        }

        // disable the consonant buttons
        for (int x = 0; x < consonantGrid.getChildCount(); x++)
            consonantGrid.getChildAt(x).setEnabled(false);

        // On a hit the same player keeps the turn, and next is offered only while consonants
        // remain, so otherwise the player must buy a vowel or guess. On a miss the turn passes and
        // next is always enabled.
        if (letterFound) {
            // replace the new word (letter in)
            revealedWord = builder.toString();
            wordView.setText(revealedWord);
            Toast.makeText(this, "ΣΩΣΤΟ!", Toast.LENGTH_LONG).show();

            if (consonantsLeft > 0) // if there are consonants left enable the next button
                nextButton.setEnabled(true);
        } else {
            // switch to next player
            currentPlayer = (currentPlayer + 1) % playerCount;
            // The cast turns the stored code back into the character shown in the message.
            Toast.makeText(this,"*" + (char) selectedLetter + "* ΔΕΝ ΥΠΑΡΧΕΙ!", Toast.LENGTH_LONG).show();
            nextButton.setEnabled(true);
        }

        // disable vowels if the word is solved or if score is not enough for one vowel
        if (roundScores[currentPlayer] < vowelCost | revealedWord.equals(hiddenWord))
            for (int x = 0; x < vowelGrid.getChildCount(); x++)
                vowelGrid.getChildAt(x).setEnabled(false);
        else // else enable all buttons
            for (int x = 0; x < vowelGrid.getChildCount(); x++)
                vowelGrid.getChildAt(x).setEnabled(true);

        // enable the guess controls so the player can pick next
        guessInput.setEnabled(true);
        // The vowel check above already uses the player after any turn switch, so it is that
        // player's score that must reach vowelCost.
        guessButton.setEnabled(true);

        // When the last letter completes the word, the answer is pre-filled so that pressing guess
        // ends the round through doClick3.
        if (hiddenWord.equals(revealedWord))
            guessInput.setText(hiddenWord);

        // Each player's total is shown with the round score in brackets, followed by the 1-based
        // number of the player whose turn it now is.
        scoreView.setText("ΣΚΟΡ: " + totalScores[0] + " (" + roundScores[0] + ") - " + totalScores[1] + " (" + roundScores[1] + ")\nΣΕΙΡΑ ΕΧΕΙ Ο ΠΑΙΚΤΗΣ: " + (currentPlayer + 1));
    }

    /**
     * Sends the round and total score arrays, the revealed pattern, the consonant count and the
     * current player back under these keys with RESULT_OK; hiddenWord, category and wheelResult
     * are not returned.
     */
    public void doClick2(View v) {
        Intent myIntent = new Intent(this, MainActivity.class);

        // pass some values through the intent to the caller activity
        myIntent.putExtra("score", roundScores);
        myIntent.putExtra("scoreTotal", totalScores);
        myIntent.putExtra("wordRevealed", revealedWord);
        myIntent.putExtra("consonantsLeft", consonantsLeft);
        myIntent.putExtra("curPlayer", currentPlayer);

        setResult(RESULT_OK, myIntent);
        finish();
    }

    /**
     * Compares the typed text with the answer, ignoring case. A correct guess raises the guesser's
     * round score to at least 50, zeroes the other player's, and adds both to the totals. For
     * example, round scores of 30 and 400 with player 0 guessing become 50 and 0, so the totals
     * gain 50 and 0.
     */
    public void doClick3(View v) {
        String msg;
        if (guessInput.getText().toString().equalsIgnoreCase(hiddenWord)) {
            // player has guessed the word
            MediaPlayer player = MediaPlayer.create(this, R.raw.roundending);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);
            // The local MediaPlayer reference is lost when the method returns, so it releases
            // itself once playback ends.
            player.setOnCompletionListener(mp -> mp.release());
            player.start();

            roundActive = false;

            revealedWord = hiddenWord; // reveal hidden word
            if (roundScores[currentPlayer] < 50) // if player round score < 50 then player gets 50 points
                roundScores[currentPlayer] = 50;
            // other player loses his round points
            roundScores[(currentPlayer + 1) % playerCount] = 0;

            // accumulate round scores to total score
            totalScores[0] += roundScores[0];
            totalScores[1] += roundScores[1];

            consonantsLeft = 0; // there are no consonants left, so set counter to 0

            // disable all buttons
            for (int x = 0; x < consonantGrid.getChildCount(); x++)
                consonantGrid.getChildAt(x).setEnabled(false);

            for (int x = 0; x < vowelGrid.getChildCount(); x++)
                vowelGrid.getChildAt(x).setEnabled(false);

            guessInput.setEnabled(false);
            guessButton.setEnabled(false);
            // Only next stays enabled, so the round can be left only through doClick2, which
            // carries the final totals.
            nextButton.setEnabled(true);

            wordView.setText(revealedWord);
            scoreView.setText("ΣΚΟΡ: " + totalScores[0] + " (" + roundScores[0] + ") - " + totalScores[1] + " (" + roundScores[1] + ")\nΤΕΛΟΣ ΓΥΡΟΥ");

            msg = "ΣΩΣΤΟ!"; // set output message
        } else {
            // On a wrong guess the turn passes and the consonant buttons stay off. The new player
            // can guess again, buy a vowel if they can afford it, or press next while consonants
            // remain.
            roundActive = true;
            // switch to next player
            currentPlayer = (currentPlayer + 1) % playerCount;

            // disable all buttons only enable two
            for (int x = 0; x < consonantGrid.getChildCount(); x++) {
                consonantGrid.getChildAt(x).setEnabled(false);
            }
            guessInput.setEnabled(true);
            guessButton.setEnabled(true);

            if (consonantsLeft > 0)
                nextButton.setEnabled(true);
            else
                nextButton.setEnabled(false);

            // This is the same threshold as in doClick1: a round score of exactly vowelCost still
            // enables the vowels.
            if (roundScores[currentPlayer] < vowelCost)
                for (int x = 0; x < vowelGrid.getChildCount(); x++)
                    vowelGrid.getChildAt(x).setEnabled(false);
            else
                for (int x = 0; x < vowelGrid.getChildCount(); x++)
                    vowelGrid.getChildAt(x).setEnabled(true);

            scoreView.setText("ΣΚΟΡ: " + totalScores[0] + " (" + roundScores[0] + ") - " + totalScores[1] + " (" + roundScores[1] + ")\nΣΕΙΡΑ ΕΧΕΙ Ο ΠΑΙΚΤΗΣ: " + (currentPlayer + 1));

            msg = "ΛΑΘΟΣ!"; // set output message
        }

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so no result is
        // delivered.
        moveTaskToBack(true);
    }

    /**
     * Missing int extras default to -1. The score arrays are read at indexes 0 and 1 with no
     * check, so both must be supplied with at least two entries. Each turn starts with only the
     * consonant grid enabled, so the player first picks a consonant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_word);

        wordView = findViewById(R.id.textview1);
        scoreView = findViewById(R.id.textview2);
        categoryView = findViewById(R.id.textview3);
        guessInput = findViewById(R.id.edittext1);
        consonantGrid = findViewById(R.id.grid1);
        vowelGrid = findViewById(R.id.grid2);
        guessButton = findViewById(R.id.buttonGuess);
        nextButton = findViewById(R.id.buttonNext);

        // receive values from the caller activity
        revealedWord = getIntent().getStringExtra("wordRevealed");
        hiddenWord = getIntent().getStringExtra("wordHidden");
        category = getIntent().getStringExtra("category");
        currentPlayer = getIntent().getIntExtra("curPlayer", -1);
        roundScores = getIntent().getIntArrayExtra("score");
        totalScores = getIntent().getIntArrayExtra("scoreTotal");
        wheelResult = getIntent().getIntExtra("wheelResult", -1);
        consonantsLeft = getIntent().getIntExtra("consonantsLeft", -1);

        letterFound = false;
        roundActive = true;

        wordView.setText(revealedWord);
        scoreView.setText("ΣΚΟΡ: " + totalScores[0] + " (" + roundScores[0] + ") - " + totalScores[1] + " (" + roundScores[1] + ")\nΤΡΟΧΟΣ: " + wheelResult + " - ΣΕΙΡΑ ΕΧΕΙ Ο ΠΑΙΚΤΗΣ: " + (currentPlayer+1));
        categoryView.setText(category);

        // enable the consonant buttons and disable the vowel buttons
        for (int x = 0; x < consonantGrid.getChildCount(); x++)
            consonantGrid.getChildAt(x).setEnabled(true);
        for (int x = 0; x < vowelGrid.getChildCount(); x++)
            vowelGrid.getChildAt(x).setEnabled(false);

        guessInput.setEnabled(false);
        guessButton.setEnabled(false);
        nextButton.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        // handle new game option
        if (id == R.id.action_new) {
            // A new game finishes with RESULT_CANCELED and no data, so none of the state from this
            // turn is returned.
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
