/*
 * Creates a FolderCreation for one request within an upload portion, with the callback and status
 * monitor it reports outcome and progress to.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder;

import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;

public interface FolderCreationFactory {
    FolderCreation create(int uploadPortionId, CreateFolderRequest request, FolderCreationCallback callback, FolderCreationStatusMonitor statusMonitor);
}
