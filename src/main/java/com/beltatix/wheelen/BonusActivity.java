/*
 * Full-screen activity that shows a WheelGameView. It reads the main score, the winner index and
 * the winner name from the launching intent. Each lifecycle callback it overrides, and the back
 * key, is forwarded to the view: pause, resume, back handling, and resource release on destroy.
 * The volume keys are bound to the music stream.
 */
package com.beltatix.wheelen;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BonusActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Created in onCreate. Later callbacks use it without a null check, so they rely on onCreate
     * having run first.
     */
    WheelGameView bonusView;
    int mainScore;
    int gameWinner;
    String winnerName;
    final int maxRounds = 2;
    int[] scoreBuffer = {0, 0, 0, 0, 0};
    int[] scoreTotals = {0, 0, 0, 0, 0};
    private Handler uiHandler = new Handler();
    final String logTag = "Wheel";

    @Override
    public void onBackPressed() {
        Log.d(this.logTag, "BonusActivity onBackPressed");
        // super is never called here, so the activity does not close on back. Whether it closes is
        // left to the view.
        this.bonusView.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(this.logTag, "BonusActivity onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The volume keys control game audio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A missing extra gives 0 for the score and -1 for the winner, and winnerName stays null.
        this.mainScore = getIntent().getIntExtra("MAIN_SCORE", 0);
        this.gameWinner = getIntent().getIntExtra("GAME_WINNER", -1);
        this.winnerName = getIntent().getStringExtra("WINNER_NAME");
        Log.d(this.logTag, "gameWinner= " + this.gameWinner);
        // -1 is the marker for no winner passed in the intent.
        if (this.gameWinner == -1) {
            finish();
        }
        this.bonusView = new WheelGameView(this);
        // A hardware layer is requested only when the view is not already hardware accelerated.
        if (!this.bonusView.isHardwareAccelerated()) {
            this.bonusView.setLayerType(WheelGameView.LAYER_TYPE_HARDWARE, null);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).gravity = Gravity.BOTTOM;
        frameLayout.addView(this.bonusView);
        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(this.logTag, "BonusActivity onDestroy");
        // Called after super.onDestroy, so the view frees its resources as the activity ends.
        this.bonusView.releaseResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.bonusView.pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(this.logTag, "BonusActivity onResume");
        this.bonusView.resumeGame();
    }
}
