/*
 * Aggregates one file's upload status from five file-level actions plus one child monitor per
 * part. Every point delta goes to a completion meter passed in by the creator. Byte progress goes
 * to a per-file speed meter that all parts share. Callers register parts with addPart, call
 * allPartsAdded once the list is final, report actions, and end with completed or failed.
 * getStatus combines all of this into an UploadFileTransferStatus whose state is derived from the
 * action values rather than stored.
 */
package com.selvalio.vaporstore2.client.impl.upload.status.impl;

import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.data.UploadFileTransfer;
import com.selvalio.vaporstore2.client.data.UploadFileTransferState;
import com.selvalio.vaporstore2.client.data.UploadFileTransferStatus;
import com.selvalio.vaporstore2.client.impl.upload.controller.file.part.FilePartUploadRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FilePartUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.upload.status.FileUploadStatusMonitor;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeed;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeedMeter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUploadStatusMonitorImpl implements FileUploadStatusMonitor {

  private static final Logger logger = LoggerFactory.getLogger(FileUploadStatusMonitorImpl.class);
  /**
   * Window in seconds both for the per-file meter and for the speed requested in getStatus.
   */
  private static final int TRANSFER_SPEED_SECONDS_TO_REPORT = 10;

  private final UploadFileTransfer fileUpload;
  private final TransferSpeedMeter fileUploadSpeedMeter;
  private final TransferSpeedMeter completionSpeedMeter;
  private final Map<Action, UploadActionStatus> actions;
  private final List<FilePartUploadStatusMonitorImpl> parts;
  /**
   * Until this is set, getStatus uses an estimate instead of the parts' own totals.
   */
  private boolean allPartsAdded;
  private boolean failed;
  /**
   * The flag from the latest accepted failed call wins.
   */
  private boolean forbiddenToContinue;
  /**
   * Accumulates every accepted failure message, separated by newlines.
   */
  private StringBuilder errorMessage;

  FileUploadStatusMonitorImpl(UploadFileRequest uploadFileRequest, TransferSpeedMeter completionSpeedMeter) {
    fileUpload =
        new UploadFileTransfer(uploadFileRequest.getSource(), uploadFileRequest.getDestinationPath(),
            uploadFileRequest.getFileSize());
    fileUploadSpeedMeter = new TransferSpeedMeter(TRANSFER_SPEED_SECONDS_TO_REPORT);
    this.completionSpeedMeter = completionSpeedMeter;
    actions = new HashMap<>();
    parts = new LinkedList<>();
    allPartsAdded = false;
    failed = false;
    forbiddenToContinue = false;
    errorMessage = new StringBuilder();
    initActions(uploadFileRequest);
  }

  @Override
  public synchronized FilePartUploadStatusMonitor addPart(FilePartUploadRequest filePartUploadRequest,
      boolean completed) {
    // Each part gets the same two meters, so part progress shows up directly in file speed and
    // overall completion.
    FilePartUploadStatusMonitorImpl partMonitor =
        new FilePartUploadStatusMonitorImpl(filePartUploadRequest, fileUploadSpeedMeter, completionSpeedMeter,
            completed);
    parts.add(partMonitor);
    return partMonitor;
  }

  @Override
  public synchronized void allPartsAdded() {
    allPartsAdded = true;
  }

  @Override
  public synchronized void actionCompleted(Action action) {
    completionSpeedMeter.update(actions.get(action).complete());
  }

  @Override
  public synchronized void actionRetry(Action action) {
    actions.get(action).retry();
  }

  @Override
  public synchronized void completed() {
    // Fills each unfinished action to its total and reports the sum as one meter update, so the
    // meter reaches the full file-level total even for actions that were never reported. Parts are
    // left untouched.
    long completionValue = 0L;
    for (Map.Entry<Action, UploadActionStatus> actionEntry : actions.entrySet()) {
      if (!actionEntry.getValue().isCompleted()) {
        logger.debug("File upload ({}) before action {} is marked as completed", fileUpload, actionEntry.getKey());
        completionValue += actionEntry.getValue().complete();
      }
    }
    completionSpeedMeter.update(completionValue);
  }

  @Override
  public synchronized void failed(String message, boolean forbiddenToContinue) {
    // A completed upload stays completed; failures arriving later are logged and dropped.
    if (determineState().equals(UploadFileTransferState.COMPLETED)) {
      logger.warn("Ignoring failed message (message={}, forbiddenToContinue={}), file upload ({}) already completed",
          message, forbiddenToContinue, fileUpload);
      return;
    }
    logger.error("File upload {} failed: {}", fileUpload.getVsPath(), message);
    // failed is never cleared in this class, so from now on determineState returns FAILED.
    failed = true;
    this.forbiddenToContinue = forbiddenToContinue;
    if (errorMessage.length() > 0) {
      errorMessage.append("\n");
    }
    errorMessage.append(message);
  }

  /**
   * Takes each part's lock in turn while holding this monitor's lock; part methods never lock a
   * file monitor, so the lock order runs only one way.
   */
  synchronized UploadFileTransferStatus getStatus(long currentTime) {

    UploadFileTransferState state = determineState();
    TransferSpeed uploadSpeed = fileUploadSpeedMeter.getSpeed(TRANSFER_SPEED_SECONDS_TO_REPORT, currentTime);
    String errorMessage = this.errorMessage.toString();
    long totalActionPoints = 0L;
    long completedActionPoints = 0L;

    for (UploadActionStatus actionStatus : actions.values()) {
      totalActionPoints += actionStatus.getTotalValue();
      completedActionPoints += actionStatus.getCompletedValue();
    }

    long completedSize = 0L;
    long inProgressSize = 0L;
    long inProgressCompletedSize = 0L;
    for (FilePartUploadStatusMonitorImpl partValue : parts) {
      FilePartUploadStatusMonitorImpl.FilePartUploadStatus partStatus = partValue.getStatus();
      // Part totals are added only once the list is final, while completed part points are always
      // counted, so progress can rise before all parts are known.
      if (allPartsAdded) {
        totalActionPoints += partStatus.getTotalActionPoints();
      }
      completedActionPoints += partStatus.getCompletedActionPoints();
      // Finished parts add to completedSize; unfinished ones add both their full size and the
      // bytes done so far.
      if (partStatus.isInProgress()) {
        inProgressSize += partStatus.getSize();
        inProgressCompletedSize += partStatus.getCompletedSize();
      } else {
        completedSize += partStatus.getCompletedSize();
      }
    }

    // Before allPartsAdded, the estimate for the whole file stands in for the part totals; a 12
    // MiB file adds 12705795 points.
    if (!allPartsAdded) {
      totalActionPoints +=
          FilePartUploadStatusMonitorImpl.getEstimatedTotalPartActionPoints(fileUpload.getSize());
    }

    return new UploadFileTransferStatus(fileUpload, state, completedSize, inProgressSize, inProgressCompletedSize,
        totalActionPoints, completedActionPoints, uploadSpeed, errorMessage, forbiddenToContinue);
  }

  private void initActions(UploadFileRequest uploadFileRequest) {
    actions.put(Action.CREATE, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    actions.put(Action.TAG, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    actions.put(Action.INIT, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    // Worth one point: bytes are counted through the parts. Completing INIT moves the state out of
    // INITIALIZING.
    actions.put(Action.UPLOAD, new UploadActionStatus(1L));
    // Roughly 1/150 of the file size, and at least one request cost: 15 MiB (15728640 bytes) gives
    // 104857 points, while 1 MiB gives 20480.
    actions.put(Action.CLOSE, new UploadActionStatus(
        Math.max(uploadFileRequest.getFileSize().longValue() / UploadActionStatus.CLOSE_UPLOAD_TO_TRANSFER_RATIO,
            UploadActionStatus.VS_REQUEST_BYTES_COST)));
  }

  /**
   * The checks run in order, so a failure overrides every other state. A retried INIT with zero
   * points puts the upload back into INITIALIZING. COMPLETED needs both CLOSE and TAG to have
   * points.
   */
  private UploadFileTransferState determineState() {
    if (failed) {
      return UploadFileTransferState.FAILED;
    } else if (actions.get(Action.INIT).getCompletedValue() == 0L) {
      return UploadFileTransferState.INITIALIZING;
    } else if (actions.get(Action.CLOSE).getCompletedValue() == 0L) {
      return UploadFileTransferState.ACTIVE;
    } else if (actions.containsKey(Action.TAG) && actions.get(Action.TAG).getCompletedValue() == 0L) {
      return UploadFileTransferState.ACTIVE;
    }
    return UploadFileTransferState.COMPLETED;
  }
}
