/*
 * Holds a storage node as plain data. Its storage details are read from string attributes:
 * `coords`, `state`, `parts`, `imported`, `size` and `part_size`. The uploaded byte count is
 * either copied from a live `StorageNode` or computed once at construction from the upload state
 * and the parts string. It is then kept in a field that only `setUploadedSize` changes. Storage
 * coordinates are parsed lazily and cached.
 */
package com.selvalio.vaporstore2.io;

import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.exception.FilesystemException;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.StorageNode;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import java.util.Map;

public class SerializedStorageNode extends SerializedFsNode implements StorageNode {
    private StorageCoordinates coords;
    private long uploadedSize;

    public SerializedStorageNode() {

    }

    /**
     * Copies the uploaded size from the source instead of recomputing it from attributes.
     */
    public SerializedStorageNode(StorageNode storageNode) {
        super(storageNode);
        uploadedSize = storageNode.getUploadedSize();
    }

    /**
     * Computes the size from the attributes copied by the base constructor, so the attributes must
     * already be set when this runs.
     */
    public SerializedStorageNode(FsNode node) {
        super(node);
        uploadedSize = calculateUploadedSize();
    }

    public SerializedStorageNode(String id, String name, String parentPath, String creatorId,
                                 Map<String, VersionedValue> attributes, long timeCreated, long timeUpdated) {
        super(id, name, parentPath, creatorId, attributes, timeCreated, timeUpdated);
        uploadedSize = calculateUploadedSize();
    }

    /**
     * Derives the uploaded size from the upload state. Empty counts as 0, and finished or archival
     * states count the full size. Uploading and processing sum the parts marked `F`.
     */
    private long calculateUploadedSize() {
        long uploadedSize;
        switch (getUploadState()) {
            case EMPTY:
                uploadedSize = 0;
                break;
            case AVAILABLE:
            case ARCHIVING:
            case RESTORING:
            case ARCHIVED:
                uploadedSize = getSize();
                break;
            case UPLOADING:
            case PROCESSING:
                String parts = getParts();
                if (parts == null || parts.isEmpty()) {
                    uploadedSize = 0;
                } else {
                    uploadedSize = 0;
                    long partSize = getPartSize();
                    // all parts except the last have the default size
                    for (int i = 0; i < parts.length() - 1; i++) {
                        if (parts.charAt(i) == 'F') {
                            uploadedSize += partSize;
                        }
                    }
                    // the last part has probably a different size
                    if (parts.charAt(parts.length() - 1) == 'F') {
                        // The last part is the remainder of size divided by part size. With size
                        // 10 and part size 4, that is 2. With size 8, the remainder is 0, so a
                        // full 4 is added. A zero part size here throws `ArithmeticException`.
                        long lastPartSize = getSize() % partSize;
                        uploadedSize += lastPartSize == 0 ? partSize : lastPartSize;
                    }
                }
                break;
            default:
                throw new FilesystemException("Unknown upload state: " + getUploadState());
        }
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    @Override
    public Type getType() {
        return Type.STORAGE;
    }

    @Override
    public StorageCoordinates getStorageCoordinates() {
        // The parsed coordinates are cached after the first successful parse. An empty attribute
        // is not cached, so it is re-read on each call.
        if (coords == null) {
            String str = getAttr("coords").getValue();
            if (str.isEmpty()) {
                return null;
            }
            coords = new StorageCoordinates(getAttr("coords").getValue());
        }
        return coords;
    }

    @Override
    public UploadState getUploadState() {
        try {
            // A state string that names no `UploadState` constant is reported as `EMPTY`.
            return UploadState.valueOf(getAttr("state").getValue());
        } catch (IllegalArgumentException e) {
            // no such state
            return UploadState.EMPTY;
        }
    }

    @Override
    public String getParts() {
        return getAttr("parts").getValue();
    }

    @Override
    public boolean isImported() {
        try {
            String imported = getAttr("imported").getValue();
            // `Boolean.valueOf` yields true only for "true" in any letter case. Any other text
            // yields false.
            return Boolean.valueOf(imported);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public long getSize() {
        String val = getAttr("size").getValue();
        // A missing or empty size attribute reads as 0. Non-numeric text throws
        // `NumberFormatException`.
        return Long.valueOf((val.equals("") ? "0" : val));
    }

    @Override
    public long getPartSize() {
        String val = getAttr("part_size").getValue();
        return Long.valueOf((val.equals("") ? "0" : val));
    }

    @Override
    public long getUploadedSize() {
        return uploadedSize;
    }

    @Override
    public int getPartCount() {
        // The part count is the length of the parts string, one character per part.
        return getParts().length();
    }
}
