package com.soltavia.net;

/**
 * 服务器返回的HTTP错误: the status code and a message that can be shown to the user.
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode = 0;

	public HttpStatusException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
