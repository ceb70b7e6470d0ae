/*
 * Holds an upload record as plain settable fields for serialization. It can be filled either by
 * copying a live `UploadRecord` or through setters. Per-part states are flattened into a `parts`
 * string of one character per part, which the inherited record logic reads back through
 * `getParts`. Coordinates are kept both as a string and as a parsed `StorageCoordinates`, and
 * `getCoordinates` is derived from the parsed form.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.impl.AbstractUploadRecord;

import java.util.HashMap;
import java.util.Map;

public class SerializedUploadRecord extends AbstractUploadRecord {
    private UploadState uploadState;
    private String md5;
    private long size;
    private VsPath filePath;
    private SerializedFileNode fileNode;
    private long completedSize;
    private int partCount;
    private long partSize;
    private String parts;
    @Deprecated
    private String coordinates;
    private StorageCoordinates coords;
    private boolean isImported = false;
    /**
     * Properties start empty and are not filled by the copy constructor, so they must be set again
     * after copying.
     */
    private Map<String, String> properties = new HashMap<>();

    public static SerializedUploadRecord valueOf(UploadRecord ur) {
        return new SerializedUploadRecord(ur);
    }

    public SerializedUploadRecord() {
        // all fields are set through setters
    }

    /**
     * Takes a snapshot of the source record. The file node is deep-copied through
     * `SerializedFileNode`, so the source must have a non-null file node.
     */
    public SerializedUploadRecord(UploadRecord ur) {
        uploadState = ur.getUploadState();
        md5 = ur.getMD5();
        size = ur.getSize();
        filePath = ur.getFilePath();
        fileNode = new SerializedFileNode(ur.getFileNode());
        completedSize = ur.getCompletedSize();
        partCount = ur.getPartCount();
        partSize = ur.getPartSize();

        StringBuilder sb = new StringBuilder();
        // Builds the parts string by asking the source for the state of each part index from 0 to
        // `partCount - 1`. Each state is encoded as one character through `charFromPartState`.
        for (int i = 0; i < partCount; i++) {
            sb.append(charFromPartState(ur.getPartState(i)));
        }
        parts = sb.toString();

        // Only the parsed coordinates are copied. The string coordinates field stays null on this
        // path.
        coords = ur.getStorageCoordinates();

        isImported = ur.isImported();
    }

    @Override
    public UploadState getUploadState() {
        return uploadState;
    }

    @Override
    public String getMD5() {
        return md5;
    }

    @Override
    public VsPath getFilePath() {
        return filePath;
    }

    @Override
    public FileNode getFileNode() {
        return fileNode;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getCompletedSize() {
        return completedSize;
    }

    @Override
    public int getPartCount() {
        return partCount;
    }

    @Override
    public long getPartSize() {
        return partSize;
    }

    @Override
    public long getPartSize(int partNumber) {
        // Every part before the last has the full part size. The last part gets whatever remains
        // of the total. With size 10, 3 parts and a part size of 4, parts 0 and 1 return 4 and
        // part 2 returns 10 − 2×4 = 2.
        return (partCount - 1 > partNumber)? partSize : size - (partCount - 1) * partSize;
    }

    @Override
    public StorageCoordinates getStorageCoordinates() {
        return coords;
    }

    @Override
    public boolean isImported() {
        return isImported;
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    protected String getParts() {
        return parts;
    }

    public void setUploadState(UploadState uploadState) {
        this.uploadState = uploadState;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public void setFilePath(VsPath filePath) {
        this.filePath = filePath;
    }

    public void setFileNode(SerializedFileNode fileNode) {
        this.fileNode = fileNode;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setPartCount(int partCount) {
        this.partCount = partCount;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

    /**
     * Derived from the parsed coordinates rather than the stored string, so both construction
     * paths report a value.
     */
    public String getCoordinates() {
        return coords == null ? null : coords.toString();
    }

    /**
     * Keeps the raw string and also parses it. A null or empty string leaves the parsed
     * coordinates null.
     */
    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
        this.coords = coordinates == null || coordinates.isEmpty() ? null : new StorageCoordinates(coordinates);
    }

    public void setImported(boolean imported) {
        isImported = imported;
    }
}
