/*
 * Final per-file stage. While active it holds a close-upload request, and once the server confirms
 * closing it marks CLOSE completed and finishes the file. Stop cancels that request and records
 * CLOSE for retry.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUpload;

class FUStateClosingUpload extends FUState {
	private final int uploadPriority;
	private CloseUpload closeUploadRequest;

	FUStateClosingUpload(FileUploadImpl fileUpload, boolean active, int uploadPriority) {
		super(fileUpload, active);
		this.uploadPriority = uploadPriority;
	}

	@Override
	protected void initState() {
		closeUploadRequest = active ? fileUpload.startClosingUpload(uploadPriority) : null;
	}

	@Override
	public void start(int uploadPriority) {
		if (active) {
			throw new IllegalStateException("Already active");
		}

		switchTo(new FUStateClosingUpload(fileUpload, true, uploadPriority));
	}

	@Override
	public void stop() {
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}

		fileUpload.stopClosingUpload(closeUploadRequest);
		fileUpload.getStatusMonitor().actionRetry(FileUploadStatusMonitor.Action.CLOSE);

		switchTo(new FUStateClosingUpload(fileUpload, false, uploadPriority));
	}

	@Override
	public void uploadClosed(UploadRecord uploadRecord) {
		fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.CLOSE);

		done();
	}

	@Override
	public void uploadClosingFailed(boolean retriable) {
		// A retriable error is answered with a fresh copy of this state that keeps the same active
		// flag and priority. Any other error fails without forbidding a later continuation.
		if (retriable) {
			switchTo(new FUStateClosingUpload(fileUpload, active, uploadPriority));
		} else {
			fail("Failed to close upload", false);
		}
	}

}
