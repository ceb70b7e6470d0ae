/*
 * Mutable progress record for one download, shared between writing and reading threads through
 * volatile fields, an atomic byte counter and a speed meter. It starts ACTIVE, and the error calls
 * force FAILED.
 */
package com.selvalio.vaporstore2.client.data;

import com.selvalio.vaporstore2.client.impl.utils.TransferSpeedMeter;

import java.util.concurrent.atomic.AtomicLong;

public class DownloadTransferStatus {

	private volatile DownloadFileTransferState state;

	private final TransferSpeedMeter speedometer;

	/**
	 * Atomic so several threads can add to the total without a lock.
	 */
	private final AtomicLong totalSize;

	private volatile String errorMessage;
	private volatile Exception exception;

	public DownloadTransferStatus() {
		this.state = DownloadFileTransferState.ACTIVE;
		speedometer = new TransferSpeedMeter();
		totalSize = new AtomicLong();
	}

	public DownloadFileTransferState getState() {
		return state;
	}

	public void setState(DownloadFileTransferState state) {
		if (this.state != DownloadFileTransferState.FAILED) { //a FAILED state is never overwritten
			this.state = state;
		}
	}

	public TransferSpeedMeter getTransferSpeedMeter() {
		return speedometer;
	}

	public long getTotalSize() {
		return totalSize.longValue();
	}

	/**
	 * Returns the running total after adding n; adding 1000 and then 500 returns 1500.
	 */
	public long addToTotalSize(int n) {
		return totalSize.addAndGet(n);
	}

	/**
	 * Writes state directly rather than through setState, so it reaches FAILED from any state.
	 */
	public void error(String errorMessage) {
		this.errorMessage = errorMessage;
		this.state = DownloadFileTransferState.FAILED;
	}

	public void error(String errorMessage, Exception exception) {
		this.errorMessage = errorMessage;
		this.exception = exception;
		this.state = DownloadFileTransferState.FAILED;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Exception getException() {
		return exception;
	}

}
