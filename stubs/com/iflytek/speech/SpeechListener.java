/*
 * Plain stand-in for the iFlytek speech SDK (not served by any registry), holding only the
 * members VoiceSearchHelper calls. No speech is recognised.
 */
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	public void onData(byte[] data);

	public void onEnd(SpeechError error);

	public void onEvent(int eventType, Bundle params);
}
