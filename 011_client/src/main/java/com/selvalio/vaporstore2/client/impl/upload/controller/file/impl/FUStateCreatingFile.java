/*
 * First per-file stage. It asks for the file to be created and, on the reply, decides whether an
 * existing file may be reused before handing over to determineNextStep. Stop cancels the request,
 * marks CREATE for retry and leaves an inactive copy to be started later.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFile;

class FUStateCreatingFile extends FUState {
	private final int uploadPriority;
	private CreateFile createFileRequest;

	FUStateCreatingFile(FileUploadImpl fileUpload, boolean active, int uploadPriority) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;
	}

	@Override
	protected void initState() {
		createFileRequest = active ? fileUpload.startFileCreation(uploadPriority) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}

		switchTo(new FUStateCreatingFile(fileUpload, true, uploadPriority));
	}

	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}

		fileUpload.stopFileCreation(createFileRequest);
		fileUpload.getStatusMonitor().actionRetry(FileUploadStatusMonitor.Action.CREATE);

		switchTo(new FUStateCreatingFile(fileUpload, false, uploadPriority));
	}

	@Override
	public void fileCreated(FileNode fileNode, boolean alreadyExists) {
		// An existing file is rejected outright, with continuation forbidden, when continuing is
		// not allowed. Otherwise it is reused only if its size equals the requested size or
		// nothing has been uploaded yet. For example, a 100 byte request against an 80 byte node
		// in UPLOADING fails, but the same node in EMPTY passes.
		if (alreadyExists) {
			// file already exists
			if (!fileUpload.allowedToContinueUpload()) {
				fail("File already exists", true);
				return;
			} else {
				// UploadState.EMPTY - that's fine, file exists on storage, but has no parts uploaded.
				if (fileUpload.getRequest().getFileSize().longValue() == fileNode.getStorageNode().getSize() || fileNode.getStorageNode().getUploadState() == UploadState.EMPTY) {
					// same size or no upload in progress, all good
				} else {
					// different sizes, we cannot continue
					fail("File already exists but sizes don't match", false);
					return;
				}
			}
		}

		// Reached for new files and for accepted existing ones. The storage node's upload state
		// then decides whether to tag, upload, close or finish.
		fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.CREATE);

		determineNextStep(fileNode, active, uploadPriority);
	}

	@Override
	public void fileCreationFailed(boolean retriable) {
		if (retriable) {
			switchTo(new FUStateCreatingFile(fileUpload, active, uploadPriority));
		} else {
			fail("Failed to create file", false);
		}
	}

}
