/*
 * Builds, but does not send, the HTTP requests for a file-store service: listing and scrolling
 * files and folders, single and bulk file reads, patches, deletes, copies and moves, metadata,
 * tags, archive and restore, manifests and origin-id resolution. Each make...Request method first
 * checks its own arguments and then gets a builder from makeBuilder. makeBuilder requires a
 * non-empty session id and sets the HTTP method, the resource path and the session-id header.
 * Query values go through the addQueryParameterIfNotNull overloads, which skip nulls and repeat a
 * parameter once per list element. Request objects go into the body through doSerializeBody, and
 * the built Request is returned to the caller to execute.
 */
package com.selvalio.durin.client;

import com.selvalio.data.actions.ResolveFilesByExternalIdsRequest;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.files.BulkFilesRequest;
import com.selvalio.data.files.BulkModifyListRequest;
import com.selvalio.data.files.FileCopyDestination;
import com.selvalio.data.files.FilesListQuery;
import com.selvalio.data.files.FilesQuery;
import com.selvalio.data.files.FilesScrollQuery;
import com.selvalio.data.files.FilesystemEntryPatchRequest;
import com.selvalio.data.files.FolderCreateRequest;
import com.selvalio.data.files.origin.DatasetOrigin;
import com.selvalio.data.files.origin.FileOrigin;
import com.selvalio.data.files.origin.OriginFileId;
import com.selvalio.data.metadata.CustomMetadataResponse;
import com.selvalio.data.metadata.DistinctMetadataKeysRequest;
import com.selvalio.data.metadata.SubmitManifestRequest;
import com.selvalio.data.tags20160324.UpdateTagsRequest;
import com.selvalio.durin.mapper.DurinObjectMapper;
import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.DefaultRequest;
import com.selvalio.tokio.Request;
import com.selvalio.tokio.converter.jackson.JacksonConverterFactory;
import com.selvalio.tokio.http.HttpMethod;
import com.selvalio.tokio.simple.AbstractSimpleClient;
import com.selvalio.tokio.util.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Abstract, so it is used only through a subclass. baseRequest, rejectNull, rejectNullOrEmpty and
 * doSerializeBody are not declared here; they come from AbstractSimpleClient.
 */
public abstract class DurinAbstractClient extends AbstractSimpleClient {
    /**
     * Public so callers can use the header name that makeBuilder puts on every request this class
     * builds.
     */
    public static final String HEADER_SESSION_ID = "session-id";
    /**
     * Base path for single-entry calls, which append "/" + id and sometimes a suffix, e.g. id abc
     * with the metadata suffix gives apis/v1/files/abc/metadata. A POST to the bare path creates a
     * folder.
     */
    private static final String FILES = "apis/v1/files";
    private static final String FILES_SCROLL = "apis/v1/files/scroll";
    /**
     * Bulk get (POST) and bulk delete (DELETE) share this path, so only the HTTP method tells them
     * apart.
     */
    private static final String BULK = "apis/v1/bulk/files";

    /**
     * The empty anonymous subclass body keeps the full generic type, such as Map<String, Object>,
     * available at runtime, which a class literal like Map.class cannot do. These package-visible
     * holders are meant for reading response bodies of that shape.
     */
    static final TypeReference<Map<String, Object>> MD_TYPE_HOLDER = new TypeReference<Map<String, Object>>() {
    };
    static final TypeReference<List<String>> TAGS_TYPE_HOLDER = new TypeReference<List<String>>() {
    };
    static final TypeReference<CustomMetadataResponse> MD_KEYS_TYPE_HOLDER = new TypeReference<CustomMetadataResponse>() {
    };

    /**
     * A null clientConfig fails at once through requireNonNull, before the superclass sees it.
     * Registering the Jackson converter built on DurinObjectMapper is what lets doSerializeBody
     * turn the request objects below into bodies.
     */
    public DurinAbstractClient(String serviceUrl, String serviceName, ClientConfiguration clientConfig) {
        super(serviceUrl, serviceName, new DurinErrorResponseHandler(), Objects.requireNonNull(clientConfig));
        addConverterFactory(JacksonConverterFactory.create(new DurinObjectMapper()));
    }

