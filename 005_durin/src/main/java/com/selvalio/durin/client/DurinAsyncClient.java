/*
 * Non-blocking client for the durin service. Each method builds a request with an inherited
 * make...Request helper, sends it with doInvokeAsync, and strips the Response wrapper so the
 * caller's future completes with the payload alone. Request building runs inside supplyAsync
 * without an explicit executor, so it happens on the common ForkJoinPool rather than the caller's
 * thread. Any exception thrown while building completes the returned future exceptionally instead
 * of being thrown to the caller. Both constructors pass the fixed service name "durin", together
 * with the URL and client configuration, to DurinAbstractClient.
 */
package com.selvalio.durin.client;

import com.selvalio.data.actions.ResolveFilesByExternalIdsRequest;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.ArchiveFilesResult;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesResult;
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
import com.selvalio.data.metadata.SubmitManifestRequest;
import com.selvalio.data.tags20160324.DistinctTagsResult;
import com.selvalio.data.tags20160324.UpdateTagsRequest;
import com.selvalio.durin.DurinAsync;
import com.selvalio.tokio.ClientConfiguration;
import com.selvalio.tokio.PredefinedClientConfigurations;
import com.selvalio.tokio.Response;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static java.util.concurrent.CompletableFuture.supplyAsync;

/**
 * Request builders, doInvokeAsync and the type-holder constants all come from DurinAbstractClient.
 * DurinAsync fixes the method signatures, so every public method here overrides one of them.
 */
public class DurinAsyncClient extends DurinAbstractClient implements DurinAsync {
    /**
     * Delegates to the two-argument constructor with
     * PredefinedClientConfigurations.defaultConfig().
     */
    public DurinAsyncClient(String serviceUrl) {
        this(serviceUrl, PredefinedClientConfigurations.defaultConfig());
    }

    public DurinAsyncClient(String serviceUrl, ClientConfiguration clientConfig) {
        // The service name is fixed, so instances differ only in URL and configuration.
        super(serviceUrl, "durin", clientConfig);
    }

