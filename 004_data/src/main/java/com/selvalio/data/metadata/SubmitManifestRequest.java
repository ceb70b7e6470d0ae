package com.selvalio.data.metadata;

/**
 * Class representing metadata submit manifest operation
 */
public class SubmitManifestRequest {

    /**
     * Same three values as AutomationQueueRequest, except that the project field is named
     * projectId here.
     */
    private String projectId;
    private String manifestFileName;
    private String automationBatchId;

    /**
     * Leaves all fields null so the object can be filled through setters.
     */
    public SubmitManifestRequest() {
        //default
    }

    /**
     * @param projectId         ID of the Project in either `{username}/{project-slug}` or `user/{username}/{project-slug}` format
     * @param manifestFileName  Name of the manifest file as it should be stored on the platform
     * @param automationBatchId ID of the batch within an uploader session to which the submitted manifest should be associated
     */
    public SubmitManifestRequest(String projectId, String manifestFileName, String automationBatchId) {
        // Values are stored as given. Neither the project format nor null arguments are checked.
        this.projectId = projectId;
        this.manifestFileName = manifestFileName;
        this.automationBatchId = automationBatchId;
    }

    /**
     * @return ID of the Project in either `{username}/{project-slug}` or `user/{username}/{project-slug}` format
     */
    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * @return Name of the manifest file as it should be stored on the platform
     */
    public String getManifestFileName() {
        return manifestFileName;
    }

    public void setManifestFileName(String manifestFileName) {
        this.manifestFileName = manifestFileName;
    }

    /**
     * @return ID of the batch within an uploader session to which the submitted manifest should be associated
     */
    public String getAutomationBatchId() {
        return automationBatchId;
    }

    public void setAutomationBatchId(String automationBatchId) {
        this.automationBatchId = automationBatchId;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, so a null field prints as 'null', the same as
        // the literal text "null".
        return "SubmitManifestRequest{" +
                "projectId='" + projectId + '\'' +
                ", manifestFileName='" + manifestFileName + '\'' +
                ", automationBatchId='" + automationBatchId + '\'' +
                '}';
    }
}
