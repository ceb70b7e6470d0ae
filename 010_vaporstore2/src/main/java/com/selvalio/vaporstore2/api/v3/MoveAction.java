/*
 * Bulk MOVE action with the same shape as CopyAction minus the copy action id: source and
 * destination VsPath, an optional new name, autoRename and quiet flags, a session id and attribute
 * updates. Jackson binds the annotated private fields after calling the no-arg constructor. Code
 * uses newBuilder, the with methods and build, which copies each value through the setters.
 * equals, hashCode and toString cover all seven fields.
 */
package com.selvalio.vaporstore2.api.v3;

import com.selvalio.vaporstore2.api.fs.JsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class MoveAction implements BulkAction
{
  /**
   * Jackson binds these private fields directly through their annotations.
   */
  @JsonProperty
  private VsPath srcVsPath;

  @JsonProperty
  private VsPath dstVsPath;

  @JsonProperty
  private String newName;

  /**
   * These primitive flags stay false when absent from the JSON or never set on the builder.
   */
  @JsonProperty
  private boolean autoRename;

  @JsonProperty
  private boolean quiet;

  @JsonProperty
  private String sessionId;

  @JsonProperty
  private Map<String, JsonAttrUpdate> jsonAttributeUpdates;

  /**
   * Needed by Jackson to create the instance before it binds the fields.
   */
  public MoveAction()
  {
  }

  /**
   * Stores every builder value through the setters; the attribute map reference is shared, not
   * copied.
   */
  private MoveAction(Builder builder)
  {
    setSrcVsPath(builder.srcVsPath);
    setDstVsPath(builder.dstVsPath);
    setNewName(builder.newName);
    setAutoRename(builder.autoRename);
    setQuiet(builder.quiet);
    setSessionId(builder.sessionId);
    setJsonAttributeUpdates(builder.jsonAttributeUpdates);
  }

  public static Builder newBuilder()
  {
    return new Builder();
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

  public Map<String, JsonAttrUpdate> getJsonAttributeUpdates()
  {
    return jsonAttributeUpdates;
  }

  public void setJsonAttributeUpdates(Map<String, JsonAttrUpdate> jsonAttributeUpdates)
  {
    this.jsonAttributeUpdates = jsonAttributeUpdates;
  }

  /**
   * Matches the MOVE subtype name registered on BulkAction.
   */
  @Override
  public BulkActionTypes getActionType()
  {
    return BulkActionTypes.MOVE;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // The getClass check keeps a MoveAction from equalling a CopyAction whose shared fields are
    // identical.
    if (o == null || getClass() != o.getClass()) return false;

    MoveAction that = (MoveAction) o;

    if (autoRename != that.autoRename) return false;
    if (quiet != that.quiet) return false;
    if (srcVsPath != null ? !srcVsPath.equals(that.srcVsPath) : that.srcVsPath != null) return false;
    if (dstVsPath != null ? !dstVsPath.equals(that.dstVsPath) : that.dstVsPath != null) return false;
    if (newName != null ? !newName.equals(that.newName) : that.newName != null) return false;
    if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null) return false;
    return !(jsonAttributeUpdates != null ? !jsonAttributeUpdates.equals(that.jsonAttributeUpdates) :
             that.jsonAttributeUpdates != null);

  }

  @Override
  public int hashCode()
  {
    // Mirrors equals field by field with factor 31, counting null as 0 and booleans as 1 or 0.
    int result = srcVsPath != null ? srcVsPath.hashCode() : 0;
    result = 31 * result + (dstVsPath != null ? dstVsPath.hashCode() : 0);
    result = 31 * result + (newName != null ? newName.hashCode() : 0);
    result = 31 * result + (autoRename ? 1 : 0);
    result = 31 * result + (quiet ? 1 : 0);
    result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
    result = 31 * result + (jsonAttributeUpdates != null ? jsonAttributeUpdates.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "MoveAction{" +
           "srcVsPath=" + srcVsPath +
           ", dstVsPath=" + dstVsPath +
           ", newName='" + newName + '\'' +
           ", autoRename=" + autoRename +
           ", quiet=" + quiet +
           ", sessionId='" + sessionId + '\'' +
           ", jsonAttributeUpdates=" + jsonAttributeUpdates +
           '}';
  }

  /**
   * Chainable builder in which each with method sets one value and returns this; values never set
   * stay null or false.
   */
  public static final class Builder
  {
    private VsPath srcVsPath;
    private VsPath dstVsPath;
    private String newName;
    private boolean autoRename;
    private boolean quiet;
    private String sessionId;
    private Map<String, JsonAttrUpdate> jsonAttributeUpdates;

    /**
     * Reached only through newBuilder.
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

    public Builder withJsonAttributeUpdates(Map<String, JsonAttrUpdate> val)
    {
      jsonAttributeUpdates = val;
      return this;
    }

    /**
     * Creates a fresh MoveAction on each call from the builder's current values.
     */
    public MoveAction build()
    {
      return new MoveAction(this);
    }
  }
}
