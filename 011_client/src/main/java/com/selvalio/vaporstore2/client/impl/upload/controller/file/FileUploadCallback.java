/*
 * Notification pair for a file request, with one method for success and one for failure, each
 * passing the request.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file;

import com.selvalio.vaporstore2.client.data.UploadFileRequest;

public interface FileUploadCallback {
	public void fileUploaded(UploadFileRequest fileUploadRequest);

	public void fileUploadFailed(UploadFileRequest fileUploadRequest);
}
