/*
 * Mix-in that controls how an upload record is written to and read from JSON. Auto-detection is
 * off, so only the annotated getter and setter pairs below become properties, and unknown input
 * fields are skipped. The property order fixes the layout of written output. Deserialization
 * through this type builds a SerializedUploadRecord, so that class must offer matching setters.
 */
package com.selvalio.vaporstore2.io.json;

import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonAutoDetect(JsonMethod.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"state", "md5", "filePath", "fileNode", "size", "completedSize", "partCount", "partSize", "coordinates", "isImported"})
@JsonDeserialize(as = SerializedUploadRecord.class)
public interface UploadRecordJacksonMixin {
    @JsonProperty("state")
    public UploadState getUploadState();

    @JsonProperty("state")
    public void setUploadState(UploadState uploadState);

    @JsonProperty("md5")
    public String getMD5();

    @JsonProperty("md5")
    public void setMD5(String md5);

    @JsonProperty("filePath")
    public VsPath getFilePath();

    @JsonProperty("filePath")
    public void setFilePath(VsPath path);

    @JsonProperty("fileNode")
    public FileNode getFileNode();

    @JsonProperty("fileNode")
    public void setFileNode(FileNode fileNode);

    @JsonProperty("size")
    public long getSize();

    @JsonProperty("size")
    public void setSize(long size);

    @JsonProperty("completedSize")
    public long getCompletedSize();

    @JsonProperty("completedSize")
    public void setCompletedSize(long size);

    @JsonProperty("partCount")
    public int getPartCount();

    @JsonProperty("partCount")
    public abstract int setPartCount(int partCount);

    @JsonProperty("partSize")
    public long getPartSize();

    @JsonProperty("partSize")
    public void setPartSize(long partSize);

    // "parts" is absent from the property order list, so Jackson writes it after the listed
    // properties.
    @JsonProperty("parts")
    public String getParts();

    @JsonProperty("parts")
    public void setParts(String parts);

    @JsonProperty("coordinates")
    public String getCoordinates();

    @JsonProperty("coordinates")
    public void setCoordinates(String coordinates);

    // Jackson would otherwise derive the name "imported" from an is-prefixed boolean getter. The
    // explicit name keeps "isImported" in the JSON and matches the order list above.
    @JsonProperty("isImported")
    public boolean isImported();

    @JsonProperty("isImported")
    public void setImported(boolean imported);
}
