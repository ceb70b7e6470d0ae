/*
 * Converts a DownloadInputStream to and from an octet-stream HTTP body for JAX-RS. Reading builds
 * the stream from the incoming body plus its Content-Disposition, Content-Length and Content-Range
 * headers. Writing sets those same headers from the stream, then copies its bytes to the response
 * and closes the stream afterwards.
 */
package com.selvalio.vaporstore2.io.http.provider;

import com.selvalio.vaporstore2.impl.http.ContentRange;
import com.selvalio.vaporstore2.impl.http.DownloadInputStream;
import com.selvalio.vaporstore2.io.http.ContentDisposition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Produces(MediaType.APPLICATION_OCTET_STREAM)
public class DownloadInputStreamProvider implements MessageBodyReader<DownloadInputStream>, MessageBodyWriter<DownloadInputStream> {
	
	/**
	 * Takes any whitespace, or none, on each side of ';' and '='. Quotes around the name are not
	 * part of it.
	 */
	private static final Pattern FILENAME_REGEXP = Pattern.compile("attachment\\s*;\\s*filename\\s*=\\s*\"?(.+?)\"?");
	
	private Logger logger = LoggerFactory.getLogger(DownloadInputStreamProvider.class);
	
	@Override
	public boolean isReadable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		return DownloadInputStream.class.isAssignableFrom(type);
	}
	
	@Override
	public DownloadInputStream readFrom(Class<DownloadInputStream> type,
			Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		String fileName = "sbg-unnamed-download";
		String contentDisposition = httpHeaders.getFirst("Content-Disposition");
		if (contentDisposition != null) {
			Matcher m  = FILENAME_REGEXP.matcher(contentDisposition);
			// matches() needs the whole header to fit: attachment; filename="report.csv" yields
			// report.csv, while a header that begins with inline, or spells attachment in another
			// case, keeps the default name. Anything after the name, such as a further parameter,
			// stays part of the name.
			if (m.matches()) {
				fileName = m.group(1);
			}
		}
		
		// A chunked response carries no Content-Length: its body is then read to the end of the
		// stream, as if it were Long.MAX_VALUE bytes long.
		String length = httpHeaders.getFirst("Content-Length");
		// A non-numeric Content-Length makes Long.parseLong throw NumberFormatException out of
		// readFrom.
		long contentLength = length == null ? Long.MAX_VALUE : Long.parseLong(length);
		
		String rangeStr = httpHeaders.getFirst("Content-Range");
		ContentRange contentRange = rangeStr == null ? null : ContentRange.fromHttpContentRangeHeader(rangeStr);
		// With no header, or a parse that gives null, the range comes from a null spec and the
		// body length. Example: a range starting at 100 with an undefined instance length and
		// Content-Length 100 gets instance length 200; without Content-Length it stays undefined.
		if (contentRange == null) {
			contentRange = ContentRange.fromSpec(null, contentLength);
		} else if (contentRange.getInstanceLength() == ContentRange.UNDEFINED && length != null) {
			// range header without an instance length: fall back to where the body ends
			contentRange = new ContentRange(
					contentRange.getStartOffset(),
					contentRange.getEndOffset(),
					contentRange.getStartOffset() + contentLength);
		}
		// The body is not read here; entityStream is passed on and consumed through the returned
		// stream.
		return new DownloadInputStream(entityStream, contentRange, fileName);
	}
	
	@Override
	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		return DownloadInputStream.class.isAssignableFrom(type);
	}
	
	@Override
	public long getSize(DownloadInputStream dis, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// The same value that writeTo sends as Content-Length.
		return dis.getDownloadSize();
	}
	
	@Override
	public void writeTo(DownloadInputStream dis, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		
		
		// Headers are set before the first write to entityStream, since the headers go out once
		// the body starts. Content-Range is added only for partial content, so a full download
		// carries none.
		if (dis.getContentRange() != null && dis.getContentRange().isPartialContent()) {
			httpHeaders.put("Content-Range", Arrays.<Object> asList(dis.getContentRange().toHttpContentRange()));
		}
		
		httpHeaders.put("Content-Length", Arrays.<Object> asList(dis.getDownloadSize()));
		httpHeaders.put("Content-Disposition",
				Arrays.<Object> asList(ContentDisposition.attachment(dis.getFileName())));
		
		long totalRead = 0L;
		
		// Copy errors are logged and rethrown, so a body shorter than the Content-Length announced
		// fails the response.
		try {
			logger.debug("{}: copying {} bytes", dis, dis.getDownloadSize());
			
			int read;
			// Copies in 4096-byte chunks until read returns -1; totalRead only feeds the log line
			// in finally.
			byte[] buffer = new byte[4096];
			while ((read = dis.read(buffer)) != -1) {
				entityStream.write(buffer, 0, read);
				totalRead += read;
			}
		} catch (Exception e) {
			logger.error("Error while copying download stream", e);
			throw e;
		} finally {
			logger.debug("{}: copied {} bytes", dis, totalRead);
			// A close failure is swallowed so it cannot replace an exception already leaving the
			// copy.
			try {
				dis.close();
			} catch (IOException ignored) {
				
			}
		}
	}
}
