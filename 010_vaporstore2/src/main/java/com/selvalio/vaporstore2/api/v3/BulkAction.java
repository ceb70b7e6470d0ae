/*
 * Common contract for every action in a bulk request. Jackson reads the actionType property of
 * each JSON object to pick the implementing class, and every action carries a session id.
 */
package com.selvalio.vaporstore2.api.v3;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="actionType")
@JsonSubTypes({
                  // These names match the BulkActionTypes constants, and each implementation
                  // returns the matching constant from getActionType.
                  @JsonSubTypes.Type(value = StatAction.class, name = "STAT"),
                  @JsonSubTypes.Type(value = CopyAction.class, name = "COPY"),
                  @JsonSubTypes.Type(value = DeleteAction.class, name = "DELETE"),
                  @JsonSubTypes.Type(value = MoveAction.class, name = "MOVE"),
                      @JsonSubTypes.Type(value = SetAttributesAction.class, name="SET_ATTRIBUTES")
              })
public interface BulkAction
{
  String getSessionId();

  void setSessionId(String sessionId);

  // Ignored as a bean property; the actionType value in JSON comes from the type info annotation
  // above.
  @JsonIgnore
  BulkActionTypes getActionType();
}
