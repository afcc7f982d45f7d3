package cn.yunzhisheng.a;

/**
 * Plain stand-in for the speech SDK's error class (the SDK is not served by any registry and is
 * not rebuilt here). It only carries an error code and a message; a non-null error handed to the
 * listener's end callback means recognition failed.
 */
public class b {

	private int code;
	private String message;

	public b(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "[" + code + "] " + message;
	}
}
