/*
 * A JAX-RS body reader that accepts any media type but only the URI class. It reads the whole body
 * as UTF-8, trims it, strips one pair of surrounding quotes and parses the rest.
 */
package com.selvalio.vaporstore2.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;

/**
 * Reads a body holding one URI, as plain text or as a JSON string, whatever the media type.
 */
@Provider
@Consumes("*/*")
public class URIProvider implements MessageBodyReader<URI> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return URI.class == type;
    }

    @Override
    public URI readFrom(Class<URI> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        String body = IOUtils.toString(entityStream, StandardCharsets.UTF_8).trim();
        // The length check keeps a body of one lone quote, which both starts and ends with a
        // quote, from reaching substring(1, 0), which would throw. Escapes inside the quotes are
        // not undone.
        if (body.length() > 1 && body.startsWith("\"") && body.endsWith("\"")) {
            body = body.substring(1, body.length() - 1);
        }
        // URI.create throws IllegalArgumentException on a malformed body rather than
        // WebApplicationException.
        return URI.create(body);
    }
}
