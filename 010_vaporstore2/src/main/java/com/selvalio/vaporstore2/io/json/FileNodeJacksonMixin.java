/*
 * Jackson 1 mixin for file nodes that adds the "storage_node" property to the common node
 * properties; auto-detection is off, so only the annotated accessors map to JSON.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.api.fs.StorageNode;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface FileNodeJacksonMixin extends FsNodeJacksonMixin {

    @JsonProperty("storage_node")
    StorageNode getStorageNode();

    @JsonProperty("storage_node")
    void setStorageNode(StorageNode sn);

}
