/*
 * Wraps Bitmap.createScaledBitmap with filtering on, which smooths the result when scaling.
 */
package com.solmevia.utility;

import android.graphics.Bitmap;

public class ImageUtils {

	/**
	 * Returns a new bitmap of the given size drawn from bmp, filtered. bmp is left as it is; the
	 * caller recycles it.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
