/*
 * Runs one part upload: it opens the source URL, skips to the part's position, and sends length
 * bytes to the part's upload URI through an uploader from S3PartUploaders. Progress reports from
 * the uploader are passed to the request's monitor through the inner adapter. Read failures and
 * PermanentUploadFailure are reported as not retriable, and any other exception as retriable. The
 * uploader and the stream are released in finally, before the callback is told the outcome.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.upload.impl;

import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploader;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploaders;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.UploadMonitor;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.exception.PermanentUploadFailure;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartMonitor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FilePartUploader implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(FilePartUploader.class);
	
	private final S3PartUploaders httpUploaderManager;
	private final UploadFilePart request;
	private final UploadFilePartCallback callback;
	private final UploadFilePartMonitor monitor;
	
	FilePartUploader(S3PartUploaders httpUploaderManager,  UploadFilePart task, UploadFilePartCallback callback, UploadFilePartMonitor monitor) {
		this.httpUploaderManager = httpUploaderManager;
		this.request = task;
		this.callback = callback;
		this.monitor = monitor;
	}
		
	@Override
	public void run() {
		String eTag = null;
		// Starts true, so only the two permanent cases below clear it. An Error is not caught, but
		// finally still calls uploadFailed(true) before the Error propagates.
		boolean retriable = true;
		InputStream inputStream = null;
		S3PartUploader httpUploader = null;
		
		try {
			// The source is opened first. If it fails, httpUploader is still null when finally
			// passes it to destroy.
			inputStream = openInputStream();
			httpUploader = httpUploaderManager.create();
			
			logger.info("Uploading file part {}, part={}", request.getDestinationPath(), request.getPartNumber());
			// eTag stays null unless upload returns normally. A null return value is also reported
			// as a failure in finally.
			eTag = httpUploader.upload(request.getUploadUri(), inputStream, request.getLength(), new HTTPUploaderSpeedMonitor());
			
		} catch (IOException e) {
			logger.error("Failed to read input file: " + request.getSourceLocation(), e);
			// This includes the EOFException thrown when the part's position lies beyond the end
			// of the source.
			retriable = false;
		} catch (PermanentUploadFailure e) {
			logger.error("Failed to upload part: " + request, e);
			retriable = false;
		} catch (Exception e) {
			logger.error("Failed to upload part (temprorary): " + request, e);
		} finally {
			// Both resources are released before either callback method runs.
			httpUploaderManager.destroy(httpUploader);
			closeInputStream(inputStream);
			
			// Success is judged only by a non-null eTag, not by the absence of an exception.
			if (eTag != null) {
				callback.uploadCompleted(eTag);
			} else {
				callback.uploadFailed(retriable);
			}
		}
	}

	/**
	 * Returns a stream positioned at the part's first byte. Reading exactly length bytes from it
	 * is left to the uploader.
	 */
	private InputStream openInputStream() throws IOException {
		InputStream inputStream = request.getSourceLocation().openStream();
		
		// move the stream to the start of this part
		long bytesToSkip = request.getPosition();
		// skip may skip fewer bytes than asked, so it is repeated until position bytes are
		// consumed; position 0 skips nothing. When skip moves nothing, a byte is read to tell a
		// source that ends before the part from a slow one.
		try {
			while (bytesToSkip > 0) {
				long skipped = inputStream.skip(bytesToSkip);
				if (skipped <= 0 && inputStream.read() == -1) {
					throw new EOFException("Source ends before part position " + request.getPosition());
				}
				// Example: with 10 bytes left, if skip returns 0 but read returns a byte, the
				// count drops by 1 to 9, which accounts for the byte just read.
				bytesToSkip -= Math.max(skipped, 1);
			}
		} catch (IOException e) {
			// The stream never reaches run(), so it is closed here.
			closeInputStream(inputStream);
			throw e;
		}
		
		return inputStream;
	}
	
	private void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ignore) {}
		}
	}
	
	
	/**
	 * Adapts the uploader's progress reports to the request's monitor, passing the block timing
	 * and size unchanged.
	 */
	private class HTTPUploaderSpeedMonitor implements UploadMonitor {
		
		@Override
		public void dataUploaded(long startTimeMillis,
				long endTimeMillis, long dataSize) {
			monitor.uploadProgress(startTimeMillis, endTimeMillis, dataSize);
		}
	}
}
