/*
 * Stage after tagging. While active it holds an upload-initialization request, and the reply
 * either reuses or rejects an upload already on the server before routing by the returned upload
 * record. Stop cancels the request, marks INIT for retry and leaves an inactive copy.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUpload;

class FUStateInitializingUpload extends FUState {
	private final int uploadPriority;
	private InitUpload initUploadRequest;

	FUStateInitializingUpload(FileUploadImpl fileUpload, boolean active, int uploadPriority) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;
	}

	@Override
	protected void initState() {
		initUploadRequest = active ? fileUpload.startUploadInitialization(uploadPriority) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}

		switchTo(new FUStateInitializingUpload(fileUpload, true, uploadPriority));
	}

	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}

		fileUpload.stopUploadInitialization(initUploadRequest);
		fileUpload.getStatusMonitor().actionRetry(FileUploadStatusMonitor.Action.INIT);

		switchTo(new FUStateInitializingUpload(fileUpload, false, uploadPriority));
	}

	@Override
	public void uploadInitialized(UploadRecord uploadRecord, boolean alreadyInProgress) {
		// An upload already in progress is accepted only when continuation is allowed; a fresh one
		// always goes on to determineNextStep.
		if (alreadyInProgress && !fileUpload.allowedToContinueUpload()) {
			// ouch, it's already in progress and we are forbidden to continue
			fail("File already exists", true);
			return;
		}

		determineNextStep(uploadRecord, active, uploadPriority);
	}

	/**
	 * When continuing is allowed, a completed upload ends as done.
	 */
	@Override
	public void uploadAlreadyCompleted(FileNode fileNode) {
		// Unlike the AVAILABLE branch of determineNextStep, this path calls done without marking
		// INIT, UPLOAD or CLOSE completed on the monitor.
		if (!fileUpload.allowedToContinueUpload()) {
			// it exists, can't continue
			fail("File already exists", true);
			return;
		}

		done();
	}

	@Override
	public void uploadInitializationFailed(boolean retriable) {
		// Retries with a fresh copy that keeps the active flag and priority. A non-retriable error
		// fails without forbidding continuation.
		if (retriable) {
			switchTo(new FUStateInitializingUpload(fileUpload, active, uploadPriority));
		} else {
			fail("Failed to initialize upload", false);
		}
	}

}
