/*
 * Drives MainActivity's title screen on a fixed 411 by 891 dp xxhdpi screen under Robolectric.
 * Taps are placed using the title grid's own margins, cell size and gap. Keys and menu clicks go
 * through the activity, and the main looper is idled after each so posted work runs. The tests
 * cover the layout and banner, one dialog at a time, the settings list and its consent flag, the
 * quit dialog, and how stored IAB TCF consent strings change the ad request.
 */
package com.beltatix.wheelen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainActivityTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GameDialogs.dialogOpen = false;
    }

    static MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    // taps the title screen in the middle of the cell at (col, row)
    static void tap(WheelView w, int col, int row) {
        // Centre of a cell: for column 1 this is marginLeft + cellSize + cellGap + cellSize/2.
        float x = w.marginLeft + (w.cellSize + w.cellGap) * col + w.cellSize / 2f;
        float y = w.marginTop + (w.cellSize + w.cellGap) * row + w.cellSize / 2f;
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click the touch posts before the test looks for a dialog or a started
        // activity.
        ShadowLooper.idleMainLooper();
    }

    static void back(MainActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    static float drawnAngle(WheelView w) {
        // Draws the view once into an off-screen bitmap of its size, then reads the angle it has
        // reached.
        w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
        return w.wheelAngle;
    }

    @Test
    public void startShowsTitleBoardTurningWheelBannerAndMusic() throws Exception {
        MainActivity a = start();
        WheelView w = a.wheelView;
        // consent passed, none given (non-personalized ads): the title and the banner on top of it, pinned to the bottom
        assertEquals(1, AppConfig.consentStatus);
        assertSame(w, a.rootLayout.getChildAt(0));
        assertSame(a.adView, a.rootLayout.getChildAt(1));
        assertEquals(a.rootLayout.getHeight(), a.adView.getBottom());
        // 14 rows of 9 cells fit on the screen above the banner
        assertTrue(w.marginLeft >= 0 && w.marginTop >= 0);
        // Row 14 ends at marginTop + 14 × (cellSize + cellGap), which must not reach into the
        // banner.
        assertTrue(w.marginTop + 14 * (w.cellSize + w.cellGap) <= w.getHeight() - w.bannerHeight);
        assertTrue(w.player.isPlaying());
        // the wheel turns about 10 degrees a second
        long since = System.currentTimeMillis();
        float first = drawnAngle(w);
        Thread.sleep(200);
        // Adding 360 before the modulo keeps the difference positive when the angle wraps past
        // 360.
        float turned = (drawnAngle(w) - first + 360) % 360;
        long ms = System.currentTimeMillis() - since;
        // 10 degrees a second is ms/100 degrees: after about 200 ms at most 2.1 degrees, with 0.5
        // as the floor.
        assertTrue("turned " + turned + " in " + ms + " ms", turned > 0.5f && turned <= ms / 100f + 0.1f);
    }

    @Test
    public void titleIconsAndMenuOpenOneDialogAtATime() {
        MainActivity a = start();
        WheelView w = a.wheelView;
        tap(w, 1, 12);        // info
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        tap(w, 3, 12);        // scores: not while info is open
        // The scores tap is dropped while GameDialogs.dialogOpen is set, so the latest dialog is
        // still the info one.
        assertSame(info, ShadowDialog.getLatestDialog());
        info.findViewById(R.id.cancelButton).performClick();
        assertFalse(info.isShowing());

        tap(w, 3, 12);
        Dialog scores = ShadowDialog.getLatestDialog();
        assertNotNull(scores.findViewById(R.id.name10));
        // Back closes the scores dialog once the looper has run.
        scores.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(scores.isShowing());

        tap(w, 5, 12);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertNotNull(stats.findViewById(R.id.maxScore3));
        stats.findViewById(R.id.cancelButton).performClick();

        // the options menu shows the same dialogs; settings (menu and icon) and the wheel start activities
        a.onCreateOptionsMenu(new PopupMenu(a, w).getMenu());
        shadowOf(a).clickMenuItem(R.id.action_scores);
        // dialogOpen stays set while the scores dialog is up.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.name1) != null && GameDialogs.dialogOpen);
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(PrefActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(w, 7, 12);
        assertEquals(PrefActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Cell (4, 8), on the wheel, starts the game for round 1.
        tap(w, 4, 8);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("ROUND_ID", 0));
    }

    @Test
    public void settingsListTheKeysAndReloadConsentRaisesTheFlag() {
        PrefActivity p = Robolectric.buildActivity(PrefActivity.class).setup().get();
        // The preference fragment sits in android.R.id.content; its list holds the entries in
        // order.
        ListView list = p.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            keys.append(((android.preference.Preference) list.getAdapter().getItem(i)).getKey()).append(' ');
        // Entries with no key appear as null.
        assertEquals("null prefUsername1 prefUsername2 prefUsername3 prefUsername0 null num_of_rounds num_of_players"
                + " opp_level hide_enabled vowel_enabled solve_enabled memhelp_enabled bonus_enabled autoPlay_enabled"
                + " null sound_enabled reload_consentForm ", keys.toString());
        // The last entry is reload_consentForm, and clicking its position needs no view.
        int reload = list.getAdapter().getCount() - 1;
        list.performItemClick(null, reload, reload);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(p).getBoolean("showPrivacyOptionsForm1", false));
    }

    @Test
    public void raisedFlagShowsPrivacyOptionsThenStartsAndClearsIt() {
        // commit() stores the flag before the activity starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("showPrivacyOptionsForm1", true).commit();
        MainActivity a = start();
        // waiting for the privacy options form: nothing shown, no ad asked for
        assertEquals(0, a.rootLayout.getChildCount());
        assertNull(a.adRequest);
        // 800 ms of main-looper time pass the wait; after it the title is shown and the ad
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertSame(a.wheelView, a.rootLayout.getChildAt(0));
        assertNotNull(a.adRequest);
        // A default of true means the flag must be stored as false, not just removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("showPrivacyOptionsForm1", true));
    }

    @Test
    public void backOnTitleAsksToQuit() {
        MainActivity a = start();
        back(a);
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.cancelButton).performClick();
        assertFalse(quit.isShowing());
        assertFalse(a.isFinishing());

        back(a);
        Dialog quit2 = ShadowDialog.getLatestDialog();
        // Each back builds a new quit dialog instead of reusing the first.
        assertNotSame(quit, quit2);
        quit2.findViewById(R.id.quitButton).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bannerRequestAddsNpaUnlessConsentIsValid() {
        // no consent given: non-personalized ads
        MainActivity a = start();
        assertEquals("1", a.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // every purpose and Google's vendor consented, legitimate interest refused: valid consent
        char[] vendors = new char[755];
        Arrays.fill(vendors, '1');
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", new String(vendors))
                .putString("IABTCF_PurposeLegitimateInterests", "0000000000").commit();
        // The activity is started again after the strings are stored, and it now reports status 0.
        a = start();
        assertEquals(0, AppConfig.consentStatus);
        Bundle extras = a.adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        assertNotNull(extras);
        // Valid consent leaves the extras bundle present but without npa.
        assertFalse(extras.containsKey("npa"));
    }
}
