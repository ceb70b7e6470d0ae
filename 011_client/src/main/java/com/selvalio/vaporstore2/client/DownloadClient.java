package com.selvalio.vaporstore2.client;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.data.DownloadTransferStatus;
import com.selvalio.vaporstore2.impl.http.RangeSpec;

import java.io.File;
import java.net.URI;

public interface DownloadClient {

	/**
	 * Two overloads, both with a connection count: one looks the file's size up, the other takes
	 * it from the caller.
	 */
	DownloadTransferStatus download(VsPath vsPath, File file, Integer connections, Session session);
	
	DownloadTransferStatus download(VsPath vsPath, File file, long size, Integer connections, Session session);
	
	/**
	 * Returns a URI for the range instead of transferring any bytes.
	 */
	public URI directDownload(VsPath vsPath, RangeSpec range, Session session);
	
}
