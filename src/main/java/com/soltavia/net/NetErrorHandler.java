/*
 * Routes HTTP errors to one application-wide Handler held in a static field, and passes server
 * responses through unchanged.
 */
package com.soltavia.net;

import android.os.Handler;
import android.os.Message;

/**
 * 网络错误处理。HTTP errors are handed to the handler set by the application, as a Message whose obj
 * is the HttpStatusException. The handler runs on the thread it was created on, so a request made
 * on a worker thread can still toast its error.
 */
public class NetErrorHandler {

	private static Handler errorHandler = null;

	public static void setErrorHandler(Handler handler) {
		errorHandler = handler;
	}

	/**
	 * Sends the error to the handler. Without a handler the error is dropped.
	 */
	public static void handleError(HttpStatusException e) {
		// Reading the field once means a concurrent setErrorHandler(null) cannot slip in between
		// the null check and the send.
		Handler handler = errorHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 解码服务器返回的内容。The server sends plain JSON, so the text is returned as it is.
	 */
	public static String decodeResponse(String response) {
		return response;
	}
}
