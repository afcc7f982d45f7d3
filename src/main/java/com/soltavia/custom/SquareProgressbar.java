/*
 * Draws progress as a bar of strokeWidth thickness along the view's border, clockwise from the
 * middle of the top edge, so 100 percent covers the whole perimeter. setProgress clamps the value
 * and redraws, and onSizeChanged supplies the size that onDraw measures against.
 */
package com.soltavia.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.soltavia.base.SoltaviaUtils;

/**
 * 一个矩形的进度条
 */
public class SquareProgressbar extends View {

	/**
	 * Percent, kept within 0 to 100 by setProgress.
	 */
	private float progress = 0;
	private int color = 0xFF2BBA2A;
	private int strokeWidth = SoltaviaUtils.dpToPx(8.0F);
	Paint paint = new Paint();

	private int viewWidth;
	private int viewHeight;

	public SquareProgressbar(Context context) {
		super(context);
	}

	public SquareProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Fades alpha from 1 to 0 and back every second without end, until stopBlink clears it.
	 */
	public void startBlink() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		startAnimation(alphaAnimation);
	}

	public void stopBlink() {
		clearAnimation();
	}

	public void setProgress(float progress) {
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > 100) {
			this.progress = 100;
		} else {
			this.progress = progress;
		}
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(color);
		canvas.drawColor(Color.TRANSPARENT);

		// Progress as a length along the perimeter 2 * (width + height), rounded. Example: a 200 x
		// 100 view at 50 percent gives 300.
		int progressRound = (int) ((progress / 100) * (2 * (viewWidth + viewHeight)) + 0.5);

		// Segments in order: right half of the top (width / 2), right side (height), bottom
		// (width), left side (height), left half of the top (width / 2). Each branch draws the
		// finished segments in full and the current one up to extraLen. A length of zero, or a
		// size of zero before onSizeChanged, draws nothing.
		if (progressRound > 0 && progressRound <= viewWidth / 2) {
			canvas.drawRect(new Rect(viewWidth / 2, 0, progressRound + viewWidth / 2, strokeWidth), paint);
		} else if (progressRound > viewWidth / 2 && progressRound <= viewWidth / 2 + viewHeight) {
			int extraLen = progressRound - viewWidth / 2;
			canvas.drawRect(new Rect(viewWidth / 2, 0, viewWidth, strokeWidth), paint);
			canvas.drawRect(new Rect(viewWidth - strokeWidth, 0, viewWidth, extraLen), paint);
		} else if (progressRound > viewWidth / 2 + viewHeight && progressRound <= viewWidth * 1.5 + viewHeight) {
			int extraLen = (int) (progressRound - (viewWidth / 2 + viewHeight));
			canvas.drawRect(new Rect(viewWidth / 2, 0, viewWidth, strokeWidth), paint);
			canvas.drawRect(new Rect(viewWidth - strokeWidth, 0, viewWidth, viewHeight), paint);
			canvas.drawRect(new Rect(viewWidth - extraLen, viewHeight - strokeWidth, viewWidth, viewHeight), paint);
		} else if (progressRound > viewWidth * 1.5 + viewHeight && progressRound <= viewWidth * 1.5 + viewHeight * 2) {
			int extraLen = (int) (progressRound - (viewWidth * 1.5 + viewHeight));
			canvas.drawRect(new Rect(viewWidth / 2, 0, viewWidth, strokeWidth), paint);
			canvas.drawRect(new Rect(viewWidth - strokeWidth, 0, viewWidth, viewHeight), paint);
			canvas.drawRect(new Rect(0, viewHeight - strokeWidth, viewWidth, viewHeight), paint);
			canvas.drawRect(new Rect(0, viewHeight - extraLen, strokeWidth, viewHeight), paint);
		} else if (progressRound > viewWidth * 1.5 + viewHeight * 2 && progressRound <= viewWidth * 2 + viewHeight * 2) {
			int extraLen = (int) (progressRound - (viewWidth * 1.5 + viewHeight * 2));
			canvas.drawRect(new Rect(viewWidth / 2, 0, viewWidth, strokeWidth), paint);
			canvas.drawRect(new Rect(viewWidth - strokeWidth, 0, viewWidth, viewHeight), paint);
			canvas.drawRect(new Rect(0, viewHeight - strokeWidth, viewWidth, viewHeight), paint);
			canvas.drawRect(new Rect(0, 0, strokeWidth, viewHeight), paint);
			canvas.drawRect(new Rect(0, 0, extraLen, strokeWidth), paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		invalidate();
	}
}
