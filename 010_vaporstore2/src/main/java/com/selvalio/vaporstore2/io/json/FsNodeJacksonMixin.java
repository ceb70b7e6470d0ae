/*
 * Shared by every node mixin here, it fixes the field names, output order and subtype choice for
 * all fs node JSON. Type handling is CUSTOM and delegated to FsNodeTypeResolverBuilder, which on
 * read picks a Serialized* class from the "type" field. Auto-detection is off, so only accessors
 * annotated here or in a sub-mixin become properties.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.FsNode;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonTypeResolver;

/**
 * Mixin defining the JSON properties for fs nodes.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM)
@JsonTypeResolver(FsNodeTypeResolverBuilder.class)
@JsonAutoDetect(JsonMethod.NONE)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(value = { "id", "type", "name", "parent_path", "creator_id", "attrs", "entries", "storage_node", "time_created", "time_updated" })
public interface FsNodeJacksonMixin {

    @JsonProperty("id")
    String getId();

    @JsonProperty("id")
    void setId(String id);

    // The node type is also the discriminator that FsNodeTypeIdResolver reads, so its JSON value
    // must be the name of an FsNode.Type constant.
    @JsonProperty("type")
    FsNode.Type getType();

    @JsonProperty("type")
    void setType(FsNode.Type type);

    @JsonProperty("name")
    String getName();

    @JsonProperty("name")
    void setName(String name);

    @JsonProperty("parent_path")
    String getParentPath();

    @JsonProperty("parent_path")
    void setParentPath(String parentPath);

    @JsonProperty("creator_id")
    String getCreatorId();

    @JsonProperty("creator_id")
    void setCreatorId(String creatorId);

    @JsonProperty("attrs")
    Map<String, VersionedValue> getAttributes();

    @JsonProperty("attrs")
    void setAttributes(Map<String, VersionedValue> attributes);

    // Primitive long, so unlike the nullable fields it is always written despite the NON_NULL
    // rule, as 0 when unset.
    @JsonProperty("time_created")
    long getTimeCreated();

    @JsonProperty("time_created")
    void setTimeCreated(long createTime);

    @JsonProperty("time_updated")
    long getTimeUpdated();

    @JsonProperty("time_updated")
    void setTimeUpdated(long updateTime);
}
