/*
 * Runnable that asks the VS service to reserve one part of a file and passes the returned URI to
 * the callback, or reports failure with a retry hint. Exactly one callback method is called per
 * run, chosen in the finally block by whether a URI was obtained.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.impl;

import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePartCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reserves part for upload.
 * 
 */
class FilePartReserver implements Runnable {

  private static final Logger logger = LoggerFactory.getLogger(FilePartReserver.class);

  private final VaporStoreService vsService;
  private final Session session;
  private final ReserveFilePart task;
  private final ReserveFilePartCallback callback;

  FilePartReserver(VaporStoreService vsService, Session session, ReserveFilePart task,
      ReserveFilePartCallback callback) {
    this.vsService = vsService;
    this.session = session;
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void run() {

    // A null URI after the call, whether from an exception or from reservePart returning null,
    // leads to filePartReservationFailed; in the latter case retriable stays true.
    URI uri = null;
    // Connection and conflict failures keep this true; any other Exception clears it.
    boolean retriable = true;

    try {

      logger.info("Reserving file part {}, part={}", task.getFilePath(), task.getPartNumber());
      uri = vsService.reservePart(task.getFilePath(), task.getPartNumber(),
          null, session);

    } catch (ClientHandlerException e) {
      logger.error("Failed to contact VS server", e);
    } catch (ConflictingOperationException e) {
      logger.error(String.format("Failed to reserve part %d, file %s", task.getPartNumber(), task.getFilePath()), e);
    } catch (Exception e) {
      logger.error(String.format("Failed to reserve part %d, file %s", task.getPartNumber(), task.getFilePath()), e);
      retriable = false;
    } finally {

      if (uri != null) {
        callback.filePartReserved(uri);
      } else {
        callback.filePartReservationFailed(retriable);
      }
    }
  }
}
