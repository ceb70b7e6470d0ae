/*
 * Error values that pair a numeric HTTP status with an application code and a message, optionally
 * with a request id and a typed payload, plus a catalogue of predefined reports held as public
 * constants. The constructor is private, so every instance comes from one of the static create
 * factories. Every field is final, so withMessage builds a new report instead of changing an
 * existing one, and the shared constants keep their values. DurinException reads status, code and
 * message from a report to build its exception text.
 */
package com.selvalio.data;

public class ErrorReport {

    /**
     * Each constant is built during class initialisation by the three-argument create, so its
     * request id, payload type and payload are all null. Its status is the value() of the matching
     * HttpStatus constant, and its code is a separate application number.
     */
    public static final ErrorReport BAD_REQUEST = create(HttpStatus.BAD_REQUEST.value(), 90000, "Bad Request.");
    public static final ErrorReport UNAUTHORIZED = create(HttpStatus.UNAUTHORIZED.value(), 90001, "Unauthorized.");
    public static final ErrorReport FORBIDDEN = create(HttpStatus.FORBIDDEN.value(), 90002, "Forbidden.");
    public static final ErrorReport NOT_FOUND = create(HttpStatus.NOT_FOUND.value(), 90003, "Not found.");
    public static final ErrorReport CONFLICT = create(HttpStatus.CONFLICT.value(), 90004, "Conflicting operation.");
    public static final ErrorReport INTERNAL_SERVER_ERROR = create(HttpStatus.INTERNAL_SERVER_ERROR.value(), 90005, "Internal server error.");
    public static final ErrorReport SERVICE_UNAVAILABLE = create(HttpStatus.SERVICE_UNAVAILABLE.value(), 90006, "Service unavailable.");
    /**
     * Shares BAD_REQUEST's status but has code 90009, so a caller that must tell the two apart has
     * to compare codes, not statuses.
     */
    public static final ErrorReport UTF8_DECODING_ERROR = create(HttpStatus.BAD_REQUEST.value(), 90009, "An Error occurred during the decoding of the request content.");
    /**
     * Uses the NOT_IMPLEMENTED status, and its message names the two bulk operations that are
     * accepted.
     */
    public static final ErrorReport BULK_OP_NOT_IMPLEMENTED = create(HttpStatus.NOT_IMPLEMENTED.value(), 90010, "Not implemented, COPY and DELETE bulk operations are available");

    /**
     * Every manifest report uses the BAD_REQUEST status. INVALID_MANIFEST_FILE and
     * INVALID_MANIFEST_FILE_CSV_FORMAT have identical text and differ only in code, 10101 against
     * 10103.
     */
    public static final ErrorReport INVALID_MANIFEST_FILE = create(HttpStatus.BAD_REQUEST.value(), 10101, "Manifest file is not a valid .csv file.");
    public static final ErrorReport INVALID_MANIFEST_FILE_HEADER_ROW = create(HttpStatus.BAD_REQUEST.value(), 10102, "Invalid manifest file header row format.");
    public static final ErrorReport INVALID_MANIFEST_FILE_CSV_FORMAT = create(HttpStatus.BAD_REQUEST.value(), 10103, "Manifest file is not a valid .csv file.");
    public static final ErrorReport TOO_BIG_MANIFEST_FILE_SIZE = create(HttpStatus.BAD_REQUEST.value(), 10104, "Manifest file is too big.");
    public static final ErrorReport TOO_MANY_MANIFEST_FILE_ROWS = create(HttpStatus.BAD_REQUEST.value(), 10105, "Manifest file contains too many rows.");

    /**
     * Carries an empty message. Calling withMessage on it gives a report with the same status and
     * code 10110 and the supplied text.
     */
    public static final ErrorReport FAILED_TO_SUBMIT_MANIFEST = create(HttpStatus.BAD_REQUEST.value(), 10110, "");

