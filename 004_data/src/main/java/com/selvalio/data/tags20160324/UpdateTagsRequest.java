package com.selvalio.data.tags20160324;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * This class is used for modifying tags on either one or more files.
 */
public class UpdateTagsRequest {
  /**
   * These have no annotation, so Jackson names them "projectId" and "fileIds" from the getter
   * names.
   */
  private String projectId;
  private List<String> fileIds;
  /**
   * The JSON keys are "set" and "unset", not the field names, so renaming these fields keeps the
   * wire format, while removing the annotations would change it.
   */
  @JsonProperty("set")
  private List<String> setTags;
  @JsonProperty("unset")
  private List<String> unsetTags;

  /**
   * Gets project id for which the request is executed.
   *
   * @return id of the project.
   */
  public String getProjectId() {
    return projectId;
  }

  /**
   * Sets project id for which the request is executed.
   *
   * @param projectId Id of the project.
   */
  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  /**
   * Gets all file ids on which request is executed.
   *
   * @return list of all file ids.
   */
  public List<String> getFileIds() {
    return fileIds;
  }

  /**
   * Sets all file ids on which request is executed.
   *
   * @param fileIds List of file ids.
   */
  public void setFileIds(List<String> fileIds) {
    // Stores the caller's list itself, so later changes to that list show up in this request.
    this.fileIds = fileIds;
  }

  /**
   * Gets tags for adding on files.
   *
   * @return list of tags for adding on files.
   */
  public List<String> getSetTags() {
    return setTags;
  }

  /**
   * Sets tags for adding on files.
   *
   * @param setTags List of tags to add.
   */
  public void setSetTags(List<String> setTags) {
    this.setTags = setTags;
  }

  /**
   * Gets tags for removing from files.
   *
   * @return list of tags for removing from files.
   */
  public List<String> getUnsetTags() {
    return unsetTags;
  }

  /**
   * Sets tags for removing from files.
   *
   * @param unsetTags List of tags to remove.
   */
  public void setUnsetTags(List<String> unsetTags) {
    this.unsetTags = unsetTags;
  }

  @Override
  public String toString() {
    // Fields that were never set print as "null".
    return "UpdateTagsRequest{" +
        "projectId='" + projectId + '\'' +
        ", fileIds=" + fileIds +
        ", setTags=" + setTags +
        ", unsetTags=" + unsetTags +
        '}';
  }
}
