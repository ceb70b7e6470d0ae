package com.selvalio.vaporstore2.client.impl.upload.work.file.impl;

import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolder;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolderCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for creating up to a single folder.
 *
 */
class FolderCreator implements Runnable {
  private static final Logger logger = LoggerFactory
      .getLogger(FolderCreator.class);

  private final VaporStoreService vsService;

  private final Session session;

  private final CreateFolder request;

  private final CreateFolderCallback callback;


  /**
   * Constructs instance of this class.
   * 
   * @param session Session to use.
   * @param vsService VS API client.
   * @param request Create folder request.
   * @param callback Callback to inform about the response.
   */
  FolderCreator(VaporStoreService vsService, Session session,
      CreateFolder request, CreateFolderCallback callback) {
    this.vsService = vsService;
    this.session = session;
    this.request = request;
    this.callback = callback;
  }


  @Override
  public void run() {
    DirNode dirNode = null;
    boolean alreadyExists = false;

    boolean retriable = false;

    // The outer try also covers the conflict handling below, so a failed stat while resolving a
    // conflict is reported the same way as a failed mkdir.
    try {
      try {
        logger.info("Creating folder {}/{}", request.getParentDir(),
            request.getFolderName());
        dirNode = vsService.mkdir(request.getParentDir(), request.getFolderName(),
            session);
      } catch (ConflictingOperationException ex) {
        logger.debug("Failed to create folder", ex);

        // This means that the folder already exists (maybe it was created by
        // us just an instant ago).
        dirNode = getExistingNode(ex);
        // A conflict with something that is not a directory leaves dirNode null. It then ends as a
        // non-retriable failure.
        if (dirNode != null) {
          alreadyExists = true;
        }
      }
    } catch (ClientHandlerException ex) {
      logger.error("Failed to contact VS server", ex);
      retriable = true;
    } catch (Exception ex) {
      logger.error("Failed to create folder", ex);
    } finally {
      // Exactly one callback method is called on every path. Retriable is true only when the
      // server could not be contacted.
      if (dirNode != null) {
        callback.folderCreated(dirNode, alreadyExists);
      } else {
        callback.folderCreationFailed(retriable);
      }
    }
  }


  /**
   * Gets an existing node from the conflicting operation exception.
   * 
   * @param ex The exception
   */
  private DirNode getExistingNode(ConflictingOperationException ex) {
    DirNode dirNode;
    // Without a payload the node needs a second request. Its failures propagate out of run()'s
    // inner try and are handled by the outer catch clauses.
    if (ex.getPayload() == null || ex.getPayloadType() == null) {
      // If payload are not available in the exception, we first have
      // to stat the file.
      FsNode statResult = vsService.stat(
          request.getParentDir().append(request.getFolderName()),
          false, session);
      if (statResult.getType() == FsNode.Type.DIRECTORY) {
        dirNode = (DirNode) statResult;
      } else {
        dirNode = null;
      }
    } else if (ex.getPayloadType().equals(VaporStoreException.PayloadType.NODE)) {
      FsNode exceptionPayload = (FsNode) ex.getPayload();
      if (exceptionPayload.getType() == FsNode.Type.DIRECTORY) {
        dirNode = (DirNode) exceptionPayload;
      } else {
        dirNode = null;
      }
    } else {
      // A payload of any other type is not treated as an existing folder.
      dirNode = null;
    }
    return dirNode;
  }
}
