/*
 * Caches one direct-download URI for a path, fetching it from the service on first use and again
 * after a caller reports it as failing; several range tasks can share one provider.
 */
package com.selvalio.vaporstore2.client.impl.download.internal;

import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloadUriProvider {

	private VaporStoreService vsService;
	private Session session;
	private VsPath path;
	/**
	 * volatile because invalidateUri clears it without holding the lock that getUri uses.
	 */
	private volatile URI currentUri;
	private Set<URI> invalidUris;

	public DownloadUriProvider(VsPath path, VaporStoreService vsService, Session session) {
		this.path = path;
		this.vsService = vsService;
		this.session = session;
		this.currentUri = null;
		this.invalidUris = Collections.synchronizedSet(new HashSet<URI>());
	}

	public synchronized URI getUri() {
		if (currentUri == null) {
			currentUri = fetchUri();
		}
		return currentUri;
	}

	public void invalidateUri(URI uri) {
		// add returns false for a URI already reported, so a second task reporting the same stale
		// URI does not discard a newer one that another task has already fetched.
		if (invalidUris.add(uri)) {
			currentUri = null;
		}
	}
	
	public void setSession(Session session) {
		// The cached URI is kept; the new session is used at the next fetch.
		this.session = session;
	}

	private URI fetchUri() {
		return vsService.directDownload(path, null, session);
	}

}
