package com.selvalio.vaporstore2.client.impl.upload.work.file.impl;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.StoreException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUploadCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for closing single upload.
 *
 */
class UploadCloser implements Runnable {
  private static final Logger logger = LoggerFactory
      .getLogger(UploadCloser.class);

  private final VaporStoreService vsService;

  private final Session session;

  private final CloseUpload request;

  private final CloseUploadCallback callback;


  /**
   * Constructs instance of this class.
   * 
   * @param session Session to use.
   * @param vsService VS API client.
   * @param request Upload closing request.
   * @param callback Callback to inform about the response.
   */
  UploadCloser(VaporStoreService vsService, Session session,
      CloseUpload request, CloseUploadCallback callback) {
    this.vsService = vsService;
    this.session = session;
    this.request = request;
    this.callback = callback;
  }


  @Override
  public void run() {
    UploadRecord uploadRecord = null;
    boolean retriable = false;
    try {
      // The nested try lets errors from the conflict lookup below reach the same outer handlers as
      // closeUpload errors.
      try {
        logger.info("Closing upload {}", request.getFilePath());
        uploadRecord = vsService.closeUpload(request.getFilePath(), session);
      } catch (ConflictingOperationException ex) {
        UploadRecord existingUploadRecord = getExistingUploadRecord(ex);

        // Only an upload that is already available counts as closed; any
        // other conflict is reported as retriable.
        if ((existingUploadRecord != null)
            && existingUploadRecord.getUploadState().equals(UploadState.AVAILABLE)) {
          uploadRecord = existingUploadRecord;
        } else {
          // The upload is in progress (or in invalid state, which should not
          // occur...). We have to retry the request.
          retriable = true;
        }
      }
    } catch (ClientHandlerException ex) {
      logger.error("Failed to contact VS server", ex);
      retriable = true;
    } catch (StoreException ex) {
      // StoreException is treated as temporary, so the caller may retry the close.
      logger.error("Failed to close upload (temporary)", ex);
      retriable = true;
    } catch (Exception ex) {
      // Any other exception is reported as a permanent failure, because retriable stays false.
      logger.error("Failed to close upload", ex);
    } finally {
      // Exactly one callback method is invoked. A non-null record always means the upload counts
      // as closed.
      if (uploadRecord != null) {
        callback.uploadClosed(uploadRecord);
      } else {
        callback.uploadClosingFailed(retriable);
      }
    }
  }


  /**
   * Gets existing upload record of the conflicting operation exception.
   * 
   * @param ex Exception.
   * @return Upload record.
   */
  private UploadRecord getExistingUploadRecord(ConflictingOperationException ex) {
    UploadRecord existingUploadRecord;
    // Without a payload the record is fetched with a separate getUpload call, whose errors go to
    // run()'s outer handlers.
    if (ex.getPayload() == null || ex.getPayloadType() == null) {
      existingUploadRecord = vsService.getUpload(request.getFilePath(),
          session);
    } else if (ex.getPayloadType().equals(VaporStoreException.PayloadType.UPLOAD_RECORD)) {
      existingUploadRecord = (UploadRecord) ex.getPayload();
    } else {
      // A payload of another type yields null, which run() reports as a retriable conflict.
      existingUploadRecord = null;
    }
    return existingUploadRecord;
  }

}
