/*
 * Tracks uploads by their transfer handle: initUpload registers a status monitor and builds a
 * controller through the factory, and later calls look that controller up to start, stop or remove
 * it. Before acting, initUpload, startUpload and stopUpload pass the caller's session to the
 * shared SessionManager. Speed limit and connection count are client-wide settings handed to the
 * shared throttler and connections manager, and status reads go straight to the status manager.
 */
package com.selvalio.vaporstore2.client.impl.upload;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.client.UploadClient;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.data.UploadRequest;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;
import com.selvalio.vaporstore2.client.exception.VSClientException;
import com.selvalio.vaporstore2.client.impl.upload.controller.UploadController;
import com.selvalio.vaporstore2.client.impl.upload.controller.UploadControllerFactory;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsManager;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthSpeedLimit;
import com.selvalio.vaporstore2.client.impl.upload.io.throttle.BandwidthThrottler;
import com.selvalio.vaporstore2.client.impl.upload.session.SessionManager;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusManager;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusMonitor;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

class UploadClientImpl implements UploadClient {

	@Inject
	private VaporStoreService vsStoreClient;

	@Inject
	private BandwidthThrottler bandwidthThrottler;

	@Inject
	private ConnectionsManager connectionsManager;

	@Inject
	private UploadControllerFactory uploadControllerFactory;

	@Inject
	private UploadStatusManager statusManager;

	@Inject
	private SessionManager sessionManager;

	/**
	 * Holds one controller per registered upload; lookups rely on UploadTransfer's equals and
	 * hashCode, and the concurrent map lets calls come from several threads.
	 */
	private final ConcurrentMap<UploadTransfer, UploadController> uploadControllers = new ConcurrentHashMap<>();
	
	/**
	 * Incremented on every start, so the first start gets 1 and each later start, including a
	 * restart of the same upload, gets a larger number.
	 */
	private final AtomicInteger uploadQueueNumber = new AtomicInteger();

	/**
	 * Package-private; Guice builds the instance through it and then fills the injected fields.
	 */
	@Inject
	UploadClientImpl() {
	}

	@Override
	public UploadTransfer initUpload(UploadRequest uploadRequest, Session session) {
		sessionManager.setSession(session);
		UploadTransfer uploadTransfer = createUploadTransfer(uploadRequest.getUploadName());

		initUpload(uploadTransfer, uploadRequest.getFileRequests(), uploadRequest.isContinueUpload());

		return uploadTransfer;
	}

	@Override
	public void startUpload(UploadTransfer uploadTransfer, Session session) throws InterruptedException {
		UploadController uploadController = uploadControllers.get(uploadTransfer);
		// An unknown or removed transfer fails here, before the session is handed on.
		if (uploadController == null) {
			throw new VSClientException("Upload doesn't exist: " + uploadTransfer);
		}
		sessionManager.setSession(session);
		uploadController.start(uploadQueueNumber.incrementAndGet());
	}

	@Override
	public void stopUpload(UploadTransfer uploadTransfer, Session session) throws InterruptedException {
		UploadController uploadController = uploadControllers.get(uploadTransfer);
		if (uploadController == null) {
			throw new VSClientException("Upload doesn't exist: " + uploadTransfer);
		}
		sessionManager.setSession(session);
		uploadController.stop();
	}

	@Override
	public void removeUpload(UploadTransfer uploadTransfer, Session session) {
		// An unknown or already removed upload returns without doing anything. Its status entry is
		// removed with it.
		UploadController uploadController = uploadControllers.remove(uploadTransfer);
		if (uploadController == null) {
			return;
		}
		
		// Removing from the map first means a concurrent remove of the same transfer gets null and
		// returns, so clear runs at most once.
		uploadController.clear();
		statusManager.removeUpload(uploadTransfer);
	}

	@Override
	public UploadTransferStatus getUploadStatus(UploadTransfer upload) {
		return statusManager.getStatus(upload);
	}

	@Override
	public boolean uploadExists(UploadTransfer upload) {
		return uploadControllers.containsKey(upload);
	}

	@Override
	public void setUploadSpeedLimit(Long bytesPerSecond) {
		// null means no limit; 1048576 gives a limit of 1048576 bytes per second.
		bandwidthThrottler.setSpeedLimit(bytesPerSecond != null ? BandwidthSpeedLimit.limitTo(bytesPerSecond) :
			BandwidthSpeedLimit.noLimit());
	}

	@Override
	public void setUploadConnectionsNumber(Integer numberOfConnections) {
		connectionsManager.setUploadConnectionsNumber(numberOfConnections);
	}

	@Override
	public String importUpload(VsPath filePath, StorageCoordinates coords, Session session) {
		UploadRecord importRecord = vsStoreClient.importUpload(filePath, coords, session);
		// Registers on the service an upload already in storage and returns its file node id; no
		// transfer handle or controller is created.
		return importRecord.getFileNode().getId();
	}

	private UploadTransfer createUploadTransfer(String uploadName) {
		// Each handle gets a random UUID in its id, so two uploads with the same name still get
		// different ids.
		return new UploadTransfer("Upload-" + UUID.randomUUID(), uploadName);
	}

	private void initUpload(UploadTransfer uploadTransfer, Collection<UploadFileRequest> uploadFileRequests, boolean continueUpload) {
		// The status monitor is created first because the factory needs it; if building or storing
		// the controller fails, the status entry is removed again so no status is left without a
		// controller.
		UploadStatusMonitor uploadStatusMonitor = statusManager.addUpload(uploadTransfer);
		UploadController uploadController = null;
		try {
			uploadController = uploadControllerFactory.create(uploadTransfer.getId(), uploadFileRequests, continueUpload, uploadStatusMonitor);
			uploadControllers.put(uploadTransfer, uploadController);
		}
		catch (RuntimeException ex) {
			// Non-null only when the controller was built and storing it in the map failed.
			if (uploadController != null) {
				uploadController.clear();
			}
			statusManager.removeUpload(uploadTransfer);
			throw ex;
		}
	}
}
