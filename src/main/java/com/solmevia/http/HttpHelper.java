/*
 * Lazily created singleton that sends one form-encoded POST per call. The params are encoded into
 * a UTF-8 body, sent with a fixed length, and the response is read whole into a String. A non-2xx
 * status becomes HttpStatusException before any body is read, and the connection is always
 * disconnected in finally.
 */
package com.solmevia.http;

import android.content.Context;

import com.soltavia.net.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具。Sends form-encoded POST requests in UTF-8 over HttpURLConnection and returns the
 * response body.
 */
public class HttpHelper {

	private static final String CHARSET = "UTF-8";

	/**
	 * Timeouts in ms: 15 s to connect, 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	private static HttpHelper instance = null;

	public static synchronized HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * Called once by IKanApplication.onCreate. HttpURLConnection needs no context, so nothing is kept.
	 */
	public void init(Context context) {
	}

	/**
	 * Posts params (null values are sent as "") to url and returns the body of a 2xx response.
	 * Any other status throws HttpStatusException; a connection failure throws IOException.
	 */
	public String post(String url, Map<String, String> params) throws IOException, HttpStatusException {
		// The body is built before the connection opens, so its exact byte length is known for
		// setFixedLengthStreamingMode.
		byte[] body = encodeParams(params).getBytes(CHARSET);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Fixed-length mode streams the body without buffering it; the bytes written must
			// match this length exactly.
			conn.setFixedLengthStreamingMode(body.length);

			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			// Example: a 304 or a 500 throws here, and the response body is never read.
			if (status < 200 || status >= 300) {
				throw new HttpStatusException("服务器错误(" + status + ")，请稍后再试");
			}

			InputStream in = conn.getInputStream();
			try {
				return readString(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Builds key=value pairs joined by '&' in the map's iteration order; a null map gives an empty
	 * body. Example: {name: "a b", x: null} becomes name=a+b&x=, since URLEncoder writes a space
	 * as '+'.
	 */
	private static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		// All bytes are gathered first and decoded once, so a multibyte UTF-8 character split
		// across two reads comes out whole.
		return new String(bytes.toByteArray(), CHARSET);
	}
}
