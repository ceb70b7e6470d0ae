/*
 * Folder creation treated as an upload action, adding no members of its own.
 */
package com.selvalio.vaporstore2.client.impl.upload.controller.folder;

import com.selvalio.vaporstore2.client.impl.upload.controller.impl.UploadAction;

public interface FolderCreation extends UploadAction {
}
