package com.selvalio.vaporstore2.client.data;

/**
 * FAILED is final in DownloadTransferStatus, because setState cannot replace it.
 */
public enum DownloadFileTransferState {
	/**
	 * file transfer in progress
	 */
	ACTIVE,

	/**
	 * file transfer completed
	 */
	COMPLETED,

	/**
	 * file transfer failed
	 */
	FAILED

}
