/*
 * Unchecked exception for client configuration problems, offering the usual message,
 * message-and-cause and cause-only constructors of RuntimeException.
 */
package com.selvalio.http.client.exception;

public class HTTPClientConfigException extends RuntimeException {

	private static final long serialVersionUID = 4414435535578127602L;

	public HTTPClientConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public HTTPClientConfigException(String message) {
		super(message);
	}

	public HTTPClientConfigException(Throwable cause) {
		super(cause);
	}
	
}
