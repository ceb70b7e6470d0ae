/*
 * Jackson 2 mixin that maps a file node's storage node to and from one JSON property, alongside
 * the accessors inherited from FsNodeJacksonMixin; unknown incoming JSON properties are skipped.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvalio.vaporstore2.api.fs.StorageNode;

/**
 * Jackson 2 copy of io.json.FileNodeJacksonMixin: the storage node travels as "storage_node".
 */
@JsonAutoDetect(
        creatorVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface FileNodeJacksonMixin extends FsNodeJacksonMixin {

    @JsonProperty("storage_node")
    StorageNode getStorageNode();

    /**
     * Carries the same property name as the getter, so a value written by serialization is read
     * back through this setter.
     */
    @JsonProperty("storage_node")
    void setStorageNode(StorageNode sn);

}
