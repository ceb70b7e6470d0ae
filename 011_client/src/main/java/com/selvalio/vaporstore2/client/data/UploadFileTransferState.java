package com.selvalio.vaporstore2.client.data;

/**
 * COMPLETED and FAILED are the end states; the others are pending or running.
 */
public enum UploadFileTransferState {
	/**
	 * file upload is waiting for execution
	 */
	WAITING,

	/**
	 * file upload is in initialization process
	 */
	INITIALIZING,

	/**
	 * file upload in progress
	 */
	ACTIVE,

	/**
	 * file upload completed
	 */
	COMPLETED,

	/**
	 * file upload failed
	 */
	FAILED

}
