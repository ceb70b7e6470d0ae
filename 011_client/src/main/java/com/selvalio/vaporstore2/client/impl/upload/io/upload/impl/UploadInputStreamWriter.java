/*
 * Jersey body writer that streams an UploadInputStream into the request in 64 KiB chunks and
 * reports the stream's cap as the body size.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.upload.impl;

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

@Provider
@Produces("application/octet-stream")
public class UploadInputStreamWriter implements MessageBodyWriter<UploadInputStream>  {

    private static final int UPLOAD_BUFFER_SIZE = 65536;

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return UploadInputStream.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(UploadInputStream in, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Returning the cap lets the request declare its length up front instead of an unknown
        // size.
        return in.getMax();
    }

    @Override
    public void writeTo(UploadInputStream in, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders,
            OutputStream entityStream) throws IOException, WebApplicationException {
        // A new buffer is allocated for each request, so concurrent uploads share no buffer.
        byte[] buf = new byte[UPLOAD_BUFFER_SIZE];
        int read;
        while ((read = in.read(buf)) != -1) {
            entityStream.write(buf, 0, read);
            // Flushing after each chunk pushes it onward before the next read, instead of letting
            // the output buffer collect several chunks.
            entityStream.flush();
        }
    }

}
