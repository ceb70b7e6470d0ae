/*
 * Registers uploads, hands back a monitor for each, and answers status queries for registered
 * uploads.
 */
package com.selvalio.vaporstore2.client.impl.upload.status;

import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;

public interface UploadStatusManager {

  UploadStatusMonitor addUpload(UploadTransfer upload);
  void removeUpload(UploadTransfer upload);
  UploadTransferStatus getStatus(UploadTransfer upload);
}
