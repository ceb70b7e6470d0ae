/*
 * Receives a folder creation's step completions and its success or failure.
 */
package com.selvalio.vaporstore2.client.impl.upload.status;

public interface FolderCreationStatusMonitor {

  enum Action {
    CREATE,
    TAG
  }

  void actionCompleted(Action action);
  void completed();
  void failed(String message);
}
