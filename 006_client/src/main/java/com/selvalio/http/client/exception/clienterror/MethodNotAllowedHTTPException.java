/*
 * Client error for HTTP 405 whose status is fixed from Jersey's METHOD_NOT_ALLOWED constant, so
 * callers supply only the parsed body and the cause.
 */
package com.selvalio.http.client.exception.clienterror;

import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.ClientResponse;

public class MethodNotAllowedHTTPException extends ClientErrorHTTPException {

	private static final long serialVersionUID = -5850531476428537168L;

	public MethodNotAllowedHTTPException(ExceptionResponse exceptionResponse, Throwable cause) {
		super(ClientResponse.Status.METHOD_NOT_ALLOWED.getStatusCode(), exceptionResponse, cause);
	}

}
