/*
 * Holds a project's name, type and id, and equality and hashing use all three, so equal projects
 * collapse in sets and maps.
 */
package com.selvalio.data.archive20160126;

import java.util.Objects;

/**
 * The project one part of an archive or restore result belongs to.
 */
public class WatsonProject {

  private String name;
  private String type;
  private String id;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass keeps equality symmetric, so a subclass instance is never equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WatsonProject that = (WatsonProject) o;
    // Null fields match only null, so two projects with no type and the same name and id are
    // equal.
    return Objects.equals(name, that.name) && Objects.equals(type, that.type)
        && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, type, id);
  }
}