    /**
     * Reports whose messages concern files and folders. They are not declared in code order, for
     * example 5017 comes before 5011.
     */
    public static final ErrorReport VS_UNAVAILABLE = create(HttpStatus.SERVICE_UNAVAILABLE.value(), 5000, "File service is currently unavailable.");
    public static final ErrorReport VS_ACCESS_DENIED = create(HttpStatus.FORBIDDEN.value(), 5001, "Insufficient privileges to access the requested file.");
    public static final ErrorReport VS_NOT_FOUND = create(HttpStatus.NOT_FOUND.value(), 5002, "Requested file does not exist.");
    public static final ErrorReport VS_CONFLICT = create(HttpStatus.CONFLICT.value(), 5003, "Requested file already exists.");
    public static final ErrorReport VS_INVALID_METADATA = create(HttpStatus.BAD_REQUEST.value(), 5006, "Metadata validation failed.");
    public static final ErrorReport VS_RENAME_ERROR = create(HttpStatus.FORBIDDEN.value(), 5008, "File renaming not allowed.");
    public static final ErrorReport VS_MODIFY_METADATA_ERROR = create(HttpStatus.FORBIDDEN.value(), 5009, "Modifying metadata is not allowed.");
    public static final ErrorReport VS_DOWNLOAD_NOT_SUPPORTED = create(HttpStatus.BAD_REQUEST.value(), 5017, "Downloading folders is not supported.");
    public static final ErrorReport VS_FILE_TAG_ERROR = create(HttpStatus.FORBIDDEN.value(), 5011, "Modifying file tags is not allowed.");
    /**
     * FILE_NULL_OR_EMPTY and KEY_NULL_OR_EMPTY share code 5004 and the same status, so only their
     * message text separates them.
     */
    public static final ErrorReport FILE_NULL_OR_EMPTY = create(HttpStatus.BAD_REQUEST.value(), 5004, "File id must not be null or an empty string.");
    public static final ErrorReport KEY_NULL_OR_EMPTY = create(HttpStatus.BAD_REQUEST.value(), 5004, "Key must not be null or an empty string.");
    public static final ErrorReport PARENT_AND_PROJECT_DEFINED = create(HttpStatus.BAD_REQUEST.value(), 5031, "Providing both \"parent\" and \"project\" is not allowed.");
    public static final ErrorReport COPY_MOVE_SET_PARENT_AND_PROJECT = create(HttpStatus.BAD_REQUEST.value(), 5033, "Invalid request please check the documentation.");

    public static final ErrorReport CREATE_FOLDER_MISSING_PARENT = create(HttpStatus.BAD_REQUEST.value(), 5029, "Missing \"parent\" or \"project\" field. These fields must be included together.");
    public static final ErrorReport CREATE_FOLDER_NAME_EXISTS = create(HttpStatus.CONFLICT.value(), 5030, "Requested folder already exists.");
    public static final ErrorReport CREATE_FOLDER_INVALID_NAME = create(HttpStatus.BAD_REQUEST.value(), 5024, "Invalid name parameter. Check the documentation.");
    public static final ErrorReport PARENT_NOT_A_FOLDER = create(HttpStatus.BAD_REQUEST.value(), 5022, "The parent specified is not a folder.");
    public static final ErrorReport PARENT_NOT_FOUND = create(HttpStatus.NOT_FOUND.value(), 5026, "Destination folder is not found.");
    public static final ErrorReport CREATE_FOLDER_INVALID_TYPE = create(HttpStatus.BAD_REQUEST.value(), 5012, "Invalid \"type\" supplied. Allowed values: [folder].");
    public static final ErrorReport COPY_FILE_FORBIDDEN = create(HttpStatus.FORBIDDEN.value(), 5014, "Insufficient privileges to copy the requested file.");
    public static final ErrorReport MOVE_FILE_FORBIDDEN = create(HttpStatus.FORBIDDEN.value(), 5032, "Insufficient privileges to move the requested file.");
    public static final ErrorReport MOVE_BETWEEN_PROJECTS = create(HttpStatus.BAD_REQUEST.value(), 5015, "Moving files between projects is not supported.");
    public static final ErrorReport COPY_FOLDER_NOT_SUPPORTED = create(HttpStatus.BAD_REQUEST.value(), 5018, "Copying folders is not supported.");
    public static final ErrorReport DELETE_NON_EMPTY_FOLDER = create(HttpStatus.BAD_REQUEST.value(), 5021, "Deleting non-empty folders is not supported.");
    public static final ErrorReport LIST_MALFORMED_PARENT = create(HttpStatus.BAD_REQUEST.value(), 5005, "Malformed project query parameter. Expecting ?project=owner/project or ?parent=id.");
    public static final ErrorReport METADATA_ON_FOLDER = create(HttpStatus.BAD_REQUEST.value(), 5025, "Updating folder metadata is not supported.");
    public static final ErrorReport TAGS_ON_FOLDER = create(HttpStatus.BAD_REQUEST.value(), 5027, "Updating folder tags is not supported.");
    public static final ErrorReport PATCH_FOLDER_DETAILS = create(HttpStatus.BAD_REQUEST.value(), 5023, "Updating folder details is not supported.");
    public static final ErrorReport ARCHIVE_FOLDER_NOT_SUPPORTED = create(HttpStatus.BAD_REQUEST.value(), 5019, "Archiving folders is not supported.");
    public static final ErrorReport RESTORE_FOLDER_NOT_SUPPORTED = create(HttpStatus.BAD_REQUEST.value(), 5020, "Restoring folders is not supported.");

