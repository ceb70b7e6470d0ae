/*
 * Implements FileManager by wrapping each request in a Runnable worker and passing it, with its
 * priority, to one executor owned by this instance. Every submit method reads the session from
 * SessionManager at the moment it is called. So a worker uses the session that was current at
 * submission, not at run time. Each cancel hands the request object to the same executor that
 * received it in execute; that request is the only key the two calls share.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.client.impl.upload.session.SessionManager;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkExecutorService;
import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.file.FileManager;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CloseUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFile;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFileCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolder;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.CreateFolderCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUpload;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.InitUploadCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributes;
import com.selvalio.vaporstore2.client.impl.upload.work.file.request.SetFileAttributesCallback;

public class FileManagerImpl implements FileManager {

    /**
     * Passed to the executor as its worker count. These workers are shared by all five kinds of
     * operation.
     */
    private final static int NUMBER_OF_WORKERS = 2;


    private final VaporStoreService vsService;

    private final SessionManager sessionManager;

    private final UploadWorkExecutorService executor;

    /**
     * Guice builds this through the injected constructor. Each instance creates its own executor,
     * so separate instances share neither workers nor cancellation.
     */
    @Inject
    FileManagerImpl(VaporStoreService vsService, SessionManager sessionManager) {
        this.vsService = vsService;
        this.sessionManager = sessionManager;
        this.executor = new UploadWorkExecutorService("FileManagerService", NUMBER_OF_WORKERS);
    }

    @Override
    public void createFolder(CreateFolder request, UploadWorkPriority priority, CreateFolderCallback callback) {
        // Folder creation runs in FolderCreator, which is built with the same four arguments as
        // the other workers.
        executor.execute(request, priority, new FolderCreator(vsService, sessionManager.getSession(), request, callback));
    }

    @Override
    public void cancel(CreateFolder request) {
        executor.cancel(request);
    }

    @Override
    public void createFile(CreateFile request, UploadWorkPriority priority, CreateFileCallback callback) {
        // FileCreator reports an already existing file at the target path as success rather than
        // failure.
        executor.execute(request, priority, new FileCreator(vsService, sessionManager.getSession(), request, callback ));
    }

    @Override
    public void cancel(CreateFile request) {
        executor.cancel(request);
    }

    @Override
    public void initUpload(InitUpload request, UploadWorkPriority priority, InitUploadCallback callback) {
        // The session passed here is fixed for this worker even if it is queued for a while.
        executor.execute(request, priority, new UploadInitializer(vsService, sessionManager.getSession(), request, callback));
    }

    @Override
    public void cancel(InitUpload request) {
        executor.cancel(request);
    }

    @Override
    public void closeUpload(CloseUpload request, UploadWorkPriority priority, CloseUploadCallback callback) {
        executor.execute(request, priority, new UploadCloser(vsService, sessionManager.getSession(), request, callback));
    }

    @Override
    public void cancel(CloseUpload request) {
        executor.cancel(request);
    }

    @Override
    public void setFileAttributes(SetFileAttributes request, UploadWorkPriority priority, SetFileAttributesCallback callback) {
        // FileAttributesSetter retries conflicts itself inside the worker, so one submission may
        // make several server calls.
        executor.execute(request, priority, new FileAttributesSetter(vsService, sessionManager.getSession(), request, callback));
    }

    @Override
    public void cancel(SetFileAttributes request) {
        // Cancel takes the request instance that was passed to setFileAttributes, not the
        // callback.
        executor.cancel(request);
    }
}
