/*
 * Response reader for bodies wrapped in a ResponseMessage envelope, whose message field carries
 * the real payload. A normal body is parsed into ResponseMessage of the requested type, and the
 * message is returned. An error body is parsed as ResponseMessage of String, falling back to the
 * exception text. One mapper is shared by all instances.
 */
package com.selvalio.http.client.reader;

import com.selvalio.common.jackson.JSONUtil;
import com.selvalio.http.client.exception.io.HTTPResponseUnparsable;
import com.selvalio.http.common.data.ExceptionResponse;
import com.selvalio.http.common.data.ResponseMessage;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.lang.reflect.Type;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/**
 * Reader which receives JSON on format required by SBG Igor
 */
public class IgorResponseReader implements ResponseReader {

    private static final ObjectMapper mapper = JSONUtil.constructMapper();

    @Override
    public Object readResponse(Type responseType, String response) throws HTTPResponseUnparsable {
        try {
            // For example, a requested List of String becomes ResponseMessage of List of String,
            // and the list itself is returned.
            JavaType resultType = mapper.getTypeFactory().constructParametricType(
                    ResponseMessage.class,
                    mapper.getTypeFactory().constructType(responseType));
            ResponseMessage<?> igorResponse = mapper.readValue(response, resultType);
            return igorResponse.getMessage();
        } catch (Exception e) {
            // Any parse or mapping failure is rethrown with the raw body in the message.
            throw new HTTPResponseUnparsable("Unable to parse response: " + response, e);
        }
    }

    @Override
    public ExceptionResponse readExceptionResponse(UniformInterfaceException e) {
        try {
            JavaType exceptionResultType = mapper.getTypeFactory().constructParametricType(
                    ResponseMessage.class, String.class);
            ResponseMessage<String> exceptionMessage = mapper.readValue(e.getResponse().getEntity(String.class),
                    exceptionResultType);
            return new ExceptionResponse(exceptionMessage.getMessage());
        } catch (Exception ignoredException) {
        }
        // Reached when the body cannot be read or parsed as an envelope.
        return new ExceptionResponse(e.getMessage());
    }

}
