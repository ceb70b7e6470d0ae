/*
 * FileOrigin variant that carries a single string under the JSON key origin_file_id and always
 * reports its type as ORIGIN_FILE_ID. Jackson uses the no-arg constructor and the field
 * annotation, while code can pass the value through the one-argument constructor.
 */
package com.selvalio.data.files.origin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OriginFileId extends FileOrigin {

    @JsonProperty("origin_file_id")
    private String originFileId;

    public OriginFileId() {
        // Needed for Jackson
    }

    public OriginFileId(String originFileId) {
        this.originFileId = originFileId;
    }

    public String getOriginFileId() {
        return originFileId;
    }

    public void setOriginFileId(String originFileId) {
        this.originFileId = originFileId;
    }

    @Override
    public Type getType() {
        return Type.ORIGIN_FILE_ID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Defers to FileOrigin.equals for inherited state first, then compares the id null-safely.
        if (!super.equals(o)) return false;

        OriginFileId that = (OriginFileId) o;

        return originFileId != null ? originFileId.equals(that.originFileId) : that.originFileId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the id into the parent hash, with null counted as 0, in step with equals.
        result = 31 * result + (originFileId != null ? originFileId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The parent's toString output follows this class's own braces.
        return "OriginFileId{" +
                "originFileId='" + originFileId + '\'' +
                "} " + super.toString();
    }
}
