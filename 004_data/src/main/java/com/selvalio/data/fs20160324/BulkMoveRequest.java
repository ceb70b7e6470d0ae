package com.selvalio.data.fs20160324;

import java.util.List;

/**
 * Model for request body in bulk-move action.
 */
public class BulkMoveRequest {
    /**
     * This class does no validation. Null, empty or duplicate paths, and a tag named in both
     * setTags and unsetTags, are kept as given.
     */
    private List<String> paths;
    /**
     * setTags and unsetTags are independent lists, and each stays null until its setter is called.
     */
    private List<String> setTags;
    private List<String> unsetTags;

    /**
     * <p>List of full path of the items which should be moved.</p>
     * <p>Example:</p>
     *
     * <pre>["demo/demo-files/folder/NA11925.chr6.S1K.fastq.gz"] or ["tutorial-1-fastq/results/batch-1/a/b/mate-1/another_mate/abc", "tutorial-1-fastq/results/batch-1/a-clean/b/mate-1/abc"] or ["tutorial-1-fastq/results/batch-1/a", "tutorial-1-fastq/results/batch-1/a-clean"]</pre>
     *
     * @return the paths
     */
    public List<String> getPaths() {
        // Returns the stored list itself, so changes made through it alter this request.
        return paths;
    }

    /**
     * <p>List of full path of the items which should be moved.</p>
     * <p>Example:</p>
     *
     * <pre>["demo/demo-files/folder/NA11925.chr6.S1K.fastq.gz"] or ["tutorial-1-fastq/results/batch-1/a/b/mate-1/another_mate/abc", "tutorial-1-fastq/results/batch-1/a-clean/b/mate-1/abc"] or ["tutorial-1-fastq/results/batch-1/a", "tutorial-1-fastq/results/batch-1/a-clean"]</pre>
     *
     * @param paths the paths to set
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * List of tags to be set to the specified files.
     *
     * @return the setTags
     */
    public List<String> getSetTags() {
        return setTags;
    }

    /**
     * List of tags to be set to the specified files.
     *
     * @param setTags the setTags to set
     */
    public void setSetTags(List<String> setTags) {
        this.setTags = setTags;
    }

    /**
     * List of tags to be unset from the specified files.
     *
     * @return the unsetTags
     */
    public List<String> getUnsetTags() {
        return unsetTags;
    }

    /**
     * List of tags to be unset from the specified files.
     *
     * @param unsetTags the unsetTags to set
     */
    public void setUnsetTags(List<String> unsetTags) {
        this.unsetTags = unsetTags;
    }

}
