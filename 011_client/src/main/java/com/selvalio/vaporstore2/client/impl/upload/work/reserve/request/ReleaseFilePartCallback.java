/*
 * Callback reporting a part release's success, or its failure with a retry hint.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.request;

public interface ReleaseFilePartCallback {

	public void filePartReleased();
	public void filePartReleaseFailed(boolean retriable);
}
