/*
 * Checked exception type for HTTP server error responses that passes the status, parsed error body
 * and cause to its base.
 */
package com.selvalio.http.client.exception.servererror;

import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.common.data.ExceptionResponse;

public class ServerErrorHTTPException extends HTTPClientException {

	private static final long serialVersionUID = -5523255857121469378L;


	public ServerErrorHTTPException(Integer httpStatus, ExceptionResponse exceptionResponse, Throwable cause) {
		super(httpStatus, exceptionResponse, cause);
	}

}
