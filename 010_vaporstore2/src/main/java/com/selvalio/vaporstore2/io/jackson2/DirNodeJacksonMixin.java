/*
 * Jackson 2 mixin that maps a directory node's entry map to the JSON property "entries" in both
 * directions, on top of the accessors it inherits from FsNodeJacksonMixin; incoming JSON
 * properties with no mapped accessor are skipped.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;

import java.util.Map;

/**
 * Jackson 2 copy of io.json.DirNodeJacksonMixin. Only annotated accessors take part, and each
 * entry's own "type" selects its node class.
 */
@JsonAutoDetect(
        creatorVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface DirNodeJacksonMixin extends FsNodeJacksonMixin {

    /**
     * Written as an object keyed by entry name; the wildcard lets entries of any FsNode subtype be
     * serialized.
     */
    @JsonProperty("entries")
    Map<String, ? extends FsNode> getEntries();

    /**
     * Declared with SerializedFsNode values, so that is the type Jackson reads each entry value
     * into.
     */
    @JsonProperty("entries")
    void setEntries(Map<String, SerializedFsNode> entries);

}
