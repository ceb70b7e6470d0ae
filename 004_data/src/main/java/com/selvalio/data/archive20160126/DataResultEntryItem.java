/*
 * Pairs source files with the copies of them found in one project, compared by value over both
 * lists.
 */
package com.selvalio.data.archive20160126;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Source files and the copies of them found in one project. Both lists start empty, never null.
 */
public class DataResultEntryItem {

  private List<File> sources = new ArrayList<>();
  private List<File> files = new ArrayList<>();

  public List<File> getSources() {
    return sources;
  }

  /**
   * The argument is stored as given, so null can replace the empty default and the caller's list
   * is shared.
   */
  public void setSources(List<File> sources) {
    this.sources = sources;
  }

  public List<File> getFiles() {
    return files;
  }

  public void setFiles(List<File> files) {
    this.files = files;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DataResultEntryItem that = (DataResultEntryItem) o;
    // List equality compares elements in order, so the same files in a different order make the
    // items unequal.
    return Objects.equals(sources, that.sources) && Objects.equals(files, that.files);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sources, files);
  }
}
