/*
 * Bulk COPY action holding source and destination VsPath, an optional new name, autoRename and
 * quiet flags, a session id, a copy action id and a map of attribute updates. Jackson fills it
 * through the no-arg constructor and the annotated private fields. Java callers use newBuilder,
 * the with methods and build, which hands each value to the setters. equals, hashCode and toString
 * cover all eight fields.
 */
package com.selvalio.vaporstore2.api.v3;

import com.selvalio.vaporstore2.api.fs.JsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class CopyAction implements BulkAction
{
  /**
   * The annotations let Jackson bind these private fields directly.
   */
  @JsonProperty
  private VsPath srcVsPath;

  @JsonProperty
  private VsPath dstVsPath;

  @JsonProperty
  private String newName;

  /**
   * These primitive flags stay false when the JSON omits them or the builder never sets them.
   */
  @JsonProperty
  private boolean autoRename;

  @JsonProperty
  private boolean quiet;

  @JsonProperty
  private String sessionId;

  @JsonProperty
  private String copyActionId;

  @JsonProperty
  private Map<String, JsonAttrUpdate> jsonAttributeUpdates;

  /**
   * Jackson needs this no-argument constructor to create the action before it fills the fields.
   */
  public CopyAction()
  {
  }

  @Override
  public String getSessionId()
  {
    return sessionId;
  }

  @Override
  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  /**
   * Copies each builder value through the public setters; the attribute map is stored by
   * reference, so later changes to the map given to the builder show up in the action.
   */
  private CopyAction(Builder builder)
  {
    setSrcVsPath(builder.srcVsPath);
    setDstVsPath(builder.dstVsPath);
    setNewName(builder.newName);
    setAutoRename(builder.autoRename);
    setQuiet(builder.quiet);
    setSessionId(builder.sessionId);
    setCopyActionId(builder.copyActionId);
    setJsonAttributeUpdates(builder.jsonAttributeUpdates);
  }

  public static Builder newBuilder()
  {
    return new Builder();
  }

  /**
   * Fixed constant matching the COPY subtype name.
   */
  @Override
  public BulkActionTypes getActionType()
  {
    return BulkActionTypes.COPY;
  }

  public VsPath getSrcVsPath()
  {
    return srcVsPath;
  }

  public void setSrcVsPath(VsPath srcVsPath)
  {
    this.srcVsPath = srcVsPath;
  }

  public VsPath getDstVsPath()
  {
    return dstVsPath;
  }

  public void setDstVsPath(VsPath dstVsPath)
  {
    this.dstVsPath = dstVsPath;
  }

  public String getNewName()
  {
    return newName;
  }

  public void setNewName(String newName)
  {
    this.newName = newName;
  }

  public boolean isAutoRename()
  {
    return autoRename;
  }

  public void setAutoRename(boolean autoRename)
  {
    this.autoRename = autoRename;
  }

  public boolean isQuiet()
  {
    return quiet;
  }

  public void setQuiet(boolean quiet)
  {
    this.quiet = quiet;
  }

  public String getCopyActionId()
  {
    return copyActionId;
  }

  public void setCopyActionId(String copyActionId)
  {
    this.copyActionId = copyActionId;
  }

  public Map<String, JsonAttrUpdate> getJsonAttributeUpdates()
  {
    return jsonAttributeUpdates;
  }

  public void setJsonAttributeUpdates(Map<String, JsonAttrUpdate> jsonAttributeUpdates)
  {
    this.jsonAttributeUpdates = jsonAttributeUpdates;
  }

  @Override
  public String toString()
  {
    return "CopyAction{" +
           "srcVsPath=" + srcVsPath +
           ", dstVsPath=" + dstVsPath +
           ", newName='" + newName + '\'' +
           ", autoRename=" + autoRename +
           ", quiet=" + quiet +
           ", sessionId='" + sessionId + '\'' +
           ", copyActionId='" + copyActionId + '\'' +
           ", jsonAttributeUpdates=" + jsonAttributeUpdates +
           '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // The getClass comparison means a MoveAction never equals a CopyAction, even when their shared
    // fields are identical.
    if (o == null || getClass() != o.getClass()) return false;

    CopyAction that = (CopyAction) o;

    if (autoRename != that.autoRename) return false;
    if (quiet != that.quiet) return false;
    if (srcVsPath != null ? !srcVsPath.equals(that.srcVsPath) : that.srcVsPath != null) return false;
    if (dstVsPath != null ? !dstVsPath.equals(that.dstVsPath) : that.dstVsPath != null) return false;
    if (newName != null ? !newName.equals(that.newName) : that.newName != null) return false;
    if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null) return false;
    if (copyActionId != null ? !copyActionId.equals(that.copyActionId) : that.copyActionId != null) return false;
    return !(jsonAttributeUpdates != null ? !jsonAttributeUpdates.equals(that.jsonAttributeUpdates) : that.jsonAttributeUpdates != null);

  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, combined with factor 31, with 0 for null and 1 or 0 for
    // booleans, so equal actions hash alike.
    int result = srcVsPath != null ? srcVsPath.hashCode() : 0;
    result = 31 * result + (dstVsPath != null ? dstVsPath.hashCode() : 0);
    result = 31 * result + (newName != null ? newName.hashCode() : 0);
    result = 31 * result + (autoRename ? 1 : 0);
    result = 31 * result + (quiet ? 1 : 0);
    result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
    result = 31 * result + (copyActionId != null ? copyActionId.hashCode() : 0);
    result = 31 * result + (jsonAttributeUpdates != null ? jsonAttributeUpdates.hashCode() : 0);
    return result;
  }

  /**
   * Mutable builder in which each with method sets one value and returns the same builder for
   * chaining; values never set stay null or false.
   */
  public static final class Builder
  {
    private VsPath srcVsPath;
    private VsPath dstVsPath;
    private String newName;
    private boolean autoRename;
    private boolean quiet;
    private String sessionId;
    private String copyActionId;
    private Map<String, JsonAttrUpdate> jsonAttributeUpdates;

    /**
     * Private, so a builder can only be obtained through newBuilder.
     */
    private Builder()
    {
    }

    public Builder withSrcVsPath(VsPath val)
    {
      srcVsPath = val;
      return this;
    }

    public Builder withDstVsPath(VsPath val)
    {
      dstVsPath = val;
      return this;
    }

    public Builder withNewName(String val)
    {
      newName = val;
      return this;
    }

    public Builder withAutoRename(boolean val)
    {
      autoRename = val;
      return this;
    }

    public Builder withQuiet(boolean val)
    {
      quiet = val;
      return this;
    }

    public Builder withSessionId(String val)
    {
      sessionId = val;
      return this;
    }

    public Builder withCopyActionId(String val)
    {
      copyActionId = val;
      return this;
    }

    public Builder withJsonAttributeUpdates(Map<String, JsonAttrUpdate> val)
    {
      jsonAttributeUpdates = val;
      return this;
    }

    /**
     * Each call makes a new CopyAction from the current values, so one builder can produce several
     * actions that share the same attribute map.
     */
    public CopyAction build()
    {
      return new CopyAction(this);
    }
  }
}
