package com.selvalio.data.files;

/**
 * A folder to create, either at the root of a project or inside a parent folder. The type is
 * FOLDER.
 */
public class FolderCreateRequest {

    private FilesystemEntry.FilesystemEntryType type = FilesystemEntry.FilesystemEntryType.FOLDER;
    private String name;
    private String project;
    private String parent;

    public FilesystemEntry.FilesystemEntryType getType() {
        return type;
    }

    public void setType(FilesystemEntry.FilesystemEntryType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
}
