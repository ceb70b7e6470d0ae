/*
 * Declares the asynchronous operations the upload pipeline runs against the store's file tree:
 * creating folders and files, initializing and closing an upload, and setting attributes on a
 * file. Each submit method takes a request object, a priority and a callback. Each has a cancel
 * overload for the same request type, so the request object a caller submits is the handle it
 * keeps for cancelling that work.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file;

import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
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

public interface FileManager {

    /**
     * Nothing is returned; results come back only through the callback.
     */
    void createFolder(CreateFolder createFolder, UploadWorkPriority priority, CreateFolderCallback callback);
    /**
     * Cancel is overloaded by request type, so the compile-time type of the argument picks which
     * overload runs.
     */
    void cancel(CreateFolder createFolder);

    void createFile(CreateFile createFile, UploadWorkPriority priority, CreateFileCallback callback);
    void cancel(CreateFile createFile);

    void initUpload(InitUpload initUpload, UploadWorkPriority priority, InitUploadCallback callback);
    void cancel(InitUpload initUpload);

    void closeUpload(CloseUpload closeUpload, UploadWorkPriority priority, CloseUploadCallback callback);
    void cancel(CloseUpload closeUpload);

    void setFileAttributes(SetFileAttributes setFileAttributes, UploadWorkPriority priority, SetFileAttributesCallback callback);
    void cancel(SetFileAttributes setFileAttributes);
}
