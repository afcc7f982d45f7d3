/*
 * Draws a 3x3 dot grid inside a square fitted to the padded view, and lets one touch stroke pick
 * dots in order. Each dot the finger lands on is added once, and the last finger position feeds a
 * trailing line. On release, the picked cells become a digit string for the listener. The used
 * array and the selected list always change together: reset clears both, and clearTask runs reset
 * later unless a new touch cancels it.
 */
package com.soltavia.custom.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 九宫格手势密码。点按 3x3 的圆点画出图案，抬起手指时把经过的点按顺序拼成字符串回调，
 * 点的编号从左上 1 到右下 9，例如 "12369"。
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		public void onComplete(String password);
	}

	private OnCompleteListener completeListener;

	/** Touched cells in order, 0..8. */
	private ArrayList<Integer> selected = new ArrayList<Integer>();
	/**
	 * Mirrors selected as a lookup, so hit can skip cells already in the pattern.
	 */
	private boolean[] used = new boolean[9];
	private boolean drawing = false;
	private float touchX, touchY;

	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			reset();
			invalidate();
		}
	};

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * density);
		circlePaint.setColor(0xffb0b0b0);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(0xff3aa0e0);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setColor(0xff3aa0e0);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.completeListener = listener;
	}

	/**
	 * Wipes the drawn pattern after delayMs. A new touch before then cancels the pending wipe.
	 */
	public void clearPassword(long delayMs) {
		removeCallbacks(clearTask);
		postDelayed(clearTask, delayMs);
	}

	private void reset() {
		selected.clear();
		used = new boolean[9];
		drawing = false;
	}

	/**
	 * Uses the smaller of content width and height, so the grid stays square.
	 */
	private float side() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.min(w, h);
	}

	private float centerX(int cell) {
		float side = side();
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2;
		// With side 300 and no padding, cell 4 sits in column 1, so its centre is 100 * 1.5 = 150.
		return left + side / 3 * (cell % 3 + 0.5f);
	}

	private float centerY(int cell) {
		float side = side();
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2;
		return top + side / 3 * (cell / 3 + 0.5f);
	}

	private float radius() {
		// A dot's touch radius is 30% of a cell; with side 300 that is 30 pixels in a 100-pixel
		// cell.
		return side() / 3 * 0.3f;
	}

	/** Adds the cell under (x, y) if it is not in the pattern yet. */
	private void hit(float x, float y) {
		float r = radius();
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			// Only the current touch point is tested, and the loop stops at the first new hit, so
			// each call adds at most one dot.
			if (!used[i] && dx * dx + dy * dy <= r * r) {
				used[i] = true;
				selected.add(i);
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearTask);
			reset();
			drawing = true;
			hit(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				hit(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				hit(x, y);
				drawing = false;
				// A stroke that touched no dot ends without a callback.
				if (!selected.isEmpty() && completeListener != null) {
					StringBuffer code = new StringBuffer();
					for (int i = 0; i < selected.size(); i++) {
						// Cells are stored 0-based, so adding 1 gives the digits 1 to 9; cells [4,
						// 0, 8] yield "519".
						code.append(selected.get(i) + 1);
					}
					completeListener.onComplete(code.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled stroke keeps its dots on screen but reports nothing.
			drawing = false;
			break;
		}
		// Kept for onDraw, which draws the trailing line from the last dot to this point while
		// drawing.
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(centerX(i), centerY(i), r, circlePaint);
			if (used[i]) {
				canvas.drawCircle(centerX(i), centerY(i), r / 3, dotPaint);
			}
		}
	}
}
