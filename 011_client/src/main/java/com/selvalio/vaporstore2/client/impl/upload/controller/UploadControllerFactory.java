/*
 * Builds an UploadController for an upload id, a collection of file requests and a status monitor,
 * with the continueUpload flag passed alongside them.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller;

import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusMonitor;

import java.util.Collection;

public interface UploadControllerFactory {
	public UploadController create(String uploadId, Collection<UploadFileRequest> requests, boolean continueUpload, UploadStatusMonitor statusMonitor);
}
