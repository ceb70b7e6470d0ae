/*
 * Turns HTTP responses with status 400 or higher into thrown runtime exceptions and leaves lower
 * statuses untouched. ExceptionTable maps the status code to the exception class. The message
 * comes from the x-vs-message header, or from the body when that header is empty, and is prefixed
 * with the x-vs-request-id header when one is present. When the class is a VaporStoreException and
 * x-vs-payload-type names a known payload type, the body is deserialized and attached before
 * throwing. Otherwise the remaining body is drained and logged, and the plain exception is thrown.
 */
package com.selvalio.vaporstore2.impl.http;

import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.io.SerializedFsNode;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;
import com.selvalio.vaporstore2.io.http.ExceptionTable;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collection;

import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A filter for converting failed responses into {@link RuntimeException}s.
 *
 * @see #handle(com.sun.jersey.api.client.ClientRequest)
 */
public class RuntimeExceptionThrower extends ClientFilter {
    
    private final Logger logger = LoggerFactory.getLogger(RuntimeExceptionThrower.class);

    /**
     * Converting a failed response into a {@code RuntimeException}.
     * The appropriate exception class is fetched based on the response status code from {@code ExceptionTable}.
     *
     * @see com.selvalio.vaporstore2.io.http.ExceptionTable
     */
    @Override
    public ClientResponse handle(ClientRequest clientRequest) throws ClientHandlerException {
        ClientResponse response = getNext().handle(clientRequest);
        
        Response.StatusType status = response.getStatusInfo();
        
        // Anything below 400, including redirects, is returned as is; past this point the method
        // only throws.
        if (status.getStatusCode() < 400) return response;
        
        Class<? extends RuntimeException> clazz = ExceptionTable.getExceptionClass(status.getStatusCode());

        String message = response.getHeaders().getFirst("x-vs-message");
        String reqId = response.getHeaders().getFirst("x-vs-request-id");

        RuntimeException wiredException;
        
        try {
            try {
                // A class with a String constructor gets the message; one without falls to the
                // no-arg constructor in the catch below, which drops the message and request id.
                Constructor<? extends RuntimeException> cons = clazz.getConstructor(String.class);
                // The body becomes the message only when the x-vs-message header is missing or
                // empty; it is buffered and rewound, so a payload can still be read from it.
                if (message == null || message.isEmpty()) {
                    response.bufferEntity();
                    message = IOUtils.toString(response.getEntityInputStream());
                    response.getEntityInputStream().reset();
                }
                // With id "abc" and message "not found", the message becomes "[abc] not found".
                if (StringUtils.isNotEmpty(reqId)) {
                    message = "[" + reqId + "] " + message;
                }
                wiredException = cons.newInstance(message);
            } catch (NoSuchMethodException e) {
                wiredException = clazz.newInstance();
            }
        } catch (Exception e) {
            logger.error(String.format("Failed to instantiate and throw exception class %s (response status code %d)",
                    clazz, status.getStatusCode()), e);
            throw new ClientHandlerException(e);
        }
        
        // Payloads attach only to VaporStoreException subclasses; other classes go straight to
        // draining the body.
        if (VaporStoreException.class.isAssignableFrom(clazz)) {
            VaporStoreException vaporStoreException = (VaporStoreException) wiredException;
            String payloadTypeName = response.getHeaders().getFirst("x-vs-payload-type");
            if (payloadTypeName != null && !payloadTypeName.isEmpty()) {
                // Enum valueOf needs the exact constant name; an unknown name throws
                // IllegalArgumentException out of this method.
                VaporStoreException.PayloadType payloadType = VaporStoreException.PayloadType.valueOf(payloadTypeName);
                switch (payloadType) {
                    case NODE_COLLECTION: {
                        // An anonymous GenericType subclass keeps the Collection<SerializedFsNode>
                        // type argument, which a plain class literal cannot carry.
                        Object payload = response.getEntity(new GenericType<Collection<SerializedFsNode>> (){});
                        vaporStoreException.setPayload(payload, payloadType);
                        throw vaporStoreException;
                    }
                    case NODE: {
                        vaporStoreException.setPayload(response.getEntity(SerializedFsNode.class), payloadType);
                        throw vaporStoreException;
                    }
                    case UPLOAD_RECORD: {
                        vaporStoreException.setPayload(response.getEntity(SerializedUploadRecord.class), payloadType);
                        throw vaporStoreException;
                    }
                    // Payload types without a case here fall through to the plain throw below.
                    default: break;
                }
            }
        }

        // Reads whatever body remains so the response is consumed; a body that was buffered and
        // rewound for the message is read again here and logged.
        flushEntityStream(response);
        throw wiredException;
    }

    /**
     * Reads the stream to its end in 1 KB chunks and logs its text at info level when non-empty; a
     * null stream is skipped and read errors are dropped.
     */
    private void flushEntityStream(ClientResponse response) {
        byte[] buf = new byte[1024];
        InputStream in;
        if ((in = response.getEntityInputStream()) != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                
                int n;
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                }

                if (out.size() > 0) {
                    logger.info("Flushing unused response entity: " + out);
                }
            } catch (IOException e) {
                // Ignore.
            }
        }
    }
}
