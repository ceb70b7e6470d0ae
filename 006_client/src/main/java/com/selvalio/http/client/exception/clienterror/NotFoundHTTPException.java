/*
 * Client error for HTTP 404 whose status is fixed from Jersey's NOT_FOUND constant, so callers
 * supply only the parsed body and the cause.
 */
package com.selvalio.http.client.exception.clienterror;

import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.ClientResponse;

public class NotFoundHTTPException extends ClientErrorHTTPException {

	private static final long serialVersionUID = -5850531476428537168L;

	public NotFoundHTTPException(ExceptionResponse exceptionResponse, Throwable cause) {
		super(ClientResponse.Status.NOT_FOUND.getStatusCode(), exceptionResponse, cause);
	}

}
