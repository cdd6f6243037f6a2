/*
 * Builds and shows the game's dialogs (round and prize banners, help, info, score table,
 * statistics and quit prompts), stores a top-ten score table and per-level statistics in the
 * default shared preferences, and plays short sounds. The static flag dialogOpen is shared by the
 * info, scores, stats and quit prompts: each one returns at once while the flag is set, sets it
 * before building, and clears it on every path that closes it. Full-screen banners are kept in
 * currentDialog so that dismissCurrentDialog can close them later. An instance is needed only for
 * sound and the bonus/game quit prompts; its constructor loads the two sound-pool samples. Several
 * methods cast the given context to a specific activity class, so each must be called from that
 * activity.
 */
package com.beltatix.wheelen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class GameDialogs {

	Context context;
	/**
	 * Read once in the constructor, so a change to the preference afterwards is not seen by an
	 * existing instance; both playBeep and playSound check it.
	 */
	boolean soundEnabled;
	SoundPool soundPool;
	/**
	 * Static, so one flag covers every instance and every static prompt; showHowToDialog and the
	 * banner methods neither read nor set it.
	 */
	static boolean dialogOpen = false;
	/**
	 * Holds the banner built last by showRoundDialog, showGiftDialog or showBankruptDialog; each
	 * of those replaces the reference with a new dialog.
	 */
	static Dialog currentDialog;

	/**
	 * Kept as a field only by showQuitBonusDialog, whose listeners dismiss it through this
	 * reference.
	 */
	Dialog quitDialog;
	/**
	 * Sample ids returned by SoundPool.load; playBeep passes beepId to play.
	 */
	int clockTickId, beepId;
	/**
	 * The player created by the latest playSound call, released before the next one is created.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Reads the sound preference (default on), builds a pool for game-usage sonification sounds
	 * that can mix up to five streams at once, and queues both samples for loading.
	 */
	public GameDialogs(Context ctx) {

		context = ctx;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		soundEnabled = settings.getBoolean("sound_enabled", true);

		AudioAttributes aa = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		soundPool = new SoundPool.Builder()
				.setAudioAttributes(aa)
				.setMaxStreams(5)
				.build();

		// load returns an id at once while decoding goes on in the background, so a play with that
		// id before loading finishes gives no sound.
		clockTickId = soundPool.load(context, R.raw.clocktick1, 1);
		beepId = soundPool.load(context, R.raw.beep48, 1);
	}

	/**
	 * Returns a value from 1 to lados inclusive: for lados 6, nextInt yields 0..5 and adding 1
	 * gives 1..6. lados must be positive, since nextInt throws IllegalArgumentException for zero
	 * or less.
	 */
	static int rollDice(int lados) {
		Random rand = new Random();
		return rand.nextInt(lados) + 1;
	}

	/**
	 * currentDialog is null until a banner has been shown, and isShowing skips a banner that is
	 * already closed.
	 */
	static void dismissCurrentDialog() {

		if (currentDialog != null)
			if (currentDialog.isShowing())
				currentDialog.dismiss();
	}

	/**
	 * num 0 means the final; any other value is shown as the round number. For num 3 and
	 * bonusRoundId 3 the text reads "Round 3" and the second line appears. The banner cannot be
	 * cancelled by the user, so it stays until code closes it through dismissCurrentDialog.
	 */
	static void showRoundDialog(final Context context, int num, int bonusRoundId) {

		currentDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.dialog_start_round);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.setCancelable(false);

		TextView texto = currentDialog.findViewById(R.id.textview1);
		TextView texto2 = currentDialog.findViewById(R.id.textview2);

		if (num == 0)
			texto.setText("Final");
		else {
			texto.setText("Round " + num);
			// The second text line is made visible only for the bonus round.
			if (num == bonusRoundId)
				texto2.setVisibility(View.VISIBLE);
		}
		currentDialog.show();
	}

	/**
	 * img is a drawable resource id shown under the two caller-supplied text lines; like the round
	 * banner, it closes only through dismissCurrentDialog.
	 */
	static void showGiftDialog(final Context context, String texto1, String texto2, int img) {

		currentDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.dialog_gift);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.setCancelable(false);

		TextView texto = currentDialog.findViewById(R.id.textview1);
		TextView texto2a = currentDialog.findViewById(R.id.textview2);
		ImageView image = currentDialog.findViewById(R.id.giftImage);

		texto.setText(texto1);
		texto2a.setText(texto2);
		image.setImageResource(img);

		currentDialog.show();
	}

	/**
	 * Help panel used inside a game: the context must be a GameActivity, and it does not use
	 * dialogOpen.
	 */
	static void showHowToDialog(final Context context) {

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_howto);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		ImageButton botaoOk = dialog.findViewById(R.id.cancelButton);
		botaoOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the panel closes, the turn is handed back to the game view through
				// maybeComputerTouch.
				dialog.dismiss();
				((GameActivity) context).gameView.maybeComputerTouch();
			}
		});

		// Window attributes, dimming and size are applied after show().
		dialog.show();
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		// Dims whatever lies behind the dialog to 60% once FLAG_DIM_BEHIND is added.
		layout.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(layout);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Display display = ((GameActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Width is half the screen height but at least 450 px, capped at the screen width; for
		// 1080x1920 that gives max(960, 450) = 960, then min(1080, 960) = 960; for 1920x1080 it
		// gives 540. The height of -2 is WRAP_CONTENT.
		int dialogWidth = Math.max(size.y / 2, 450);
		dialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}

	/**
	 * Info panel for the main menu: the context must be a MainActivity. Both back-key cancel and
	 * the button clear dialogOpen, so the next prompt can open.
	 */
	static void showInfoDialog(Context context) {

		if (dialogOpen)
			return;

		dialogOpen = true;

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_show_info);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		ImageButton botaoOk = dialog.findViewById(R.id.cancelButton);
		botaoOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		// Keeps the status bar hidden while this dialog's window is in front.
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();

		Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int dialogWidth = Math.max(size.y / 2, 450);
		dialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}

	/**
	 * Non-cancelable, so only its two buttons close it, and each one clears dialogOpen.
	 */
	static void showQuitAppDialog(final Context context) {

		if (dialogOpen)
			return;

		dialogOpen = true;

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_quit_app);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		ImageButton botaoOk = dialog.findViewById(R.id.quitButton);
		ImageButton botaoCancel = dialog.findViewById(R.id.cancelButton);

		botaoOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MainActivity mainActivity = ((MainActivity) context);
				// Pending callbacks on the main activity's handler are dropped before finish(), so
				// queued work does not run after the activity is closing.
				mainActivity.handler.removeCallbacksAndMessages(null);
				mainActivity.finish();
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		botaoCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		dialog.show();
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(layout);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Assigned again after setAttributes replaced the window attributes, so the attributes now
		// in use carry the animation style.
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int dialogWidth = Math.max(size.y / 2, 450);
		dialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}

	/**
	 * Reuses the gift layout with a question-mark image. premio true shows the extra-money text;
	 * false shows "BANKRUPT" on an opaque black background (ARGB 0xff000000).
	 */
	static void showBankruptDialog(final Context context, String texto1, boolean premio) {

		currentDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(R.layout.dialog_gift);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.setCancelable(false);

		TextView texto = currentDialog.findViewById(R.id.textview1);
		TextView texto2 = currentDialog.findViewById(R.id.textview2);
		ImageView image = currentDialog.findViewById(R.id.giftImage);
		LinearLayout lyGift = currentDialog.findViewById(R.id.giftLayout);

		texto.setText(texto1);
		image.setImageResource(R.drawable.questionmark1);
		if (premio == true)
			texto2.setText("€500 EXTRA!");
		else {
			texto2.setText("BANKRUPT");
			lyGift.setBackgroundColor(0xff000000);
		}

		currentDialog.show();
	}

	/**
	 * Shows the table written by saveHighScore, keys name1..name10 and score1..score10; empty
	 * slots show "-" and 0. Back-key cancel and the button both clear dialogOpen.
	 */
	static void showScoresDialog(Context context) {

		if (dialogOpen)
			return;

		dialogOpen = true;

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_scores);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		TextView texto1 = dialog.findViewById(R.id.name1);
		TextView texto2 = dialog.findViewById(R.id.name2);
		TextView texto3 = dialog.findViewById(R.id.name3);
		TextView texto4 = dialog.findViewById(R.id.name4);
		TextView texto5 = dialog.findViewById(R.id.name5);
		TextView texto6 = dialog.findViewById(R.id.name6);
		TextView texto7 = dialog.findViewById(R.id.name7);
		TextView texto8 = dialog.findViewById(R.id.name8);
		TextView texto9 = dialog.findViewById(R.id.name9);
		TextView texto10 = dialog.findViewById(R.id.name10);

		TextView texto11 = dialog.findViewById(R.id.textView1);
		TextView texto12 = dialog.findViewById(R.id.textView2);
		TextView texto13 = dialog.findViewById(R.id.textView3);
		TextView texto14 = dialog.findViewById(R.id.textView4);
		TextView texto15 = dialog.findViewById(R.id.textView5);
		TextView texto16 = dialog.findViewById(R.id.textView6);
		TextView texto17 = dialog.findViewById(R.id.textView7);
		TextView texto18 = dialog.findViewById(R.id.textView8);
		TextView texto19 = dialog.findViewById(R.id.textView9);
		TextView texto20 = dialog.findViewById(R.id.textView10);

		ImageButton botaoOk = dialog.findViewById(R.id.cancelButton);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		texto1.setText(settings.getString("name1", "-"));
		texto2.setText(settings.getString("name2", "-"));
		texto3.setText(settings.getString("name3", "-"));
		texto4.setText(settings.getString("name4", "-"));
		texto5.setText(settings.getString("name5", "-"));
		texto6.setText(settings.getString("name6", "-"));
		texto7.setText(settings.getString("name7", "-"));
		texto8.setText(settings.getString("name8", "-"));
		texto9.setText(settings.getString("name9", "-"));
		texto10.setText(settings.getString("name10", "-"));
		texto11.setText("" + settings.getInt("score1", 0));
		texto12.setText("" + settings.getInt("score2", 0));
		texto13.setText("" + settings.getInt("score3", 0));
		texto14.setText("" + settings.getInt("score4", 0));
		texto15.setText("" + settings.getInt("score5", 0));
		texto16.setText("" + settings.getInt("score6", 0));
		texto17.setText("" + settings.getInt("score7", 0));
		texto18.setText("" + settings.getInt("score8", 0));
		texto19.setText("" + settings.getInt("score9", 0));
		texto20.setText("" + settings.getInt("score10", 0));

		botaoOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();

		Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int dialogWidth = Math.max(size.y / 2, 450);
		dialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}

	/**
	 * Shows three rows of statistics, one per level suffix 1..3 as written by recordGameStats;
	 * each row has wins/total, a win percentage, the same for finals, and the best score.
	 */
	static void showStatsDialog(Context context) {

		if (dialogOpen)
			return;

		dialogOpen = true;

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_stats);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		TextView texto1 = dialog.findViewById(R.id.games1);
		TextView texto2 = dialog.findViewById(R.id.gamesPer1);
		TextView texto3 = dialog.findViewById(R.id.finals1);
		TextView texto4 = dialog.findViewById(R.id.finalsPer1);
		TextView texto5 = dialog.findViewById(R.id.maxScore1);

		TextView texto6 = dialog.findViewById(R.id.games2);
		TextView texto7 = dialog.findViewById(R.id.gamesPer2);
		TextView texto8 = dialog.findViewById(R.id.finals2);
		TextView texto9 = dialog.findViewById(R.id.finalsPer2);
		TextView texto10 = dialog.findViewById(R.id.maxScore2);

		TextView texto11 = dialog.findViewById(R.id.games3);
		TextView texto12 = dialog.findViewById(R.id.gamesPer3);
		TextView texto13 = dialog.findViewById(R.id.finals3);
		TextView texto14 = dialog.findViewById(R.id.finalsPer3);
		TextView texto15 = dialog.findViewById(R.id.maxScore3);

		ImageButton botaoOk = dialog.findViewById(R.id.cancelButton);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		// The percentage uses integer division, so 7 wins out of 9 games gives 700 / 9 = 77, shown
		// as "77%". It is only set when the total is above zero, which avoids division by zero and
		// leaves the layout's own text for a level not yet played.
		texto1.setText(settings.getInt("winGames1", 0) + "/" + settings.getInt("games1", 0));
		if (settings.getInt("games1", 0) > 0)
			texto2.setText((settings.getInt("winGames1", 0) * 100 / settings.getInt("games1", 0)) + "%");
		texto3.setText(settings.getInt("winFinals1", 0) + "/" + settings.getInt("finals1", 0));
		if (settings.getInt("finals1", 0) > 0)
			texto4.setText((settings.getInt("winFinals1", 0) * 100 / settings.getInt("finals1", 0)) + "%");
		texto5.setText("" + settings.getInt("maxScore1", 0));

		texto6.setText(settings.getInt("winGames2", 0) + "/" + settings.getInt("games2", 0));
		if (settings.getInt("games2", 0) > 0)
			texto7.setText((settings.getInt("winGames2", 0) * 100 / settings.getInt("games2", 0)) + "%");
		texto8.setText(settings.getInt("winFinals2", 0) + "/" + settings.getInt("finals2", 0));
		if (settings.getInt("finals2", 0) > 0)
			texto9.setText((settings.getInt("winFinals2", 0) * 100 / settings.getInt("finals2", 0)) + "%");
		texto10.setText("" + settings.getInt("maxScore2", 0));

		texto11.setText(settings.getInt("winGames3", 0) + "/" + settings.getInt("games3", 0));
		if (settings.getInt("games3", 0) > 0)
			texto12.setText((settings.getInt("winGames3", 0) * 100 / settings.getInt("games3", 0)) + "%");
		texto13.setText(settings.getInt("winFinals3", 0) + "/" + settings.getInt("finals3", 0));
		if (settings.getInt("finals3", 0) > 0)
			texto14.setText((settings.getInt("winFinals3", 0) * 100 / settings.getInt("finals3", 0)) + "%");
		texto15.setText("" + settings.getInt("maxScore3", 0));

		botaoOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();

		Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int dialogWidth = Math.max(size.y / 2, 450);
		dialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}

	/**
	 * Inserts a score into the ten-place table kept in descending order and rewrites all ten
	 * slots. pos starts at 11, meaning "not placed".
	 */
	static void saveHighScore(Context context, int pontos, String nome) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		int pos = 11;
		String[] nomes = {
				settings.getString("name1", "-"),
				settings.getString("name2", "-"),
				settings.getString("name3", "-"),
				settings.getString("name4", "-"),
				settings.getString("name5", "-"),
				settings.getString("name6", "-"),
				settings.getString("name7", "-"),
				settings.getString("name8", "-"),
				settings.getString("name9", "-"),
				settings.getString("name10", "-")
		};

		int[] pont = {
				settings.getInt("score1", 0),
				settings.getInt("score2", 0),
				settings.getInt("score3", 0),
				settings.getInt("score4", 0),
				settings.getInt("score5", 0),
				settings.getInt("score6", 0),
				settings.getInt("score7", 0),
				settings.getInt("score8", 0),
				settings.getInt("score9", 0),
				settings.getInt("score10", 0)
		};

		// first place whose score is beaten by the new one
		for (int i = 0; i < 10; i++)
			if (pontos > pont[i]) {
				// Strict > puts a new score after existing equal scores; a score that beats none
				// leaves pos at 11, and the table is written back unchanged.
				pos = i;
				break;
			}

		if (pos < 10) {
			// Shifts from the bottom up so that each entry is copied before it is overwritten. For
			// scores 900, 800, 700, 0… and a new 750, pos is 2: slots 2..8 move to 3..9, the old
			// slot 9 is dropped, and 750 goes into slot 2.
			for (int i = 9; i > pos; i--) {
				nomes[i] = nomes[i - 1];
				pont[i] = pont[i - 1];
			}
			nomes[pos] = nome;
			pont[pos] = pontos;
		}

		// Every slot is written on each call, including the ones the insertion did not move.
		for (int i = 0; i < 10; i++) {
			editor.putString("name" + (i + 1), nomes[i]);
			editor.putInt("score" + (i + 1), pont[i]);
		}

		editor.apply();
	}

	/**
	 * Updates the statistics for the current opponent level, for single-player games only. win > 0
	 * marks a won game. win_final below 0 means no final was played, 0 a lost final, and above 0 a
	 * won final.
	 */
	static void recordGameStats(Context context, int pontos, int win, int win_final) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		String nivel;
		// won games, games, won finals, finals, best score
		int[] stats = new int[5];

		// Both preferences are stored as strings, so Integer.valueOf parses them and throws
		// NumberFormatException on non-numeric text.
		if (Integer.valueOf((settings.getString("num_of_players", "1"))) != 1)
			return;

		// nivel is the key for won games; the other keys come from swapping its prefix, so
		// "winGames2" becomes "games2", "maxScore2", "finals2" and "winFinals2".
		nivel = "winGames";
		int diff = Integer.valueOf((settings.getString("opp_level", "5")));
		// opp_level 9 maps to suffix 3 and 7 to suffix 2; any other value, including the default
		// 5, maps to suffix 1.
		if (diff == 9) {
			nivel += "3";
			stats[0] = settings.getInt("winGames3", 0);
			stats[1] = settings.getInt("games3", 0);
			stats[2] = settings.getInt("winFinals3", 0);
			stats[3] = settings.getInt("finals3", 0);
			stats[4] = settings.getInt("maxScore3", 0);
		} else if (diff == 7) {
			nivel += "2";
			stats[0] = settings.getInt("winGames2", 0);
			stats[1] = settings.getInt("games2", 0);
			stats[2] = settings.getInt("winFinals2", 0);
			stats[3] = settings.getInt("finals2", 0);
			stats[4] = settings.getInt("maxScore2", 0);
		} else {
			nivel += "1";
			stats[0] = settings.getInt("winGames1", 0);
			stats[1] = settings.getInt("games1", 0);
			stats[2] = settings.getInt("winFinals1", 0);
			stats[3] = settings.getInt("finals1", 0);
			stats[4] = settings.getInt("maxScore1", 0);
		}

		// The game count always goes up by one, and pre-increment stores the new value. For games3
		// = 4 the stored value becomes 5.
		editor.putInt(nivel.replace("winGames", "games"), ++stats[1]);
		if (win > 0) {
			editor.putInt(nivel, ++stats[0]);
			// The best score is only compared and updated on a won game, so maxScore holds the
			// best winning score.
			if (pontos > stats[4]) {
				stats[4] = pontos;
				editor.putInt(nivel.replace("winGames", "maxScore"), pontos);
			}
		}
		// A final counts as played for any win_final of 0 or more; only a positive value also
		// counts it as won.
		if (win_final >= 0) {
			editor.putInt(nivel.replace("winGames", "finals"), ++stats[3]);
			if (win_final > 0)
				editor.putInt(nivel.replace("winGames", "winFinals"), ++stats[2]);
		}
		editor.apply();
	}

	/**
	 * Full left and right volume, priority 1, no loop and normal rate.
	 */
	void playBeep() {

		if (soundEnabled)
			soundPool.play(beepId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	/**
	 * soundId is a raw resource id. The previous player is released before a new one is created,
	 * so only one such sound plays at a time. The completion listener releases each player when
	 * its sound ends.
	 */
	void playSound(int soundId) {

		if (soundEnabled) {
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, soundId);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}

	/**
	 * Quit prompt for the bonus round: the context must be a BonusActivity. It reuses the quit
	 * layout and replaces its message.
	 */
	void showQuitBonusDialog(final Context context, final WheelGameView bonusView) {

		if (dialogOpen)
			return;

		dialogOpen = true;

		quitDialog = new Dialog(context, R.style.DialogTheme);
		quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		quitDialog.setContentView(R.layout.dialog_quit_app);
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.setCancelable(false);

		quitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		TextView texto = quitDialog.findViewById(R.id.endRoundText);
		texto.setText("Quit this game?");

		ImageButton botaoOk = quitDialog.findViewById(R.id.quitButton);
		ImageButton botaoCancel = quitDialog.findViewById(R.id.cancelButton);

		botaoOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets both flags on the bonus view and closes its solve dialog, if it is showing,
				// before the activity finishes.
				bonusView.timerStopped = true;
				bonusView.wordSolved = true;
				if (bonusView.solveDialog != null)
					if (bonusView.solveDialog.isShowing())
						bonusView.solveDialog.dismiss();
				((BonusActivity) context).finish();
				quitDialog.dismiss();
				dialogOpen = false;
			}
		});

		botaoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitDialog.dismiss();
				dialogOpen = false;
			}
		});

		quitDialog.show();
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.dimAmount = 0.6f;
		quitDialog.getWindow().setAttributes(layout);
		quitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		quitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Display display = ((BonusActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int dialogWidth = Math.max(size.y / 2, 450);
		quitDialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}

	/**
	 * The game is paused before the dialogOpen check, so a call while another prompt is open still
	 * pauses the game without showing this prompt. gameView may be null, and every use checks for
	 * that.
	 */
	void showQuitGameDialog(final Context context, final GameView gameView) {

		if (gameView != null)
			gameView.pauseGame();

		if (dialogOpen)
			return;

		dialogOpen = true;

		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_quit_app);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		TextView texto = dialog.findViewById(R.id.endRoundText);
		texto.setText("Quit this game?");

		ImageButton botaoOk = dialog.findViewById(R.id.quitButton);
		ImageButton botaoCancel = dialog.findViewById(R.id.cancelButton);

		botaoOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting closes the view's own dialog and clears the view's pending handler
				// messages before the GameActivity finishes.
				if (gameView != null && gameView.dialog != null)
					if (gameView.dialog.isShowing())
						gameView.dialog.dismiss();
				if (gameView != null)
					gameView.uiHandler.removeCallbacksAndMessages(null);
				((GameActivity) context).finish();
				dialog.dismiss();
				dialogOpen = false;
			}
		});

		botaoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogOpen = false;
				// Cancel resumes the game paused on entry, after clearing dialogOpen.
				if (gameView != null)
					gameView.resumeGame();
			}
		});

		dialog.show();
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.dimAmount = 0.6f;
		dialog.getWindow().setAttributes(layout);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		Display display = ((GameActivity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int dialogWidth = Math.max(size.y / 2, 450);
		dialog.getWindow().setLayout(Math.min(size.x, dialogWidth), -2);
	}
}
