/*
 * Guesses whether the soft keyboard is open from the bottom edge passed to onLayout: the largest
 * bottom seen counts as the full height, a smaller one means open, and a return to the full height
 * means closed. After construction or a configuration change, resetState spends 400 ms only
 * recording the bottom, then reports an unknown state.
 */
package com.soltavia.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {
	public interface KeyboardStateListener {
		public void onStateChanged(int newState);
	}

	public static final byte STATE_OPEN = -3;
	public static final byte STATE_CLOSED = -2;
	public static final byte STATE_UNKNOWN = -1;

	/**
	 * Only updated when a listener is set.
	 */
	public byte state = STATE_CLOSED;

	private int maxHeight;
	private boolean keyboardShown;
	private boolean ready = false;
	private int lastHeight = Integer.MIN_VALUE;

	private KeyboardStateListener stateListener;

	private Handler handler = new Handler();

	public KeyboardLayout(Context context) {
		super(context);
		resetState();
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetState();
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetState();
	}

	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		super.dispatchConfigurationChanged(newConfig);
		resetState();
	}

	private void resetState() {
		ready = false;
		state = STATE_UNKNOWN;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ready = true;
				if (stateListener != null) {
					stateListener.onStateChanged(STATE_UNKNOWN);
				}
			}
		}, 400);
	}

	public void setStateListener(KeyboardStateListener listener) {
		this.stateListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!ready) {
			// While not ready, the latest bottom is taken as the full height.
			maxHeight = b;
		} else {
			// lastHeight starts at Integer.MIN_VALUE, so the first layout after ready is always
			// checked. Example: full height 1800 and bottom 1100 reports open; back to 1800
			// reports closed.
			if (b != lastHeight) {
				lastHeight = b;
				maxHeight = maxHeight < b ? b : maxHeight;
				if (ready && maxHeight > b) {
					keyboardShown = true;
					if (stateListener != null) {
						stateListener.onStateChanged(STATE_OPEN);
						state = STATE_OPEN;
					}
				}
				if (ready && keyboardShown && maxHeight == b) {
					keyboardShown = false;
					if (stateListener != null) {
						stateListener.onStateChanged(STATE_CLOSED);
						state = STATE_CLOSED;
					}
				}
			}
		}
	}

	public byte getState() {
		return state;
	}
}
