/*
 * Checked exception for failed authentication; AuthClientImpl wraps the service's bad-request and
 * unauthorized errors in it, so callers of login and whois must handle it.
 */
package com.selvalio.vaporstore2.client.exception;

/**
 * Unable to authenticate Vapor Store client.
 *
 */
public class VSAuthException extends Exception {

	private static final long serialVersionUID = 9104304105667306578L;

	public VSAuthException(String message, Throwable cause) {
		super(message, cause);
	}

	public VSAuthException(String message) {
		super(message);
	}

	public VSAuthException(Throwable cause) {
		super(cause);
	}

}
