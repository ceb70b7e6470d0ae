/*
 * Builds a DurinClientException from an error HTTP response. A fixed message is chosen by status
 * code, and then the status, error type, request id, headers and raw body are copied in. A
 * non-empty body is also read as a RestError to add its code and message. Helper lookups come from
 * the TokioSimpleErrorHandler base.
 */
package com.selvalio.durin.client;

import com.selvalio.data.RestError;
import com.selvalio.durin.mapper.DurinObjectMapper;
import com.selvalio.tokio.http.HttpResponse;
import com.selvalio.tokio.http.HttpStatus;
import com.selvalio.tokio.simple.TokioSimpleErrorHandler;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurinErrorResponseHandler extends TokioSimpleErrorHandler<DurinClientException> {

    /**
     * Static, so all handler instances share this mapper and logger.
     */
    private static DurinObjectMapper mapper = new DurinObjectMapper();
    private static Logger logger = LoggerFactory.getLogger(DurinErrorResponseHandler.class);

    public DurinErrorResponseHandler() {
        super("durin");
    }

    @Override
    public DurinClientException handle(HttpResponse response) throws Exception {
        DurinClientException e;

        // Statuses without a case fall to default, which uses the response's toString as the
        // message.
        switch (HttpStatus.valueOf(response.code()))  {
            case UNAUTHORIZED: e = new DurinClientException("Not authorized."); break;
            case CONFLICT: e = new DurinClientException("Resource already exists."); break;
            case INTERNAL_SERVER_ERROR: e = new DurinClientException("An error occurred on server."); break;
            case FORBIDDEN: e = new DurinClientException("Not enough privileges to get a specific resource."); break;
            case NOT_FOUND: e = new DurinClientException("Resource could not be found."); break;
            case BAD_REQUEST: e = new DurinClientException("Request is invalid."); break;
            default: e = new DurinClientException(response.toString()); break;
        }

        e.setServiceName("durin");
        e.setStatusCode(response.code());
        e.setErrorType(getErrorTypeFromStatusCode(response.code()));

        String requestId = getRequestIdFromHeaders(response.headers());
        // The request id is set only when the headers yield one.
        if (requestId != null) {
            e.setRequestId(requestId);
        }

        e.setHttpHeaders(getHeadersFromResponse(response));
        e.setRawResponse(getRawBodyFromResponse(response));

        // An empty or null body is skipped. If parsing fails, a warning is logged and the
        // exception is still returned with its status-based message.
        if (e.getRawResponse() != null && e.getRawResponse().length > 0) {
            try {
                RestError restError = mapper.readValue(e.getRawResponse(), RestError.class);
                e.setCode(restError.getCode());
                e.setErrorMessage(restError.getMessage());
            } catch (IOException ioe) {
                logger.warn("Could not serialize error body into a RestError class - error body `{}`", e.getRawResponseContent(), ioe);
            }
        }

        return e;
    }
}
