/*
 * Client error for HTTP 408 whose status is fixed from Jersey's REQUEST_TIMEOUT constant, so
 * callers supply only the parsed body and the cause.
 */
package com.selvalio.http.client.exception.clienterror;

import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.ClientResponse;

public class RequestTimeoutHTTPException extends ClientErrorHTTPException {

	private static final long serialVersionUID = -5850531476428537168L;

	public RequestTimeoutHTTPException(ExceptionResponse exceptionResponse, Throwable cause) {
		super(ClientResponse.Status.REQUEST_TIMEOUT.getStatusCode(), exceptionResponse, cause);
	}

}
