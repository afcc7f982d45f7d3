/*
 * Plain stand-in for the iFlytek speech SDK (not served by any registry), holding only the
 * members VoiceSearchHelper calls. No speech is recognised.
 */
package com.iflytek.speech;

/** One recognised phrase. */
public class RecognizerResult {
	public String text;
}
