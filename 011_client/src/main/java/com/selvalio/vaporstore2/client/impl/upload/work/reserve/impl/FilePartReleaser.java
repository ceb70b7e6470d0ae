/*
 * Runnable that reports one reserved part back to the VS service, then tells the callback how it
 * went. If the part was uploaded it is reported as finished with its eTag, otherwise as waiting.
 * It uses the session captured when it was built. Exactly one of the two callback methods is
 * called per run, chosen in the finally block.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve.impl;

import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.storage.PartUploadReport;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePartCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Releases a part reserved by {@link FilePartReserver}, reporting it as finished or waiting.
 * 
 */
class FilePartReleaser implements Runnable {

  private static final Logger logger = LoggerFactory.getLogger(FilePartReleaser.class);

  private final VaporStoreService vsService;
  private final Session session;
  private final ReleaseFilePart task;
  private final ReleaseFilePartCallback callback;

  FilePartReleaser(VaporStoreService vsService, Session session, ReleaseFilePart task,
      ReleaseFilePartCallback callback) {
    this.vsService = vsService;
    this.session = session;
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void run() {
    // This only turns true after reportPart returns, so any throw leaves it false and routes to
    // the failure callback.
    boolean partReported = false;
    // Starts true so that only the generic Exception branch marks a failure as not retriable; an
    // Error, which no catch handles, still reaches the failure callback with retriable true before
    // propagating.
    boolean retriable = true;

    try {

      PartUploadReport uploadReport;
      if (task.isPartUploaded()) {
        logger.info("Releasing completed file part {}, part={}", task.getFilePath(), task.getPartNumber());
        uploadReport = PartUploadReport.finished(task.getFilePath(), task.getPartNumber(), task.geteTag());
      } else {
        logger.info("Releasing uncompleted file part {}, part={}", task.getFilePath(), task.getPartNumber());
        uploadReport = PartUploadReport.waiting(task.getFilePath(), task.getPartNumber());
      }

      vsService.reportPart(uploadReport, session);
      partReported = true;

    } catch (ClientHandlerException e) {
      // Both this branch and the conflict branch keep retriable true.
      logger.error("Failed to contact VS server", e);
    } catch (ConflictingOperationException e) {
      logger.error(String.format("Failed to report part %d, file %s", task.getPartNumber(), task.getFilePath()), e);
    } catch (Exception e) {
      logger.error(String.format("Failed to report part %d, file %s", task.getPartNumber(), task.getFilePath()), e);
      retriable = false;
    } finally {

      if (partReported) {
        callback.filePartReleased();
      } else {
        callback.filePartReleaseFailed(retriable);
      }
    }
  }

}
