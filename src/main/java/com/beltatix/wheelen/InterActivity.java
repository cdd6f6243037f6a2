/*
 * Shows a 2.5-second intro card between rounds and then opens the next screen. A ROUND_ID of 0
 * leads to BonusActivity and forwards the main score and the game winner. Any other value leads to
 * GameActivity and forwards the bonus round id, showing a note when the current round equals that
 * id. A sound from GameDialogs plays at once, and a delayed runnable starts the next activity and
 * finishes this one.
 */
package com.beltatix.wheelen;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InterActivity extends AppCompatActivity {

    /**
     * Created while the activity is instantiated on the main thread, so posted runnables run on
     * the UI thread.
     */
    private final Handler handle = new Handler();
    private GameDialogs dialogs;

    /**
     * Ignoring back means the intro cannot be dismissed before the delayed launch.
     */
    @Override
    public void onBackPressed() {
        // disable back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide status bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // change volume control to media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.dialog_start_round);

        TextView header = findViewById(R.id.textview1);
        TextView note = findViewById(R.id.textview2);
        dialogs = new GameDialogs(this);

        // A missing ROUND_ID defaults to 0, which takes the final-round path.
        final int roundId = getIntent().getIntExtra("ROUND_ID", 0);
        final int bonusRoundId = getIntent().getIntExtra("BONUS_ROUND_ID", 0);
        final int mainScore = getIntent().getIntExtra("MAIN_SCORE", 0);
        final int gameWinner = getIntent().getIntExtra("GAME_WINNER", -1);

        int sound; Intent myIntent; Runnable myRunnable;
        if (roundId == 0) { // show FINAL round intro
            header.setText("Final");
            sound = R.raw.horn1;
            myIntent = new Intent(InterActivity.this, BonusActivity.class);

            myIntent.putExtra("MAIN_SCORE", mainScore);
            myIntent.putExtra("GAME_WINNER", gameWinner);

            myRunnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(myIntent);
                    InterActivity.this.finish();
                }
            };
        } else {
            header.setText("Round " + roundId);
            if (roundId == bonusRoundId)
                note.setVisibility(View.VISIBLE);
            sound = R.raw.intro3;
            myIntent = new Intent(InterActivity.this, GameActivity.class);

            myIntent.putExtra("BONUS_ROUND_ID", bonusRoundId);

            myRunnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(myIntent);
                    InterActivity.this.finish();
                }
            };
        }
        dialogs.playSound(sound);
        // The next screen opens 2500 ms after the sound starts.
        handle.postDelayed(myRunnable, 2500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed before its 2.5 s are up (a rotation, say) starts nothing; the new one
        // does.
        handle.removeCallbacksAndMessages(null);
        // The sound pool belongs to this screen's GameDialogs instance and is released along with
        // it.
        dialogs.soundPool.release();
    }

    // no menu items are shown on this screen
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
