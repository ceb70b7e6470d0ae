package com.selvalio.vaporstore2.api.fs;

/**
 * Update of one attribute whose value is a JSON document: value is the JSON to put there, version
 * the expected next version (null for an unconditional update), as with VersionedValue.
 */
public class JsonAttrUpdate {
    private Object value;
    private Integer version;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsonAttrUpdate that = (JsonAttrUpdate) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return version != null ? version.equals(that.version) : that.version == null;
    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }
}
