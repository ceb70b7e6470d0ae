package com.selvalio.vaporstore2.client.impl.upload.controller.file.part;

import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;

public interface FilePartUploadFactory {

	/**
	 * FileUploadImpl passes itself both as callback and as the lock the part upload is guarded by.
	 */
	FilePartUpload create(int uploadPortionId, FilePartUploadRequest request,
			FilePartUploadCallback callback,
			FilePartUploadStatusMonitor statusMonitor, Object guardedBy);

}
