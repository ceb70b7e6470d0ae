/*
 * Supplies the Jackson annotations for upload records as a mix-in. Auto-detection is off, so only
 * the annotated accessors below are JSON properties, and unknown keys are skipped on read. Reading
 * always builds a SerializedUploadRecord, whatever type the caller declares. The listed properties
 * are written in a fixed order; "parts" is not in that list, so Jackson writes it after the listed
 * ones.
 */
package com.selvalio.vaporstore2.io.jackson2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;

/**
 * The mixin interface which defines how the jackson annotations will be applied to the UploadRecord impl
 * This interface is never instantiated.
 */
@JsonAutoDetect(
        creatorVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"state", "md5", "filePath", "fileNode", "size", "completedSize", "partCount", "partSize", "coordinates", "isImported"})
@JsonDeserialize(as = SerializedUploadRecord.class)
public interface UploadRecordJacksonMixin {

    // The Java accessor is named uploadState, but the JSON key is "state".
    @JsonProperty("state")
    public UploadState getUploadState();

    @JsonProperty("state")
    public void setUploadState(UploadState state);

    @JsonProperty("md5")
    public String getMD5();

    @JsonProperty("md5")
    public void setMD5(String md5);

    // The path is written as a nested VsPath value under its own Jackson handling.
    @JsonProperty("filePath")
    public VsPath getFilePath();

    @JsonProperty("filePath")
    public void setFilePath(VsPath path);

    // The nested node uses the FileNode mix-in that the module registers, so it carries its own
    // "type" id.
    @JsonProperty("fileNode")
    public FileNode getFileNode();

    @JsonProperty("fileNode")
    public void setFileNode(FileNode fileNode);

    // A primitive long: if the key is missing on read, the setter is not called and the field
    // keeps the value the object starts with.
    @JsonProperty("size")
    public long getSize();

    @JsonProperty("size")
    public void setSize(long size);

    @JsonProperty("completedSize")
    public long getCompletedSize();

    @JsonProperty("completedSize")
    public void setCompletedSize(long num);

    @JsonProperty("partCount")
    public int getPartCount();

    @JsonProperty("partCount")
    public int setPartCount(int num);

    @JsonProperty("partSize")
    public long getPartSize();

    @JsonProperty("partSize")
    public void setPartSize(long num);

    // The parts are held as a single string, not as a JSON array.
    @JsonProperty("parts")
    public String getParts();

    @JsonProperty("parts")
    public void setParts(String parts);

    @JsonProperty("coordinates")
    public String getCoordinates();

    @JsonProperty("coordinates")
    public void setCoordinates(String coordinates);

    // The explicit name is needed: without it, Jackson would name the is-getter's property
    // "imported" and not "isImported".
    @JsonProperty("isImported")
    public boolean isImported();

    @JsonProperty("isImported")
    public void setImported(boolean imported);
}
