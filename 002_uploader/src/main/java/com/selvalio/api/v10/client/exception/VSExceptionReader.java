package com.selvalio.api.v10.client.exception;

import com.selvalio.http.client.exception.clienterror.ConflictHTTPException;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.io.SerializedFsNode;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a 409 reply of the API into the store's {@link ConflictingOperationException}. As in the
 * store's own client, the x-vs-payload-type header tells whether the body holds the existing node
 * (NODE) or upload record (UPLOAD_RECORD); that object becomes the exception's payload.
 */
public class VSExceptionReader {

    private static final Logger logger = LoggerFactory.getLogger(VSExceptionReader.class);

    public static ConflictingOperationException readConflictException(ConflictHTTPException e) {
        Object payload = null;
        if (e.getCause() instanceof UniformInterfaceException) {
            ClientResponse response = ((UniformInterfaceException) e.getCause()).getResponse();
            String payloadType = response.getHeaders().getFirst("x-vs-payload-type");
            try {
                if (payloadType != null && !payloadType.isEmpty()) {
                    // The body was already read for the message; the client keeps it buffered, so
                    // it is read again from the start.
                    response.getEntityInputStream().reset();
                    String body = response.getEntity(String.class);
                    switch (VaporStoreException.PayloadType.valueOf(payloadType)) {
                        case NODE:
                            payload = ObjectMapperProvider.getInstance().readValue(body, SerializedFsNode.class);
                            break;
                        case UPLOAD_RECORD:
                            payload = ObjectMapperProvider.getInstance().readValue(body, SerializedUploadRecord.class);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                logger.debug("Unable to read conflict payload of type {}", payloadType, ex);
            }
        }
        return new ConflictingOperationException(e.getMessage(), payload);
    }
}
