/*
 * Holds the summary of an archive request: total and unique file counts, a selected size, a
 * hasCopies flag and a list of ArchiveFilesResultEntry values. Each setter has a with-variant that
 * calls it and returns this, so values can be set in one chained expression. equals and hashCode
 * both cover all five fields, so two results are equal exactly when every field matches.
 */
package com.selvalio.data.archive20160126;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ArchiveFilesResult {

  private int totalFilesCount;

  private int uniqueFilesCount;

  /**
   * Kept as a long, so totals above Integer.MAX_VALUE still fit.
   */
  private long selectedFilesSize;

  private boolean hasCopies;

  /**
   * Pins the JSON key to the field's own name, so the key does not depend on how the getter is
   * named.
   */
  @JsonProperty("archiveRequestResponses")
  private List<ArchiveFilesResultEntry> archiveRequestResponses;

  public int getTotalFilesCount() {
    return totalFilesCount;
  }

  public void setTotalFilesCount(int totalFilesCount) {
    this.totalFilesCount = totalFilesCount;
  }

  public ArchiveFilesResult withTotalFilesCount(int totalFilesCount) {
    setTotalFilesCount(totalFilesCount);
    return this;
  }

  public int getUniqueFilesCount() {
    return uniqueFilesCount;
  }

  public void setUniqueFilesCount(int uniqueFilesCount) {
    this.uniqueFilesCount = uniqueFilesCount;
  }

  public ArchiveFilesResult withUniqueFilesCount(int uniqueFilesCount) {
    setUniqueFilesCount(uniqueFilesCount);
    return this;
  }

  public long getSelectedFilesSize() {
    return selectedFilesSize;
  }

  public void setSelectedFilesSize(long selectedFilesSize) {
    this.selectedFilesSize = selectedFilesSize;
  }

  public ArchiveFilesResult withSelectedFilesSize(long selectedFilesSize) {
    setSelectedFilesSize(selectedFilesSize);
    return this;
  }

  public List<ArchiveFilesResultEntry> getArchiveRequestResponses() {
    return archiveRequestResponses;
  }

  public void setArchiveRequestResponses(List<ArchiveFilesResultEntry> archiveRequestResponses) {
    this.archiveRequestResponses = archiveRequestResponses;
  }

  public ArchiveFilesResult withArchiveRequestResponses(
      List<ArchiveFilesResultEntry> archiveRequestResponses) {
    setArchiveRequestResponses(archiveRequestResponses);
    return this;
  }

  public ArchiveFilesResult withHasCopies(boolean hasCopies) {
    setHasCopies(hasCopies);
    return this;
  }

  public void setHasCopies(boolean hasCopies) {
    this.hasCopies = hasCopies;
  }

  /**
   * The getter is named isHasCopies, so bean-based serializers such as Jackson expose the property
   * as "hasCopies".
   */
  public boolean isHasCopies() {
    return this.hasCopies;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ArchiveFilesResult that = (ArchiveFilesResult) o;

    if (totalFilesCount != that.totalFilesCount) {
      return false;
    }
    if (uniqueFilesCount != that.uniqueFilesCount) {
      return false;
    }
    if (selectedFilesSize != that.selectedFilesSize) {
      return false;
    }
    if (hasCopies != that.hasCopies) {
      return false;
    }

    // A null list equals only a null list. Otherwise List.equals compares the elements pairwise
    // and in order, so the same entries in a different order make the results unequal.
    return archiveRequestResponses != null
        ? archiveRequestResponses.equals(that.archiveRequestResponses)
        : that.archiveRequestResponses == null;

  }

  @Override
  public int hashCode() {
    // The hash mixes the fields in equals' order, multiplying by 31 at each step. Example: counts
    // 3 and 2 give 31*3+2 = 95 before the size is folded in.
    int result = totalFilesCount;
    result = 31 * result + uniqueFilesCount;
    // Folds the high 32 bits onto the low 32, as Long.hashCode does.
    result = 31 * result + (int) (selectedFilesSize ^ (selectedFilesSize >>> 32));
    result = 31 * result + (hasCopies ? 1 : 0);
    result = 31 * result
        + (archiveRequestResponses != null ? archiveRequestResponses.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only the counts, the size and the list are printed; hasCopies does not appear in the string.
    return "ArchiveFilesResult{" +
        "totalFilesCount=" + totalFilesCount +
        ", uniqueFilesCount=" + uniqueFilesCount +
        ", selectedFilesSize=" + selectedFilesSize +
        ", archiveRequestResponses=" + archiveRequestResponses +
        '}';
  }
}
