/*
 * Plain stand-in for the iFlytek speech SDK (not served by any registry), holding only the
 * members VoiceSearchHelper calls. No speech is recognised.
 */
package com.iflytek.speech;

import android.app.Activity;

/** The SDK's account; login here only reports the end of the session, with no error. */
public class SpeechUser {
	private static SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	/**
	 * Ignores everything but listener, and onEnd runs before login returns.
	 */
	public boolean login(Activity activity, String userName, String password, String params,
			SpeechListener listener) {
		if (listener != null) {
			listener.onEnd(null);
		}
		return true;
	}
}
