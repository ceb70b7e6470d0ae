/*
 * Guice private module that builds one client graph around a given VaporStoreService. VSClient and
 * each sub-client interface are bound to singleton implementations, and the service is bound to
 * the supplied instance.
 */
package com.selvalio.vaporstore2.client;

import com.google.inject.PrivateModule;
import com.google.inject.Singleton;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.client.impl.VSClientImpl;
import com.selvalio.vaporstore2.client.impl.auth.AuthClientImpl;
import com.selvalio.vaporstore2.client.impl.download.DownloadClientImpl;
import com.selvalio.vaporstore2.client.impl.download.DownloadTaskFactory;
import com.selvalio.vaporstore2.client.impl.fs.FSClientImpl;
import com.selvalio.vaporstore2.client.impl.upload.UploadModule;

public class VSClientModule extends PrivateModule {

	/**
	 * Supplied per module, so each module's clients share the service they were built with.
	 */
	private final VaporStoreService vsService;

	public VSClientModule(VaporStoreService vaporStoreService) {
		this.vsService = vaporStoreService;
	}

	@Override
	protected void configure() {
		// Singleton within this module's injector, so the injector hands out one VSClientImpl.
		bind(VSClient.class).to(VSClientImpl.class).in(Singleton.class);

		// Upload bindings come from a separately installed module, unlike the download,
		// file-system and auth bindings below.
		install(new UploadModule());
		bind(DownloadClient.class).to(DownloadClientImpl.class).in(Singleton.class);
		bind(FSClient.class).to(FSClientImpl.class).in(Singleton.class);
		bind(AuthClient.class).to(AuthClientImpl.class).in(Singleton.class);

		// Binding an instance makes every VaporStoreService injected here the object passed to the
		// constructor.
		bind(VaporStoreService.class).toInstance(vsService);

		// Untargeted binding: the factory class is bound to itself as a singleton.
		bind(DownloadTaskFactory.class).in(Singleton.class);


		//only VSClient is exposed to the parent injector
		expose(VSClient.class);

	}

}
