package cn.yunzhisheng.b;

import android.content.Context;

import java.util.List;

/**
 * Plain stand-in for the speech SDK's recognizer (the SDK is not served by any registry and its
 * cloud service is not rebuilt here). It keeps the listener and whether the recording is wanted,
 * and remembers the recognizer started last; nothing is recorded or recognised on its own. A run
 * or a test hands in what "was said" through {@link #deliver(String, List)}, which calls the
 * running recognizer's listener the way the SDK does.
 */
public class a_2 {

	private static a_2 running = null;

	private b listener;
	private boolean recordingDataEnabled;

	/**
	 * Context and appKey are ignored here, while the SDK's recognizer needs the key to reach its
	 * service.
	 */
	public a_2(Context context, String appKey) {
	}

	/** Sets the recognition engine, e.g. "general". */
	public void a(String engine) {
	}

	/** Sets the listener that gets the callbacks. */
	public void a(b listener) {
		this.listener = listener;
	}

	/** Sets the sample rate of the recording, e.g. 8000. */
	public void a(int sampleRate) {
	}

	/** Whether the recording itself is handed to the listener when it stops. */
	public void a(boolean enable) {
		this.recordingDataEnabled = enable;
	}

	/** Starts listening. The start callback comes with the speech handed in by deliver(). */
	public void a() {
		running = this;
	}

	/**
	 * Stops recording. As with the SDK, the result of what was already said still comes after
	 * this, so deliver() still reaches this recognizer.
	 */
	public void b() {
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
		// Each start takes a single delivery: a second deliver returns false until a() runs again.
		running = null;
		b l = recognizer.listener;
		l.a();
		if (recognizer.recordingDataEnabled && recording != null) {
			l.a(recording);
		}
		l.a(text == null ? "" : text, true);
		l.a((cn.yunzhisheng.a.b) null);
		return true;
	}
}
