package com.selvalio.vaporstore2.client.impl.upload.controller.file;

import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;

public interface FileUploadFactory {
	/**
	 * continueUpload picks whether a file or upload already on the server may be continued.
	 */
	public FileUpload create(int uploadPortionId, UploadFileRequest request, boolean continueUpload, FileUploadCallback callback, FileUploadStatusMonitor statusMonitor);
}
