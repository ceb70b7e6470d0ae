package com.selvalio.data.actions;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A file named by its id in the dataset it came from, the same id a file's OriginFileId holds.
 */
public class ExternalFile {

    @JsonProperty("origin_file_id")
    private String originFileId;

    public String getOriginFileId() {
        return originFileId;
    }

    public void setOriginFileId(String originFileId) {
        this.originFileId = originFileId;
    }
}
