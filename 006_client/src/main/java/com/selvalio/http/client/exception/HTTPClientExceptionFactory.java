/*
 * Turns Jersey client failures into the HTTPClientException hierarchy. For a response error it
 * switches on the Jersey status constant. Common 4xx codes get a dedicated subclass, other listed
 * 3xx, 4xx and 5xx codes get a family class carrying the raw code, and anything else gets a plain
 * HTTPClientException. Every returning branch reads the body through the given ResponseReader,
 * which supplies the message and data. For a handler failure it separates I/O causes from all
 * other causes.
 */
package com.selvalio.http.client.exception;

import com.selvalio.http.client.exception.clienterror.BadRequestHTTPException;
import com.selvalio.http.client.exception.clienterror.ClientErrorHTTPException;
import com.selvalio.http.client.exception.clienterror.ConflictHTTPException;
import com.selvalio.http.client.exception.clienterror.ForbiddenHTTPException;
import com.selvalio.http.client.exception.clienterror.MethodNotAllowedHTTPException;
import com.selvalio.http.client.exception.clienterror.NotFoundHTTPException;
import com.selvalio.http.client.exception.clienterror.RequestTimeoutHTTPException;
import com.selvalio.http.client.exception.clienterror.UnauthorizedHTTPException;
import com.selvalio.http.client.exception.io.HTTPClientIOException;
import com.selvalio.http.client.exception.redirection.RedirectionHTTPException;
import com.selvalio.http.client.exception.servererror.ServerErrorHTTPException;
import com.selvalio.http.client.reader.ResponseReader;
import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;

/**
 * This is a static factory that accepts a UniformInterfaceException and decides what kind
 * of a HTTPClientException should be instantiated, based on the response status
 *
 */
public class HTTPClientExceptionFactory {

	/**
	 * Example: a 410 response maps to GONE and yields ClientErrorHTTPException with status 410,
	 * while 409 yields ConflictHTTPException, whose status comes from the CONFLICT constant. The
	 * reader is only called after a non-2xx branch has been chosen.
	 */
	public static HTTPClientException getException(UniformInterfaceException ex, ResponseReader reader) {
		ClientResponse.Status status = ex.getResponse().getClientResponseStatus();
		if (status == null) {
			// Jersey has no constant for some codes (422, 429, ...); they take the default branch's path.
			return new HTTPClientException(ex.getResponse().getStatus(), reader.readExceptionResponse(ex), ex);
		}
		switch (status) {
		// 2xx statuses are not turned into client exceptions: they raise IllegalStateException
		// instead of returning, and the response body is never read.
		case OK:
		case CREATED:
		case ACCEPTED:
		case NON_AUTHORITIVE_INFORMATION:
		case NO_CONTENT:
		case RESET_CONTENT:
		case PARTIAL_CONTENT:
			throw new IllegalStateException(
					"Uniform interface exception for code bellow 300", ex);
			
		case MOVED_PERMANENTLY:
		case FOUND:
		case SEE_OTHER:
		case NOT_MODIFIED:
		case USE_PROXY:
		case TEMPORARY_REDIRECT:
			return new RedirectionHTTPException(ex.getResponse().getStatus(), reader.readExceptionResponse(ex), ex);
			
		case BAD_REQUEST:
			return new BadRequestHTTPException(reader.readExceptionResponse(ex), ex);
			
		case UNAUTHORIZED:
			return new UnauthorizedHTTPException(reader.readExceptionResponse(ex), ex);
			
		case FORBIDDEN:
			return new ForbiddenHTTPException(reader.readExceptionResponse(ex), ex);
			
		case NOT_FOUND:
			return new NotFoundHTTPException(reader.readExceptionResponse(ex), ex);
			
		case METHOD_NOT_ALLOWED:
			return new MethodNotAllowedHTTPException(reader.readExceptionResponse(ex), ex);
			
		case REQUEST_TIMEOUT:
			return new RequestTimeoutHTTPException(reader.readExceptionResponse(ex), ex);
			
		case CONFLICT:
			return new ConflictHTTPException(reader.readExceptionResponse(ex), ex);
			
		case PAYMENT_REQUIRED:
		case NOT_ACCEPTABLE:
		case PROXY_AUTHENTICATION_REQUIRED:
		case GONE:
		case LENGTH_REQUIRED:
		case PRECONDITION_FAILED:
		case REQUEST_ENTITY_TOO_LARGE:
		case REQUEST_URI_TOO_LONG:
		case UNSUPPORTED_MEDIA_TYPE:
		case REQUESTED_RANGE_NOT_SATIFIABLE:
		case EXPECTATION_FAILED:
			return new ClientErrorHTTPException(ex.getResponse().getStatus(), reader.readExceptionResponse(ex), ex);
			
		case INTERNAL_SERVER_ERROR:
		case NOT_IMPLEMENTED:
		case BAD_GATEWAY:
		case SERVICE_UNAVAILABLE:
		case GATEWAY_TIMEOUT:
		case HTTP_VERSION_NOT_SUPPORTED:
			return new ServerErrorHTTPException(ex.getResponse().getStatus(), reader.readExceptionResponse(ex), ex);
			
		// Reached by Status constants not listed in any case above; the raw code is kept.
		default:
			return new HTTPClientException(ex.getResponse().getStatus(), reader.readExceptionResponse(ex), ex);
		}
	}
	
	/**
	 * An IOException cause gives HTTPClientIOException. Any other cause gives a plain
	 * HTTPClientException with status 0, set by the two-argument constructor, and the Jersey
	 * message. Only the cause, possibly null, is kept as the cause, not the Jersey exception
	 * itself.
	 */
	public static HTTPClientException getException(ClientHandlerException ex) throws HTTPClientException {
		if (ex.getCause() != null && ex.getCause() instanceof IOException) {
			return new HTTPClientIOException(ex.getMessage(), ex.getCause());
		} else {
			return new HTTPClientException(new ExceptionResponse(ex.getMessage()), ex.getCause());
		}
	}
	
}
