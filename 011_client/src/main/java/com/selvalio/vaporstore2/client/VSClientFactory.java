package com.selvalio.vaporstore2.client;

import com.google.inject.Injector;
import com.selvalio.common.guice.GuiceAppConfiguration;
import com.selvalio.http.client.proxy.ProxiedHTTPURLConnectionFactory;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.impl.http.HttpVaporStoreService;

import java.util.HashMap;
import java.util.Map;

public class VSClientFactory {
	/**
	 * One per service, shared by all callers passing that service and built lazily on its first
	 * request.
	 */
	private static final Map<VaporStoreService, Injector> injectors = new HashMap<VaporStoreService, Injector>();

	/**
	 * The HTTP service made for each scheme, host and port, so callers naming one server share it.
	 */
	private static final Map<String, VaporStoreService> httpServices = new HashMap<String, VaporStoreService>();

	/**
	 * Wraps host, port and scheme in an HTTP service that uses a proxied connection factory.
	 */
	public static VSClient getVSClientInstance(String serverHost, int serverPort, boolean useHttps) {
		String server = (useHttps ? "https://" : "http://") + serverHost + ":" + serverPort;
		if (!httpServices.containsKey(server)) {
			httpServices.put(server, new HttpVaporStoreService(serverHost, serverPort, useHttps, new ProxiedHTTPURLConnectionFactory()));
		}
		return getVSClientInstance(httpServices.get(server));
	}

	public static VSClient getVSClientInstance(VaporStoreService vaporStoreService) {
		// the injector is built once per service; later calls with the same service reuse it
		Injector injector = getInjector(vaporStoreService);
		return injector.getInstance(VSClient.class);
	}

	private static Injector getInjector(VaporStoreService vaporStoreService) {
		// Null only until the first call with this service configures it.
		Injector injector = injectors.get(vaporStoreService);
		if (injector == null) {
			GuiceAppConfiguration cfg = new GuiceAppConfiguration();
			cfg.addModule(new VSClientModule(vaporStoreService));
			injector = cfg.configure();
			injectors.put(vaporStoreService, injector);
		}
		return injector;
	}
	
}
