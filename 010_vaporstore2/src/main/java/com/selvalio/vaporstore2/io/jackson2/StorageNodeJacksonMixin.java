/*
 * Turns off every kind of auto-detection for the storage node and skips unknown properties on
 * read, so in Jackson 2 any JSON object for it is accepted and the only value taken from it or put
 * into it is a long.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson 2 copy of io.json.StorageNodeJacksonMixin: of the storage node's own members only
 * uploaded_size is read or written.
 */
@JsonAutoDetect(
        creatorVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public interface StorageNodeJacksonMixin {
    @JsonProperty("uploaded_size")
    public long getUploadedSize();

    @JsonProperty("uploaded_size")
    public void setUploadedSize(long uploadedSize);
}
