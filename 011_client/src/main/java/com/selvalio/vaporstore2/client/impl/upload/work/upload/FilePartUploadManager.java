/*
 * Contract for scheduling part uploads at a given priority and cancelling them. Results go to the
 * callback and progress to the monitor passed with each request.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.upload;

import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartMonitor;

public interface FilePartUploadManager {

	/**
	 * The callback receives the outcome and the monitor receives progress for this request; the
	 * call itself returns no result.
	 */
	public void upload(UploadFilePart request, UploadWorkPriority priority, UploadFilePartCallback callback, UploadFilePartMonitor monitor);
	public void cancel(UploadFilePart request);
}
