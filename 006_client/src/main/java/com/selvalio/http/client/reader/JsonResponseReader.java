/*
 * Response reader that maps JSON bodies directly to the requested type, with no envelope. A normal
 * body is parsed into that type. An error body is parsed as an ExceptionResponse, falling back to
 * the raw body text and then to the exception message.
 */
package com.selvalio.http.client.reader;

import com.selvalio.common.jackson.JSONUtil;
import com.selvalio.http.client.exception.io.HTTPResponseUnparsable;
import com.selvalio.http.common.data.ExceptionResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.lang.reflect.Type;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Generic JSON response reader
 */
public class JsonResponseReader implements ResponseReader {

    private final ObjectMapper mapper;


    public JsonResponseReader() {
        this(null);
    }

    public JsonResponseReader(ObjectMapper mapper) {
        // A null mapper falls back to the default one from JSONUtil.
        this.mapper = mapper != null ? mapper : JSONUtil.constructMapper();
    }


    @Override
    public Object readResponse(Type responseType, String response) throws HTTPResponseUnparsable {
        // A null or empty body yields null without calling the mapper.
        if (response == null || response.isEmpty()) {
            return null;
        }
        try {
            return mapper.readValue(response,
                    mapper.getTypeFactory().constructType(responseType));
        } catch (Exception e) {
            throw new HTTPResponseUnparsable("Unable to parse response: " + response, e);
        }
    }

    @Override
    public ExceptionResponse readExceptionResponse(UniformInterfaceException e) {
        String responseString = null;
        try {
            // Stays null if the entity cannot be read as a String.
            responseString = e.getResponse().getEntity(String.class);
        } catch (Exception ignoredException) {
        }
        if (responseString != null) {
            try {
                return mapper.readValue(responseString, ExceptionResponse.class);
            } catch (Exception ignoredException) {
            }
        }
        // For example, a non-JSON body is used as the message text, and an unreadable body gives
        // the exception's own message.
        return new ExceptionResponse(responseString != null ? responseString : e.getMessage());
    }

}
