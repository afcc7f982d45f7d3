/*
 * Plain stand-in for the iFlytek speech SDK (not served by any registry), holding only the
 * members VoiceSearchHelper calls. No speech is recognised.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	public void onEnd(SpeechError error);
}
