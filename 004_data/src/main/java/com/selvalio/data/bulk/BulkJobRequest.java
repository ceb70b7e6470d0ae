/*
 * Carries the input for starting a bulk job: its type, an autoRename flag, source paths, a
 * destination path, and tag lists to set and unset. A request can be filled through the setters or
 * through Builder; build() routes every value through those same setters. newBuilder(copy) seeds a
 * builder from an existing request. equals and hashCode cover all six fields.
 */
package com.selvalio.data.bulk;

import java.util.List;
import java.util.Objects;

public class BulkJobRequest {
  private BulkJobType type;
  private boolean autoRename;
  private List<String> srcPaths;
  private String destPath;
  private List<String> setTags;
  private List<String> unsetTags;

  public BulkJobRequest() {
  }

  /**
   * Any builder field left unset arrives as null, or as false for autoRename.
   */
  private BulkJobRequest(Builder builder) {
    setType(builder.type);
    setAutoRename(builder.autoRename);
    setSrcPaths(builder.srcPaths);
    setDestPath(builder.destPath);
    setSetTags(builder.setTags);
    setUnsetTags(builder.unsetTags);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The lists are copied by reference, so the builder shares srcPaths, setTags and unsetTags with
   * the source request.
   */
  public static Builder newBuilder(BulkJobRequest copy) {
    Builder builder = new Builder();
    builder.type = copy.getType();
    builder.autoRename = copy.isAutoRename();
    builder.srcPaths = copy.getSrcPaths();
    builder.destPath = copy.getDestPath();
    builder.setTags = copy.getSetTags();
    builder.unsetTags = copy.getUnsetTags();
    return builder;
  }

  public BulkJobType getType() {
    return type;
  }

  public void setType(BulkJobType type) {
    this.type = type;
  }

  public boolean isAutoRename() {
    return autoRename;
  }

  public void setAutoRename(boolean autoRename) {
    this.autoRename = autoRename;
  }

  public List<String> getSrcPaths() {
    return srcPaths;
  }

  public void setSrcPaths(List<String> srcPaths) {
    this.srcPaths = srcPaths;
  }

  public String getDestPath() {
    return destPath;
  }

  public void setDestPath(String destPath) {
    this.destPath = destPath;
  }

  public List<String> getSetTags() {
    return setTags;
  }

  public void setSetTags(List<String> setTags) {
    this.setTags = setTags;
  }

  public List<String> getUnsetTags() {
    return unsetTags;
  }

  public void setUnsetTags(List<String> unsetTags) {
    this.unsetTags = unsetTags;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BulkJobRequest that = (BulkJobRequest) o;
    // All six fields must match, and Objects.equals treats two null lists as equal. Example: two
    // requests whose unsetTags hold the same tags in a different order compare unequal, because
    // List.equals depends on order.
    return autoRename == that.autoRename &&
        type == that.type &&
        Objects.equals(srcPaths, that.srcPaths) &&
        Objects.equals(destPath, that.destPath) &&
        Objects.equals(setTags, that.setTags) &&
        Objects.equals(unsetTags, that.unsetTags);
  }

  @Override
  public int hashCode() {
    // Mixes the same six fields that equals uses; autoRename is boxed to Boolean for Objects.hash.
    return Objects.hash(type, autoRename, srcPaths, destPath, setTags, unsetTags);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("BulkJobRequest{");
    sb.append("type=").append(type);
    sb.append(", autoRename=").append(autoRename);
    // Prints only the number of source paths, so output length does not grow with the list. An
    // unset srcPaths prints as null.
    sb.append(", srcPaths.size()=").append(srcPaths == null ? null : srcPaths.size());
    sb.append(", destPath='").append(destPath).append('\'');
    // Unlike srcPaths, the tag lists are printed in full.
    sb.append(", setTags=").append(setTags);
    sb.append(", unsetTags=").append(unsetTags);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Each withX call stores one value and returns the builder for chaining. Each build() call
   * creates a new request that shares the builder's lists.
   */
  public static final class Builder {

    private BulkJobType type;
    private boolean autoRename;
    private List<String> srcPaths;
    private String destPath;
    private List<String> setTags;
    private List<String> unsetTags;

    private Builder() {
    }

    public Builder withType(BulkJobType val) {
      type = val;
      return this;
    }

    public Builder withAutoRename(boolean val) {
      autoRename = val;
      return this;
    }

    public Builder withSrcPaths(List<String> val) {
      srcPaths = val;
      return this;
    }

    public Builder withDestPath(String val) {
      destPath = val;
      return this;
    }

    public Builder withSetTags(List<String> val) {
      setTags = val;
      return this;
    }

    public Builder withUnsetTags(List<String> val) {
      unsetTags = val;
      return this;
    }

    public BulkJobRequest build() {
      return new BulkJobRequest(this);
    }
  }
}
