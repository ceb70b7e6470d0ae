/*
 * Holds two project ids, one for the source and one for the copy. Each field has a plain setter
 * and a with-method that sets it and returns this. No equals or hashCode is defined, so instances
 * compare by identity.
 */
package com.selvalio.data.bulk;

public class CopyProjectFilesRequest {

  private String sourceProjectId;
  private String copiedProjectId;

  public String getSourceProjectId() {
    return sourceProjectId;
  }

  public void setSourceProjectId(String sourceProjectId) {
    this.sourceProjectId = sourceProjectId;
  }

  public CopyProjectFilesRequest withSourceProjectId(String sourceProjectId) {
    this.sourceProjectId = sourceProjectId;
    return this;
  }

  public String getCopiedProjectId() {
    return copiedProjectId;
  }

  public void setCopiedProjectId(String copiedProjectId) {
    this.copiedProjectId = copiedProjectId;
  }

  public CopyProjectFilesRequest withCopiedProjectId(String copiedProjectId) {
    this.copiedProjectId = copiedProjectId;
    return this;
  }
}
