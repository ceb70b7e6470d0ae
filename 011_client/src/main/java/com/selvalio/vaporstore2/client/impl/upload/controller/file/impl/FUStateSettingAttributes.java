/*
 * Applies the request's file tags to the stored file before upload initialization. When there are
 * tags and the state is active, it sends them as one request. The server's answer marks TAG
 * completed and moves on, and stop cancels the request and marks TAG for retry.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributes;

import java.util.HashMap;
import java.util.Map;

class FUStateSettingAttributes extends FUState {
	private final int uploadPriority;
	private SetFileAttributes setFileAttributesRequest;

	FUStateSettingAttributes(FileUploadImpl fileUpload, boolean active, int uploadPriority) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;
	}

	@Override
	protected void initState() {

		// With no tags the request is skipped entirely and the state passes straight to
		// initialization with the same active flag, so TAG is never reported completed on that
		// path.
		Map<String, String> fileTags = copyFileTags(fileUpload.getRequest());
		if (fileTags == null || fileTags.size() == 0)
			switchTo(new FUStateInitializingUpload(fileUpload, active, uploadPriority));
		else
			setFileAttributesRequest = active ? fileUpload.startSettingFileAttributes(uploadPriority, fileTags) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}

		switchTo(new FUStateSettingAttributes(fileUpload, true, uploadPriority));
	}

	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}

		fileUpload.stopSettingFileAttributes(setFileAttributesRequest);
		fileUpload.getStatusMonitor().actionRetry(FileUploadStatusMonitor.Action.TAG);

		switchTo(new FUStateSettingAttributes(fileUpload, false, uploadPriority));
	}

	@Override
	public void fileAttributesSet() {
		fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.TAG);

		switchTo(new FUStateInitializingUpload(fileUpload, active, uploadPriority));
	}

	@Override
	public void failedToSetFileAttributes(boolean retriable) {
		if (retriable) {
			switchTo(new FUStateSettingAttributes(fileUpload, active, uploadPriority));
		} else {
			fail("Failed to set file attributes", false);
		}
	}
	
	/**
	 * Copies the tags into a new HashMap, so the work request does not share the request's own
	 * map. A null map yields an empty one, never null.
	 */
	private Map<String, String> copyFileTags(UploadFileRequest request) {
		Map<String, String> fileTags;
		if (request.getFileTags() == null)
			fileTags = new HashMap<String, String>();
		else
			fileTags = new HashMap<String, String>(request.getFileTags());
		
		return fileTags;
	}

}
