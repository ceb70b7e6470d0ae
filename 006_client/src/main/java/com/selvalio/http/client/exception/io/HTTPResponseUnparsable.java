package com.selvalio.http.client.exception.io;

import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.common.data.ExceptionResponse;

/**
 * 
 * This exception is thrown when the http response content cannot be parsed e.g. invalid Json
 *
 */
public class HTTPResponseUnparsable extends HTTPClientException {
	
	private static final long serialVersionUID = -5902291258215806670L;

	public HTTPResponseUnparsable(String message, Throwable cause) {
		// Has no HTTP status, so it is reported as 0 with no data.
		super(new ExceptionResponse(message), cause);
	}

}
