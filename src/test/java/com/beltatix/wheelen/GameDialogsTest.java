package com.beltatix.wheelen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GameDialogs.dialogOpen = false;
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    String table() {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= 10; i++)
            s.append(prefs.getString("name" + i, "-")).append(prefs.getInt("score" + i, 0)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void saveHighScoreKeepsTheTopTenInOrder() {
        for (int i = 1; i <= 9; i++)
            GameDialogs.saveHighScore(context, i * 100, "p" + i);
        assertEquals("p9900 p8800 p7700 p6600 p5500 p4400 p3300 p2200 p1100 -0", table());
        // a tie ranks below the score already there; the 10th place drops out
        GameDialogs.saveHighScore(context, 500, "tie");
        GameDialogs.saveHighScore(context, 1000, "top");
        assertEquals("top1000 p9900 p8800 p7700 p6600 p5500 tie500 p4400 p3300 p2200", table());
        // a score that beats nobody leaves the table as it is
        GameDialogs.saveHighScore(context, 200, "low");
        assertEquals("top1000 p9900 p8800 p7700 p6600 p5500 tie500 p4400 p3300 p2200", table());
    }

    @Test
    public void recordGameStatsCountsPerLevelForOnePlayerOnly() {
        // default level 5: a won game (best score kept) with a won final
        GameDialogs.recordGameStats(context, 900, 1, 1);
        // level 7: a lost game without a final, then a won game with a lost final and a lower score
        prefs.edit().putString("opp_level", "7").commit();
        GameDialogs.recordGameStats(context, 5000, 0, -1);
        GameDialogs.recordGameStats(context, 400, 1, 0);
        // level 9, but two players: not counted
        prefs.edit().putString("opp_level", "9").putString("num_of_players", "2").commit();
        GameDialogs.recordGameStats(context, 700, 1, 1);
        assertEquals("1 1 1 1 900", stats(1));
        assertEquals("1 2 0 1 400", stats(2));
        assertEquals("0 0 0 0 0", stats(3));

        // the statistics dialog reads the same keys; no games shows "-" instead of dividing by zero
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        GameDialogs.showStatsDialog(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("1/2 50% 0/1 0% 400", text(d, R.id.games2, R.id.gamesPer2, R.id.finals2, R.id.finalsPer2, R.id.maxScore2));
        assertEquals("0/0 - 0/0 - 0", text(d, R.id.games3, R.id.gamesPer3, R.id.finals3, R.id.finalsPer3, R.id.maxScore3));
    }

    String stats(int level) {
        return prefs.getInt("winGames" + level, 0) + " " + prefs.getInt("games" + level, 0) + " "
                + prefs.getInt("winFinals" + level, 0) + " " + prefs.getInt("finals" + level, 0) + " "
                + prefs.getInt("maxScore" + level, 0);
    }

    static String text(Dialog d, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(((TextView) d.findViewById(id)).getText()).append(' ');
        return s.toString().trim();
    }
}
