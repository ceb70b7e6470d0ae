/*
 * Provides the Jackson annotations for file-system nodes as a mix-in, so the node types need no
 * Jackson imports of their own. The "type" property picks the concrete class when reading.
 * Auto-detection is switched off for creators, fields, getters, is-getters and setters, so only
 * the accessors annotated below become JSON properties. Null values are left out on write, unknown
 * properties are skipped on read, and the listed properties are written in a fixed order.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.io.SerializedDirNode;
import com.selvalio.vaporstore2.io.SerializedFileNode;
import com.selvalio.vaporstore2.io.SerializedStorageNode;

import java.util.Map;

/**
 * The mixin interface which defines how the jackson annotations will be applied to the FsNode impl
 * This interface is never instantiated.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // These names are the values written to "type" and the ids matched on read; for example,
        // {"type":"DIRECTORY", ...} is read into a SerializedDirNode.
        @JsonSubTypes.Type(value = SerializedFileNode.class, name = "FILE"),
        @JsonSubTypes.Type(value = SerializedDirNode.class, name = "DIRECTORY"),
        @JsonSubTypes.Type(value = SerializedStorageNode.class, name = "STORAGE")})
@JsonAutoDetect(
        creatorVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"id", "type", "name", "parent_path", "creator_id", "attrs", "entries",
        "storage_node", "time_created", "time_updated"})
public interface FsNodeJacksonMixin {

    // Each JSON name is set explicitly, and some differ from the Java name, so renaming a method
    // keeps the wire format but changing a name string breaks stored data.
    @JsonProperty("id")
    public String getId();

    @JsonProperty("id")
    public void setId(String id);

    @JsonProperty("type")
    public FsNode.Type getType();

    @JsonProperty("type")
    public void setType(FsNode.Type type);

    @JsonProperty("name")
    public String getName();

    @JsonProperty("name")
    public void setName(String name);

    // The Java name parentPath maps to the snake_case key "parent_path", as the creator, attribute
    // and time properties below do too.
    @JsonProperty("parent_path")
    public String getParentPath();

    @JsonProperty("parent_path")
    public void setParentPath(String parentPath);

    @JsonProperty("creator_id")
    public String getCreatorId();

    @JsonProperty("creator_id")
    public void setCreatorId(String creatorId);

    // Written under the short key "attrs", not "attributes"; each map value is serialized as a
    // VersionedValue.
    @JsonProperty("attrs")
    public Map<String, VersionedValue> getAttributes();

    @JsonProperty("attrs")
    public void setAttributes(Map<String, VersionedValue> attributes);

    // The NON_NULL rule cannot drop a primitive long, so a zero time is still written as 0.
    @JsonProperty("time_created")
    public long getTimeCreated();

    @JsonProperty("time_created")
    public void setTimeCreated(long timeCreated);

    @JsonProperty("time_updated")
    public long getTimeUpdated();

    @JsonProperty("time_updated")
    public void setTimeUpdated(long timeUpdated);

}
