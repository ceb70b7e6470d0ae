/*
 * JAX-RS provider that sends a SizedInputStream entity as an application/octet-stream body.
 * isWriteable accepts the class and any subclass, getSize announces the stream's getMax() as the
 * body length, and writeTo copies the stream into the container's output through one buffer.
 */
package com.selvalio.vaporstore2.impl.http;

import com.selvalio.vaporstore2.impl.SizedInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a SizedInputStream as a body of exactly its declared size.
 */
@Provider
@Produces("application/octet-stream")
public class SizedInputStreamWriter implements MessageBodyWriter<SizedInputStream> {

    private static final int BUFFER_SIZE = 65536;

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return SizedInputStream.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(SizedInputStream in, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return in.getMax();
    }

    @Override
    public void writeTo(SizedInputStream in, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders,
            OutputStream entityStream) throws IOException, WebApplicationException {
        // Each read may fill only part of the 64 KiB buffer, so only the bytes that read reports
        // are written, until read returns -1.
        byte[] buf = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buf)) != -1) {
            entityStream.write(buf, 0, read);
        }
        // Flushed so that buffered bytes reach the entity stream before writeTo returns.
        entityStream.flush();
    }
}
