/*
 * Wires the upload subsystem for Guice as a private module, so of all its bindings only
 * UploadClient can be injected from outside. Services shared by every upload, such as status,
 * session, connections, throttling and S3 part uploaders, are singletons, while controllers and
 * per-file or per-part objects come from assisted-inject factories that build a new instance on
 * each call. configure registers the client and two managers, then hands the rest to three
 * helpers.
 */
package com.selvalio.vaporstore2.client.impl.upload;

import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.selvalio.vaporstore2.client.UploadClient;
import com.selvalio.vaporstore2.client.impl.upload.controller.UploadController;
import com.selvalio.vaporstore2.client.impl.upload.controller.UploadControllerFactory;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.FileUploadFactory;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.impl.FileUploadImpl;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUpload;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadFactory;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.impl.FilePartUploadImpl;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreation;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.FolderCreationFactory;
import com.selvalio.vaporstore2.client.impl.upload.controller.folder.impl.FolderCreationImpl;
import com.selvalio.vaporstore2.client.impl.upload.controller.impl.UploadControllerImpl;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsManager;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.impl.BandwidthLogger;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.impl.ConnectionsControllerImpl;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.impl.ConnectionsManagerImpl;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;
import com.selvalio.vaporstore2.client.impl.upload.io.monitor.impl.OutputStreamMonitorControllerImpl;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthThrottler;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.impl.BandwidthThrottlerImpl;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploaders;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.impl.S3UploadersImpl;
import com.selvalio.vaporstore2.client.impl.upload.session.SessionManager;
import com.selvalio.vaporstore2.client.impl.upload.session.impl.SessionManagerImpl;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusManager;
import com.selvalio.vaporstore2.client.impl.upload.status.impl.UploadStatusManagerImpl;
import com.selvalio.vaporstore2.client.impl.upload.work.file.FileManager;
import com.selvalio.vaporstore2.client.impl.upload.work.file.impl.FileManagerImpl;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.FilePartReservationManager;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.impl.FilePartReservationManagerImpl;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.FilePartUploadManager;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.impl.FilePartUploadManagerImpl;

public class UploadModule extends PrivateModule {

	@Override
	protected void configure() {

		// Scoping the implementation class and linking the interface to it makes both keys resolve
		// to one shared instance.
		bind(UploadClientImpl.class).in(Scopes.SINGLETON);
		bind(UploadClient.class).to(UploadClientImpl.class).in(Scopes.SINGLETON);
		// UploadClientImpl itself stays hidden; outside code reaches it only through the
		// interface.
		expose(UploadClient.class);

		// One status manager keeps the entries initUpload adds, for later getUploadStatus and
		// removeUpload calls.
		bind(UploadStatusManagerImpl.class).in(Scopes.SINGLETON);
		bind(UploadStatusManager.class).to(UploadStatusManagerImpl.class).in(Scopes.SINGLETON);

		// One SessionManager receives the session that UploadClientImpl hands on for every upload.
		bind(SessionManagerImpl.class).in(Scopes.SINGLETON);
		bind(SessionManager.class).to(SessionManagerImpl.class).in(Scopes.SINGLETON);

		bindControllers();
		bindIOClasses();
		bindWorkClasses();
	}

	private void bindControllers() {
		// Each builder generates the factory interface; every factory call makes a new
		// implementation, filling assisted parameters from the call arguments and the rest from
		// this module, so one UploadControllerImpl is made per initUpload.
		install(new FactoryModuleBuilder()
				.implement(UploadController.class, UploadControllerImpl.class)
				.build(UploadControllerFactory.class)
		);

		install(new FactoryModuleBuilder()
				.implement(FolderCreation.class, FolderCreationImpl.class)
				.build(FolderCreationFactory.class)
		);

		install(new FactoryModuleBuilder()
				.implement(FileUpload.class, FileUploadImpl.class)
				.build(FileUploadFactory.class)
		);

		install(new FactoryModuleBuilder()
				.implement(FilePartUpload.class, FilePartUploadImpl.class)
				.build(FilePartUploadFactory.class)
		);
	}

	private void bindWorkClasses() {
		// These managers are bound only through their interfaces, unlike the IO classes below
		// whose implementation classes also get their own singleton bindings.
		bind(FileManager.class).to(FileManagerImpl.class).in(Scopes.SINGLETON);
		bind(FilePartUploadManager.class).to(FilePartUploadManagerImpl.class).in(Scopes.SINGLETON);
		bind(FilePartReservationManager.class).to(FilePartReservationManagerImpl.class).in(Scopes.SINGLETON);
	}

	private void bindIOClasses() {
		bind(ConnectionsManagerImpl.class).in(Scopes.SINGLETON);
		bind(ConnectionsManager.class).to(ConnectionsManagerImpl.class).in(Scopes.SINGLETON);

		bind(ConnectionsControllerImpl.class).in(Scopes.SINGLETON);
		bind(ConnectionsController.class).to(ConnectionsControllerImpl.class).in(Scopes.SINGLETON);

		// Bound as a concrete class with no interface, so it is injected by its own type.
		bind(BandwidthLogger.class).in(Scopes.SINGLETON);

		bind(OutputStreamMonitorControllerImpl.class).in(Scopes.SINGLETON);
		bind(OutputStreamMonitorController.class).to(OutputStreamMonitorControllerImpl.class).in(Scopes.SINGLETON);

		bind(BandwidthThrottlerImpl.class).in(Scopes.SINGLETON);
		bind(BandwidthThrottler.class).to(BandwidthThrottlerImpl.class).in(Scopes.SINGLETON);
		bind(S3UploadersImpl.class).in(Scopes.SINGLETON);
		// The S3PartUploaders singleton is S3UploadersImpl, so every injection point shares one
		// instance.
		bind(S3PartUploaders.class).to(S3UploadersImpl.class).in(Scopes.SINGLETON);
	}

}
