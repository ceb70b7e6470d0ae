/*
 * Immutable snapshot of one file upload's progress: state, byte counts, action-point counts,
 * speed, error text and a flag. Every value arrives through the constructor and there are no
 * setters, so newer progress needs a new instance.
 */
package com.selvalio.vaporstore2.client.data;

import com.selvalio.vaporstore2.client.impl.utils.TransferSpeed;

public class UploadFileTransferStatus {

	private final UploadFileTransfer fileUpload;
	private final UploadFileTransferState state;

	private final long completedSize;
	private final long inProgressSize;
	private final long inProgressCompletedSize;

	/**
	 * Stored as given; nothing here checks that completedActionPoints stays within this total.
	 */
	private final long totalActionPoints;

	private final long completedActionPoints;

	private final TransferSpeed uploadSpeed;

	private final String errorMessage;

	/**
	 * Taken from the constructor caller; this class does not derive it from state or errorMessage.
	 */
	private final boolean forbiddenToContinue;

	public UploadFileTransferStatus(UploadFileTransfer fileUpload, UploadFileTransferState state, long completedSize, long inProgressSize,
			long inProgressCompletedSize, long totalActionPoints, long completedActionPoints, TransferSpeed uploadSpeed, String errorMessage, boolean forbiddenToContinue) {
		super();
		this.fileUpload = fileUpload;
		this.state = state;
		this.completedSize = completedSize;
		this.inProgressSize = inProgressSize;
		this.inProgressCompletedSize = inProgressCompletedSize;
		this.totalActionPoints = totalActionPoints;
		this.completedActionPoints = completedActionPoints;
		this.uploadSpeed = uploadSpeed;
		this.errorMessage = errorMessage;
		this.forbiddenToContinue = forbiddenToContinue;
	}

	public UploadFileTransfer getUpload() {
		return fileUpload;
	}

	public UploadFileTransferState getState() {
		return state;
	}

	/**
	 * Size is not stored here but read from the wrapped transfer, so a null fileUpload makes this
	 * and toString throw NullPointerException.
	 */
	public long getSize() {
		return fileUpload.getSize();
	}

	public long getCompletedSize() {
		return completedSize;
	}

	public long getInProgressSize() {
		return inProgressSize;
	}

	public long getInProgressCompletedSize() {
		return inProgressCompletedSize;
	}

	public long getTotalActionPoints() {
		return totalActionPoints;
	}

	public long getCompletedActionPoints() {
		return completedActionPoints;
	}

	public TransferSpeed getUploadSpeed() {
		return uploadSpeed;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isForbiddenToContinue() {
		return forbiddenToContinue;
	}

	@Override
	public String toString() {
		// Combines the transfer's text with the state name, for example "UploadFileTransfer
		// [vsPath=...] - ACTIVE".
		return fileUpload.toString() + " - " + state;
	}

}
