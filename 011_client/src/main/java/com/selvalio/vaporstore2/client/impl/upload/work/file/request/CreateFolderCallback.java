package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.DirNode;

/**
 * The response for @see {@link CreateFolder} request. It receives the newly created folder node, or a failure notice
 * if creation of the folder has failed.
 * 
 */
public interface CreateFolderCallback {

  /**
   * The flag reports whether the folder already existed, the node being that existing folder.
   */
  void folderCreated(DirNode folderNode, boolean alreadyExists);

  void folderCreationFailed(boolean retriable);
}
