/*
 * Checks the intro screen's delayed hand-off while the main looper is paused. The final intro
 * passes MAIN_SCORE and GAME_WINNER on to BonusActivity. A round intro starts GameActivity and
 * shows its second text for the bonus round. Time moves only through idleFor, so the start can be
 * pinned to 2.5 s after the intro was created.
 */
package com.beltatix.wheelen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The intro screen: it moves on 2.5 s after it starts. */
@RunWith(RobolectricTestRunner.class)
public class InterActivityTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static InterActivity start(Intent intent) {
        return Robolectric.buildActivity(InterActivity.class, intent).setup().get();
    }

    static String text(InterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void finalIntroIgnoresBackAndStartsTheFinalAfterTwoAndAHalfSeconds() {
        // Uptime at creation anchors the wait, so time the setup took is subtracted and the first
        // check lands 1 ms before 2.5 s.
        long created = SystemClock.uptimeMillis();
        // the extras GameView puts for a game winner with the bonus on
        InterActivity a = start(new Intent().putExtra("MAIN_SCORE", 4321).putExtra("GAME_WINNER", 2));
        assertEquals("Final", text(a, R.id.textview1));
        // Back must not close the screen; the checks below still find it open and nothing started.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BonusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4321, next.getIntExtra("MAIN_SCORE", 0));
        assertEquals(2, next.getIntExtra("GAME_WINNER", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void turnedDuringTheIntroStartsTheGameOnce() {
        // recreate() destroys the first instance and builds a second; reading starts at
        // application level shows a single GameActivity launch from both.
        Robolectric.buildActivity(InterActivity.class, new Intent().putExtra("ROUND_ID", 2)).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(GameActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // Nothing else is queued, so the replaced instance launched nothing.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void roundIntroStartsTheGameAndNotesOnlyTheBonusRound() {
        InterActivity bonus = start(new Intent().putExtra("ROUND_ID", 2).putExtra("BONUS_ROUND_ID", 2));
        // Both intros wait at once, and one idle of 2.5 s runs both delays.
        InterActivity plain = start(new Intent().putExtra("ROUND_ID", 3).putExtra("BONUS_ROUND_ID", 2));
        assertEquals("Round 2", text(bonus, R.id.textview1));
        // The second text shows for round 2, the bonus round, and is gone for round 3.
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.textview2).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.textview2).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(bonus).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The bonus round id is passed on to the game.
        assertEquals(2, next.getIntExtra("BONUS_ROUND_ID", 0));
        assertTrue(bonus.isFinishing());
    }
}
