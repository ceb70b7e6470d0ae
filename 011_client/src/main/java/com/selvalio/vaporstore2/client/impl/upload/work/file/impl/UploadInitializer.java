package com.selvalio.vaporstore2.client.impl.upload.work.file.impl;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.StoreException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUploadCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for initializing upload of one file.
 */
class UploadInitializer implements Runnable {
  private static final Logger logger = LoggerFactory
      .getLogger(UploadInitializer.class);

  private final VaporStoreService vsService;

  private final Session session;

  private final InitUpload request;

  private final InitUploadCallback callback;


  /**
   * Constructs instance of this class.
   * 
   * @param session Session to use.
   * @param vsService VS API client.
   * @param request Upload initialization request.
   * @param callback Callback to inform about the response.
   */
  UploadInitializer(VaporStoreService vsService, Session session,
      InitUpload request, InitUploadCallback callback) {
    this.vsService = vsService;
    this.session = session;
    this.request = request;
    this.callback = callback;
  }


  @Override
  public void run() {
    UploadRecord uploadRecord = null;
    FileNode fileNode = null;
    boolean alreadyInProgress = false;
    boolean retriable = false;

    StorageCoordinates destinationExStorage = null;
    // a destination bucket is addressed as S3 external storage
    if (request.getDestinationBucket()!=null && !request.getDestinationBucket().isEmpty()) {
        // Only the bucket name is set; the other coordinates stay null.
        destinationExStorage = new StorageCoordinates(null, "s3", request.getDestinationBucket(), null);
    }

    try {
      try {
        logger.info("Initialazing upload {} (fileSize={})", request.getFilePath(),
            request.getFileSize());
        uploadRecord = vsService.initUpload(request.getFilePath(),
                destinationExStorage,
                request.getFileSize(), null, session);
      } catch (ConflictingOperationException ex) {
        // An existing record is preferred. An AVAILABLE record means the file is already complete,
        // so its file node is used instead of the record.
        UploadRecord existingUploadRecord = getExistingUploadRecord(ex);
        if (existingUploadRecord != null) {
          if (existingUploadRecord.getUploadState().equals(UploadState.AVAILABLE)) {
            fileNode = existingUploadRecord.getFileNode();
          } else {
            uploadRecord = existingUploadRecord;
            // The existing record is handed back with alreadyInProgress set, so the caller can
            // continue it rather than start over.
            alreadyInProgress = true;
          }
        }

        // This is reached when no record was found, the payload had another type, or an AVAILABLE
        // record had no file node. The path is then stat'ed as a last resort.
        if ((uploadRecord == null) && (fileNode == null)) {
          fileNode = getExistingFileNode(ex);
        }
      }
    } catch (ClientHandlerException ex) {
      logger.error("Failed to contact VS server", ex);
      retriable = true;
    } catch (StoreException ex) {
      logger.error("Failed to init upload (temporary)", ex);
      retriable = true;
    } catch (Exception ex) {
      logger.error("Failed to initialize upload", ex);
    } finally {
      // A record takes precedence over a file node, and either one is accepted only if its size
      // matches the request. For example, requesting 100 bytes against an existing 120-byte record
      // reports a failure that is not retriable.
      if ((uploadRecord != null) && isValidUploadRecord(uploadRecord)) {
        callback.uploadInitialized(uploadRecord, alreadyInProgress);
      } else if ((fileNode != null) && isValidFileNode(fileNode)) {
        callback.uploadAlreadyCompleted(fileNode);
      } else {
        callback.uploadInitializationFailed(retriable);
      }
    }
  }


  /**
   * Gets an already existing upload record.
   * 
   * @param ex Exception during upload initialization.
   * @return Existing upload record.
   */
  private UploadRecord getExistingUploadRecord(ConflictingOperationException ex) {
    UploadRecord existingUploadRecord;
    if (ex.getPayload() == null || ex.getPayloadType() == null) {
      existingUploadRecord = vsService.getUpload(request.getFilePath(),
          session);
    } else if (ex.getPayloadType().equals(VaporStoreException.PayloadType.UPLOAD_RECORD)) {
      existingUploadRecord = (UploadRecord) ex.getPayload();
    } else {
      existingUploadRecord = null;
    }
    return existingUploadRecord;
  }


  /**
   * Gets the existing file node.
   * 
   * @param ex Exception during upload initialization.
   * @return Existing file node.
   */
  private FileNode getExistingFileNode(ConflictingOperationException ex) {
    // The exception is not used; the node is always looked up by a stat of the request path.
    FileNode fileNode;
    // Last chance: get existing filenode.
    FsNode statResult = vsService.stat(request.getFilePath(), false, session);
    // A path that exists as anything other than a file yields null.
    if (statResult.getType() == FsNode.Type.FILE) {
      fileNode = (FileNode) statResult;
    } else {
      fileNode = null;
    }
    return fileNode;
  }


  /**
   * Determines whether the specified (already existing) file node is valid
   * w.r.t. to requested file node.
   * 
   * @param fileNode Node to check.
   * @return True if valid, false otherwise.
   */
  private boolean isValidFileNode(FileNode fileNode) {
    if (request.getFileSize() != fileNode.getStorageNode().getSize()) {
      return false;
    }

    // TODO: compare checksums as well?
    return true;
  }


  /**
   * Determines whether the specified (already existing) upload record is valid
   * w.r.t. to requested file node.
   * 
   * @param uploadRecord Upload record to check.
   * @return True if valid, false otherwise.
   */
  private boolean isValidUploadRecord(UploadRecord uploadRecord) {
    if (request.getFileSize() != uploadRecord.getSize()) {
      return false;
    }

    // TODO: compare checksums as well?
    return true;
  }
}
