/*
 * URL path fragments, a query parameter name and a header name for the file API. Interface fields
 * are implicitly public static final, and derived paths are built by concatenation so they follow
 * their base value.
 */
package com.selvalio.data.files;

/**
 * File API constants.
 */
public interface Consts {
    // GENERAL
    String METADATA_API_V1 = "v1";
    /**
     * Evaluates to "apis/v1".
     */
    String PATH_FILES_VERSION = "apis/"+METADATA_API_V1;
    String PATH_FILES = "files";
    /**
     * Evaluates to "files/scroll"; the separate PATH_SCROLL is the bare "scroll" segment.
     */
    String PATH_FILES_SCROLL = PATH_FILES + "/scroll";
    String PATH_METADATA = "metadata";
    String PATH_METADATA_MANIFEST = "manifest";
    /**
     * The manifest sub-paths all share the "manifest/" prefix, for example "manifest/automation".
     */
    String PATH_METADATA_MANIFEST_AUTOMATION = PATH_METADATA_MANIFEST + "/automation";
    String PATH_METADATA_MANIFEST_TEMPLATE = PATH_METADATA_MANIFEST + "/template";
    String PATH_METADATA_MANIFEST_UPLOAD = PATH_METADATA_MANIFEST + "/upload";
    String PATH_METADATA_MANIFEST_DOWNLOAD = PATH_METADATA_MANIFEST + "/download";
    String PATH_TAGS = "tags";

    String PATH_LIST = "list";
    String PATH_SCROLL = "scroll";
    String PATH_DOWNLOAD = "download";
    String PATH_COPY = "copy";
    String PATH_MOVE = "move";

    String PATH_ARCH_ROOT_20160126 = "data/20160126";
    String PATH_ARCHIVE = "archive";
    String PATH_RESTORE = "restore";

    String PATH_TAGS_20160324 = PATH_TAGS + "/20160324";

    // QUERY PARAMETERS
    String QUERY_PROJECT_ID = "projectId";

    // HEADERS
    String HEADER_FILES_ONLY = "x-sbg-files-only";
}
