/*
 * Bulk SET_ATTRIBUTES action that applies a map of attribute updates to one VsPath, with a quiet
 * flag and a session id. Jackson creates it with the no-arg constructor and binds the annotated
 * fields. Code uses the builder instead, whose build copies each value through the setters.
 */
package com.selvalio.vaporstore2.api.v3;

import com.selvalio.vaporstore2.api.fs.JsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.VsPath;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class SetAttributesAction implements BulkAction
{
  @JsonProperty
  private VsPath vsPath;

  @JsonProperty
  private Map<String, JsonAttrUpdate> jsonAttributeUpdates;

  /**
   * Unlike the other fields, this one has no annotation. Jackson reaches it through the public
   * isQuiet and setQuiet pair, and it stays false when absent from the JSON.
   */
  private boolean quiet;

  @JsonProperty
  private String sessionId;

  /**
   * No-arg constructor used by Jackson deserialization.
   */
  public SetAttributesAction()
  {
  }

  /**
   * Copies builder values through the setters; the update map is kept by reference.
   */
  private SetAttributesAction(Builder builder)
  {
    setVsPath(builder.vsPath);
    setJsonAttributeUpdates(builder.jsonAttributeUpdates);
    setQuiet(builder.quiet);
    setSessionId(builder.sessionId);
  }

  public static Builder newBuilder()
  {
    return new Builder();
  }

  @Override
  public BulkActionTypes getActionType()
  {
    // Matches the SET_ATTRIBUTES subtype name registered in BulkAction.
    return BulkActionTypes.SET_ATTRIBUTES;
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

  public VsPath getVsPath()
  {
    return vsPath;
  }

  public void setVsPath(VsPath vsPath)
  {
    this.vsPath = vsPath;
  }

  public Map<String, JsonAttrUpdate> getJsonAttributeUpdates()
  {
    return jsonAttributeUpdates;
  }

  public void setJsonAttributeUpdates(Map<String, JsonAttrUpdate> jsonAttributeUpdates)
  {
    this.jsonAttributeUpdates = jsonAttributeUpdates;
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
  public String toString()
  {
    return "SetAttributesAction{" +
           "vsPath=" + vsPath +
           ", jsonAttributeUpdates=" + jsonAttributeUpdates +
           ", quiet=" + quiet +
           ", sessionId='" + sessionId + '\'' +
           '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Because of the getClass comparison, only another SetAttributesAction can be equal.
    if (o == null || getClass() != o.getClass()) return false;

    SetAttributesAction that = (SetAttributesAction) o;

    if (quiet != that.quiet) return false;
    if (vsPath != null ? !vsPath.equals(that.vsPath) : that.vsPath != null) return false;
    if (jsonAttributeUpdates != null ? !jsonAttributeUpdates.equals(that.jsonAttributeUpdates) :
        that.jsonAttributeUpdates != null) return false;
    return !(sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null);

  }

  @Override
  public int hashCode()
  {
    // Combines the same four fields as equals with factor 31; null adds 0, and quiet adds 1 or 0.
    int result = vsPath != null ? vsPath.hashCode() : 0;
    result = 31 * result + (jsonAttributeUpdates != null ? jsonAttributeUpdates.hashCode() : 0);
    result = 31 * result + (quiet ? 1 : 0);
    result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
    return result;
  }

  /**
   * Chainable builder; values never set stay null or false.
   */
  public static final class Builder
  {
    private VsPath vsPath;
    private Map<String, JsonAttrUpdate> jsonAttributeUpdates;
    private boolean quiet;
    private String sessionId;

    private Builder()
    {
    }

    public Builder withVsPath(VsPath val)
    {
      vsPath = val;
      return this;
    }

    public Builder withJsonAttributeUpdates(Map<String, JsonAttrUpdate> val)
    {
      jsonAttributeUpdates = val;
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

    /**
     * Each call returns a new action built from the current builder values.
     */
    public SetAttributesAction build()
    {
      return new SetAttributesAction(this);
    }
  }
}
