/*
 * Holds the outcome of one bulk file call: an HTTP status code, an API code, an optional error
 * message and the filesystem entry involved. Jackson maps it through its fields alone, using the
 * snake_case names on each field, and drops any JSON keys it does not know. equals, hashCode and
 * toString all use the same four fields.
 */
package com.selvalio.data.files;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Creator, getter and setter detection is off, so the public accessors below never add or rename
 * JSON properties; only the annotated fields are read and written.
 */
@JsonAutoDetect(
    creatorVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility  = JsonAutoDetect.Visibility.NONE,
    setterVisibility  = JsonAutoDetect.Visibility.NONE,
    fieldVisibility   = JsonAutoDetect.Visibility.ANY
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BulkFileResponse {

    @JsonProperty("http_code")
    private int httpCode;
    @JsonProperty("api_code")
    private int apiCode;
    @JsonProperty("error_message")
    private String errorMessage;
    @JsonProperty("filesystem_entry")
    private FilesystemEntry filesystemEntry;

    public BulkFileResponse() {
        // Needed for Jackson
    }

    /**
     * Sets all four fields directly for code that builds a response by hand rather than through
     * Jackson.
     */
    public BulkFileResponse(int httpCode, int apiCode, String errorMessage, FilesystemEntry filesystemEntry) {
        this.httpCode = httpCode;
        this.apiCode = apiCode;
        this.errorMessage = errorMessage;
        this.filesystemEntry = filesystemEntry;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getApiCode() {
        return apiCode;
    }

    public void setApiCode(int apiCode) {
        this.apiCode = apiCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public FilesystemEntry getFilesystemEntry() {
        return filesystemEntry;
    }

    public void setFilesystemEntry(FilesystemEntry filesystemEntry) {
        this.filesystemEntry = filesystemEntry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BulkFileResponse that = (BulkFileResponse) o;
        // The two codes are compared as ints, while the message and entry go through
        // Objects.equals, so two null messages count as equal; hashCode uses the same four fields
        // to keep the equals contract.
        return httpCode == that.httpCode &&
                apiCode == that.apiCode &&
                Objects.equals(errorMessage, that.errorMessage) &&
                Objects.equals(filesystemEntry, that.filesystemEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(httpCode, apiCode, errorMessage, filesystemEntry);
    }

    @Override
    public String toString() {
        // Output begins with BulkResponse rather than the class name, which matters when searching
        // logs.
        return "BulkResponse{" +
                "httpCode=" + httpCode +
                "apiCode=" + apiCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", filesystemEntry=" + filesystemEntry +
                '}';
    }
}
