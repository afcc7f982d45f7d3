/*
 * Plain stand-in for the iFlytek speech SDK (not served by any registry), holding only the
 * members VoiceSearchHelper calls. No speech is recognised.
 */
package com.iflytek.ui;

import android.app.Activity;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;

/**
 * The SDK's listening dialog. show() opens nothing: it ends the session at once with no result,
 * as the real dialog does when nothing was heard.
 */
public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Activity activity, String params) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	/**
	 * Calls back before show() returns, whereas the SDK's dialog calls back after listening.
	 */
	public void show() {
		if (listener != null) {
			listener.onResults(new ArrayList<RecognizerResult>(), true);
			listener.onEnd(null);
		}
	}
}
