/*
 * Contract for submitting part reservation and release requests with a priority and a callback,
 * and for cancelling them again.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.reserve;

import com.selvalio.vaporstore2.client.impl.upload.work.common.UploadWorkPriority;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReleaseFilePartCallback;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePart;
import com.selvalio.vaporstore2.client.impl.upload.work.reserve.request.ReserveFilePartCallback;

/**
 * Service that manages part reservation and release.
 * 
 */
public interface FilePartReservationManager {

  void reserve(ReserveFilePart task, UploadWorkPriority priority, ReserveFilePartCallback callback);

  /**
   * Each request type has its own cancel overload, taking the same request object that was
   * submitted.
   */
  void cancel(ReserveFilePart task);

  void release(ReleaseFilePart task, UploadWorkPriority priority, ReleaseFilePartCallback callback);

  void cancel(ReleaseFilePart task);
}
