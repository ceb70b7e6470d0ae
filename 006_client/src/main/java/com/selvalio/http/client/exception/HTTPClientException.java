package com.selvalio.http.client.exception;

import com.selvalio.http.common.data.ExceptionResponse;

import java.util.Collections;
import java.util.Map;

/**
 *	This class is returned in case of an error
 */
public class HTTPClientException extends Exception {

	private static final long serialVersionUID = -107277064764307126L;
	private final Integer httpStatus;
	private final Map<String, Object> data;
	/**
	 * Protected constructor, use a factory to instantiate an instance of this class  
	 * 
	 * @param httpStatus
	 * @param exceptionResponse
	 * @param cause
	 */
	protected HTTPClientException(Integer httpStatus, ExceptionResponse exceptionResponse, Throwable cause) {
		// exceptionResponse must not be null, since the message is read from it.
		super(exceptionResponse.getMessage(), cause);
		this.httpStatus = httpStatus;
		// Callers get a read-only view of the response data, or null when the response carried
		// none.
		this.data = (exceptionResponse.getData() != null) ? Collections.unmodifiableMap(exceptionResponse.getData()) : null;
	}
	
	/**
	 * Protected constructor, use a factory to instantiate an instance of this class  
	 * 
	 * @param exceptionResponse
	 * @param cause
	 */
	protected HTTPClientException(ExceptionResponse exceptionResponse, Throwable cause) {
		// Status 0 means there was no HTTP status, as with connection or I/O failures.
		this(0, exceptionResponse, cause);
	}

	/**
	 * @return the httpStatus
	 */
	public Integer getHttpStatus() {
		return httpStatus;
	}

	/**
	 * @return the data
	 */
	public Map<String, Object> getData() {
		return data;
	}	
	
}
