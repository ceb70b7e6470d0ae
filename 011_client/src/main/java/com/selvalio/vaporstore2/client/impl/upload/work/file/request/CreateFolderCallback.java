package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.DirNode;

/**
 * The response for @see {@link CreateFolder} request. It receives the newly created folder node, or a failure notice
 * if creation of the folder has failed.
 * 
 */
public interface CreateFolderCallback {

  /**
   * The flag reports whether the user chose to overwrite an existing folder.
   */
  void folderCreated(DirNode folderNode, boolean userChoseToOverwriteFolder);

  void folderCreationFailed(boolean retriable);
}
