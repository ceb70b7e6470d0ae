/*
 * Receives progress for each uploaded block: its start time, end time and byte count.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.upload.request;

public interface UploadFilePartMonitor {

	public void uploadProgress(long startTimeMillis, long endTimeMillis, long dataUploadedInBlock);
}
