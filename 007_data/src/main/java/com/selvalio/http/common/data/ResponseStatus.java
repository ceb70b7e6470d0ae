package com.selvalio.http.common.data;

import java.util.HashMap;

import javax.ws.rs.core.Response;

/**
 * Enum class for known HTTP response codes.
 *
 */
public enum ResponseStatus implements Response.StatusType {

    /**
     * 200
     */
    OK(200),

    /**
     * 201
     */
    CREATED(201),

    /**
     * 202
     */
    ACCEPTED(202),

    /**
     * 400
     */
    BAD_REQUEST(400),

    /**
     * 401
     */
    UNAUTHORIZED(401),

    /**
     * 402
     */
    PAYMENT_REQUIRED(402),

    /**
     * 403
     */
    FORBIDDEN(403),

    /**
     * 404
     */
    NOT_FOUND(404),

    /**
     * 405
     */
    METHOD_NOT_ALLOWED(405),

    /**
     * 409
     */
    CONFLICT(409),

    /**
     * 422
     */
    UNPROCESSABLE_ENTITY(422),

    /**
     * 500
     */
    INTERNAL_ERROR(500),

    /**
     * 501
     */
    NOT_IMPLEMENTED(501),

    /**
     * 502
     */
    BAD_GATEWAY(502),

    /**
     * 503
     */
    SERVICE_UNAVAILABLE(503),

    /**
     * 504
     */
    GATEWAY_TIMEOUT(504),

    /**
     * Indicate that the status was not recognized
     */
    UNKNOWN(0);

    private static final HashMap<Integer, ResponseStatus> codeMap = new HashMap<>();

    static { // mapping code -> enum entry
        // Enum constants are built before this block runs, so every entry is registered. Codes
        // must stay unique; a duplicate would overwrite the earlier entry in the map.
        for (ResponseStatus status : ResponseStatus.values()) {
            codeMap.put(status.code(), status);
        }
    }

    private int code;

    ResponseStatus(int code) {
        this.code = code;
    }

    /**
     * Get status's code value.
     *
     * @return Numeric status code
     */
    public int code() {
        return code;
    }

    @Override
    public int getStatusCode() {
        return code;
    }

    @Override
    public Response.Status.Family getFamily() {
        return isSuccess() ? Response.Status.Family.SUCCESSFUL : isRedirection() ? Response.Status.Family.REDIRECTION
                : isClientError() ? Response.Status.Family.CLIENT_ERROR
                : isServerError() ? Response.Status.Family.SERVER_ERROR : Response.Status.Family.OTHER;
    }

    @Override
    public String getReasonPhrase() {
        return name();
    }

    /**
     * Indicate if the response code fell into category of 'successful'.
     *
     * @return True if the status code fell into the 'successful' response
     * category.
     */
    public boolean isSuccess() {
        return 200 <= code && code < 300;
    }

    /**
     * Indicate if the response code fell into category of 'redirection'.
     *
     * @return True if the status code fell into the 'redirection' response
     * category.
     */
    public boolean isRedirection() {
        // No listed constant has a 3xx code, so this is false for every entry unless one is added.
        return 300 <= code && code < 400;
    }

    /**
     * Indicate if the response code fell into category of 'client error'
     *
     * @return True if the status code fell into the 'client error' response
     * category.
     */
    public boolean isClientError() {
        return 400 <= code && code < 500;
    }

    /**
     * Indicate if the response code fell into category of 'server error'.
     *
     * @return True if the status code fell into 'server error' response
     * category.
     */
    public boolean isServerError() {
        return 500 <= code && code < 600;
    }

    /**
     * Find enum entry associated with the specified code.
     *
     * @param code Integer status code
     * @return The corresponding enumeration entry from {@link
     * com.selvalio.http.common.data.ResponseStatus}
     */
    public static ResponseStatus getStatus(Integer code) {
        // A null code or any unlisted code, such as 302, falls through to UNKNOWN, whose code 0
        // satisfies none of the category checks.
        ResponseStatus status = codeMap.get(code);
        if (status == null) {
            status = UNKNOWN;
        }
        return status;
    }

    /**
     * Gets enum entry associated with the specified status name.
     *
     * @param statusName String status name corresponding to one of the enum
     * entries (case insensitive).
     * @return The corresponding enumeration entry from {@link
     * com.selvalio.http.common.data.ResponseStatus}
     */
    public static ResponseStatus getStatus(String statusName) {
        if (statusName == null) {
            return UNKNOWN;
        }

        // Names are upper-cased before lookup, so "not_found" yields NOT_FOUND, but a non-null
        // name matching no constant makes valueOf throw IllegalArgumentException instead of
        // returning UNKNOWN.
        return ResponseStatus.valueOf(statusName.toUpperCase());
    }
}
