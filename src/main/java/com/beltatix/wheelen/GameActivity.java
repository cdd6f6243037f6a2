/*
 * Full-screen activity that shows a GameView and binds the volume keys to the music stream. Each
 * lifecycle callback it overrides is forwarded to the view. On leaving the screen, Android calls
 * onPause before onStop, so pauseGame runs before stopGame. Back presses are also handed to the
 * view.
 */
package com.beltatix.wheelen;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class GameActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set in onCreate. Every later callback uses it without a null check.
     */
    GameView gameView;
    final int maxRounds = 2;
    int[] scoreBuffer = {0, 0, 0, 0, 0};
    int[] scoreTotals = {0, 0, 0, 0, 0};
    private Handler uiHandler = new Handler();

    @Override
    public void onBackPressed() {
        // super is never called, so the back key does nothing by default. The view alone decides
        // what happens.
        this.gameView.handleBackPress();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The volume keys control game audio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.gameView = new GameView(this);
        if (!this.gameView.isHardwareAccelerated()) {
            // A hardware layer is set only when the view is not already hardware accelerated.
            this.gameView.setLayerType(GameView.LAYER_TYPE_HARDWARE, null);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).gravity = Gravity.BOTTOM;
        frameLayout.addView(this.gameView);
        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view's teardown runs after the activity's own onDestroy.
        this.gameView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.gameView.pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.gameView.resumeGame();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopGame follows the pauseGame from onPause. It also runs when the activity only goes to
        // the background, not only when it is destroyed.
        this.gameView.stopGame();
    }
}
