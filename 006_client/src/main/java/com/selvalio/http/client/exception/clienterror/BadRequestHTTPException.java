/*
 * Client error for HTTP 400 whose status is fixed from Jersey's BAD_REQUEST constant, so callers
 * supply only the parsed body and the cause.
 */
package com.selvalio.http.client.exception.clienterror;

import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.ClientResponse;

public class BadRequestHTTPException extends ClientErrorHTTPException {

	private static final long serialVersionUID = -5850531476428537168L;

	public BadRequestHTTPException(ExceptionResponse exceptionResponse, Throwable cause) {
		super(ClientResponse.Status.BAD_REQUEST.getStatusCode(), exceptionResponse, cause);
	}

}
