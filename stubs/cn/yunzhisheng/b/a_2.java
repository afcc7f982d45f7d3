package cn.yunzhisheng.b;

import android.content.Context;

import java.util.List;

/**
 * Plain stand-in for the speech SDK's recognizer (the SDK is not served by any registry and its
 * cloud service is not rebuilt here). It records the settings it is given and remembers the
 * recognizer started last; nothing is recorded or recognised on its own. A run or a test hands in
 * what "was said" through {@link #deliver(String, List)}, which calls the running recognizer's
 * listener the way the SDK does.
 */
public class a_2 {

	private static a_2 running = null;

	private Context context;
	private String appKey;
	private String engine;
	private b listener;
	private int sampleRate;
	private boolean recordingDataEnabled;
	private boolean listening = false;

	public a_2(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	/** Sets the recognition engine, e.g. "general". */
	public void a(String engine) {
		this.engine = engine;
	}

	/** Sets the listener that gets the callbacks. */
	public void a(b listener) {
		this.listener = listener;
	}

	/** Sets the sample rate of the recording, e.g. 8000. */
	public void a(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/** Whether the recording itself is handed to the listener when it stops. */
	public void a(boolean enable) {
		this.recordingDataEnabled = enable;
	}

	/** Starts listening. The start callback comes with the speech handed in by deliver(). */
	public void a() {
		listening = true;
		running = this;
	}

	/**
	 * Stops recording. As with the SDK, the result of what was already said still comes after
	 * this, so deliver() still reaches this recognizer.
	 */
	public void b() {
		listening = false;
	}

	/**
	 * Hands in a recognition to the recognizer started last, on the calling thread (call it on the
	 * main thread): start callback, then the recording (only if recording data was enabled and
	 * recording is not null), then the text as the final result, then the end callback with no
	 * error. The recording is the SDK's raw frames: 16-bit little-endian samples, four bytes a
	 * frame, of which the app keeps the first two.
	 *
	 * @return false when no recognizer has been started or it has no listener
	 */
	public static boolean deliver(String text, List<byte[]> recording) {
		a_2 recognizer = running;
		if (recognizer == null || recognizer.listener == null) {
			return false;
		}
		running = null;
		b l = recognizer.listener;
		l.a();
		if (recognizer.recordingDataEnabled && recording != null) {
			l.a(recording);
		}
		l.a(text == null ? "" : text, true);
		recognizer.listening = false;
		l.a((cn.yunzhisheng.a.b) null);
		return true;
	}

	/** Hands in a failed recognition: the listener's end callback gets the error. */
	public static boolean deliverError(int code, String message) {
		a_2 recognizer = running;
		if (recognizer == null || recognizer.listener == null) {
			return false;
		}
		running = null;
		recognizer.listening = false;
		recognizer.listener.a(new cn.yunzhisheng.a.b(code, message));
		return true;
	}
}
