package com.selvalio.vaporstore2.client;

import com.google.inject.Injector;
import com.selvalio.common.guice.GuiceAppConfiguration;
import com.selvalio.http.client.proxy.ProxiedHTTPURLConnectionFactory;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.impl.http.HttpVaporStoreService;

public class VSClientFactory {
	/**
	 * Shared by all callers and built lazily on the first request.
	 */
	private static Injector injector = null;

	/**
	 * Wraps host, port and scheme in an HTTP service that uses a proxied connection factory.
	 */
	public static VSClient getVSClientInstance(String serverHost, int serverPort, boolean useHttps) {
		return getVSClientInstance(new HttpVaporStoreService(serverHost, serverPort, useHttps, new ProxiedHTTPURLConnectionFactory()));
	}

	public static VSClient getVSClientInstance(VaporStoreService vaporStoreService) {
		// the injector is built once; later calls reuse it whatever service they pass
		Injector injector = getInjector(vaporStoreService);
		return injector.getInstance(VSClient.class);
	}

	private static Injector getInjector(VaporStoreService vaporStoreService) {
		// Null only until the first call configures it.
		if (injector == null) {
			GuiceAppConfiguration cfg = new GuiceAppConfiguration();
			cfg.addModule(new VSClientModule(vaporStoreService));
			injector = cfg.configure();
		}
		return injector;
	}
	
}
