/*
 * Base unchecked exception of the API, optionally carrying a payload object and a PayloadType that
 * says how to read it. Callers read both through getPayload and getPayloadType.
 */
package com.selvalio.vaporstore2.api.exception;

public class VaporStoreException extends RuntimeException implements PayloadException {

    public enum PayloadType {
        NODE,
        UPLOAD_RECORD,
        NODE_COLLECTION,
        UNKNOWN
    }

    /**
     * Constructors may set payload but never type, so getPayloadType returns null unless
     * setPayload or a subclass assigns it.
     */
    Object payload = null;

    protected PayloadType type;

    public VaporStoreException(String message) {
        super(message);
    }

    public VaporStoreException(String message, Object payload) {
        super(message);
        this.payload = payload;
    }

    public VaporStoreException(Throwable cause) {
        super(cause);
    }

    public VaporStoreException(Throwable cause, Object payload) {
        super(cause);
        this.payload = payload;
    }

    public VaporStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public VaporStoreException(String message, Throwable cause, Object payload) {
        super(message, cause);
        this.payload = payload;
    }

    /**
     * Sets type and payload together, so the type given here always matches this payload.
     */
    public void setPayload(Object payload, PayloadType type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    public PayloadType getPayloadType() {
        return type;
    }
}
