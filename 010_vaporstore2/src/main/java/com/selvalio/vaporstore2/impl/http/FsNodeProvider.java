/*
 * JAX-RS reader that turns JSON request bodies into FsNode objects. isReadable accepts FsNode and
 * any subtype. readFrom always deserializes into SerializedFsNode with the injected Jackson
 * ObjectMapper, so the mapper must be injected before any body is read.
 */
package com.selvalio.vaporstore2.impl.http;

import com.selvalio.vaporstore2.api.exception.IllegalValueException;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class FsNodeProvider implements MessageBodyReader<FsNode> {
    @Inject private ObjectMapper mapper;

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return FsNode.class.isAssignableFrom(type);
    }

    @Override
    public FsNode readFrom(Class<FsNode> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        // An EOFException while reading gives a null entity instead of an error. Malformed JSON
        // becomes an IllegalValueException that carries the parser's message.
        try {
            return mapper.readValue(entityStream, SerializedFsNode.class);
        } catch (EOFException e) {
            return null;
        } catch (JsonProcessingException e) {
            throw new IllegalValueException("Invalid JSON object for FsNode: " + e.getMessage());
        }
    }
}
