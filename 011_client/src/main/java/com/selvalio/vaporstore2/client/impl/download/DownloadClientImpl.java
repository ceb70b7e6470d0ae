/*
 * Downloads a remote file to a local file in parallel byte ranges. The public download call
 * returns a DownloadTransferStatus immediately and runs the work on a background thread: it
 * pre-sizes the destination file, splits the size into slices, submits one range task per slice to
 * a fixed pool, and feeds downloaded data through a bounded queue to a single writer thread. A
 * range task returns null when done or a range to fetch again, which is resubmitted; once every
 * slice is done the pool shuts down, the writer is told to finalize and is joined, and the status
 * is set to completed. The status object is the only channel back to the caller.
 */
package com.selvalio.vaporstore2.client.impl.download;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.DownloadClient;
import com.selvalio.vaporstore2.client.data.DownloadFileTransferState;
import com.selvalio.vaporstore2.client.data.DownloadTransferStatus;
import com.selvalio.vaporstore2.client.impl.download.data.Slice;
import com.selvalio.vaporstore2.client.impl.download.internal.DownloadUriProvider;
import com.selvalio.vaporstore2.client.impl.download.internal.SliceQueueWriter;
import com.selvalio.vaporstore2.impl.http.RangeSpec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadClientImpl implements DownloadClient {

	private static final Logger logger = LoggerFactory
			.getLogger(DownloadClientImpl.class);

	/**
	 * Used when the caller passes null for the thread count; Slicing may still lower it.
	 */
	private static final int DEFAULT_MAX_DOWNLOAD_THREADS = 10;
	/**
	 * Caps how many downloaded slices can wait in the write queue for the single writer thread.
	 */
	static final int WRITE_QUEUE_CAPACITY = 1000;
	/**
	 * Bounds for one slice: Slicing lowers the slice count while slices are under 256 KiB and
	 * raises it while they exceed Integer.MAX_VALUE bytes.
	 */
	private static final long MIN_DOWNLOAD_SLICE_SIZE = 256 * 1024;
	private static final long MAX_DOWNLOAD_SLICE_SIZE = Integer.MAX_VALUE;

	@Inject
	private VaporStoreService vsStoreClient;
	@Inject
	private DownloadTaskFactory taskFactory;

	@Override
	public DownloadTransferStatus download(VsPath path, File destinationFile,
			Integer maxDownloadThreads, Session session) {

		// Asks the server for the stored size, which sets both the preallocated file length and
		// the ranges requested.
		long size = vsStoreClient.read(path, session).getStorageNode()
				.getSize();
		return download(path, destinationFile, size, maxDownloadThreads, session);
	}

	@Override
	public DownloadTransferStatus download(final VsPath path,
			final File destinationFile, final long size, final Integer downloadThreads,
			final Session session) {
		final DownloadTransferStatus downloadStatus = new DownloadTransferStatus();
		// Work runs off the caller's thread; the caller learns progress, errors and completion
		// only by polling the returned status.
		final Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				multiThreadedDownload(path, destinationFile, size, downloadThreads,
						downloadStatus, session);
			}
		}, "download");
		downloadThread.start();
		return downloadStatus;
	}

	@Override
	public URI directDownload(VsPath path, RangeSpec rangeSpec, Session session) {
		return vsStoreClient.directDownload(path, rangeSpec, session);
	}

	private void multiThreadedDownload(VsPath path, File file, long size,
			Integer maxThreads, DownloadTransferStatus downloadStatus,
			Session session) {

		RandomAccessFile outputFile = createOutputFile(file, size, downloadStatus);
		// The status already tells why the file could not be made; there is nothing to write to.
		if (outputFile == null) {
			return;
		}
		// A zero-byte file has no range to fetch: creating it is the whole download.
		if (size == 0) {
			try {
				outputFile.close();
				downloadStatus.setState(DownloadFileTransferState.COMPLETED);
			} catch (IOException e) {
				downloadStatus.error("Cannot close destination file: " + file, e);
			}
			return;
		}

		if (maxThreads == null) maxThreads = DEFAULT_MAX_DOWNLOAD_THREADS;
		Slicing slicing = new Slicing(size, maxThreads);
		// Worked example: 1,048,576 bytes with 10 threads ends at 4 slices of 262,144 bytes, so
		// the pool gets only 4 threads.
		maxThreads = Math.min(maxThreads, slicing.getSliceCount());

		logger.info("Downloading using {} connection(s)", maxThreads);

		ExecutorService downloadExecutor = Executors
				.newFixedThreadPool(maxThreads);

		ExecutorCompletionService<RangeSpec> downloadTasks = new ExecutorCompletionService<RangeSpec>(
				downloadExecutor);

		final LinkedBlockingQueue<Slice> writeQueue = new LinkedBlockingQueue<Slice>(
				WRITE_QUEUE_CAPACITY);
		SliceQueueWriter sliceWriter = new SliceQueueWriter(writeQueue, outputFile,
				downloadStatus);
		Thread writerThread = new Thread(sliceWriter);
		writerThread.start();

		DownloadUriProvider downloadUriProvider = new DownloadUriProvider(path,
				vsStoreClient, session);

		for (int n = 0; n < slicing.getSliceCount(); n++) {

			// The last slice takes the remainder: 1,000,000 bytes in 3 slices of 333,333 gives
			// ranges 0-333332, 333333-666665 and 666666-999999.
			long rangeStartPos = n * slicing.getSliceSize();
			long rangeEndPos;
			if (n < slicing.getSliceCount() - 1) {
				rangeEndPos = rangeStartPos + slicing.getSliceSize() - 1;
			} else {
				rangeEndPos = size - 1;
			}
			RangeSpec rangeSpec = new RangeSpec(rangeStartPos, rangeEndPos);
			downloadTasks.submit(taskFactory.createRangeDownloadTask(
					downloadUriProvider, writeQueue, rangeSpec));
		}

		int completedSlices = 0;
		// Both shutdown and shutdownNow make isShutdown true, so this loop ends after the last
		// slice completes or after the first failure.
		while (!downloadExecutor.isShutdown()) {
			try {
				Future<RangeSpec> taskResult = downloadTasks.take();
				RangeSpec repeatRange = taskResult.get();
				if (repeatRange == null) {
					completedSlices++;
					if (completedSlices >= slicing.sliceCount) {
						downloadExecutor.shutdown();
					}
				} else {
					// A non-null result is a range still to fetch; it is resubmitted and does not
					// count toward completedSlices.
					downloadTasks.submit(taskFactory.createRangeDownloadTask(
							downloadUriProvider, writeQueue, repeatRange));
				}
			} catch (InterruptedException e) {
				downloadStatus.error("Interrupted", e);
				downloadExecutor.shutdownNow();
			} catch (ExecutionException e) {
				downloadStatus.error("Unexpected exception", e);
				downloadExecutor.shutdownNow();
			}
		}

		// The writer is told to finish only after all downloads are done or stopped by a failure.
		// The join makes COMPLETED follow the last write; after a failure the state stays FAILED.
		sliceWriter.shouldFinalize();
		try {
			writerThread.join();
		} catch (InterruptedException e) {
			downloadStatus.error("Interrupted", e);
		}

		downloadStatus.setState(DownloadFileTransferState.COMPLETED);
	}

	private static RandomAccessFile createOutputFile(File file, long size,
			DownloadTransferStatus downloadStatus) {
		RandomAccessFile out;
		try {
			// Mode rwd writes each content update synchronously to the storage device; setLength
			// gives the file its final size before any slice arrives.
			out = new RandomAccessFile(file, "rwd");
			out.setLength(size);
		} catch (IOException e) {
			downloadStatus.error("Insufficient disk space (" + size + " bytes)"
					+ " or destination file non-writable: " + file, e);
			return null;
		}
		return out;
	}

	private class Slicing {
		private int sliceCount;
		private long sliceSize;

		public Slicing(long fileSize, Integer maxThreads) {
			sliceCount = maxThreads;
			sliceSize = fileSize / sliceCount;
			// One case per pass: too small removes a slice, too large adds one; e.g. 100,000 bytes
			// with 10 threads shrinks to zero slices and falls back to one slice holding the whole
			// file.
			while (MIN_DOWNLOAD_SLICE_SIZE > sliceSize
					|| sliceSize > MAX_DOWNLOAD_SLICE_SIZE) {
				if (sliceSize < MIN_DOWNLOAD_SLICE_SIZE) {
					sliceCount--;
				} else {
					sliceCount++;
				}
				if (sliceCount == 0) {
					/*
					 * We should preferably use MIN_DOWNLOAD_SLICE_SIZE as slice size, but
					 * it's impossible, because we don't have that much data.
					 */
					sliceCount = 1;
					sliceSize = fileSize;
					break;
				}
				sliceSize = fileSize / sliceCount;
			}
		}

		public int getSliceCount() {
			return sliceCount;
		}

		public long getSliceSize() {
			return sliceSize;
		}
	}
}
