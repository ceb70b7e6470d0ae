/*
 * Unchecked conflict error that can carry the conflicting object in serialized form, together with
 * a payload type telling readers how to read it.
 */
package com.selvalio.vaporstore2.api.exception;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;

public class ConflictingOperationException extends VaporStoreException {
    public ConflictingOperationException(String message) {
        super(message);
        this.type = VaporStoreException.PayloadType.UNKNOWN;
        this.payload = null;

    }

    public ConflictingOperationException(String message, Object payload) {
        super(message);
        // FsNode is tested before UploadRecord, and each is converted to its serialized form
        // before storing; any other object, null included, is dropped and recorded as UNKNOWN with
        // a null payload, so callers never receive a raw object.
        if (payload instanceof FsNode) {
            this.type = VaporStoreException.PayloadType.NODE;
            this.payload = SerializedFsNode.valueOf((FsNode) payload);
        } else if (payload instanceof UploadRecord) {
            this.type = VaporStoreException.PayloadType.UPLOAD_RECORD;
            this.payload = SerializedUploadRecord.valueOf((UploadRecord) payload);
        } else {
            this.type = VaporStoreException.PayloadType.UNKNOWN;
            this.payload = null;
        }
    }
}
