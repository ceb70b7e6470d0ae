/*
 * Keeps one UploadStatusMonitorImpl per upload transfer in a concurrent map, so registration,
 * removal and status queries can come from different threads without extra locking. Keys are
 * matched by the transfer's equals and hashCode.
 */
package com.selvalio.vaporstore2.client.impl.upload.status.impl;

import com.google.inject.Inject;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;
import com.selvalio.vaporstore2.client.exception.VSClientException;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusManager;
import com.selvalio.vaporstore2.client.impl.upload.status.UploadStatusMonitor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class UploadStatusManagerImpl implements UploadStatusManager {

  private final ConcurrentMap<UploadTransfer, UploadStatusMonitorImpl> uploads;

  @Inject
  UploadStatusManagerImpl() {
    uploads = new ConcurrentHashMap<>();
  }

  @Override
  public UploadStatusMonitor addUpload(UploadTransfer upload) {
    UploadStatusMonitorImpl returnValue = new UploadStatusMonitorImpl(upload);
    // putIfAbsent makes registration atomic: when two adds for the same transfer race, one wins
    // and the other throws, dropping the monitor it just built.
    if (uploads.putIfAbsent(upload, returnValue) == null) {
      return returnValue;
    }
    throw new VSClientException("Upload already exist");
  }

  @Override
  public void removeUpload(UploadTransfer upload) {
    // Removing an unregistered transfer does nothing.
    uploads.remove(upload);
  }

  @Override
  public UploadTransferStatus getStatus(UploadTransfer upload) {
    UploadStatusMonitorImpl statusMonitor = uploads.get(upload);
    if (statusMonitor != null) {
      return statusMonitor.getStatus();
    }
    // Transfers that were never added, or were already removed, throw instead of returning null.
    throw new VSClientException("Upload doesn't exist");
  }
}
