package com.selvalio.vaporstore2.client.impl.upload.work.file.request;

import com.selvalio.vaporstore2.api.fs.FileNode;

/**
 * The response for @see {@link CreateFile} request. It receives the newly created file node, or a failure notice
 * if creation of the file has failed.
 * 
 */
public interface CreateFileCallback {

  /**
   * The flag reports whether the file already existed, the node being that existing file.
   */
  void fileCreated(FileNode fileNode, boolean alreadyExists);

  void fileCreationFailed(boolean retriable);
}
