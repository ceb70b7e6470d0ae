/*
 * Models a file or folder entry as Jackson reads it, with its vault, parent, properties and
 * creation and modification times; concrete subclasses answer getType. Unknown JSON fields are
 * skipped and values come in through the setters. equals compares all seven stored fields, and
 * only for objects of the same exact class, while toString shows just the id, name and parent.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A file or a folder. The subclass fixes the type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class FilesystemEntry {

    /**
     * The wire value is the lower-case name ("file", "folder"); readers upper-case it again.
     */
    public enum FilesystemEntryType {
        FILE, FOLDER;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private String id;
    private String name;
    private VaultInfo vault;
    private String parent;
    private Map<String, String> properties;
    /**
     * The times are primitive longs, so an entry whose times were never set holds 0 rather than
     * null.
     */
    private long createdOn;
    private long modifiedOn;

    public abstract FilesystemEntryType getType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VaultInfo getVault() {
        return vault;
    }

    public void setVault(VaultInfo vault) {
        this.vault = vault;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps a file and a folder with the same
        // fields unequal, and keeps equals symmetric across subclasses.
        if (o == null || getClass() != o.getClass()) return false;
        FilesystemEntry that = (FilesystemEntry) o;
        return createdOn == that.createdOn &&
                modifiedOn == that.modifiedOn &&
                Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(vault, that.vault) &&
                Objects.equals(parent, that.parent) &&
                Objects.equals(properties, that.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, vault, parent, properties, createdOn, modifiedOn);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", parent='" + parent + '\'' +
                '}';
    }
}
