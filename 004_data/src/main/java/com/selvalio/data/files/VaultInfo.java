/*
 * Pairs a vault's type and id. FilesystemEntry.equals relies on this class's equals, which
 * compares both fields null-safely, and hashCode agrees with it.
 */
package com.selvalio.data.files;

import java.util.Objects;

/**
 * The vault (project or volume) an entry lives in.
 */
public class VaultInfo {

    private String type;
    private String id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The test reads this id as the project path it created.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VaultInfo that = (VaultInfo) o;
        return Objects.equals(type, that.type) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }
}
