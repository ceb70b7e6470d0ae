/*
 * Groups the DataResultEntryItem copies collected for one WatsonProject on the restore side. The
 * hasFilesCopied flag records whether any of those items carries files. Items are added through
 * addEntries, which appends to the list the project constructor creates.
 */
package com.selvalio.data.archive20160126;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

public class RestoreFilesResultEntry {

  private WatsonProject project;

  @JsonProperty("hasFiles")
  @SuppressFBWarnings()
  private boolean hasFilesCopied;

  /**
   * Serialized as "copies". No getter exists, so Jackson reads and writes this list through the
   * annotation. It stays null after the no-arg constructor until Jackson fills it.
   */
  @JsonProperty("copies")
  private List<DataResultEntryItem> entryItems;

  public RestoreFilesResultEntry() {
  }

  public RestoreFilesResultEntry(WatsonProject project) {
    this.project = project;
    entryItems = Lists.newArrayList();
  }

  public WatsonProject getProject() {
    return project;
  }

  public void setProject(WatsonProject project) {
    this.project = project;
  }

  public boolean isHasFilesCopied() {
    return hasFilesCopied;
  }

  /**
   * Appends each item in order and keeps duplicates. Turns hasFilesCopied on as soon as any item's
   * getFiles() is non-empty, and never turns it off. Example: items with 2 and then 0 files leave
   * it true.
   */
  public RestoreFilesResultEntry addEntries(List<DataResultEntryItem> items) {
    for (DataResultEntryItem item : items) {
      if (!item.getFiles().isEmpty()) {
        hasFilesCopied = true;
      }
      entryItems.add(item);
    }
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RestoreFilesResultEntry that = (RestoreFilesResultEntry) o;

    if (hasFilesCopied != that.hasFilesCopied) {
      return false;
    }
    if (project != null ? !project.equals(that.project) : that.project != null) {
      return false;
    }
    return entryItems != null ? entryItems.equals(that.entryItems) : that.entryItems == null;

  }

  @Override
  public int hashCode() {
    int result = project != null ? project.hashCode() : 0;
    result = 31 * result + (hasFilesCopied ? 1 : 0);
    result = 31 * result + (entryItems != null ? entryItems.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RestoreFilesResultEntry{" +
        "project=" + project +
        ", items=" + entryItems +
        '}';
  }
}
