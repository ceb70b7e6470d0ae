/*
 * Base of the part upload state machine, whose usual path runs waiting, reserving, uploading,
 * releasing and done. Each event defaults to throwing IllegalStateException, so a subclass accepts
 * only the events it overrides, while stop is instead ignored in an inactive state. State changes
 * go through the owning FilePartUploadImpl, and done and fail notify that owner before swapping in
 * a terminal state.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl;

import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartCallback;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FPUState implements FilePartUpload, ReserveFilePartCallback, UploadFilePartCallback, ReleaseFilePartCallback {

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	protected final FilePartUploadImpl filePartUpload;

	/**
	 * True when this state has work under way; an inactive state keeps its data but sends no
	 * request and waits for start.
	 */
	protected final boolean active;
	
	protected FPUState(FilePartUploadImpl filePartUpload, boolean active) {
		this.filePartUpload = filePartUpload;
		this.active = active;
	}

	protected abstract void initState();

	@Override
	public void start(int uploadPriority) {
		throw new IllegalStateException();
	}

	@Override
	public void stop() {
		// Inactive states have nothing to cancel, so stop is a no-op there; an active state
		// reaching the throw has not overridden stop.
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
	public void filePartReserved(URI uploadURI) {
		throw new IllegalStateException();
	}

	@Override
	public void filePartReservationFailed(boolean retriable) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadCompleted(String eTag) {
		throw new IllegalStateException();
	}

	@Override
	public void uploadFailed(boolean retriable) {
		throw new IllegalStateException();
	}

	@Override
	public void filePartReleased() {
		throw new IllegalStateException();
	}

	@Override
	public void filePartReleaseFailed(boolean retriable) {
		throw new IllegalStateException();
	}



	protected void switchTo(FPUState state) {
		filePartUpload.switchTo(state);
	}

	/**
	 * The owner is told of success before the switch, so the Done state is installed only after
	 * that report.
	 */
	protected void done() {
		filePartUpload.filePartUploaded();
		switchTo(new FPUStateDone(filePartUpload));
	}

	/**
	 * Same order as done: the owner hears the message first, then the Failed state keeps it for a
	 * later start.
	 */
	protected void fail(String message) {
		filePartUpload.filePartUploadFailed(message);
		switchTo(new FPUStateFailed(filePartUpload, message));
	}

	@Override
	public String toString() {
		return "FPUState [class=" + getClass().getSimpleName() + ", active=" + active + "]";
	}


	
	
}
