package com.beltatix.wheelen;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

public class BonusActivity extends androidx.appcompat.app.AppCompatActivity {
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
        // The view decides how back behaves, and this call never calls super.
        this.bonusView.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(this.logTag, "BonusActivity onCreate");
        // 1024 is the fullscreen window flag.
        getWindow().setFlags(1024, 1024);
        // Stream 3 is the music stream, so the volume keys control game audio.
        setVolumeControlStream(3);
        this.mainScore = getIntent().getIntExtra("MAIN_SCORE", 0);
        // -1 means no winner was passed in.
        int gameWinner = getIntent().getIntExtra("GAME_WINNER", -1);
        this.gameWinner = gameWinner;
        this.winnerName = getIntent().getStringExtra("WINNER_NAME");
        Log.d(this.logTag, "gameWinner= " + this.gameWinner);
        if (gameWinner == -1) {
            // finish() does not end onCreate, so the view is still built. onDestroy therefore
            // always has a bonusView to release.
            finish();
        }
        WheelGameView bonusGame = new WheelGameView(this);
        this.bonusView = bonusGame;
        if (!bonusGame.isHardwareAccelerated()) {
            this.bonusView.setLayerType(2, null);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        new FrameLayout.LayoutParams(-1, -2).gravity = 80;
        frameLayout.addView(this.bonusView);
        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(this.logTag, "BonusActivity onDestroy");
        // This relies on onCreate having set bonusView.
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
