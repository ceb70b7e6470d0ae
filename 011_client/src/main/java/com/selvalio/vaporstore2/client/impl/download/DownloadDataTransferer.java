/*
 * Wraps one Jersey HTTP client configured for downloads: the constructor registers the
 * URIProvider, SizedInputStreamWriter and DownloadInputStreamProvider classes, sets connect and
 * read timeouts, and optionally plugs in a custom HttpURLConnectionFactory. download issues a GET,
 * adding a Range header when a range is given, and reads the response as a DownloadInputStream.
 * destroy releases the client.
 */
package com.selvalio.vaporstore2.client.impl.download;

import com.selvalio.vaporstore2.impl.URIProvider;
import com.selvalio.vaporstore2.impl.http.DownloadInputStream;
import com.selvalio.vaporstore2.impl.http.RangeSpec;
import com.selvalio.vaporstore2.impl.http.SizedInputStreamWriter;
import com.selvalio.vaporstore2.io.http.provider.DownloadInputStreamProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens download streams for provided download URLs.
 *
 */
public class DownloadDataTransferer {

	private static final Logger logger = LoggerFactory.getLogger(DownloadDataTransferer.class);

	private Client httpClient;

	public DownloadDataTransferer() {
		// A null factory is handed to URLConnectionClientHandler, leaving connection creation to
		// the handler's default.
		this(null);
	}

	public DownloadDataTransferer(HttpURLConnectionFactory urlConnectionFactory) {
		ClientConfig cc = new DefaultClientConfig();
		cc.getClasses().add(URIProvider.class);
		cc.getClasses().add(SizedInputStreamWriter.class);
		cc.getClasses().add(DownloadInputStreamProvider.class);
		cc.getProperties().put(ClientConfig.PROPERTY_FOLLOW_REDIRECTS, true);
		cc.getProperties().put(ClientConfig.PROPERTY_FOLLOW_REDIRECTS, false);
		// Timeouts are in milliseconds; a range request that connects or reads slower than 3000 ms
		// fails instead of blocking the task.
		cc.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, 3000);
		cc.getProperties().put(ClientConfig.PROPERTY_READ_TIMEOUT, 3000);

		httpClient = new Client(new URLConnectionClientHandler(urlConnectionFactory), cc);
		httpClient.setFollowRedirects(true);
	}

	/**
	 * Opens a stream of data from provided download location.
	 * 
	 * @param location download resource endpoint
	 * @param rangeSpec byte range to request, or null for the whole resource
	 */
	public DownloadInputStream download(URI location, RangeSpec rangeSpec) {
		WebResource.Builder builder = httpClient.resource(location).getRequestBuilder();
		if (rangeSpec != null)
			builder = builder.header(
					"Range", rangeSpec.toHttpRangeHeader());
		return builder.get(DownloadInputStream.class);
	}

	/**
	 * Destroy underlying client.
	 */
	public void destroy() {
		try {
			httpClient.destroy();
		} catch (Exception ex) {
			// Failures are logged, not thrown, so releasing the client never raises to the caller.
			logger.error("Failed to destroy client", ex);
		}

	}
}
