package com.selvalio.data.metadata;

/**
 * Class representing metadata automation operation: e.g. queue for validation
 */
public class AutomationQueueRequest {

    /**
     * Holds the same three values as SubmitManifestRequest, but the project field is named project
     * here and projectId there. Copying between the two classes needs that mapping by hand.
     */
    private String project;
    private String manifestFileName;
    private String automationBatchId;

    /**
     * Leaves all fields null so the object can be created empty and filled through setters.
     */
    public AutomationQueueRequest() {
        //default
    }

    /**
     * @param project           ID of the Project in either `{username}/{project-slug}` or `user/{username}/{project-slug}` format
     * @param manifestFileName  Name of the manifest file as it should be stored on the platform
     * @param automationBatchId ID of the batch within an uploader session to which the submitted manifest should be associated
     */
    public AutomationQueueRequest(String project, String manifestFileName, String automationBatchId) {
        // Stored as given. The project format described above is not checked, and nulls are
        // accepted.
        this.project = project;
        this.manifestFileName = manifestFileName;
        this.automationBatchId = automationBatchId;
    }

    /**
     * @return ID of the Project in either `{username}/{project-slug}` or `user/{username}/{project-slug}` format
     */
    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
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
    public String getAutomationBatchId() { return automationBatchId; }

    public void setAutomationBatchId(String automationBatchId) { this.automationBatchId = automationBatchId; }

}
