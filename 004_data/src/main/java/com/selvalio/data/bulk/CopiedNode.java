/*
 * Links a sourceNodeId to a copiedNodeId and an optional FsNode object; BulkJob holds a list of
 * these. Values are set either through the setters or through Builder, and newBuilder(copy) seeds
 * a builder from an existing instance. The NON_NULL rule drops any of the three fields from JSON
 * while it is unset.
 */
package com.selvalio.data.bulk;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selvalio.vaporstore2.api.fs.FsNode;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopiedNode {

  private String sourceNodeId;
  private String copiedNodeId;
  private FsNode copiedNode;

  public CopiedNode() {
  }

  /**
   * Passes the builder's fields through the setters; any field left unset stays null and is
   * therefore omitted from JSON.
   */
  private CopiedNode(Builder builder) {
    setSourceNodeId(builder.sourceNodeId);
    setCopiedNode(builder.copiedNode);
    setCopiedNodeId(builder.copiedNodeId);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * The FsNode is passed by reference, not cloned, so the copy and the builder hold the same node
   * object.
   */
  public static Builder newBuilder(CopiedNode copy) {
    Builder builder = new Builder();
    builder.sourceNodeId = copy.getSourceNodeId();
    builder.copiedNodeId = copy.getCopiedNodeId();
    builder.copiedNode = copy.getCopiedNode();
    return builder;
  }

  public String getSourceNodeId() {
    return sourceNodeId;
  }

  public void setSourceNodeId(String sourceNodeId) {
    this.sourceNodeId = sourceNodeId;
  }

  public FsNode getCopiedNode() {
    return copiedNode;
  }

  public void setCopiedNode(FsNode copiedNode) {
    this.copiedNode = copiedNode;
  }

  public String getCopiedNodeId() {
    return copiedNodeId;
  }

  public void setCopiedNodeId(String copiedNodeId) {
    this.copiedNodeId = copiedNodeId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CopiedNode that = (CopiedNode) o;
    // All three fields must match. Whether two copiedNode values count as equal depends on
    // FsNode.equals.
    return Objects.equals(sourceNodeId, that.sourceNodeId)
        && Objects.equals(copiedNodeId, that.copiedNodeId)
        && Objects.equals(copiedNode, that.copiedNode);
  }

  @Override
  public int hashCode() {

    // Uses the same three fields as equals, so equal instances hash alike.
    return Objects.hash(sourceNodeId, copiedNodeId, copiedNode);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("CopiedNode{");
    sb.append("sourceNodeId='").append(sourceNodeId).append('\'');
    sb.append(", copiedNodeId='").append(copiedNodeId).append('\'');
    sb.append(", copiedNode=").append(copiedNode);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Each withX call sets one field and returns the builder; build() may be called more than once,
   * and each call yields a new CopiedNode.
   */
  public static final class Builder {

    private String sourceNodeId;
    private String copiedNodeId;
    private FsNode copiedNode;

    private Builder() {
    }

    public Builder withSourceNodeId(String sourceNodeId) {
      this.sourceNodeId = sourceNodeId;
      return this;
    }

    public Builder withCopiedNode(FsNode copiedNode) {
      this.copiedNode = copiedNode;
      return this;
    }

    public Builder withCopiedNodeId(String copiedNodeId) {
      this.copiedNodeId = copiedNodeId;
      return this;
    }

    public CopiedNode build() {
      return new CopiedNode(this);
    }
  }
}
