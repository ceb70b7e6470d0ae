package com.selvalio.data.metadata;

import java.util.List;

/**
 * Asks for the distinct metadata keys used on the given files of one project.
 */
public class DistinctMetadataKeysRequest {

    private String projectId;
    private List<String> fileIds;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }
}
