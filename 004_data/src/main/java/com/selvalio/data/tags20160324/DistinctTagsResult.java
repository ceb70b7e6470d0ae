/*
 * Holds a project and its distinct tags. As a Set it keeps each tag once, and the test compares it
 * with a HashSet whatever the order.
 */
package com.selvalio.data.tags20160324;

import java.util.Set;

/**
 * The distinct tags found on the files of one project.
 */
public class DistinctTagsResult {

    private String project;
    private Set<String> distinctTags;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public Set<String> getDistinctTags() {
        return distinctTags;
    }

    public void setDistinctTags(Set<String> distinctTags) {
        this.distinctTags = distinctTags;
    }
}
