/*
 * Blocking client for the durin service, the synchronous counterpart of DurinAsyncClient. Each
 * method builds a request with an inherited make...Request helper, invokes it on the calling
 * thread with doInvoke, and returns the payload unwrapped from the Response. Beyond the async
 * operations it offers bulk get, delete, update and edit, plus distinct metadata keys. Results
 * with a generic type are described by TypeReference instances or inherited type-holder constants,
 * because a class literal cannot carry type arguments.
 */
package com.selvalio.durin.client;

import com.selvalio.data.actions.ResolveFilesByExternalIdsRequest;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.ArchiveFilesResult;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesResult;
import com.selvalio.data.files.BulkFileResponse;
import com.selvalio.data.files.BulkFilesRequest;
import com.selvalio.data.files.BulkModifyListRequest;
import com.selvalio.data.files.DownloadUrl;
import com.selvalio.data.files.FileCopyDestination;
import com.selvalio.data.files.FilesListQuery;
import com.selvalio.data.files.FilesListResult;
import com.selvalio.data.files.FilesScrollQuery;
import com.selvalio.data.files.FilesScrollResult;
import com.selvalio.data.files.FilesystemEntry;
import com.selvalio.data.files.FilesystemEntryPatchRequest;
import com.selvalio.data.files.FolderCreateRequest;
import com.selvalio.data.files.FolderEntry;
import com.selvalio.data.metadata.CustomMetadataResponse;
import com.selvalio.data.metadata.DistinctMetadataKeysRequest;
import com.selvalio.data.metadata.SubmitManifestRequest;
import com.selvalio.data.tags20160324.DistinctTagsResult;
import com.selvalio.data.tags20160324.UpdateTagsRequest;
import com.selvalio.durin.Durin;
import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.PredefinedClientConfigurations;
import com.selvalio.tokio.Request;
import com.selvalio.tokio.Response;
import com.selvalio.tokio.util.TypeReference;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * All request builders, doInvoke and the type-holder constants come from DurinAbstractClient. The
 * Durin interface fixes the signatures, so each public method is an override.
 */
public class DurinClient extends DurinAbstractClient implements Durin {
    public DurinClient(String serviceUrl) {
        // Delegates to the two-argument constructor with
        // PredefinedClientConfigurations.defaultConfig().
        this(serviceUrl, PredefinedClientConfigurations.defaultConfig());
    }

    public DurinClient(String serviceUrl, ClientConfiguration clientConfig) {
        // requireNonNull makes a null configuration fail with NullPointerException here, before
        // the superclass constructor receives it.
        super(serviceUrl, "durin", Objects.requireNonNull(clientConfig));
    }

    @Override
    public FilesListResult listFiles(String sessionId, FilesListQuery query, boolean filesOnly) {
        Request<?> request = makeListFilesRequest(sessionId, query, filesOnly);
        // doInvoke runs on the caller's thread, so this method returns only after the call
        // finishes. The same holds for every method below.
        Response<FilesListResult> response = doInvoke(request, FilesListResult.class);
        return response.getResponse();
    }

	@Override
	public FilesScrollResult scrollFiles(String sessionId, FilesScrollQuery query, boolean filesOnly) {
		Request<?> request = makeScrollFilesRequest(sessionId, query, filesOnly);
		Response<FilesScrollResult> response = doInvoke(request, FilesScrollResult.class);
        return response.getResponse();
	}

    @Override
    public FilesystemEntry getFile(String sessionId, String id) {
        Request<?> request = makeGetFileRequest(sessionId, id);
        Response<FilesystemEntry> response = doInvoke(request, FilesystemEntry.class);
        return response.getResponse();
    }

    @Override
    public List<BulkFileResponse> bulkGetFiles(String sessionId, BulkFilesRequest bulkFilesRequest) {
        Request<?> request = makeGetFilesRequest(sessionId, bulkFilesRequest);
        // The anonymous TypeReference subclass keeps List<BulkFileResponse> available at runtime,
        // which List.class alone would lose to erasure. A new instance is created on each call.
        Response<List<BulkFileResponse>> response = doInvoke(request, new TypeReference<List<BulkFileResponse>>() {});
        return response.getResponse();
    }

