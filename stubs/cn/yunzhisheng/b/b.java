package cn.yunzhisheng.b;

import java.util.List;

/**
 * Plain stand-in for the speech SDK's recognizer listener, under the names the app calls it by.
 * The recognizer stand-in (a_2) calls these in the order the SDK does: a(), a(List), a(String,
 * boolean), a(error).
 */
public interface b {

	/** Recognition has started: the user may speak now. */
	void a();

	/** Recognised text; isLast is true on the final part. */
	void a(String result, boolean isLast);

	/** Input volume while recording. */
	void a(int volume);

	/** Silence detected: the listener should stop the recognizer. */
	void b();

	/** Recognition ended: null when it ended normally, the error otherwise. */
	void a(cn.yunzhisheng.a.b error);

	/** Result of uploading user data (word lists): null on success. */
	void b(cn.yunzhisheng.a.b error);

	/** Recording stopped: the recorded audio, as the raw frames the SDK captured. */
	void a(List<byte[]> recordingData);
}
