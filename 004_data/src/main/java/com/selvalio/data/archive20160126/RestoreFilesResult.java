/*
 * Holds a restore outcome: total and unique file counts, the selected size, whether copies exist,
 * and one entry per part of the result. The entry list is null until its setter runs.
 */
package com.selvalio.data.archive20160126;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Result of a restore request, the counterpart of ArchiveFilesResult.
 */
public class RestoreFilesResult {

  private int totalFilesCount;

  private int uniqueFilesCount;

  private long selectedFilesSize;

  private boolean hasCopies;

  private List<RestoreFilesResultEntry> restoreRequestResponses;

  public int getTotalFilesCount() {
    return totalFilesCount;
  }

  public void setTotalFilesCount(int totalFilesCount) {
    this.totalFilesCount = totalFilesCount;
  }

  public int getUniqueFilesCount() {
    return uniqueFilesCount;
  }

  public void setUniqueFilesCount(int uniqueFilesCount) {
    this.uniqueFilesCount = uniqueFilesCount;
  }

  public long getSelectedFilesSize() {
    return selectedFilesSize;
  }

  public void setSelectedFilesSize(long selectedFilesSize) {
    this.selectedFilesSize = selectedFilesSize;
  }

  public List<RestoreFilesResultEntry> getRestoreRequestResponses() {
    return restoreRequestResponses;
  }

  /**
   * Any Collection is accepted and copied into a new ArrayList, so later changes to the argument
   * do not reach this object. Null stays null. The getter returns the stored list itself, so
   * changes made through it do show.
   */
  public void setRestoreRequestResponses(Collection<RestoreFilesResultEntry> restoreRequestResponses) {
    this.restoreRequestResponses = restoreRequestResponses == null ? null : new ArrayList<>(restoreRequestResponses);
  }

  /**
   * Named with the boolean is-prefix for the property hasCopies, so bean tools see it as
   * hasCopies.
   */
  public boolean isHasCopies() {
    return hasCopies;
  }

  public void setHasCopies(boolean hasCopies) {
    this.hasCopies = hasCopies;
  }
}
