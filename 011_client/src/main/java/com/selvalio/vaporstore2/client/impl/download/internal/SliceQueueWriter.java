/*
 * Runs on its own thread, draining slices from a queue and writing each at its own offset, so
 * slices may arrive in any order; each write also updates the speed meter and total size. It ends
 * once finalization is requested and the queue is empty, or on the first write error or interrupt,
 * which it reports to the status.
 */
package com.selvalio.vaporstore2.client.impl.download.internal;

import com.selvalio.vaporstore2.client.data.DownloadTransferStatus;
import com.selvalio.vaporstore2.client.impl.download.data.Slice;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SliceQueueWriter implements Runnable {

	private BlockingQueue<Slice> writeQueue;
	private RandomAccessFile file;
	private DownloadTransferStatus status;
	private volatile boolean shouldFinalize;

	public SliceQueueWriter(BlockingQueue<Slice> writeQueue, RandomAccessFile file, DownloadTransferStatus status) {
		this.writeQueue = writeQueue;
		this.file = file;
		this.status = status;
		this.shouldFinalize = false;
	}

	/**
	 * Call only after every producer has queued its last slice, since once the flag is set the
	 * loop may exit as soon as it sees an empty queue.
	 */
	public void shouldFinalize() {
		shouldFinalize = true;
	}

	@Override
	public void run() {
		try {
			while (!shouldFinalize || !writeQueue.isEmpty()) {
				Slice slice;
				// The 100 ms timeout lets the loop recheck the flag when no slices are arriving.
				if ((slice = writeQueue.poll(100L, TimeUnit.MILLISECONDS)) != null) {
					file.seek(slice.getFilePos());
					file.write(slice.getBuffer(), 0, slice.getLength());
					status.getTransferSpeedMeter().update(slice.getStartTimeMillis(), slice.getEndTimeMillis(), slice.getLength());
					status.addToTotalSize(slice.getLength());
				}
			}
		} catch (IOException e) {
			status.error("Failed to write to output file", e);
		} catch (InterruptedException e) {
			status.error("Interrupted", e);
		}
	}

}
