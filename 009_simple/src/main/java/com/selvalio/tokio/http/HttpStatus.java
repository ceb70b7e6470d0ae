package com.selvalio.tokio.http;

/**
 * Statuses the error handlers tell apart. valueOf(int) answers UNKNOWN for any other code, so it
 * is safe in a switch.
 */
public enum HttpStatus {
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_SERVER_ERROR(500),
    UNKNOWN(-1);

    private final int value;

    HttpStatus(int value) {
        this.value = value;
    }

    public static HttpStatus valueOf(int code) {
        for (HttpStatus status : values()) {
            if (status.value == code) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
