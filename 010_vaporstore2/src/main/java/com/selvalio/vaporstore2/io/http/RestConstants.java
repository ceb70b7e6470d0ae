/*
 * Names the keys that requests and responses use: fields of a POST body, query parameters and HTTP
 * header names, grouped in that order.
 */
package com.selvalio.vaporstore2.io.http;

/**
 * Holds static constants only, read as RestConstants.NAME; LIMIT carries the same value as
 * HTTPConstants.LIMIT.
 */
public class RestConstants {
	
	//POST BODY PARAMETERS
	public static final String SESSION_ID = "session_id";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	public static final String TARGET_SESSION_ID = "target_session_id";
	public static final String AUTHORIZATION = "authorization";
	public static final String DURATION = "duration";
	
	public static final String PATH = "path";
	public static final String DST_PATH = "dst_path";
	public static final String DEPTH = "depth";
	public static final String NODE_ONLY = "node_only";
	public static final String NAME = "name";
	/**
	 * The key differs from the constant name: TOTAL_SIZE is sent as "size", just as PART_NUMBER is
	 * "part" and STORAGE_COORDINATES is "coords".
	 */
	public static final String TOTAL_SIZE = "size";
	public static final String ATTR_KEY = "key";
	public static final String ATTR_VERSION = "version";
	public static final String STORAGE_COORDINATES = "coords";
	public static final String HASH = "hash";
	public static final String PART_NUMBER = "part";
	public static final String RANGE = "range";
	
	//QUERY PARAMETERS
	public static final String QUIET = "quiet";
	public static final String TOKEN = "token";
	public static final String FIELDS = "fields";
	public static final String LIMIT = "limit";
	public static final String DIRECT_DESCENDANTS_ONLY = "direct_descendants_only";
	public static final String QUERY_LIST_PARTS = "listParts";
	
	//HEADERS
	public static final String SESSION_ID_HEADER = "x-vs-session-id";
	public static final String MESSAGE_HEADER = "x-vs-message";
	public static final String PAYLOAD_TYPE_HEADER = "x-vs-payload-type";
	public static final String SOURCE_HEADER = "x-vs-source";
	public static final String MOVE_HEADER = "x-vs-move";
	public static final String AUTORENAME_HEADER = "x-vs-auto-rename";
	public static final String ACCEPT_NULL_HEADER = "x-vs-accept-null";
	public static final String MD5_HEADER = "x-vs-md5-sum";
	public static final String SIZE_HEADER = "x-vs-size";
	public static final String QUERY_HEADER = "x-vs-query";
	/**
	 * REQUEST_ID and TASK_ID have no _HEADER suffix, yet they are header names too.
	 */
	public static final String REQUEST_ID = "x-vs-request-id";
	public static final String TASK_ID = "x-vs-task-id"; /*task ID for bulk operation*/
	public static final String BULK_SUCCESS = "x-vs-bulk-success";
	public static final String BULK_FAILED = "x-vs-bulk-failed";
	public static final String EXEC_FLOW_ID_HEADER = "x-sbg-execution-flow-id";
}