    @Override
    public FilesystemEntry patchFile(String sessionId, String id, FilesystemEntryPatchRequest patch) {
        Request<?> request = makePatchFileRequest(sessionId, id, patch);
        Response<FilesystemEntry> response = doInvoke(request, FilesystemEntry.class);
        return response.getResponse();
    }

    @Override
    public void deleteFile(String sessionId, String id) {
        Request<?> request = makeDeleteFileRequest(sessionId, id);
        // The Void response is discarded. The caller learns of a failure only if doInvoke throws.
        doInvoke(request, Void.class);
    }

    @Override
    public List<BulkFileResponse> bulkDeleteFiles(String sessionId, BulkFilesRequest bulkFilesRequest) {
        Request<?> request = makeDeleteFilesRequest(sessionId, bulkFilesRequest);
        // Same shape as bulkGetFiles; the result holds one BulkFileResponse per entry the service
        // reports.
        Response<List<BulkFileResponse>> response = doInvoke(request, new TypeReference<List<BulkFileResponse>>() {});
        return response.getResponse();
    }

    @Override
    public URI getDownloadURI(String sessionId, String id) {
        Request<?> request = makeDownloadURIRequest(sessionId, id);
        Response<DownloadUrl> response = doInvoke(request, DownloadUrl.class);
        // Only the URI inside the DownloadUrl payload is returned; the wrapper object is dropped.
        return response.getResponse().getUrl();
    }

    @Override
    public FolderEntry createFolder(String sessionId, FolderCreateRequest folderCreateRequest) {
        Request<?> request = makeCreateFolderRequest(sessionId, folderCreateRequest);
        Response<FolderEntry> response = doInvoke(request, FolderEntry.class);
        return response.getResponse();
    }

    @Override
    public FilesListResult listFolder(String sessionId, String id, Integer limit, Integer offset) {
        // limit and offset are boxed Integers passed to the builder unchanged, so null reaches it
        // as null.
        Request<?> request = makeListFolderRequest(sessionId, id, limit, offset);
        Response<FilesListResult> response = doInvoke(request, FilesListResult.class);
        return response.getResponse();
    }

	@Override
	public FilesScrollResult scrollFolder(String sessionId, String id, Integer limit, String token) {
		// Takes a String token where listFolder takes a numeric offset, and yields a
		// FilesScrollResult.
		Request<?> request = makeScrollFolderRequest(sessionId, id, limit, token);
		Response<FilesScrollResult> response = doInvoke(request, FilesScrollResult.class);
    	return response.getResponse();
	}

    @Override
    public FilesystemEntry copy(String sessionId, String id, FileCopyDestination destination) {
        // copy and move share argument and result types; only the request builder differs.
        Request<?> request = makeCopyRequest(sessionId, id, destination);
        Response<FilesystemEntry> response = doInvoke(request, FilesystemEntry.class);
        return response.getResponse();
    }

    @Override
    public FilesystemEntry move(String sessionId, String id, FileCopyDestination destination) {
        Request<?> request = makeMoveRequest(sessionId, id, destination);
        Response<FilesystemEntry> response = doInvoke(request, FilesystemEntry.class);
        return response.getResponse();
    }

	@Override
	public Map<String, Object> getMetadata(String sessionId, String id) {
        Request<?> request = makeGetMetadataRequest(sessionId, id);
        // MD_TYPE_HOLDER stands in for a class literal that could not name Map<String, Object>.
        // getMetadata, setMetadata and updateMetadata all use it.
        Response<Map<String, Object>> response = doInvoke(request, MD_TYPE_HOLDER);
        return response.getResponse();
	}

    @Override
	public List<String> getDistinctMetadataKeys(String sessionId, DistinctMetadataKeysRequest metadataKeysRequest) {
        Request<?> request = makeGetDistinctMetadataKeysRequest(sessionId, metadataKeysRequest);
        // The response is typed as CustomMetadataResponse through MD_KEYS_TYPE_HOLDER, not as a
        // list.
        Response<CustomMetadataResponse> response = doInvoke(request, MD_KEYS_TYPE_HOLDER);
        // Only the distinct key list is returned; any other content of the wrapper is discarded.
        return response.getResponse().getDistinct();
	}

