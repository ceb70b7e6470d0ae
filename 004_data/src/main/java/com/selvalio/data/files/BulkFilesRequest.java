package com.selvalio.data.files;

import java.util.List;

/**
 * The ids of the files a bulk get or delete works on.
 */
public class BulkFilesRequest {

    private List<String> fileIds;

    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }
}
