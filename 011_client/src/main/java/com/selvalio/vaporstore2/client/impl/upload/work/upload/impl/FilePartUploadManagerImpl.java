/*
 * Schedules part uploads on an executor whose worker count follows the allowed number of
 * connections. Each upload call wraps the request, callback and monitor in a FilePartUploader and
 * hands it to the executor together with the request, so cancel can refer to that work by the same
 * request object. The executor starts with the controller's current limit. It is resized whenever
 * the controller reports a new one, since this class registers itself as a listener.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.upload.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsLimitChangeListener;
import com.selvalio.vaporstore2.client.impl.upload.io.upload.S3PartUploaders;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkExecutorService;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.FilePartUploadManager;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.upload.request.UploadFilePartMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePartUploadManagerImpl implements FilePartUploadManager, ConnectionsLimitChangeListener  {

	private static final Logger logger = LoggerFactory.getLogger(FilePartUploadManagerImpl.class);
	
	private final S3PartUploaders httpUploaderManager;
	private final UploadWorkExecutorService executor;
	
	@Inject
	FilePartUploadManagerImpl(S3PartUploaders httpUploaderManager, ConnectionsController connectionsController) {
		this.httpUploaderManager = httpUploaderManager;
		// The limit is read only once here. Any later change arrives through
		// allowedConnectionsLimitChanged.
		this.executor = new UploadWorkExecutorService("FilePartUploadService", connectionsController.getAllowedConnectionsNumber());
		connectionsController.addListener(this);
	}
	
	@Override
	public void upload(UploadFilePart request,
			UploadWorkPriority priority,
			UploadFilePartCallback callback, UploadFilePartMonitor monitor) {
		// The callback and monitor are invoked by the uploader on whichever thread the executor
		// runs it, not on the caller's thread.
		executor.execute(request, priority, new FilePartUploader(httpUploaderManager, request, callback, monitor));
	}

	@Override
	public void cancel(UploadFilePart request) {
		executor.cancel(request);
	}
	
	@Override
	public void allowedConnectionsLimitChanged(int numberOfConnections) {
		logger.debug("Setting number of workers to {}", numberOfConnections);
		// Each allowed connection maps to one worker, so the number of concurrent part uploads
		// tracks the connection limit.
		executor.setMaxWorkers(numberOfConnections);
	}
}
