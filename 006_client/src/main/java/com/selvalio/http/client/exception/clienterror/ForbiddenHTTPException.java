/*
 * Client error for HTTP 403 whose status is fixed from Jersey's FORBIDDEN constant, so callers
 * supply only the parsed body and the cause.
 */
package com.selvalio.http.client.exception.clienterror;

import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.ClientResponse;

public class ForbiddenHTTPException extends ClientErrorHTTPException {

	private static final long serialVersionUID = -5850531476428537168L;

	public ForbiddenHTTPException(ExceptionResponse exceptionResponse, Throwable cause) {
		super(ClientResponse.Status.FORBIDDEN.getStatusCode(), exceptionResponse, cause);
	}

}
