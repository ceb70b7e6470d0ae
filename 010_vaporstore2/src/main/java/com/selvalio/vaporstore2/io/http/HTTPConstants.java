/*
 * Holds the URI path segments of the REST API as string constants, grouped by area: common admin
 * calls, authentication, file-system operations, uploads, downloads and multipart uploads,
 * followed by a few segments outside any group.
 */
package com.selvalio.vaporstore2.io.http;

/**
 * Fields of an interface are implicitly public, static and final, so the repeated modifiers change
 * nothing, and implementing classes can use the names unqualified.
 */
public interface HTTPConstants {

	//URIS
	//Common
	public final String ADMIN_PATH = "admin";
	public final String PING_PATH = "ping";
	public final String STATUS_PATH = "status";
	public final String SHUTDOWN_PATH = "shutdown";

	//Auth
	public final String AUTH_PATH = "auth";
	public final String LOGIN_PATH = "login";
	public final String WHOAMI_PATH = "whoami";
	public final String WHOIS_PATH = "whois";
	public final String ELEVATE_PATH = "elevate";

	//BFS
	public final String FS_PATH = "fs";
	/**
	 * Each segment below FS_PATH names one file-system operation; COPIES lacks the _PATH suffix
	 * but sits with them.
	 */
	public final String STAT_PATH = "stat";
	public final String LS_PATH = "ls";
	public final String TOKEN_LS_PATH = "token_ls";
	public final String MKDIR_PATH = "mkdir";
	public final String CREATE_PATH = "create";
	public final String READ_PATH = "read";
	public final String WRITE_PATH = "write";
	public final String SET_ATTR_PATH = "setAttr";
	public final String SET_ATTRS_PATH = "setAttrs";
	public final String COPY_PATH = "copy";
	public final String MOVE_PATH = "move";
	public final String DELETE_PATH = "delete";
	public final String DELETE_EMPTY_DIR_PATH = "deleteEmptyDir";
	public final String XLS_PATH = "xls";
	public final String XPUNGE_PATH = "xpunge";
	public final String COPIES = "copies";

	//Upload
	public final String UPLOAD_PATH = "upload";
	public final String GET_UPLOAD_PATH = "get";
	/**
	 * Same value as IMPORT further down, so both constants give the segment "import".
	 */
	public final String IMPORT_UPLOAD_PATH = "import";
	public final String INIT_UPLOAD_PATH = "init";
	public final String RESERVE_PART_PATH = "reserve";
	public final String REPORT_PART_PATH = "report";
	public final String REPORT_PARTS_PATH = "reports";
	public final String CLOSE_UPLOAD_PATH = "close";
	public final String ABORT_UPLOAD_PATH = "abort";
	public final String UPLOAD_PATH_POST = "post";

	//Download
	public final String DIRECT_DOWNLOAD_PATH = "directDownload";
	public final String BULK_DIRECT_DOWNLOAD_PATH = "bulkDirectDownload";
	public final String DOWNLOAD_PATH = "download";
	public final String DOWNLOAD_RANGE_PATH = "downloadRange";

	//Multipart Upload
	public final String MULTIPART_UPLOAD_PATH = "multipart";
	public final String COMPLETE_MULTIPART_UPLOAD_PATH = "complete";

	/**
	 * These sit outside any group; LIMIT has the same value as RestConstants.LIMIT.
	 */
	public final String VOLUMES = "volumes";
	public final String IMPORT = "import";
	public final String DATA = "data";
	public final String OVERWRITE = "overwrite";
	public final String WITH_CREDENTIALS = "with_credentials";
	public final String LIMIT = "limit";
	public final String OFFSET = "offset";
}
