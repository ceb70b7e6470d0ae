package com.selvalio.data.files;

/**
 * Where a copy or move goes: a project root or a parent folder, optionally under a new name.
 */
public class FileCopyDestination {

    private String project;
    private String parent;
    private String name;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
