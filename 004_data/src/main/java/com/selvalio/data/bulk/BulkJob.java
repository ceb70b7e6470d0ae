/*
 * Mutable record of one bulk job: its type, owner, source and destination paths, file counters,
 * state, timestamps stored as strings, and the nodes it copied. Jackson can create instances
 * through the public no-arg constructor and the setters. Code can also use Builder, whose build()
 * hands each pending value to the matching setter. newBuilder(copy) starts a builder from an
 * existing job, so a changed variant can be derived without touching the original.
 */
package com.selvalio.data.bulk;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Objects;

/**
 * Null fields, such as an unset timestamp or copiedNodes, are left out of JSON. The int counters
 * always appear because primitives cannot be null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BulkJob {
  private BulkJobType type;
  private String jobId;

  private String userId;
  private String username;
  private String destPath;
  private List<String> srcPaths;
  /**
   * The file counters default to 0 when nothing sets them.
   */
  private int failedFiles;
  private int completedFiles;
  private BulkJobState state;
  private int totalFiles;
  /**
   * The timestamps are stored as plain strings; nothing in this class parses or checks their
   * format.
   */
  private String startedOn;
  private String endedOn;
  private String createdOn;

  private List<CopiedNode> copiedNodes;

  public BulkJob() {
  }

  /**
   * Passes every builder field through the setters, so any field the builder never set arrives
   * here as null or 0.
   */
  private BulkJob(Builder builder) {
    setType(builder.type);
    setJobId(builder.jobId);
    setUserId(builder.userId);
    setUsername(builder.username);
    setDestPath(builder.destPath);
    setSrcPaths(builder.srcPaths);
    setFailedFiles(builder.failedFiles);
    setCompletedFiles(builder.completedFiles);
    setState(builder.state);
    setTotalFiles(builder.totalFiles);
    setStartedOn(builder.startedOn);
    setEndedOn(builder.endedOn);
    setCreatedOn(builder.createdOn);
    setCopiedNodes(builder.copiedNodes);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Copies each field by reference, so srcPaths and copiedNodes are the same list objects in the
   * source job and in the builder. A change to either list is seen through both.
   */
  public static Builder newBuilder(BulkJob copy) {
    Builder builder = new Builder();
    builder.type = copy.getType();
    builder.jobId = copy.getJobId();
    builder.userId = copy.getUserId();
    builder.username = copy.getUsername();
    builder.destPath = copy.getDestPath();
    builder.srcPaths = copy.getSrcPaths();
    builder.failedFiles = copy.getFailedFiles();
    builder.completedFiles = copy.getCompletedFiles();
    builder.state = copy.getState();
    builder.totalFiles = copy.getTotalFiles();
    builder.startedOn = copy.getStartedOn();
    builder.endedOn = copy.getEndedOn();
    builder.createdOn = copy.getCreatedOn();
    builder.copiedNodes = copy.getCopiedNodes();
    return builder;
  }

  public BulkJobType getType() {
    return type;
  }

  public void setType(BulkJobType type) {
    this.type = type;
  }

  public String getJobId() {
    return jobId;
  }

  public void setJobId(String jobId) {
    this.jobId = jobId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getDestPath() {
    return destPath;
  }

  public void setDestPath(String destPath) {
    this.destPath = destPath;
  }

  public List<String> getSrcPaths() {
    return srcPaths;
  }

  public void setSrcPaths(List<String> srcPaths) {
    this.srcPaths = srcPaths;
  }

  public int getFailedFiles() {
    return failedFiles;
  }

  public void setFailedFiles(int failedFiles) {
    this.failedFiles = failedFiles;
  }

  public int getCompletedFiles() {
    return completedFiles;
  }

  public void setCompletedFiles(int completedFiles) {
    this.completedFiles = completedFiles;
  }

  public BulkJobState getState() {
    return state;
  }

  public void setState(BulkJobState state) {
    this.state = state;
  }

  public int getTotalFiles() {
    return totalFiles;
  }

  public void setTotalFiles(int totalFiles) {
    this.totalFiles = totalFiles;
  }

  public String getStartedOn() {
    return startedOn;
  }

  public void setStartedOn(String startedOn) {
    this.startedOn = startedOn;
  }

  public String getEndedOn() {
    return endedOn;
  }

  public void setEndedOn(String endedOn) {
    this.endedOn = endedOn;
  }

  public String getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(String createdOn) {
    this.createdOn = createdOn;
  }

  public List<CopiedNode> getCopiedNodes() {
    return copiedNodes;
  }

  public void setCopiedNodes(List<CopiedNode> copiedNodes) {
    this.copiedNodes = copiedNodes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BulkJob bulkJob = (BulkJob) o;
    // Compares type, jobId, userId, username, the two path fields, the failed and completed
    // counts, state and copiedNodes. totalFiles and the three timestamps do not take part. Enums
    // are compared with == because each constant is a single instance.
    return (Objects.equals(this.jobId, bulkJob.jobId) && this.failedFiles == bulkJob.failedFiles
        && this.completedFiles == bulkJob.completedFiles && this.type == bulkJob.type
        && Objects.equals(userId, bulkJob.userId) && Objects
        .equals(username, bulkJob.username) && Objects.equals(destPath, bulkJob.destPath) &&
        Objects.equals(srcPaths, bulkJob.srcPaths) && Objects
        .equals(copiedNodes, bulkJob.copiedNodes) && this.state == bulkJob.state);
  }

  @Override
  public int hashCode() {

    // Hashes the same ten fields that equals compares, so equal jobs always get equal hashes.
    // Objects.hash boxes the int counters.
    return Objects
        .hash(type, jobId, userId, username, destPath, srcPaths, failedFiles, completedFiles, state,
            copiedNodes);
  }

  @Override
  public String toString() {
    // Prints all fourteen fields, including those that equals ignores. String fields are quoted,
    // so a null one shows as 'null'.
    final StringBuilder sb = new StringBuilder("BulkJob{");
    sb.append("type=").append(type);
    sb.append(", jobId='").append(jobId).append('\'');
    sb.append(", userId='").append(userId).append('\'');
    sb.append(", username='").append(username).append('\'');
    sb.append(", destPath='").append(destPath).append('\'');
    sb.append(", srcPaths=").append(srcPaths);
    sb.append(", failedFiles=").append(failedFiles);
    sb.append(", completedFiles=").append(completedFiles);
    sb.append(", state=").append(state);
    sb.append(", totalFiles=").append(totalFiles);
    sb.append(", startedOn='").append(startedOn).append('\'');
    sb.append(", endedOn='").append(endedOn).append('\'');
    sb.append(", createdOn='").append(createdOn).append('\'');
    sb.append(", copiedNodes=").append(copiedNodes);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Each withX call replaces one pending value and returns the same builder. build() may be called
   * more than once; each call yields a new BulkJob that shares the builder's list references.
   */
  public static final class Builder {

    private BulkJobType type;
    private String jobId;
    private String userId;
    private String username;
    private String destPath;
    private List<String> srcPaths;
    private int failedFiles;
    private int completedFiles;
    private BulkJobState state;
    private int totalFiles;
    private String startedOn;
    private String endedOn;
    private String createdOn;

    private List<CopiedNode> copiedNodes;

    /**
     * Private, so a builder can be obtained only through the two newBuilder methods.
     */
    private Builder() {
    }

    public Builder withType(BulkJobType val) {
      type = val;
      return this;
    }

    public Builder withJobId(String val) {
      jobId = val;
      return this;
    }

    public Builder withUserId(String val) {
      userId = val;
      return this;
    }

    public Builder withUsername(String val) {
      username = val;
      return this;
    }

    public Builder withDestPath(String val) {
      destPath = val;
      return this;
    }

    public Builder withSrcPaths(List<String> val) {
      srcPaths = val;
      return this;
    }

    public Builder withFailedFiles(int val) {
      failedFiles = val;
      return this;
    }

    public Builder withCompletedFiles(int val) {
      completedFiles = val;
      return this;
    }

    public Builder withState(BulkJobState val) {
      state = val;
      return this;
    }

    public Builder withTotalFiles(int val) {
      totalFiles = val;
      return this;
    }

    public Builder withStartedOn(String val) {
      startedOn = val;
      return this;
    }

    public Builder withEndedOn(String val) {
      endedOn = val;
      return this;
    }

    public Builder withCreatedOn(String val) {
      createdOn = val;
      return this;
    }

    public Builder withCopiedNodes(List<CopiedNode> val) {
      copiedNodes = val;
      return this;
    }

    public BulkJob build() {
      return new BulkJob(this);
    }
  }
}
