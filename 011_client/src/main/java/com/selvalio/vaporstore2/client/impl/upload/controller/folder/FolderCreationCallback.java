/*
 * Receives the outcome of one folder creation, which is identified by the original request.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder;

import com.selvalio.vaporstore2.client.data.CreateFolderRequest;

public interface FolderCreationCallback {

    void folderCreated(CreateFolderRequest request);

    void folderCreationFailed(CreateFolderRequest request);
}
