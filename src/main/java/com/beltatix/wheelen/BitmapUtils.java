/*
 * Decodes resource images at a reduced size, converts dp to pixels, sets view margins and shortens
 * strings. decodeSampledResource first reads only the image bounds, then lets
 * calculateInSampleSize choose a power-of-two step, and only then does the real decode.
 */
package com.beltatix.wheelen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

class BitmapUtils {
	static String TAG = "LuckyWheel1";

	/**
	 * Doubles the step while half of each side, divided by the step, still meets the requested
	 * size. For example, a 2000x1000 source with 400x200 requested has halves 1000 and 500, so the
	 * step goes 1, 2, 4 and stops because 500/8 < 200; the result is 4. An image already within
	 * the request keeps 1.
	 */
	static int calculateInSampleSize(
		BitmapFactory.Options options, int reqWidth, int reqHeight) {

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		Log.d(TAG, "inSampleSize= "+inSampleSize);
		return inSampleSize;
	}

	static Bitmap decodeSampledResource(
		Resources res, int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// This second decode applies the step, so the bitmap comes out near width/inSampleSize by
		// height/inSampleSize. BitmapFactory returns null if the resource cannot be decoded.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	static int toPixels(int dp, Context context) {
		// Scales by the screen's vertical ydpi over the 160 dpi baseline rather than by the
		// density bucket. For example, ydpi 320 turns 10 dp into 20 px.
		return Math.round(dp * (context.getResources().getDisplayMetrics().ydpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	static void setMargins2(View view, int left, int top, int right, int bottom) {
		// Views whose layout params carry no margins are left unchanged and get no relayout.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left,top,right,bottom);
			view.requestLayout();
		}
	}

	static String truncateTo10(String input) {
		// A string shorter than ten characters comes back whole; a null input throws.
		return input.substring(0, Math.min(10, input.length()));
	}
}
