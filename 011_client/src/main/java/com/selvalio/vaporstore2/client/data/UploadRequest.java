/*
 * Bundle of file requests for one upload. The constructor rejects a null or empty collection. It
 * then asks UploadRequestUtils for global tags and, when a map comes back, adds those tags to
 * every request, recursing through folder children.
 */
package com.selvalio.vaporstore2.client.data;

import java.util.Collection;
import java.util.Map;

public class UploadRequest {

	private final String uploadName;

	private final Collection<UploadFileRequest> fileRequests;

	private final boolean continueUpload;

	public UploadRequest(String uploadName, Collection<UploadFileRequest> fileRequests, boolean continueUpload, boolean tagWithUploadName, Map<String, String> fileAndFolderTags) {
		super();
		this.uploadName = uploadName;
		this.fileRequests = fileRequests;
		this.continueUpload = continueUpload;

		// Fields are assigned before this check, but the throw keeps any instance from being
		// returned.
		if (fileRequests == null || fileRequests.isEmpty())
			throw new IllegalArgumentException("No files to upload");

		// A null result skips tagging; otherwise the callers' request tag maps are changed in
		// place.
		Map<String, String> globalTags = UploadRequestUtils.getGlobalTags(uploadName, tagWithUploadName, fileAndFolderTags);
		if (globalTags != null)
			applyGlobalTags(fileRequests, globalTags);
	}

	public String getUploadName() {
		return uploadName;
	}

	public Collection<UploadFileRequest> getFileRequests() {
		return fileRequests;
	}

	public boolean isContinueUpload() {
		return continueUpload;
	}

	private void applyGlobalTags(Collection<UploadFileRequest> fileRequests, Map<String, String> globalTags) {
		for (UploadFileRequest uploadFileRequest : fileRequests) {
			// putAll replaces a tag with the same key already on the request, so global values
			// win.
			uploadFileRequest.getFileTags().putAll(globalTags);
			if (uploadFileRequest instanceof CreateFolderRequest) {
				// Depth-first: a folder gets its tags before its children do.
				applyGlobalTags(((CreateFolderRequest) uploadFileRequest).getChildUploads(), globalTags);
			}
		}
	}

}
