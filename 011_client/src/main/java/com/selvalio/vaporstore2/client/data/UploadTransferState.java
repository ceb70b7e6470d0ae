/*
 * Lifecycle states an upload transfer can report; no transitions are defined here.
 */
package com.selvalio.vaporstore2.client.data;

public enum UploadTransferState {
	ACTIVE, STOPPING, STOPPED, COMPLETED, FAILED
}
