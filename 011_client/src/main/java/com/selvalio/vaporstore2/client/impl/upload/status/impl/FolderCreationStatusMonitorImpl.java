/*
 * Tracks one folder creation as a creation action plus, when the request carries file tags, a
 * tagging action, each worth one request cost. Point deltas go to the completion meter passed in.
 * Callers report actionCompleted for each step and then completed or failed. getStatus returns an
 * immutable FolderCreationStatus snapshot. All access to state goes through synchronized methods.
 */
package com.selvalio.vaporstore2.client.impl.upload.status.impl;

import com.selvalio.vaporstore2.client.data.CreateFolderRequest;
import com.selvalio.vaporstore2.client.impl.upload.status.FolderCreationStatusMonitor;
import com.selvalio.vaporstore2.client.impl.utils.TransferSpeedMeter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FolderCreationStatusMonitorImpl implements FolderCreationStatusMonitor {

  private static final Logger logger = LoggerFactory.getLogger(FolderCreationStatusMonitorImpl.class);

  private final CreateFolderRequest createFolderRequest;
  private final TransferSpeedMeter completionSpeedMeter;
  private final Map<Action, UploadActionStatus> actions;
  private boolean failed;
  /**
   * Stays null until a failure is accepted.
   */
  private String errorMessage;

  FolderCreationStatusMonitorImpl(CreateFolderRequest createFolderRequest,
      TransferSpeedMeter completionSpeedMeter) {
    this.createFolderRequest = createFolderRequest;
    this.completionSpeedMeter = completionSpeedMeter;
    actions = new HashMap<>();
    failed = false;
    errorMessage = null;
    initActions(createFolderRequest);
  }

  @Override
  public synchronized void actionCompleted(Action action) {
    // Only the points still missing reach the meter, so repeated reports of the same action add
    // nothing.
    completionSpeedMeter.update(actions.get(action).complete());
  }

  @Override
  public synchronized void completed() {
    // Fills each unfinished action and reports the remaining points as one meter update, so the
    // completion meter still gets the folder's full total.
    long completionValue = 0L;
    for (Map.Entry<Action, UploadActionStatus> actionEntry : actions.entrySet()) {
      if (!actionEntry.getValue().isCompleted()) {
        logger.debug("Folder creation ({}) before action {} is marked as completed",
            createFolderRequest, actionEntry.getKey());
        completionValue += actionEntry.getValue().complete();
      }
    }
    completionSpeedMeter.update(completionValue);
  }

  @Override
  public synchronized void failed(String message) {
    // Once every action is complete, later failures are logged and dropped.
    if (isCompleted()) {
      logger.warn("Ignoring failed message ({}), folder creation ({}) already completed",
          message, createFolderRequest);
      return;
    }
    logger.error("Folder creation {} failed: {}", createFolderRequest.getDestinationPath(), message);
    failed = true;
    // Only the latest message is kept, whereas the file monitor joins its messages.
    errorMessage = message;
  }

  /**
   * Points come only from the actions; failed is passed through and does not change them.
   */
  synchronized FolderCreationStatus getStatus() {
    long totalActionPoints = 0L;
    long completedActionPoints = 0L;

    for (UploadActionStatus actionStatus : actions.values()) {
      totalActionPoints += actionStatus.getTotalValue();
      completedActionPoints += actionStatus.getCompletedValue();
    }

    return new FolderCreationStatus(totalActionPoints, completedActionPoints, failed, errorMessage);
  }

  private void initActions(CreateFolderRequest createFolderRequest) {
    // Folders count only request costs: 20480 points, or 40960 when tags are present.
    actions.put(Action.CREATE, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    if (createFolderRequest.hasFileTags()) {
      actions.put(Action.TAG, new UploadActionStatus(UploadActionStatus.VS_REQUEST_BYTES_COST));
    }
  }

  /**
   * True only when each registered action has reached its total; the map always holds at least
   * CREATE.
   */
  private boolean isCompleted() {
    boolean completed = true;

    for (UploadActionStatus actionStatus : actions.values()) {
      completed = completed && actionStatus.isCompleted();
    }

    return completed;
  }

  /**
   * Immutable snapshot; isUncomplete compares points and does not depend on failed.
   */
  static class FolderCreationStatus {
    private final long totalActionPoints;
    private final long completedActionPoints;
    private final boolean failed;
    private final String errorMessage;

    private FolderCreationStatus(long totalActionPoints, long completedActionPoints,
        boolean failed, String errorMessage) {
      this.totalActionPoints = totalActionPoints;
      this.completedActionPoints = completedActionPoints;
      this.failed = failed;
      this.errorMessage = errorMessage;
    }

    long getTotalActionPoints() {
      return totalActionPoints;
    }

    long getCompletedActionPoints() {
      return completedActionPoints;
    }

    boolean isFailed() {
      return failed;
    }

    /**
     * Example: 20480 of 40960 points done gives true.
     */
    boolean isUncomplete() {
      return completedActionPoints < totalActionPoints;
    }

    String getErrorMessage() {
      return errorMessage;
    }
  }
}
