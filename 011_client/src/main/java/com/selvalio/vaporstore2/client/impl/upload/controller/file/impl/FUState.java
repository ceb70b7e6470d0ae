/*
 * Base of a per-file upload state machine. Each state object handles start, stop and the callbacks
 * from file creation, attribute setting, upload initialization, part uploads and closing. Here
 * start and every callback throw IllegalStateException, so a subclass answers only the events
 * valid in its stage and anything else fails loudly. States are replaced rather than changed,
 * through switchTo on the shared FileUploadImpl, which also supplies the request, the status
 * monitor and the continuation flag. Shared helpers pick the next stage from a server-reported
 * upload state, or end the file in the done or failed state.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.impl;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFileCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributesCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FUState implements FileUpload, CreateFileCallback, SetFileAttributesCallback, InitUploadCallback, FilePartUploadCallback, CloseUploadCallback {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	protected final FileUploadImpl fileUpload;
	/**
	 * Whether this state has work running. It is final, so start and stop install a new instance
	 * with the opposite flag instead of changing this one.
	 */
	protected final boolean active;

	protected FUState(FileUploadImpl fileUpload, boolean active) {
		this.fileUpload = fileUpload;
		this.active = active;
	}

	@Override
	public void start(int uploadPriority) {
		throw new IllegalStateException();
	}

	@Override
	public void stop() {
		// Inactive states ignore stop. An active state that does not override stop has no way to
		// halt its work, so it rejects the call.
		if (!active) {
			logger.info("Ignoring stop request, not active. (state={})", this);
			return;
		}

		throw new IllegalStateException();
	}

	@Override
	public void cannotStart(String message) {
		throw new IllegalStateException();
	}

	@Override
	public void fileCreated(FileNode fileNode, boolean alreadyExists) {
		throw new IllegalStateException();
	}

	@Override
	public void fileCreationFailed(boolean retriable) {
		throw new IllegalStateException();
	}

	@Override
	public void fileAttributesSet() {
		throw new IllegalStateException();
	}

	@Override
	public void failedToSetFileAttributes(boolean retriable) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadInitialized(UploadRecord uploadRecord, boolean alreadyInProgress) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadInitializationFailed(boolean retriable) {
		throw new IllegalStateException();
	}

	@Override
	public void filePartUploaded(int partNumber) {
		throw new IllegalStateException();
	}

	@Override
	public void filePartUploadFailed(int partNumber, String message) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadAlreadyCompleted(FileNode fileNode) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadClosed(UploadRecord uploadRecord) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadClosingFailed(boolean retriable) {
		throw new IllegalStateException();
	}

	protected abstract void initState();

	/**
	 * Picks the next state from the upload state a file node reports, marking each action the
	 * server has already passed as completed. For example, PROCESSING marks INIT and UPLOAD
	 * completed and goes to closing, while EMPTY marks nothing and continues at attribute setting.
	 * Any other state throws.
	 */
	protected void determineNextStep(FileNode fileNode, boolean active, int uploadPriority) {
		switch (fileNode.getStorageNode().getUploadState()) {
		case UPLOADING:
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.INIT);
			switchTo(new FUStateUploading(fileUpload, active, uploadPriority, fileNode.getStorageNode()));
			return;

		case PROCESSING:
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.INIT);
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.UPLOAD);
			switchTo(new FUStateClosingUpload(fileUpload, active, uploadPriority));
			return;

		case AVAILABLE:
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.INIT);
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.UPLOAD);
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.CLOSE);
			done();
			return;

		case EMPTY:
			switchTo(new FUStateSettingAttributes(fileUpload, active, uploadPriority));
			return;

		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Same mapping as the FileNode version, but driven by an UploadRecord; the uploading stage
	 * takes its part layout from the record's file node.
	 */
	protected void determineNextStep(UploadRecord uploadRecord, boolean active, int uploadPriority) {
		switch (uploadRecord.getUploadState()) {
		case UPLOADING:
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.INIT);

			switchTo(new FUStateUploading(fileUpload, active, uploadPriority, uploadRecord.getFileNode().getStorageNode()));
			return;

		case PROCESSING:
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.INIT);
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.UPLOAD);

			switchTo(new FUStateClosingUpload(fileUpload, active, uploadPriority));
			return;

		case AVAILABLE:
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.INIT);
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.UPLOAD);
			fileUpload.getStatusMonitor().actionCompleted(FileUploadStatusMonitor.Action.CLOSE);

			done();
			return;

		case EMPTY:
			switchTo(new FUStateSettingAttributes(fileUpload, active, uploadPriority));
			return;

		default:
			throw new IllegalStateException();
		}
	}

	protected void switchTo(FUState newState) {
		fileUpload.switchTo(newState);
	}

	/**
	 * Reports success to the monitor and then to the file upload, before entering the terminal
	 * done state.
	 */
	protected void done() {
		fileUpload.getStatusMonitor().completed();
		fileUpload.fileUploaded();

		switchTo(new FUStateDone(fileUpload));
	}

	/**
	 * forbiddenToContinue goes to both the monitor and the failed state, which reports it again if
	 * started later.
	 */
	protected void fail(String message, boolean forbiddenToContinue) {
		fileUpload.getStatusMonitor().failed(message, forbiddenToContinue);
		fileUpload.fileUploadFailed();

		switchTo(new FUStateFailed(fileUpload, message, forbiddenToContinue));
	}

	@Override
	public String toString() {
		return "FUState [class=" + getClass().getSimpleName() + ", active=" + active + "]";
	}

}