	@Override
	public Map<String, Object> setMetadata(String sessionId, String id, Map<String, Object> metadata) {
        Request<?> request = makeSetMetadataRequest(sessionId, id, metadata);
        Response<Map<String, Object>> response = doInvoke(request, MD_TYPE_HOLDER);
        return response.getResponse();
	}

	@Override
	public Map<String, Object> updateMetadata(String sessionId, String id, Map<String, Object> metadata) {
        Request<?> request = makeUpdateMetadataRequest(sessionId, id, metadata);
        Response<Map<String, Object>> response = doInvoke(request, MD_TYPE_HOLDER);
        return response.getResponse();
	}

	@Override
	public ArchiveFilesResult archive(String sessionId, ArchiveFilesRequest archiveFilesRequest) {
        Request<?> request = makeArchiveFilesRequest(sessionId, archiveFilesRequest);
        Response<ArchiveFilesResult> response = doInvoke(request, ArchiveFilesResult.class);
        return response.getResponse();
	}

	@Override
	public RestoreFilesResult restore(String sessionId, RestoreFilesRequest restoreFilesRequest) {
        Request<?> request = makeRestoreFilesRequest(sessionId, restoreFilesRequest);
        Response<RestoreFilesResult> response = doInvoke(request, RestoreFilesResult.class);
        return response.getResponse();
	}

	@Override
    public List<String> setTags(String sessionId, String id, List<String> tags) {
        Request<?> request = makeSetTagsRequest(sessionId, id, tags);
        // TAGS_TYPE_HOLDER supplies the generic List<String> type in the same way MD_TYPE_HOLDER
        // does for metadata.
        Response<List<String>> response = doInvoke(request, TAGS_TYPE_HOLDER);
        return response.getResponse();
    }

	@Override
    public DistinctTagsResult getDistinctFileTags(String sessionId, String projectId) {
        Request<?> request = makeGetDistinctTagsRequest(sessionId, projectId);
        Response<DistinctTagsResult> response = doInvoke(request, DistinctTagsResult.class);
        return response.getResponse();
    }

    @Override
    public void updateTags(String sessionId, UpdateTagsRequest updateTagsRequest) {
        Request<?> request = makeUpdateTagsRequest(sessionId,updateTagsRequest);
        // No payload is returned. Success is signalled only by doInvoke returning without
        // throwing.
        doInvoke(request, Void.class);
    }

    @Override
    public void submitManifestAutomation(String sessionId, SubmitManifestRequest submitManifestRequest) {
        Request<?> request = makeSubmitManifestRequest(sessionId, submitManifestRequest);
        // Same as updateTags: the result of doInvoke is ignored, and only an exception signals
        // failure.
        doInvoke(request, Void.class);
    }

	@Override
	public List<BulkFileResponse> bulkUpdateFiles(String sessionId, BulkModifyListRequest bulkModifyRequest) {
        Request<?> request = makeBulkUpdateFilesRequest(sessionId, bulkModifyRequest);
        // bulkUpdateFiles and bulkEditFiles take the same BulkModifyListRequest and return the
        // same list type. They differ only in which inherited builder shapes the request.
        Response<List<BulkFileResponse>> response = doInvoke(request, new TypeReference<List<BulkFileResponse>>() {});
        return response.getResponse();
     }

	@Override
	public List<BulkFileResponse> bulkEditFiles(String sessionId, BulkModifyListRequest bulkModifyRequest) {
        Request<?> request = makeBulkEditFilesRequest(sessionId, bulkModifyRequest);
        Response<List<BulkFileResponse>> response = doInvoke(request, new TypeReference<List<BulkFileResponse>>() {});
        return response.getResponse();
	}

	@Override
	public FilesListResult resolveFilesByExternalIds(String sessionId, ResolveFilesByExternalIdsRequest resolveRequest) {
		Request<?> request = makeResolveFilesByExternalIdsRequest(sessionId, resolveRequest);
		// Unwraps in one expression; the behaviour matches the two-step form used by the other
		// methods.
		return doInvoke(request, FilesListResult.class).getResponse();
	}
}
