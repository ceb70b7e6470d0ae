package com.selvalio.http.client.exception.clienterror;

import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.common.data.ExceptionResponse;

/**
 * 
 * This class is a base class for exceptions with HTTP status codes in range of 4.x 
 *
 */
public class ClientErrorHTTPException extends HTTPClientException {

	private static final long serialVersionUID = -5850531476428537168L;

	/**
	 * httpStatus is passed through unchecked, so callers must supply a 4xx code.
	 */
	public ClientErrorHTTPException(Integer httpStatus, ExceptionResponse exceptionResponse, Throwable cause) {
		super(httpStatus, exceptionResponse, cause);
	}

}