    @Override
    public CompletableFuture<FilesListResult> listFilesAsync(
            String sessionId, FilesListQuery query, boolean filesOnly) {
        // The three stages follow the same shape in every method below. The request is built on a
        // pool thread, and thenComposeAsync flattens the future from doInvokeAsync so the chain
        // holds a CompletableFuture<Response<FilesListResult>> rather than a nested future.
        // thenApply then unwraps the payload.
        return supplyAsync(() -> makeListFilesRequest(sessionId, query, filesOnly))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesListResult.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<FilesScrollResult> scrollFilesAsync(
            String sessionId, FilesScrollQuery query, boolean filesOnly) {
        return supplyAsync(() -> makeScrollFilesRequest(sessionId, query, filesOnly))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesScrollResult.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<FilesystemEntry> getFileAsync(String sessionId, String id) {
        return supplyAsync(() -> makeGetFileRequest(sessionId, id))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesystemEntry.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<FilesystemEntry> patchFileAsync(
            String sessionId, String id, FilesystemEntryPatchRequest patch) {
        return supplyAsync(() -> makePatchFileRequest(sessionId, id, patch))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesystemEntry.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<Void> deleteFileAsync(String sessionId, String id) {
        // Passing Void.class means the future can only complete with null on success. Callers can
        // use it just to wait for completion or observe failure.
        return supplyAsync(() -> makeDeleteFileRequest(sessionId, id))
                .thenComposeAsync(req -> doInvokeAsync(req, Void.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<URI> getDownloadURIAsync(String sessionId, String id) {
        // A second thenApply reduces the DownloadUrl payload to its URI. A failure in any stage,
        // including building the request, reaches the caller only through the returned future.
        return supplyAsync(() -> makeDownloadURIRequest(sessionId, id))
                .thenComposeAsync(req -> doInvokeAsync(req, DownloadUrl.class))
                .thenApply(Response::getResponse)
                .thenApply(DownloadUrl::getUrl);
    }

    @Override
    public CompletableFuture<FolderEntry> createFolderAsync(
            String sessionId, FolderCreateRequest folderCreateRequest) {
        return supplyAsync(() -> makeCreateFolderRequest(sessionId, folderCreateRequest))
                .thenComposeAsync(req -> doInvokeAsync(req, FolderEntry.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<FilesListResult> listFolderAsync(
            String sessionId, String id, Integer limit, Integer offset) {
        // limit and offset are boxed Integers passed to the builder unchanged, so null values
        // reach it as null. How they end up in the request is decided there.
        return supplyAsync(() -> makeListFolderRequest(sessionId, id, limit, offset))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesListResult.class))
                .thenApply(Response::getResponse);
    }

	@Override
	public CompletableFuture<FilesScrollResult> scrollFolderAsync(
			String sessionId, String id, Integer limit, String token) {
        // Same shape as listFolderAsync, but it takes a String token in place of a numeric offset
        // and yields a FilesScrollResult.
        return supplyAsync(() -> makeScrollFolderRequest(sessionId, id, limit, token))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesScrollResult.class))
                .thenApply(Response::getResponse);
	}

    @Override
    public CompletableFuture<FilesystemEntry> copyAsync(
            String sessionId, String id, FileCopyDestination destination) {
        // Copy and move take the same FileCopyDestination and yield a FilesystemEntry; only the
        // request builder differs.
        return supplyAsync(() -> makeCopyRequest(sessionId, id, destination))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesystemEntry.class))
                .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<FilesystemEntry> moveAsync(
            String sessionId, String id, FileCopyDestination destination) {
        return supplyAsync(() -> makeMoveRequest(sessionId, id, destination))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesystemEntry.class))
                .thenApply(Response::getResponse);
    }

	@Override
	public CompletableFuture<Map<String, Object>> getMetadataAsync(String sessionId, String id) {
		// MD_TYPE_HOLDER is passed instead of a class literal because no class literal can name
		// the generic Map<String, Object> result. The same holder is used by get, set and update
		// metadata.
		return supplyAsync(() -> makeGetMetadataRequest(sessionId, id))
				.thenComposeAsync(req -> doInvokeAsync(req, MD_TYPE_HOLDER))
				.thenApply(Response::getResponse);

	}

	@Override
	public CompletableFuture<Map<String, Object>> setMetadataAsync(String sessionId, String id,
			Map<String, Object> metadata) {
		return supplyAsync(() -> makeSetMetadataRequest(sessionId, id, metadata))
				.thenComposeAsync(req -> doInvokeAsync(req, MD_TYPE_HOLDER))
				.thenApply(Response::getResponse);

	}

	@Override
	public CompletableFuture<Map<String, Object>> updateMetadataAsync(String sessionId, String id,
			Map<String, Object> metadata) {
		return supplyAsync(() -> makeUpdateMetadataRequest(sessionId, id, metadata))
				.thenComposeAsync(req -> doInvokeAsync(req, MD_TYPE_HOLDER))
				.thenApply(Response::getResponse);

	}

	@Override
	public CompletableFuture<ArchiveFilesResult> archiveAsync(String sessionId, ArchiveFilesRequest archiveFilesRequest) {
		return supplyAsync(() -> makeArchiveFilesRequest(sessionId, archiveFilesRequest))
				.thenComposeAsync(req -> doInvokeAsync(req, ArchiveFilesResult.class))
				.thenApply(Response::getResponse);
	}

	@Override
	public CompletableFuture<RestoreFilesResult> restoreAsync(String sessionId, RestoreFilesRequest restoreFilesRequest) {
		return supplyAsync(() -> makeRestoreFilesRequest(sessionId, restoreFilesRequest))
				.thenComposeAsync(req -> doInvokeAsync(req, RestoreFilesResult.class))
				.thenApply(Response::getResponse);
	}

	@Override
    public CompletableFuture<List<String>> setTagsAsync(
        String sessionId, String id, List<String> tags) {
        // TAGS_TYPE_HOLDER plays the same role for the generic List<String> result that
        // MD_TYPE_HOLDER plays for metadata.
        return supplyAsync(() -> makeSetTagsRequest(sessionId, id, tags))
            .thenComposeAsync(req -> doInvokeAsync(req, TAGS_TYPE_HOLDER))
            .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<DistinctTagsResult> getDistinctFileTagsAsync(
            String sessionId, String projectId) {
        return supplyAsync(() -> makeGetDistinctTagsRequest(sessionId, projectId))
            .thenComposeAsync(req -> doInvokeAsync(req, DistinctTagsResult.class))
            .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<Void> updateTagsAsync(
            String sessionId, UpdateTagsRequest updateTagsRequest) {
        // Void.class again, so success is signalled only by the future completing with null.
        return supplyAsync(() -> makeUpdateTagsRequest(sessionId, updateTagsRequest))
            .thenComposeAsync(req -> doInvokeAsync(req, Void.class))
            .thenApply(Response::getResponse);
    }

    @Override
    public CompletableFuture<Void> submitManifestAutomationAsync(
            String sessionId, SubmitManifestRequest submitManifestRequest) {
        // The manifest call returns no payload; the future completes with null once
        // doInvokeAsync's future completes normally.
        return supplyAsync(() -> makeSubmitManifestRequest(sessionId, submitManifestRequest))
            .thenComposeAsync(req -> doInvokeAsync(req, Void.class))
            .thenApply(Response::getResponse);
    }

	@Override
	public CompletableFuture<FilesListResult> resolveFilesByExternalIds(String sessionId,
			ResolveFilesByExternalIdsRequest resolveRequest) {
        // Despite lacking the Async suffix, this returns a future built the same way and resolves
        // to the same FilesListResult type as listFilesAsync.
        return supplyAsync(() -> makeResolveFilesByExternalIdsRequest(sessionId, resolveRequest))
                .thenComposeAsync(req -> doInvokeAsync(req, FilesListResult.class))
                .thenApply(Response::getResponse);
	}
}
