/*
 * Bases each origin kind on the Type constant that its subclass returns from getType. equals,
 * hashCode and toString all use that type, and subclasses add their own fields on top.
 */
package com.selvalio.data.files.origin;

/**
 * Where a file came from. The subclass fixes the type.
 */
public abstract class FileOrigin {

    public enum Type {
        DATASET, ORIGIN_FILE_ID
    }

    public FileOrigin() {
    }

    public abstract Type getType();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return getType() == ((FileOrigin) o).getType();
    }

    @Override
    public int hashCode() {
        return getType().hashCode();
    }

    @Override
    public String toString() {
        return "FileOrigin{type=" + getType() + '}';
    }
}
