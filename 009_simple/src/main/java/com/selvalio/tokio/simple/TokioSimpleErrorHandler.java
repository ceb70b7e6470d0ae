/*
 * Builds a TokioServiceException from an HTTP response. Six status codes get a fixed message, and
 * any other code uses the response's own text. The exception is then filled with the service name,
 * status code, client or service error type, request ID, joined headers and raw body. The
 * protected helpers can be overridden to change how each field is derived.
 */
package com.selvalio.tokio.simple;

import com.selvalio.tokio.TokioServiceException;
import com.selvalio.tokio.http.HttpResponse;
import com.selvalio.tokio.http.HttpResponseHandler;
import com.selvalio.tokio.http.HttpStatus;

import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Headers;

public class TokioSimpleErrorHandler<T extends TokioServiceException> implements HttpResponseHandler<T> {

    protected final String serviceName;

    public TokioSimpleErrorHandler(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public T handle(HttpResponse response) throws Exception {

        TokioServiceException e;

        // Switches on the HttpStatus for response.code(). Any code without its own case falls to
        // default and uses response.toString() as the message.
        switch (HttpStatus.valueOf(response.code())) {
            case BAD_REQUEST:
                e = new TokioServiceException("Request is invalid.");
                break;
            case UNAUTHORIZED:
                e = new TokioServiceException("Not authorized.");
                break;
            case NOT_FOUND:
                e = new TokioServiceException("Resource could not be found.");
                break;
            case FORBIDDEN:
                e = new TokioServiceException("Not enough privileges to get a specific resource.");
                break;
            case CONFLICT:
                e = new TokioServiceException("Conflict, resource already exists.");
                break;
            case INTERNAL_SERVER_ERROR:
                e = new TokioServiceException("An error occurred on server.");
                break;
            default:
                e = new TokioServiceException(response.toString());
        }

        // These fields are set the same way on every branch, so only the message depends on the
        // status.
        e.setServiceName(serviceName);
        e.setStatusCode(response.code());
        e.setErrorType(getErrorTypeFromStatusCode(response.code()));
        // Set only when the X-Request-ID header is present; otherwise the exception's request ID
        // is left untouched.
        String requestId = getRequestIdFromHeaders(response.headers());
        if (requestId != null) {
            e.setRequestId(requestId);
        }
        e.setHttpHeaders(getHeadersFromResponse(response));
        // Reads the whole error body into bytes. An IOException while reading propagates out of
        // handle, and no exception object is returned.
        e.setRawResponse(getRawBodyFromResponse(response));

        return (T) e;
    }

    /**
     * Any code below 500 counts as a client error and the rest as a service error: 404 gives
     * Client, 503 gives Service.
     */
    protected TokioServiceException.ErrorType getErrorTypeFromStatusCode(int statusCode) {
        return statusCode < 500
                ? TokioServiceException.ErrorType.Client
                : TokioServiceException.ErrorType.Service;
    }

    protected String getRequestIdFromHeaders(Headers headers) {
        return headers.get("X-Request-ID");
    }

    /**
     * Several values under one header name are joined with commas, so Set-Cookie values a=1 and
     * b=2 become "a=1,b=2".
     */
    protected Map<String, String> getHeadersFromResponse(HttpResponse response) {
        return response.headers().toMultimap().entrySet().stream().collect(
                Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> String.join(",", entry.getValue())
                )
        );
    }

    protected byte[] getRawBodyFromResponse(HttpResponse response) throws IOException {
        return response.errorBody().bytes();
    }
}
