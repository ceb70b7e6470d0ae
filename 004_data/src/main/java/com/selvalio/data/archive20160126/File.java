/*
 * Holds a file's id, name and project, and equality and hashing use all three, so instances work
 * as set members and map keys.
 */
package com.selvalio.data.archive20160126;

import java.util.Objects;

/**
 * A file named in an archive or restore request or result.
 */
public class File {

  private String id;
  private String name;
  private String project;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass test means an instance of a subclass never equals a File.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    File that = (File) o;
    // Objects.equals counts two null fields as equal, so two empty instances are equal.
    return Objects.equals(id, that.id) && Objects.equals(name, that.name)
        && Objects.equals(project, that.project);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, project);
  }
}
