/*
 * Runs part reservations and releases on one prioritised worker pool whose size follows the
 * allowed connection limit: one worker per five connections, never fewer than two. Each submitted
 * request is wrapped in a FilePartReserver or FilePartReleaser built with the session current at
 * submission time. The request object itself is passed to the executor as the key used to cancel
 * it. When the connection limit changes, the listener callback resizes the pool with the same
 * formula.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsController;
import com.selvalio.vaporstore2.client.impl.upload.io.connections.ConnectionsLimitChangeListener;
import com.selvalio.vaporstore2.client.impl.upload.session.SessionManager;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkExecutorService;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.FilePartReservationManager;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePartCallback;

/**
 * Simple implementation of {@link FilePartReservationManager}.
 * 
 */
public class FilePartReservationManagerImpl implements FilePartReservationManager, ConnectionsLimitChangeListener {

  // how many reservers we have for given number of uploaders
  private static final int UPLOADERS_TO_RESERVERS_RATIO = 5;
  private static final int MIN_NUMBER_OF_RESERVERS = 2;

  private final VaporStoreService vsService;
  private final SessionManager sessionManager;
  private final UploadWorkExecutorService executor;

  @Inject
  FilePartReservationManagerImpl(ConnectionsController connectionsController, VaporStoreService vsService,
      SessionManager sessionManager) {
    this.vsService = vsService;
    this.sessionManager = sessionManager;
    // The pool is built before the manager registers itself as a listener, since a limit change
    // calls setMaxWorkers on it.
    executor = new UploadWorkExecutorService("FilePartReservationService",
        getNumberOfWorkers(connectionsController.getAllowedConnectionsNumber()));
    connectionsController.addListener(this);
  }

  @Override
  public void reserve(ReserveFilePart task, UploadWorkPriority priority, ReserveFilePartCallback callback) {
    // The session is taken now, at submission, not when a worker later runs the reserver.
    executor.execute(task, priority,
        new FilePartReserver(vsService, sessionManager.getSession(), task, callback));
  }

  @Override
  public void cancel(ReserveFilePart task) {
    executor.cancel(task);
  }

  @Override
  public void release(ReleaseFilePart task, UploadWorkPriority priority, ReleaseFilePartCallback callback) {
    executor.execute(task, priority,
        new FilePartReleaser(vsService, sessionManager.getSession(), task, callback));
  }

  @Override
  public void cancel(ReleaseFilePart task) {
    executor.cancel(task);
  }

  @Override
  public void allowedConnectionsLimitChanged(int numberOfConnections) {
    executor.setMaxWorkers(getNumberOfWorkers(numberOfConnections));
  }

  /**
   * Integer division rounds down before the floor applies: 23 connections give 23/5 = 4, while 0
   * to 14 connections all give 2.
   */
  private int getNumberOfWorkers(int numberOfUploaders) {
    return Math.max(MIN_NUMBER_OF_RESERVERS, numberOfUploaders / UPLOADERS_TO_RESERVERS_RATIO);
  }

}
