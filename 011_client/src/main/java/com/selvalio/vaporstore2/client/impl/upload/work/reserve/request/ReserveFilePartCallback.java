/*
 * Callback giving the URI to upload a part to, or a failure with a retry hint.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.request;

import java.net.URI;

public interface ReserveFilePartCallback {

	public void filePartReserved(URI uploadUri);
	public void filePartReservationFailed(boolean retriable);
}
