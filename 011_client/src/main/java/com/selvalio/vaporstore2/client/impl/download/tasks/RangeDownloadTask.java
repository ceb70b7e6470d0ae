/*
 * Downloads one byte range as a Callable, cutting the response into 64 KiB slices that go to the
 * writer queue. It returns null when the whole response was read, or a range covering the bytes
 * still missing after a read failure so the caller can run another task for them. Opening the
 * stream retries across expired URIs and connection failures through the shared URI provider.
 */
package com.selvalio.vaporstore2.client.impl.download.tasks;

import com.selvalio.vaporstore2.client.impl.download.DownloadDataTransferer;
import com.selvalio.vaporstore2.client.impl.download.data.Slice;
import com.selvalio.vaporstore2.client.impl.download.internal.DownloadUriProvider;
import com.selvalio.vaporstore2.impl.http.ContentRange;
import com.selvalio.vaporstore2.impl.http.DownloadInputStream;
import com.selvalio.vaporstore2.impl.http.RangeSpec;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RangeDownloadTask implements Callable<RangeSpec> {
	
	private final Logger logger = LoggerFactory.getLogger(RangeDownloadTask.class);
	
	public final static long RECOVERY_TIMEOUT_MILLIS = 10000L;
	/**
	 * A fresh array of this size is made for each slice, because the writer thread may still hold
	 * earlier ones.
	 */
	final static int WRITE_BUFFER_SIZE_BYTES = 64 * 1024;
	
	private DownloadDataTransferer dataTransferer;
	private DownloadUriProvider uriProvider;
	private RangeSpec rangeSpec;
	private BlockingQueue<Slice> writeQueue;

	public RangeDownloadTask(DownloadDataTransferer dataTransferer, 
			                 DownloadUriProvider uriProvider, 
			                 BlockingQueue<Slice> writeQueue, 
			                 RangeSpec rangeSpec) 
	{
		this.dataTransferer = dataTransferer;
		this.uriProvider = uriProvider;
		this.writeQueue = writeQueue;
		this.rangeSpec = rangeSpec;
	}

	@Override
	public RangeSpec call() throws Exception {
		logger.debug("direct-downloading partial data: {}", rangeSpec);
		DownloadInputStream dis = openDownloadStream();
		
		// Slice offsets come from the range the server answered with, not from the requested spec.
		ContentRange responseRange = dis.getContentRange();
		long totalCopied = 0L;
		try {
			while (true) {
				//initialize a new write buffer
				int bufUsed = 0;
				final long startTime = System.nanoTime() / (1000*1000); //millis
				byte[] buf = new byte[WRITE_BUFFER_SIZE_BYTES]; 
				//write
				int read;
				// Fills the buffer until it is full or the stream ends; a read of 0 bytes just
				// loops again, and reads of 40000 then 25536 bytes fill 65536 and stop.
				do {
					read = dis.read(buf, bufUsed, WRITE_BUFFER_SIZE_BYTES - bufUsed);
					if (read > 0) {
						bufUsed += read;
					}
				}
				while (read >= 0 && bufUsed < WRITE_BUFFER_SIZE_BYTES);
				// A partly filled last buffer is still queued; only an empty read at end of stream
				// ends the loop.
				if (bufUsed == 0 && read < 0) {
					break;
				}
				final long endTime = System.nanoTime() / (1000*1000); //millis
				// put waits while the queue has no room, which holds back reading. With a response
				// starting at 1000, the third slice goes to 1000 + 2 × 65536 = 132072.
				writeQueue.put(new Slice(responseRange.getStartOffset() + totalCopied, 
						                 buf, 
						                 bufUsed, 
						                 startTime, 
						                 endTime));
				totalCopied += bufUsed;
			}
		} catch (IOException e) {
			//ignore - we'll do the retrying
			logger.warn("Exception while downloading " + rangeSpec, e);
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		
		// A failed read leaves totalCopied short of the download size; with a response starting at
		// 0 and 600 of 1000 bytes copied, the returned range starts at 600 and keeps the same end.
		if (totalCopied < dis.getDownloadSize()) {
			logger.debug("downloading {} failed at byte {} -- retrying missing bytes", rangeSpec, totalCopied);
			return new RangeSpec(responseRange.getStartOffset() + totalCopied, responseRange.getEndOffset());
		}
		
		return null;
	}

	private DownloadInputStream openDownloadStream() throws InterruptedException {
		DownloadInputStream dis = null;
		// Loops until a stream opens. A 403 drops the URI so the next pass fetches a new one.
		// Other HTTP statuses end the task with their exception. Other runtime failures wait
		// RECOVERY_TIMEOUT_MILLIS first.
		while (dis == null) {
			URI uri = uriProvider.getUri();
			try {
				dis = dataTransferer.download(uri, rangeSpec);
			} catch (UniformInterfaceException e) {
				switch (e.getResponse().getStatus()) {
				case 403:
					uriProvider.invalidateUri(uri);
					break;
				default:
					logger.error("Unhandled HTTP response {}", e.getResponse().getStatus());
					throw e;
				}
			} catch (RuntimeException e) {
				logger.warn("Will retry unsuccessful connection after " + RECOVERY_TIMEOUT_MILLIS + "ms", e);
				Thread.sleep(RECOVERY_TIMEOUT_MILLIS);
			}
		}
		return dis;
	}

}
