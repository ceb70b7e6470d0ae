/*
 * Jackson 1 mixin for directory nodes that adds the "entries" map of child nodes to the common
 * node properties; auto-detection is off, so only annotated accessors count, and entries are read
 * as SerializedFsNode values.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface DirNodeJacksonMixin extends FsNodeJacksonMixin {

    @JsonProperty("entries")
    Map<String,? extends FsNode> getEntries();

    @JsonProperty("entries")
    void setEntries(Map<String, SerializedFsNode> entries);

}
