/*
 * Offset-based page of filesystem entries that adds an offset to the fields shared through
 * FilesResult. Jackson creates it through the no-arg constructor, while code creates it with
 * newBuilder() and the nested Builder. Builder.build delegates to FilesResult.Builder.build, which
 * finds the public constructor taking a FilesListResult.Builder by reflection and passes the
 * builder to it.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvalio.data.DurinException;
import com.selvalio.data.ErrorReport;

import java.lang.reflect.InvocationTargetException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilesListResult extends FilesResult {

    @JsonProperty
    int offset;

    // OBJECTMAPPER and deserialization constructors
    public FilesListResult() {
        // Needs default constructor for Jackson
    }

    /**
     * Must stay public and take exactly FilesListResult.Builder, because build() looks it up with
     * getConstructor on that class; any change makes build() fail with NoSuchMethodException.
     */
    public FilesListResult(Builder builder) {
        super(builder);
        setOffset(builder.offset);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FilesListResult that = (FilesListResult) o;
        return offset == that.offset;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the offset into the parent hash with the usual multiplier of 31, matching the
        // extra check in equals.
        result = 31 * result + offset;
        return result;
    }

    @Override
    public String toString() {
        // Supplies the closing brace that FilesResult.toString leaves off.
        return super.toString() +
                ", offset=" + offset +
                '}';
    }

    public static class Builder extends FilesResult.Builder<FilesListResult, FilesListResult.Builder> {
        private int offset;
        
        public Builder withOffset(int val) {
            offset = val;
            return this;
        }

        /**
         * build() declares no checked exceptions, so reflection failures are wrapped in a
         * DurinException reported as INTERNAL_SERVER_ERROR.
         */
        public FilesListResult build() {
            try {
                return super.build(FilesListResult.class, FilesListResult.Builder.class);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                throw new DurinException(ErrorReport.INTERNAL_SERVER_ERROR, e);
            }
        }
    }
}
