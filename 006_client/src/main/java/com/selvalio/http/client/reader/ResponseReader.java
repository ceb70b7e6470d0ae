/*
 * Turns a raw response body into an object of a given type, and turns a failed call into an
 * ExceptionResponse.
 */
package com.selvalio.http.client.reader;

import com.selvalio.http.client.exception.io.HTTPResponseUnparsable;
import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.lang.reflect.Type;

public interface ResponseReader {

	Object readResponse(Type responseType, String response) throws HTTPResponseUnparsable;

	ExceptionResponse readExceptionResponse(UniformInterfaceException e);

}
