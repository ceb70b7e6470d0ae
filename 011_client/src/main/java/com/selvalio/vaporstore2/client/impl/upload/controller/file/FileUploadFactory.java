package com.selvalio.vaporstore2.client.impl.upload.controller.file;

import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;

public interface FileUploadFactory {
	/**
	 * active picks whether the new upload runs at once or waits for start.
	 */
	public FileUpload create(int id, UploadFileRequest request, boolean active, FileUploadCallback callback, FileUploadStatusMonitor statusMonitor);
}
