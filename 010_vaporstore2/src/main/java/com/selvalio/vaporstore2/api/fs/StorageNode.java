/*
 * Adds storage coordinates, upload state, sizes, part details and an import flag to FsNode. The
 * string constants are attribute key names and key prefixes; this interface only declares them and
 * never reads them.
 */
package com.selvalio.vaporstore2.api.fs;

import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

public interface StorageNode extends FsNode {

    String STORAGE_COORDS_ATTR = "coords";
    String UPLOAD_STATE_ATTR = "state";
    String SIZE_ATTR = "size";
    String PART_SIZE_ATTR = "part_size";
    String PARTS_ATTR = "parts";
    String MD5_ATTR = "md5";
    String IMPORTED_ATTR = "imported";

    String PROPERTY_PREFIX = "p/";
    String PART_TAG_PREFIX = "tag/";

    StorageCoordinates getStorageCoordinates();

    UploadState getUploadState();

    long getSize();

    long getPartSize();

    long getUploadedSize();

    int getPartCount();
    
    String getParts();

    boolean isImported();
}
