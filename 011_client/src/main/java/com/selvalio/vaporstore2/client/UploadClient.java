/*
 * Declares the upload lifecycle around an UploadTransfer handle. initUpload turns an UploadRequest
 * into that handle, and the start, stop, remove and import calls take a Session. Start and stop
 * may block and throw InterruptedException. Status and existence checks need no session, and the
 * speed and connection setters take no transfer argument.
 */
package com.selvalio.vaporstore2.client;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.client.data.UploadRequest;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;

public interface UploadClient {

	public UploadTransfer initUpload(UploadRequest uploadRequest, Session session);

	public void startUpload(UploadTransfer transfer, Session session) throws InterruptedException;

	public void stopUpload(UploadTransfer transfer, Session session) throws InterruptedException;

	public void removeUpload(UploadTransfer transfer, Session session);

	public UploadTransferStatus getUploadStatus(UploadTransfer transfer);

	public boolean uploadExists(UploadTransfer transfer);

	public void setUploadSpeedLimit(Long bytesPerSecond);

	public void setUploadConnectionsNumber(Integer connections);

	public String importUpload(VsPath vsPath, StorageCoordinates storageCoordinates, Session session);
}
