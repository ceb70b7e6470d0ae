/*
 * Receives the result of one part upload: its eTag, or a retry hint.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.upload.request;

public interface UploadFilePartCallback {

	public void uploadCompleted(String eTag);
	public void uploadFailed(boolean retriable);
}
