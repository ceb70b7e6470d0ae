/*
 * Names the dataset a file was imported from, as an origin of type DATASET that scroll queries can
 * filter on.
 */
package com.selvalio.data.files.origin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Origin naming the dataset a file came from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetOrigin extends FileOrigin {

    private String name;

    /**
     * The no-argument form lets Jackson build the object and then call setName.
     */
    public DatasetOrigin() {
        // Needed for Jackson
    }

    public DatasetOrigin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Type getType() {
        return Type.DATASET;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already checked that both objects share a class, so this cast cannot
        // fail. The names then compare, with null equal only to null.
        if (!super.equals(o)) return false;
        DatasetOrigin that = (DatasetOrigin) o;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DatasetOrigin{name='" + name + "'} " + super.toString();
    }
}
