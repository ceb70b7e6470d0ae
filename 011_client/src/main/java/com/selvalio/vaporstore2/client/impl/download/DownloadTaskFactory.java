/*
 * Builds range download tasks; each call, including those for resubmitted ranges, gives the task
 * its own new DownloadDataTransferer and so its own HTTP client, while the URI provider and write
 * queue are shared.
 */
package com.selvalio.vaporstore2.client.impl.download;

import com.selvalio.vaporstore2.client.impl.download.data.Slice;
import com.selvalio.vaporstore2.client.impl.download.internal.DownloadUriProvider;
import com.selvalio.vaporstore2.client.impl.download.tasks.RangeDownloadTask;
import com.selvalio.vaporstore2.impl.http.RangeSpec;

import java.util.concurrent.BlockingQueue;

public class DownloadTaskFactory {

	public RangeDownloadTask createRangeDownloadTask(
			DownloadUriProvider downloadUriProvider,
			BlockingQueue<Slice> writeQueue, RangeSpec rangeSpec) {
		return new RangeDownloadTask(
				new DownloadDataTransferer(), downloadUriProvider, writeQueue, rangeSpec);
	}
}
