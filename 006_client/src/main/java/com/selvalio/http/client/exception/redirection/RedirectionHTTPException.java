/*
 * Checked exception type for HTTP redirection responses that passes the status, parsed error body
 * and cause to its base.
 */
package com.selvalio.http.client.exception.redirection;

import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.common.data.ExceptionResponse;

public class RedirectionHTTPException extends HTTPClientException {

    private static final long serialVersionUID = -5590435902990516662L;


    public RedirectionHTTPException(Integer httpStatus, ExceptionResponse exceptionResponse, Throwable cause) {
        super(httpStatus, exceptionResponse, cause);
    }

}
