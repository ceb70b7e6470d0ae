/*
 * Tracks one file part's upload as three weighted actions (reservation, byte upload and release),
 * whose points feed both the part's snapshot and a completion meter shared with the rest of the
 * transfer. Byte progress from uploadProgress also goes to a per-file speed meter, so its
 * throughput covers every part of the file. FileUploadStatusMonitorImpl creates instances in
 * addPart and reads their getStatus snapshots. It uses the static estimate to size the total
 * before all parts are known. All state changes and getStatus are synchronized on the instance.
 */
package com.selvalio.vaporstore2.client.impl.upload.status.impl;

import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeedMeter;

import java.util.HashMap;
import java.util.Map;

class FilePartUploadStatusMonitorImpl implements FilePartUploadStatusMonitor {

  /**
   * Per-file byte meter, shared with the owning file monitor and every sibling part.
   */
  private final TransferSpeedMeter fileUploadSpeedMeter;
  private final TransferSpeedMeter completionSpeedMeter;
  private final Map<Action, UploadActionStatus> actions;
  /**
   * Upper bound for the UPLOAD bytes counted by uploadProgress and reported as completedSize.
   */
  private final long partLength;

  FilePartUploadStatusMonitorImpl(FilePartUploadRequest request, TransferSpeedMeter fileUploadSpeedMeter,
      TransferSpeedMeter completionSpeedMeter, boolean completed) {
    this.fileUploadSpeedMeter = fileUploadSpeedMeter;
    this.completionSpeedMeter = completionSpeedMeter;
    actions = new HashMap<>();
    partLength = request.getPartLength();
    initActions(request, completed);
  }

  @Override
  public synchronized void actionCompleted(Action action) {
    // complete() returns only the points still missing, so a second call for the same action adds
    // nothing to the meter.
    completionSpeedMeter.update(actions.get(action).complete());
  }

  @Override
  public synchronized void actionRetry(Action action) {
    // Only zeroes the action's points; nothing is subtracted from the completion meter.
    actions.get(action).retry();
  }

  @Override
  public synchronized void uploadProgress(long startTimeMillis, long endTimeMillis, long transferSize) {
    fileUploadSpeedMeter.update(startTimeMillis, endTimeMillis, transferSize);
    UploadActionStatus actionStatus = actions.get(Action.UPLOAD);
    // Adds the chunk to the bytes counted so far but caps the sum at partLength, leaving UPLOAD's
    // extra point for actionCompleted. Example: partLength 100, 90 counted and a chunk of 20 give
    // min(100, 110) = 100 and a delta of 10 for the meter.
    long completionProgress =
        actionStatus.progress(Math.min(partLength, actionStatus.getCompletedValue() + transferSize));
    completionSpeedMeter.update(completionProgress);
  }

  synchronized FilePartUploadStatus getStatus() {
    // A part counts as done only when all three actions are; inProgress is the negation of that.
    boolean completed = true;
    long totalActionPoints = 0L;
    long completedActionPoints = 0L;
    for (UploadActionStatus actionStatus : actions.values()) {
      totalActionPoints += actionStatus.getTotalValue();
      completedActionPoints += actionStatus.getCompletedValue();
      completed = completed && actionStatus.isCompleted();
    }
    // Capped because UPLOAD's total is partLength + 1, so a completed upload would otherwise
    // report one byte too many.
    return new FilePartUploadStatus(partLength, Math.min(partLength, actions.get(Action.UPLOAD).getCompletedValue()),
        !completed, totalActionPoints, completedActionPoints);
  }

  private void initActions(FilePartUploadRequest request, boolean completed) {
    actions.put(Action.RESERVATION, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    // One point above the byte length, so byte progress alone can never mark the upload as
    // completed.
    actions.put(Action.UPLOAD, new UploadActionStatus(request.getPartLength() + 1L));
    actions.put(Action.RELEASE, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    // Parts that were already uploaded start fully complete; these points are not sent to the
    // completion meter.
    if (completed) {
      for (UploadActionStatus uploadActionStatus : actions.values()) {
        uploadActionStatus.complete();
      }
    }
  }

  /**
   * Mirrors initActions for parts of estimated size: each part costs two request costs, plus its
   * bytes, plus one. Example: 12 MiB (12582912 bytes) gives 5 MiB parts and three parts of 5, 5
   * and 2 MiB, for 3 × 40960 + 12582912 + 3 = 12705795 points.
   */
  static long getEstimatedTotalPartActionPoints(long fileSize) {
    long estimatedPartSize = getEstimatedPartSize(fileSize);
    int estimatedPartCount = getEstimatedPartCount(fileSize, estimatedPartSize);
    long totalActionPoints = 0L;
    for (int i = 0; i < estimatedPartCount; i++) {
      // Every part but the last gets the estimated size; the last gets the remainder.
      long partSize = i < estimatedPartCount - 1 ?
          estimatedPartSize :
          fileSize - (estimatedPartCount - 1) * estimatedPartSize;
      totalActionPoints += UploadActionStatus.VS_REQUEST_BYTES_COST;
      totalActionPoints += partSize + 1L;
      totalActionPoints += UploadActionStatus.VS_REQUEST_BYTES_COST;
    }
    return totalActionPoints;
  }

  /**
   * Doubles the part size, starting from the minimum, until the file fits into at most the maximum part count.
   */
  private static long getEstimatedPartSize(long fileSize) {
    long minPartSize = 5L * 1024L * 1024L;
    long maxPartCount = 1000L;
    long totalBlocks = 0L;
    long partSize = minPartSize;
    while(totalBlocks == 0L) {
      // Example: a 10 GiB file gives 1 + 10737418240 / 5242881 = 2048 blocks at 5 MiB, 1024 blocks
      // at 10 MiB and 512 blocks at 20 MiB, so the method returns 20 MiB.
      totalBlocks = 1L + fileSize / (partSize + 1L);
      if (totalBlocks > maxPartCount) {
        partSize *= 2L;
        // Keeps the doubled size within int range.
        if (partSize > Integer.MAX_VALUE) {
          partSize = Integer.MAX_VALUE;
        }
        totalBlocks = 0L;
      }
    }
    return partSize;
  }

  private static int getEstimatedPartCount(long fileSize, long partSize) {
    // Ceiling division for positive sizes. A zero-byte file still yields one part, because (0 - 1)
    // / partSize truncates to 0 in Java.
    return (int)(1L + (fileSize - 1L) / partSize);
  }

  /**
   * Immutable snapshot of one part, built by getStatus while it holds the part's lock.
   */
  static class FilePartUploadStatus {
    private final long size;
    private final long completedSize;
    private final boolean inProgress;
    private final long totalActionPoints;
    private final long completedActionPoints;

    FilePartUploadStatus(long size, long completedSize, boolean inProgress, long totalActionPoints,
        long completedActionPoints) {
      this.size = size;
      this.completedSize = completedSize;
      this.inProgress = inProgress;
      this.totalActionPoints = totalActionPoints;
      this.completedActionPoints = completedActionPoints;
    }

    long getSize() {
      return size;
    }

    long getCompletedSize() {
      return completedSize;
    }

    boolean isInProgress() {
      return inProgress;
    }

    long getTotalActionPoints() {
      return totalActionPoints;
    }

    long getCompletedActionPoints() {
      return completedActionPoints;
    }
  }
}
