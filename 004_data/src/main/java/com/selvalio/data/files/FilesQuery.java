/*
 * Holds the filters that both paging styles share; FilesListQuery and FilesScrollQuery extend it
 * and each adds its own paging field. Every field is a boxed number, list or map, so null means
 * the filter is unset. Setters keep the given list or map reference as it is.
 */
package com.selvalio.data.files;

import com.selvalio.data.files.origin.FileOrigin;

import java.util.List;
import java.util.Map;

/**
 * Filters shared by listing and scrolling. Values of one filter are alternatives; different
 * filters must all match. Unset filters are not sent.
 */
public abstract class FilesQuery {

    /**
     * Page size. In the listing test a limit of 2 returns the first two of four matching entries,
     * with a next-page URL.
     */
    private Integer limit;
    private List<String> names;
    private List<String> projects;
    private List<String> datasets;
    /**
     * Parent folder ids; the listing test passes the project root's id to match the files directly
     * inside it.
     */
    private List<String> parents;
    private List<String> tags;
    /**
     * Property name to accepted values: color mapped to [red, green] matches b.txt, whose color is
     * red, and skips blue a.txt.
     */
    private Map<String, List<String>> properties;
    /**
     * Origins a file must come from, such as a DatasetOrigin naming a dataset.
     */
    private List<FileOrigin> origins;

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<String> getProjects() {
        return projects;
    }

    public void setProjects(List<String> projects) {
        this.projects = projects;
    }

    public List<String> getDatasets() {
        return datasets;
    }

    public void setDatasets(List<String> datasets) {
        this.datasets = datasets;
    }

    public List<String> getParents() {
        return parents;
    }

    public void setParents(List<String> parents) {
        this.parents = parents;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Map<String, List<String>> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, List<String>> properties) {
        this.properties = properties;
    }

    public List<FileOrigin> getOrigins() {
        return origins;
    }

    public void setOrigins(List<FileOrigin> origins) {
        this.origins = origins;
    }
}