    /**
     * Reports whose messages concern projects and members, with codes from 3000 to 3012.
     */
    public static final ErrorReport WATSON_UNAVAILABLE = create(HttpStatus.SERVICE_UNAVAILABLE.value(), 3000, "Project service is currently unavailable.");
    public static final ErrorReport WATSON_ACCESS_DENIED = create(HttpStatus.FORBIDDEN.value(), 3001, "Insufficient privileges to access the requested project/member.");
    public static final ErrorReport WATSON_NOT_FOUND = create(HttpStatus.NOT_FOUND.value(), 3002, "Requested project/member resource does not exist.");
    public static final ErrorReport WATSON_CONFLICT = create(HttpStatus.CONFLICT.value(), 3003, "Requested project/member already exists.");
    public static final ErrorReport WATSON_USERNAME_EMPTY_OR_NULL = create(HttpStatus.BAD_REQUEST.value(), 3004, "Owner username must not be null or an empty string.");
    public static final ErrorReport WATSON_SLUG_EMPTY_OR_NULL = create(HttpStatus.BAD_REQUEST.value(), 3006, "Project id must not be null or an empty string.");
    public static final ErrorReport WATSON_MALFORMED_PROJECT = create(HttpStatus.BAD_REQUEST.value(), 3012, "Malformed project id. Expecting owner/project.");

    public static final ErrorReport METADATA_SERVICE_UNAVAILABLE = create(HttpStatus.SERVICE_UNAVAILABLE.value(), 5010, "Metadata service is currently unavailable.");

    /**
     * These have the same messages as VS_ACCESS_DENIED, VS_NOT_FOUND and VS_CONFLICT but codes in
     * the 13000s, so a reader can tell the two groups apart only by code.
     */
    public static final ErrorReport SS_UNAVAILABLE = create(HttpStatus.SERVICE_UNAVAILABLE.value(), 13000, "Search service is currently unavailable.");
    public static final ErrorReport SS_ACCESS_DENIED = create(HttpStatus.FORBIDDEN.value(), 13001, "Insufficient privileges to access the requested file.");
    public static final ErrorReport SS_NOT_FOUND = create(HttpStatus.NOT_FOUND.value(), 13002, "Requested file does not exist.");
    public static final ErrorReport SS_CONFLICT = create(HttpStatus.CONFLICT.value(), 13003, "Requested file already exists.");

    /**
     * Set once by the private constructor. Status and code accept any int, and message, requestId,
     * payloadType and payload may each be null.
     */
    private final int status;
    private final int code;
    private final String message;
    private final String requestId;
    private final String payloadType;
    private final Object payload;

    /**
     * Short factory used by every constant and by withMessage. It passes null for the request id,
     * payload type and payload.
     */
    public static ErrorReport create(int status, int code, String message) {
        return new ErrorReport(status, code, message, null, null, null);
    }

    /**
     * Full factory and the only way to attach a request id or payload. The values are stored as
     * given, with no checks.
     */
    public static ErrorReport create(int status, int code, String message, String requestId, String payloadType, Object payload) {
        return new ErrorReport(status, code, message, requestId, payloadType, payload);
    }

    /**
     * Uses the three-argument create, so only status and code carry over. A report that had a
     * request id, payload type and payload returns one where all three are null, with the new text
     * as its message.
     */
    public ErrorReport withMessage(String message) {
        return create(getStatus(), getCode(), message);
    }

    /**
     * Private, so callers must go through create. It does no validation; a zero status or a null
     * message is stored unchanged.
     */
    private ErrorReport(int status, int code, String message, String requestId, String payloadType, Object payload) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.requestId = requestId;
        this.payloadType = payloadType;
        this.payload = payload;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Wraps the string fields in single quotes but not the payload, which prints through its own
     * toString. A null field shows as null, so a null message appears as 'null'.
     */
    @Override
    public String toString() {
        return "Error{" +
            "status=" + status +
            ", code=" + code +
            ", message='" + message + '\'' +
            ", requestId='" + requestId + '\'' +
            ", payloadType='" + payloadType + '\'' +
            ", payload=" + payload +
            '}';
    }
}
