/*
 * Wraps the parent detector so a caller passes its single listener to the constructor;
 * ShakeListener only renames OnShakeListener, giving callers a listener type in this package.
 */
package com.soltavia.base;

/**
 * The shake detection of com.solmevia.utility.ShakeDetector for one listener. It does not
 * register itself: the owner registers it with the SensorManager as a SensorEventListener.
 */
public class ShakeDetector extends com.solmevia.utility.ShakeDetector {

	public ShakeDetector(ShakeListener listener) {
		super();
		addListener(listener);
	}

	public interface ShakeListener extends OnShakeListener {
	}
}
