/*
 * Creates one file on the store from a parent directory and a name, on an executor thread, and
 * reports the outcome through the callback. A conflict is not a failure when the path already
 * holds a file: that existing node goes to fileCreated with the already-exists flag set, so
 * submitting the same creation again still succeeds. Network errors are reported as retriable.
 * Other errors, and a conflict whose node is not a file, end in a non-retriable failure.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.impl;

import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFile;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFileCallback;
import com.sun.jersey.api.client.ClientHandlerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileCreator implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(FileCreator.class);

    private final VaporStoreService vsService;

    private final Session session;

    private final CreateFile request;

    private final CreateFileCallback callback;

    FileCreator(VaporStoreService vsService, Session session, CreateFile request, CreateFileCallback callback) {
        this.vsService = vsService;
        this.session = session;
        this.request = request;
        this.callback = callback;

    }

    @Override
    public void run() {
        FileNode fileNode = null;
        boolean alreadyExists = false;
        boolean retriable = false;
        try {
            try {
                logger.info("Creating file {}/{}", request.getParentDir(), request.getFileName());
                fileNode = vsService.create(request.getParentDir(), request.getFileName(), false, session);
            } catch (ConflictingOperationException ex) {
                logger.debug("Failed to create file", ex);
                fileNode = getExistingNode(ex);
                if (fileNode != null) {
                    alreadyExists = true;
                }
            }
        } catch (ClientHandlerException ex) {
            logger.error("Failed to contact VS server", ex);
            retriable = true;
        } catch (Exception ex) {
            logger.error("Failed to create file", ex);
        } finally {
            if (fileNode != null) {
                // The flag tells the callback whether this call made the file or found it already
                // there.
                callback.fileCreated(fileNode, alreadyExists);
            } else {
                callback.fileCreationFailed(retriable);
            }
        }
    }

    /**
     * Prefers the node carried by the exception. A payload of another type, or a node that is not
     * a file, yields null. Only when the exception has no payload does it ask the store, using
     * stat on parentDir with fileName appended.
     */
    private FileNode getExistingNode(ConflictingOperationException ex) {
        if (ex.getPayload() != null && ex.getPayloadType() != null) {
            if (ex.getPayloadType().equals(VaporStoreException.PayloadType.NODE)) {
                FsNode exceptionPayload = (FsNode) ex.getPayload();
                if (exceptionPayload.getType() == FsNode.Type.FILE) {
                    return (FileNode) exceptionPayload;
                }
            }
            return null;
        } else {
            FsNode statResult = vsService.stat(request.getParentDir().append(request.getFileName()), false, session);
            if (statResult.getType() == FsNode.Type.FILE) {
                return (FileNode) statResult;
            }
            return null;
        }
    }
}
