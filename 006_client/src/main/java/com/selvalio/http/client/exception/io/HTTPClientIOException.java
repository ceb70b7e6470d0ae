package com.selvalio.http.client.exception.io;

import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.common.data.ExceptionResponse;

/**
 * 
 * This class is used to wrap a client I/O failure (a ClientHandlerException caused by an IOException)
 *
 */
public class HTTPClientIOException extends HTTPClientException {

	private static final long serialVersionUID = 441029177542304416L;

	public HTTPClientIOException(String message, Throwable cause) {
		// Has no HTTP status, so it is reported as 0 with no data.
		super(new ExceptionResponse(message), cause);
	}

}