    protected Request<?> makeListFilesRequest(String sessionId, FilesListQuery query, boolean filesOnly) {
        rejectNull(query, "query may not be null.");
        // The files-only header is sent as the text "true" or "false" on both the list and scroll
        // paths.
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.GET, FILES, filesOnly);
        // Offset paging and the metadata filter are specific to this list path; the remaining
        // filters are shared with scrolling through fillRequestBuilder.
        addQueryParameterIfNotNull(builder, "offset", query.getOffset());
        addQueryParameterIfNotNull(builder, "metadata", query.getMetadata());
        fillRequestBuilder(query, builder);
        return builder.build();
    }

    /**
     * The first page goes without a token; each FilesScrollResult hands out the token for the
     * next. Offset and metadata are not sent on this path.
     */
    protected Request<?> makeScrollFilesRequest(String sessionId, FilesScrollQuery query, boolean filesOnly) {
        rejectNull(query, "Query may not be null.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.GET, FILES_SCROLL, filesOnly);
        addQueryParameterIfNotNull(builder, "token", query.getToken());
        fillRequestBuilder(query, builder);
        return builder.build();
    }

    /**
     * Adds the filters common to list and scroll queries. Null fields are left out, and each list
     * element becomes its own repeated parameter, e.g. names [a, b] gives name=a&name=b.
     */
    private void fillRequestBuilder(FilesQuery query, DefaultRequest.Builder builder) {
        addQueryParameterIfNotNull(builder, "limit", query.getLimit());
        addQueryParameterIfNotNull(builder, "name", query.getNames());
        addQueryParameterIfNotNull(builder, "project", query.getProjects());
        addQueryParameterIfNotNull(builder, "dataset", query.getDatasets());
        addQueryParameterIfNotNull(builder, "parent", query.getParents());
        addQueryParameterIfNotNull(builder, "tag", query.getTags());
        addQueryParameterIfNotNull(builder, "property", query.getProperties());

        // Origins are mixed in one list, so they are split by type into two parameters. Example:
        // [dataset "d1", origin file id "x9", dataset "d2"] gives origin.dataset=d1,
        // origin.dataset=d2 and origin.origin_file_id=x9. Origins of any other type are dropped.
        if (query.getOrigins() != null) {
            // Each cast is preceded by a filter on getType, so only entries of the matching type
            // reach it.
            addQueryParameterIfNotNull(builder, "origin.dataset", query.getOrigins().stream()
                    .filter(o -> o.getType() == FileOrigin.Type.DATASET)
                    .map(o -> ((DatasetOrigin) o).getName())
                    .collect(Collectors.toList()));
            addQueryParameterIfNotNull(builder, "origin.origin_file_id", query.getOrigins().stream()
                    .filter(o -> o.getType() == FileOrigin.Type.ORIGIN_FILE_ID)
                    .map(o -> ((OriginFileId) o).getOriginFileId())
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Get, patch and delete of one entry all use the same path, FILES/id, and differ only in HTTP
     * method and body.
     */
    protected Request<?> makeGetFileRequest(String sessionId, String fileId) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");
        return makeBuilder(sessionId, HttpMethod.GET, FILES + "/" + fileId).build();
    }

    protected Request<?> makeGetFilesRequest(String sessionId, BulkFilesRequest bulkFilesRequest) {
        // Only the id list is checked here. The whole BulkFilesRequest, ids included, is
        // serialized as the POST body rather than sent as query parameters.
        rejectNullOrEmpty(bulkFilesRequest.getFileIds(), "ids may not be null or empty");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, BULK);
        builder.body(doSerializeBody(bulkFilesRequest, BulkFilesRequest.class));
        return builder.build();
    }

    protected Request<?> makePatchFileRequest(String sessionId, String fileId, FilesystemEntryPatchRequest patch) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");
        rejectNull(patch, "patch may not be null.");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.PATCH, FILES + "/" + fileId);
        builder.body(doSerializeBody(patch, FilesystemEntryPatchRequest.class));
        return builder.build();
    }

    protected Request<?> makeDeleteFileRequest(String sessionId, String fileId) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");
        return makeBuilder(sessionId, HttpMethod.DELETE, FILES + "/" + fileId).build();
    }

    protected Request<?> makeDeleteFilesRequest(String sessionId, BulkFilesRequest bulkFilesRequest) {
        rejectNullOrEmpty(bulkFilesRequest.getFileIds(), "ids may not be null or empty");
        // Same body and path as makeGetFilesRequest; the DELETE method is what makes the server
        // remove the files instead of returning them.
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.DELETE, BULK);
        builder.body(doSerializeBody(bulkFilesRequest, BulkFilesRequest.class));
        return builder.build();
    }

    protected Request<?> makeDownloadURIRequest(String sessionId, String fileId) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");
        return makeBuilder(sessionId, HttpMethod.GET, FILES + "/" + fileId + "/" + "download").build();
    }

    protected Request<?> makeCreateFolderRequest(String sessionId, FolderCreateRequest req) {
        rejectNull(req, "patch may not be null.");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, FILES);
        builder.body(doSerializeBody(req, FolderCreateRequest.class));
        return builder.build();
    }

    /**
     * Offset paging over one folder's children. Limit and offset are both optional and are left
     * out when null.
     */
    protected Request<?> makeListFolderRequest(String sessionId, String folderId, Integer limit, Integer offset) {
        rejectNullOrEmpty(folderId, "id may not be null or empty.");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.GET, FILES + "/" + folderId + "/" + "list");
        addQueryParameterIfNotNull(builder, "limit", limit);
        addQueryParameterIfNotNull(builder, "offset", offset);
        return builder.build();
    }

    /**
     * As for scrollFiles, the first page goes without a token. Limit stays optional.
     */
    protected Request<?> makeScrollFolderRequest(String sessionId, String folderId, Integer limit, String token) {
        rejectNullOrEmpty(folderId, "Id may not be null or empty.");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.GET, FILES + "/" + folderId + "/" + "scroll");
        addQueryParameterIfNotNull(builder, "limit", limit);
        addQueryParameterIfNotNull(builder, "token", token);
        return builder.build();
    }

    protected Request<?> makeGetMetadataRequest(String sessionId, String fileId) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");
        return makeBuilder(sessionId, HttpMethod.GET, FILES + "/" + fileId + "/" + "metadata").build();
    }

    /**
     * The request object, its project id and its file ids are checked in that order, so a null
     * request fails before its getters are called.
     */
    protected Request<?> makeGetDistinctMetadataKeysRequest(String sessionId, DistinctMetadataKeysRequest request) {
        rejectNull(request, "Distinct metadata keys request may not be null or empty.");
        rejectNullOrEmpty(request.getProjectId(), "Project id may not be null or empty.");
        rejectNullOrEmpty(request.getFileIds(), "File ids may not be null or empty.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST,
                "metadata/v1/distinct_keys");
        builder.body(doSerializeBody(request, DistinctMetadataKeysRequest.class));
        return builder.build();
    }

    /**
     * Full replacement with PUT, while makeUpdateMetadataRequest sends the same map to the same
     * path with PATCH. The map is serialized through the raw Map type, so its values are written
     * as whatever runtime types they hold.
     */
    protected Request<?> makeSetMetadataRequest(String sessionId, String fileId, Map<String, Object> metadata) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.PUT, FILES + "/" + fileId + "/" + "metadata");
        builder.body(doSerializeBody(metadata, Map.class));
        return builder.build();
    }

    protected Request<?> makeUpdateMetadataRequest(String sessionId, String fileId, Map<String, Object> metadata) {
        rejectNullOrEmpty(fileId, "id may not be null or empty.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.PATCH,
                FILES + "/" + fileId + "/" + "metadata");
        builder.body(doSerializeBody(metadata, Map.class));
        return builder.build();
    }

    /**
     * Copy and move take the same destination body and differ only in the path suffix, copy or
     * move.
     */
    protected Request<?> makeCopyRequest(String sessionId, String id, FileCopyDestination destination) {
        rejectNullOrEmpty(id, "id may not be null or empty.");
        rejectNull(destination, "destination may not be null.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, FILES + "/" + id + "/" + "copy");
        builder.body(doSerializeBody(destination, FileCopyDestination.class));
        return builder.build();
    }

    protected Request<?> makeMoveRequest(String sessionId, String id, FileCopyDestination destination) {
        rejectNullOrEmpty(id, "id may not be null or empty.");
        rejectNull(destination, "destination may not be null.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, FILES + "/" + id + "/" + "move");
        builder.body(doSerializeBody(destination, FileCopyDestination.class));
        return builder.build();
    }

    /**
     * Only null is rejected for the file list and the request type, so an empty file list is still
     * sent.
     */
    protected Request<?> makeArchiveFilesRequest(String sessionId, ArchiveFilesRequest archiveFilesRequest) {
        rejectNull(archiveFilesRequest, "Archive files request is null.");
        rejectNull(archiveFilesRequest.getFiles(), "Archive files request is invalid.");
        rejectNull(archiveFilesRequest.getArchiveRequestType(), "Archive files request is invalid.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, "data/20160126/archive");
        builder.body(doSerializeBody(archiveFilesRequest, ArchiveFilesRequest.class));
        return builder.build();
    }

    /**
     * Restore mirrors archive: same checks, with its own versioned path.
     */
    protected Request<?> makeRestoreFilesRequest(String sessionId, RestoreFilesRequest restoreFilesRequest) {
        rejectNull(restoreFilesRequest, "Restore files request is null.");
        rejectNull(restoreFilesRequest.getFiles(), "Restore files request is invalid.");
        rejectNull(restoreFilesRequest.getRestoreRequestType(), "Restore files request is invalid.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, "data/20160126/restore");
        builder.body(doSerializeBody(restoreFilesRequest, RestoreFilesRequest.class));
        return builder.build();
    }

    /**
     * The tag list may be empty but not null, and it becomes the whole PUT body for FILES/id/tags.
     */
    protected Request<?> makeSetTagsRequest(String sessionId, String id, List<String> tags) {
        rejectNullOrEmpty(id, "id may not be null or empty.");
        rejectNull(tags, "tags may not be null.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.PUT, FILES + "/" + id + "/" + "tags");
        builder.body(doSerializeBody(tags, List.class));
        return builder.build();
    }

    /**
     * The id given here is sent as the projectId query parameter, not as part of the path, so this
     * call reads tags across one project.
     */
    protected Request<?> makeGetDistinctTagsRequest(String sessionId, String id) {
        rejectNullOrEmpty(id, "id may not be null or empty.");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.GET, "tags/20160324");
        addQueryParameterIfNotNull(builder, "projectId", id);
        return builder.build();
    }

    /**
     * Project id and file ids must be non-null, but empty values are not rejected. Tag changes go
     * in one PUT body for many files at once.
     */
    protected Request<?> makeUpdateTagsRequest(String sessionId, UpdateTagsRequest updateTagsRequest) {
        rejectNull(updateTagsRequest, "Update tags request is null.");
        rejectNull(updateTagsRequest.getProjectId(), "Update tags request is invalid.");
        rejectNull(updateTagsRequest.getFileIds(), "Update tags request is invalid.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.PUT, "tags/20160324");
        builder.body(doSerializeBody(updateTagsRequest, UpdateTagsRequest.class));
        return builder.build();
    }

    /**
     * All three fields must be non-empty before the manifest is posted to the automation endpoint.
     */
    protected Request<?> makeSubmitManifestRequest(String sessionId, SubmitManifestRequest submitManifestRequest) {
        rejectNull(submitManifestRequest, "Submit manifest request must not be null.");
        rejectNullOrEmpty(submitManifestRequest.getProjectId(), "Project id must not be null/empty.");
        rejectNullOrEmpty(submitManifestRequest.getManifestFileName(), "File name must not be null/empty.");
        rejectNullOrEmpty(submitManifestRequest.getAutomationBatchId(), "Batch id must not be null/empty.");

        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, "metadata/v1/manifest/automation");
        builder.body(doSerializeBody(submitManifestRequest, SubmitManifestRequest.class));
        return builder.build();
    }

    /**
     * Update and edit share the BulkModifyListRequest body and differ only in the last path
     * segment. At least one item is required.
     */
    protected Request<?> makeBulkUpdateFilesRequest(String sessionId, BulkModifyListRequest bulkModifyRequest) {
        rejectNullOrEmpty(bulkModifyRequest.getItems(), "items may not be null or empty");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, "apis/v1/bulk/files/update");
        builder.body(doSerializeBody(bulkModifyRequest, BulkModifyListRequest.class));
        return builder.build();
    }

    protected Request<?> makeBulkEditFilesRequest(String sessionId, BulkModifyListRequest bulkModifyRequest) {
        rejectNullOrEmpty(bulkModifyRequest.getItems(), "items may not be null or empty");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST, "apis/v1/bulk/files/edit");
        builder.body(doSerializeBody(bulkModifyRequest, BulkModifyListRequest.class));
        return builder.build();
    }

    /**
     * Both a dataset and at least one item are required. The server resolves the items to files
     * within that dataset.
     */
    protected Request<?> makeResolveFilesByExternalIdsRequest(String sessionId,
                                                              ResolveFilesByExternalIdsRequest request) {
        rejectNull(request, "Resolve request can not be null");
        rejectNullOrEmpty(request.getDataset(), "Dataset can not be null or empty");
        rejectNullOrEmpty(request.getItems(), "Items may not be null or empty");
        DefaultRequest.Builder builder = makeBuilder(sessionId, HttpMethod.POST,
                "apis/v1/actions/files/resolve_origin_ids");
        builder.body(doSerializeBody(request, ResolveFilesByExternalIdsRequest.class));
        return builder.build();
    }

    /**
     * Base case that every overload ends in: a null value adds nothing, and anything else is sent
     * as its toString form.
     */
    protected void addQueryParameterIfNotNull(DefaultRequest.Builder builder, String name, Object value) {
        if (value != null) {
            builder.addQueryParam(name, value.toString(), true);
        }
    }

    /**
     * Inside the loop the element type T is erased, so the call goes to the Object overload. Each
     * element becomes one more parameter with the same name, null elements are skipped, and an
     * empty list adds nothing.
     */
    protected <T> void addQueryParameterIfNotNull(DefaultRequest.Builder builder, final String name,
                                                  final List<T> list) {
        if (list != null) {
            for (T s : list) {
                addQueryParameterIfNotNull(builder, name, s);
            }
        }
    }

    /**
     * Each map key is joined to the prefix with a dot, and each of its values is added under that
     * name. For example, property {color: [red, blue]} gives
     * property.color=red&property.color=blue.
     */
    protected void addQueryParameterIfNotNull(DefaultRequest.Builder builder, final String name,
                                              final Map<String, List<String>> map) {
        if (map != null) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                List<String> value = entry.getValue();
                String key = name + "." + entry.getKey();
                addQueryParameterIfNotNull(builder, key, value);
            }
        }
    }

    /**
     * Every request built here requires a non-empty session id. The caller's own argument checks
     * run before this one, so a bad argument is reported before a missing session.
     */
    private DefaultRequest.Builder makeBuilder(String sessionId, HttpMethod method, String path) {
        rejectNullOrEmpty(sessionId, "'sessionId' cannot be null or empty");
        DefaultRequest.Builder builder = baseRequest.newBuilder();
        builder.method(method).resourcePath(path).addHeader(HEADER_SESSION_ID, sessionId);
        return builder;
    }

    /**
     * Used only by the list and scroll file queries, which add the files-only flag on top of the
     * common setup.
     */
    private DefaultRequest.Builder makeBuilder(String sessionId, HttpMethod method, String path, boolean filesOnly) {
        DefaultRequest.Builder builder = makeBuilder(sessionId, method, path);
        builder.addHeader("x-sbg-files-only", String.valueOf(filesOnly));
        return builder;
    }

}
