/*
 * A checked exception carrying the server's HTTP error text as its message.
 */
package com.soltavia.net;

/**
 * 服务器返回的HTTP错误, with a message that can be shown to the user.
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
