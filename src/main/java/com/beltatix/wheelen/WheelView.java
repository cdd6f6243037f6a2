/*
 * Draws the app's start screen and turns taps on it into navigation. The constructor decodes
 * downsampled bitmaps and prepares the title music. onSizeChanged derives the cell size, margins
 * and wheel placement, and rescales every bitmap to fit; onDraw and onTouchEvent both read those
 * layout fields. onDraw paints the background, a 14 by 9 tile grid with title tiles on rows 1 and
 * 2, and four icons on row 12. The wheel turns from the system clock and redraws itself. A
 * touch-down records which element was hit, and the matching touch-up starts an activity or opens
 * a dialog; pause, resume and release tie music and spin permission to the host lifecycle.
 */
package com.beltatix.wheelen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class WheelView 
		extends View {

	final static String TAG = AppConfig.logTag;
	/**
	 * Board height in cells; onSizeChanged fits boardRows + 1 cell heights above the banner and
	 * centers boardRows rows with 13 gaps.
	 */
	final int boardRows = 14;
	
	/**
	 * activity is the same object as context, cast so the GameDialogs helpers on MainActivity can
	 * be reached; any other context type makes the constructor throw ClassCastException.
	 */
	Context context;
	Handler handler = new Handler();
	MediaPlayer player;
	MainActivity activity;

	/**
	 * soundEnabled is re-read from preferences on every resume; canSpin is set true only in resume
	 * and cleared by pause and by a wheel press, so the wheel accepts one press per resume.
	 */
	boolean soundEnabled;
	boolean canSpin;
	
	// background image and tiles start here 
	Bitmap background;
	/**
	 * Tiles are decoded near 64 px here and replaced by cellSize-square copies in onSizeChanged.
	 */
	Bitmap emptyTile;
	private Bitmap tileL;
	private Bitmap tileU;
	private Bitmap tileC;
	private Bitmap tileK;
	private Bitmap tileY;
	private Bitmap tileW;
	private Bitmap tileH;
	private Bitmap tileE;
	// background image and tiles end here 
	
	// game window icons start here
	Bitmap settingsIcon;
	/**
	 * Normal and pressed icon pairs; onDraw picks one of each pair from the matching pressed flag.
	 */
	Bitmap settingsIconPressed;
	Bitmap infoIcon;
	Bitmap infoIconPressed;
	Bitmap trophyIcon;
	Bitmap trophyIconPressed;
	Bitmap percentIcon;
	Bitmap percentIconPressed;
	// game window icons end here
	
	// wheel images start here
	final int rotationPeriod = 36000;
	Bitmap wheelBitmap;
	Bitmap wheelPressedBitmap;
	/**
	 * One matrix is reused every frame; setTranslate in onDraw resets it before the rotation is
	 * added.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Screen area of the wheel, redrawn on its own each frame while the wheel spins.
	 */
	Rect wheelBounds;
	long frameDelayMs = 17;
	float wheelAngle = 0;
	float velocity = 0;
	float maxVelocity = 33;
	/**
	 * Pressed flags are set on touch-down, read on touch-up and by onDraw, and cleared after an
	 * action or in resume.
	 */
	boolean wheelPressed;
	boolean settingsPressed;
	boolean infoPressed;
	boolean trophyPressed;
	boolean percentPressed;
	// wheel images end here
	
	// main window UI values start here
	int screenWidth;
	int screenHeight;
	int bannerHeight;
	/**
	 * cellGap is always cellSize / 16 (integer division), so a 101 px cell gets a 6 px gap.
	 */
	int cellSize;
	int cellGap;
	/**
	 * Offsets that center the 9-column grid horizontally and the 14-row grid in the height above
	 * the banner.
	 */
	float marginLeft;
	float marginTop;
	/**
	 * The wheel spans 7 cells and 6 gaps; wheelPivot is half of that, the rotation center in the
	 * bitmap's own coordinates.
	 */
	int wheelSize;
	int wheelPivot;
	float wheelLeft;
	float wheelTop;
	// main window UI values end here
	
	public WheelView(Context context) {
		super(context);
		
		this.context = context;
		this.activity = (MainActivity) context; 
		
		// initialize the media player
		player = MediaPlayer.create(context, R.raw.title2);
		
		// Not looping, so the track plays once per start; resume only restarts it if it is not
		// playing.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setLooping(false);

		wheelPressed = false;
		settingsPressed = false;
		infoPressed = false;
		trophyPressed = false;
		percentPressed = false;
		
		// initialize the background bitmap
		Options options = new Options();
		// RGB_565 has no alpha channel and stores two bytes per pixel, which suits the opaque
		// full-screen background.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// The background is decoded without sampling; onSizeChanged crops and scales it to the
		// exact view size.
		background = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.b4,
				options);

		// initialize the background tiles
		emptyTile = loadScaledBitmap(getResources(), R.drawable.tile_transparent, 64, 64);
		tileL = loadScaledBitmap(getResources(), R.drawable.tile_l, 64, 64);
		tileU = loadScaledBitmap(getResources(), R.drawable.tile_u, 64, 64);
		tileC = loadScaledBitmap(getResources(), R.drawable.tile_c, 64, 64);
		tileK = loadScaledBitmap(getResources(), R.drawable.tile_k, 64, 64);
		tileY = loadScaledBitmap(getResources(), R.drawable.tile_y, 64, 64);
		tileW = loadScaledBitmap(getResources(), R.drawable.tile_w, 64, 64);
		tileH = loadScaledBitmap(getResources(), R.drawable.tile_h, 64, 64);
		tileE = loadScaledBitmap(getResources(), R.drawable.tile_e, 64, 64);
		
		// initialize wheel bitmaps
		wheelBitmap = loadScaledBitmap(getResources(), R.drawable.troxos11_eng, 512, 512);
		// The wheel images are requested at 512 px before being scaled to wheelSize.
		wheelPressedBitmap = loadScaledBitmap(getResources(), R.drawable.troxos_pressed, 512, 512);

		// initialize game window icons
		settingsIcon = loadScaledBitmap(getResources(), R.drawable.settings_icon, 64, 64);
		settingsIconPressed = loadScaledBitmap(getResources(), R.drawable.settings_icon_pressed, 64, 64);
		infoIcon = loadScaledBitmap(getResources(), R.drawable.info_icon, 64, 64);
		infoIconPressed = loadScaledBitmap(getResources(), R.drawable.info_icon_pressed, 64, 64);
		trophyIcon = loadScaledBitmap(getResources(), R.drawable.trophy1, 64, 64);
		trophyIconPressed = loadScaledBitmap(getResources(), R.drawable.trophy1_pressed, 64, 64);
		percentIcon = loadScaledBitmap(getResources(), R.drawable.percent1, 64, 64);
		percentIconPressed = loadScaledBitmap(getResources(), R.drawable.percent1_pressed, 64, 64);
	}
    
    /**
     * Returns the largest power of two that keeps half of each dimension at or above the request.
     * Example: a 1024x1024 image requested at 64: halves are 512, and the factor doubles while 512
     * / factor >= 64, giving 2, 4, 8 and then 16, where 512 / 16 = 32 stops it, so 16 is used and
     * 1024 / 16 = 64 px is decoded. Images already within the request keep factor 1.
     */
    private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
    
        if (height > reqHeight || width > reqWidth) {
    
            int halfHeight = height / 2;
            int halfWidth = width / 2;
    
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

    	Log.v(TAG, "inSampleSize= " + inSampleSize);
        return inSampleSize;
    }
    
    /**
     * Two-pass decode: the first pass reads only the dimensions, and the second decodes the pixels
     * reduced by the computed factor.
     */
    static Bitmap loadScaledBitmap(Resources res, int id, int w, int h) {
        Options options = new Options();
        
        // With inJustDecodeBounds set, decodeResource returns no bitmap and only fills outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        int sampleSize = calculateInSampleSize(options, w, h);
        
        options.inSampleSize = sampleSize;
        // Must be reset, or the second decode would also return only bounds.
        options.inJustDecodeBounds = false;
        Bitmap temp = BitmapFactory.decodeResource(res, id, options);
        
        return temp;
    }

	// method for converting device independent pixels to pixels
	private int dpToPx(int dp)	{
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    // Scales by the vertical physical dpi over the 160 dpi baseline, not by the density
	    // bucket. Example: ydpi 320 turns 35 dp into 70 px.
	    float px = dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT);       
	    int pxValue = Math.round(px);
	    return pxValue;
	}

	// method for converting pixels to device independent pixels
	private int pxToDp(int px) {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    // Inverse of dpToPx with the same ydpi factor; at ydpi 320, an 800 px height gives 400 dp.
	    float dp = px / (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT);       
	    int dpValue = Math.round(dp);
	    return dpValue;
	}
	
	/**
	 * player is nulled after release, and pause and resume call it without a null check, so they
	 * must not run after release.
	 */
	public void release() {
		// reset flag for open dialogs before quitting
		GameDialogs.dialogOpen = false;

		if (player != null) {
			player.release();
			player = null;
		}
		Log.d(TAG, "main activity destroyed");
	}
	
	public void pause() {
		// avoid touch events while paused
		canSpin = false;
		
		if (player.isPlaying()) {
			player.pause();
		}

		Log.d(TAG, "main activity paused");
	}
	
	public void resume() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Read on each resume, so a change made in the settings screen applies when this view
		// comes back.
		soundEnabled = preferences.getBoolean("sound_enabled", true);
		Log.d(TAG, "soundEnabled= " + soundEnabled);

		if (soundEnabled) {
			if (!player.isPlaying()) { 
				player.start();
				Log.d(TAG, "music started");
			}
		}
		else {
			if (player.isPlaying()) {
				player.pause();
				Log.d(TAG, "music paused");
			}
		}
		
		// Clears the wheel flag too, since launching the game leaves wheelPressed set and the
		// wheel frozen in its pressed image until now.
		wheelPressed = false;
		settingsPressed = false;
		infoPressed = false;
		trophyPressed = false;
		percentPressed = false;

		canSpin = true;

		// Needed to restart the wheel animation, which only re-invalidates itself while the wheel
		// is not pressed.
		invalidate();
		Log.d(TAG, "main activity resumed");
	}

	public void stop() {
		Log.d(TAG, "main activity stopped");
	}
	
	// draws the UI and wheel rotation
	@Override
	protected void onDraw(Canvas canvas) {
		int row;
		int col;

		canvas.drawBitmap(background, 0, 0, null);
		
		// render the board
		for (row = 0; row < boardRows; row++) {
			// Each cell's top-left corner is margin + (cellSize + cellGap) * index on each axis;
			// the title tiles below are drawn over the empty tile of their cell.
			for (col = 0; col < 9; col++) {
				// the background tiles are all the same
				canvas.drawBitmap(emptyTile,
						marginLeft + (cellSize + cellGap) * col,
						marginTop + (cellSize + cellGap) * row,
						null);


				// render the title tiles at the appropriate positions
				if (row == 1 && col == 2) {
					// Title tiles sit on rows 1 and 2 between columns 2 and 6; tileE fills two
					// cells and tileL is reused at row 2, column 6.
					canvas.drawBitmap(tileL,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 1 && col == 3) {
					canvas.drawBitmap(tileU,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 1 && col == 4) {
					canvas.drawBitmap(tileC,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 1 && col == 5) {
					canvas.drawBitmap(tileK,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 1 && col == 6) {
					canvas.drawBitmap(tileY,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 2 && col == 2) {
					canvas.drawBitmap(tileW,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 2 && col == 3) {
					canvas.drawBitmap(tileH,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}
				if (row == 2 && col == 4) {
					canvas.drawBitmap(tileE,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}	
				if (row == 2 && col == 5) {
					canvas.drawBitmap(tileE,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}	
				if (row == 2 && col == 6) {
					canvas.drawBitmap(tileL,
							marginLeft + (cellSize + cellGap) * col,
							marginTop + (cellSize + cellGap) * row,
							null);
				}								
			}
		}
		
		// render the icons
		Bitmap settingsBitmap = (settingsPressed)? settingsIconPressed : settingsIcon;
		Bitmap infoBitmap = (infoPressed)? infoIconPressed : infoIcon;
		Bitmap trophyBitmap = (trophyPressed)? trophyIconPressed : trophyIcon;
		Bitmap percentBitmap = (percentPressed)? percentIconPressed : percentIcon;

		// Icons sit on row 12 at columns 7, 1, 3 and 5; onTouchEvent hit-tests the same cells, so
		// both must change together.
		canvas.drawBitmap(settingsBitmap, 
				marginLeft + (cellSize + cellGap) * 7,
				marginTop + (cellSize + cellGap) * 12,
				null);
		canvas.drawBitmap(infoBitmap, 
				marginLeft + cellSize + cellGap,
				marginTop + (cellSize + cellGap) * 12,
				null);
		canvas.drawBitmap(trophyBitmap, 
				marginLeft + (cellSize + cellGap) * 3,
				marginTop + (cellSize + cellGap) * 12,
				null);
		canvas.drawBitmap(percentBitmap, 
				marginLeft + (cellSize + cellGap) * 5,
				marginTop + (cellSize + cellGap) * 12,
				null);

		// apply the wheel spin if it's not tapped
		if (wheelPressed)
		{
			// The pressed wheel is drawn unrotated and nothing is invalidated, so the animation
			// halts until another invalidate.
			canvas.drawBitmap(wheelPressedBitmap, wheelLeft, wheelTop, null);
		}
		else {
			// The angle comes from the clock, not a frame count, so speed does not depend on frame
			// rate: one turn per 36 s. Example: 12345 ms past a period gives 123.45 degrees, and
			// 35999 ms wraps from 359.99 back to 0.
			wheelAngle = (float) (System.currentTimeMillis() % rotationPeriod) / 100;
			
            matrix.setTranslate(wheelLeft, wheelTop);
            // preRotate applies the rotation about the bitmap center before the translation, so
            // the wheel spins in place at wheelLeft, wheelTop.
            matrix.preRotate(wheelAngle, wheelPivot, wheelPivot);
			canvas.drawBitmap(wheelBitmap, matrix, null);
			// Asks for another draw of only the wheel area, which keeps the animation running
			// frame after frame.
			invalidate(wheelBounds);
		}
	}

	// this method calculates the display size for everything
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// get the screen size
		screenWidth = w;
		Log.d(TAG, "screenW=" + screenWidth);
		screenHeight = h;
		Log.d(TAG, "screenH=" + screenHeight);
		
		// determine the banner's height
		// small screens
		if (pxToDp(screenHeight) <= 400) {
			// Banner height tiers by height in dp: up to 400 dp gives 35 dp, up to 720 dp gives 55
			// dp, and taller gives 99 dp. Example: 1280 px at ydpi 320 is 640 dp, so 55 dp becomes
			// 110 px.
			bannerHeight = dpToPx(35);
		}
		// medium screens
		else if (pxToDp(screenHeight) > 400 && pxToDp(screenHeight) <= 720) {
			bannerHeight = dpToPx(55);
		}
		// large screens
		else {
			bannerHeight = dpToPx(99);
		}
		Log.d(TAG, "bannerH=" + bannerHeight);

		// derive the optimal cell size, shrinking it until the board fits above the banner
		cellSize = (int) (screenWidth / (10.0f / 16 + 10));
		// The first guess divides the width by 10.625, then shrinks by one pixel until 15 cells
		// plus 1/16 of that fit. Example: with width 1080, the guess is 101; with height 1600 and
		// banner 110, 1490 px remain, and 94 needs 1410 + 88 = 1498, so the loop stops at 93 with
		// 1395 + 87 = 1482.
		while ((cellSize * (boardRows + 1)) + (cellSize * (boardRows + 1) / 16)
				> screenHeight - bannerHeight) {
			cellSize--;
		}

		// derive the optimal cell gap
		cellGap = cellSize / 16; 

		// determine the wheel size and pivot
		wheelSize = (cellSize * 7) + (cellGap * 6);
		wheelPivot = wheelSize / 2;

		// scale the bitmaps to the correct size
		background = ThumbnailUtils.extractThumbnail(background, screenWidth, screenHeight);
		// Each bitmap is replaced by a scaled copy of itself, so a later size change rescales the
		// already scaled image, not the first decode.
		emptyTile = Bitmap.createScaledBitmap(emptyTile, cellSize, cellSize, true);
		tileL = Bitmap.createScaledBitmap(tileL, cellSize, cellSize, true);
		tileU = Bitmap.createScaledBitmap(tileU, cellSize, cellSize, true);
		tileC = Bitmap.createScaledBitmap(tileC, cellSize, cellSize, true);
		tileK = Bitmap.createScaledBitmap(tileK, cellSize, cellSize, true);
		tileY = Bitmap.createScaledBitmap(tileY, cellSize, cellSize, true);
		tileW = Bitmap.createScaledBitmap(tileW, cellSize, cellSize, true);
		tileH = Bitmap.createScaledBitmap(tileH, cellSize, cellSize, true);
		tileE = Bitmap.createScaledBitmap(tileE, cellSize, cellSize, true);
		settingsIcon = Bitmap.createScaledBitmap(settingsIcon, cellSize, cellSize, true);
		settingsIconPressed = Bitmap.createScaledBitmap(settingsIconPressed, cellSize, cellSize, true);
		infoIcon = Bitmap.createScaledBitmap(infoIcon, cellSize, cellSize, true);
		infoIconPressed = Bitmap.createScaledBitmap(infoIconPressed, cellSize, cellSize, true);
		trophyIcon = Bitmap.createScaledBitmap(trophyIcon, cellSize, cellSize, true);
		trophyIconPressed = Bitmap.createScaledBitmap(trophyIconPressed, cellSize, cellSize, true);
		percentIcon = Bitmap.createScaledBitmap(percentIcon, cellSize, cellSize, true);
		percentIconPressed = Bitmap.createScaledBitmap(percentIconPressed, cellSize, cellSize, true);
		// Same 7-cell, 6-gap size as wheelSize, so the bitmap matches the pivot and bounds.
		wheelBitmap = Bitmap.createScaledBitmap(wheelBitmap, 
				(cellSize * 7) + (cellGap * 6),
				(cellSize * 7) + (cellGap * 6),
				true);
		wheelPressedBitmap = Bitmap.createScaledBitmap(wheelPressedBitmap, 
				(cellSize * 7) + (cellGap * 6),
				(cellSize * 7) + (cellGap * 6),
				true);
		
		// determine the grid's display size
		marginLeft = (screenWidth - (cellSize * 9) - (cellGap * 8)) / 2.0f;						
		// Example for marginLeft: width 1080, cell 101 and gap 6 give (1080 - 909 - 48) / 2 =
		// 61.5.
		marginTop = (screenHeight - bannerHeight 
				- (cellSize * boardRows) - (cellGap * 13)) / 2.0f;
		Log.d(TAG, "marginLeft=" + marginLeft);
		Log.d(TAG, "marginTop=" + marginTop);

		// determine the wheel's display size
		wheelLeft = marginLeft + (cellSize + cellGap);
		// The wheel starts at column 1 and row 4, so it covers columns 1 to 7 and rows 4 to 10,
		// clear of the icon row at 12.
		wheelTop = marginTop + (cellSize * 4) + (cellGap * 4);
		Log.d(TAG, "wheelLeft=" + wheelLeft);
		Log.d(TAG, "wheelTop=" + wheelTop);
		// Corners are truncated to whole pixels for the Rect.
		wheelBounds = new Rect((int) wheelLeft, 
								(int) wheelTop, 
								(int) wheelLeft + wheelSize, 
								(int) wheelTop + wheelSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// Cleared on every touch-down, so only a press that starts on the wheel counts.
				wheelPressed = false;

				// The hit test uses the bitmap's square with strict bounds, so its corners outside
				// the round wheel also count.
				if (canSpin) {
					// check if the wheel is pressed
					if (eventX > wheelLeft && 
							eventX < (wheelLeft + wheelBitmap.getWidth()) &&
							eventY > wheelTop && 
							eventY < (wheelTop + wheelBitmap.getHeight())) {
						wheelPressed = true;
						canSpin = false;
					}
				}
				
				// check if the settings icon is pressed
				if (!settingsPressed) {
					// Each icon box spans one cell (cellSize + cellGap) in both directions; the
					// bounds are truncated to int and compared strictly, so edge pixels miss.
					if (eventX > (int)(marginLeft + ((cellSize + cellGap) * 7.0f))
							&& eventY > (int)(marginTop + ((cellSize + cellGap) * 12.0f))
							&& eventX < (int)(marginLeft + ((cellSize + cellGap) * 8.0f))
							&& eventY < (int)(marginTop + ((cellSize + cellGap) * 13.0f))) {
						settingsPressed = true;
					}
				}
				
				// check if the info icon is pressed
				if (!infoPressed) {
					if (eventX > (int)(marginLeft + ((cellSize + cellGap) * 1.0f))
							&& eventY > (int)(marginTop + ((cellSize + cellGap) * 12.0f))
							&& eventX < (int)(marginLeft + ((cellSize + cellGap) * 2.0f))
							&& eventY < (int)(marginTop + ((cellSize + cellGap) * 13.0f))) {
						infoPressed = true;
					}
				}

				// check if the trophy icon is pressed
				if (!trophyPressed) {
					if (eventX > (int)(marginLeft + ((cellSize + cellGap) * 3.0f))
							&& eventY > (int)(marginTop + ((cellSize + cellGap) * 12.0f))
							&& eventX < (int)(marginLeft + ((cellSize + cellGap) * 4.0f))
							&& eventY < (int)(marginTop + ((cellSize + cellGap) * 13.0f))) {
						trophyPressed = true;
					}
				}
				
				// check if the percent icon is pressed
				if (!percentPressed) {
					if (eventX > (int)(marginLeft + ((cellSize + cellGap) * 5.0f))
							&& eventY > (int)(marginTop + ((cellSize + cellGap) * 12.0f))
							&& eventX < (int)(marginLeft + ((cellSize + cellGap) * 6.0f))
							&& eventY < (int)(marginTop + ((cellSize + cellGap) * 13.0f))) {
						percentPressed = true;
					}
				}
				
				break;
			}
			// Touch-up does not re-check position, so lifting a finger anywhere fires whatever was
			// pressed; move and cancel events have no case and leave the flags as they are.
			case MotionEvent.ACTION_UP: {
				
				// launch the game window
				if (wheelPressed) {
					// num_of_rounds is stored as a string and parsed with Integer.valueOf, so it
					// must hold a whole number; "4" is used when it is absent.
					final SharedPreferences preferences = 
							PreferenceManager.getDefaultSharedPreferences(context);
					
					Intent gameActivity = new Intent(context, GameActivity.class);
					gameActivity.putExtra("ROUND_ID", 1);		
					gameActivity.putExtra("BONUS_ROUND_ID",
							GameDialogs.rollDice(Integer.valueOf(
									preferences.getString("num_of_rounds", "4"))));
					// wheelPressed and canSpin are left as they are, which blocks another wheel
					// press until resume restores them.
					context.startActivity(gameActivity);						
				}
				
				// launch the preferences window
				if (settingsPressed) {
					Intent prefActivity = new Intent(context, PrefActivity.class);
					context.startActivity(prefActivity);

					// Each action clears all five flags so the pressed icon images revert on the
					// next draw.
					wheelPressed = false;
					settingsPressed = false;
					infoPressed = false;
					trophyPressed = false;
					percentPressed = false;
				}
				
				// show the info dialog
				if (infoPressed) {
					activity.gameDialogs.showInfoDialog(context);
					
					wheelPressed = false;
					settingsPressed = false;
					infoPressed = false;
					trophyPressed = false;
					percentPressed = false;
				}
				
				// show the scores dialog
				if (trophyPressed) {
					activity.gameDialogs.showScoresDialog(context);
					
					wheelPressed = false;
					settingsPressed = false;
					infoPressed = false;
					trophyPressed = false;
					percentPressed = false;
				}
				
				// show the statistics dialog
				if (percentPressed) {
					activity.gameDialogs.showStatsDialog(context);
					
					wheelPressed = false;
					settingsPressed = false;
					infoPressed = false;
					trophyPressed = false;
					percentPressed = false;
				}

				break;
			}
		}
		// Redraws the icons in their new state and, once the wheel flag is clear, restarts the
		// wheel animation.
		invalidate();
		// Returning true consumes the touch-down, which is required for this view to receive the
		// matching touch-up.
		return true;
	}
}
