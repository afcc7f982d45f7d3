/*
 * An image view whose one extra method switches between fit-to-view and actual-size display before
 * setting the bitmap.
 */
package com.soltavia.custom.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the photo viewer (ScanImageDialog).
 */
public class ScanImageView extends ImageView {

	public ScanImageView(Context context) {
		super(context);
	}

	public ScanImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows bm. With fit, the whole image is scaled to fit the view, keeping its proportions;
	 * otherwise it is shown at its own size, centred.
	 */
	public void setImage(Bitmap bm, boolean fit) {
		// CENTER does no scaling, so an image larger than the view is cut off at its edges.
		setScaleType(fit ? ScaleType.FIT_CENTER : ScaleType.CENTER);
		setImageBitmap(bm);
	}
}
