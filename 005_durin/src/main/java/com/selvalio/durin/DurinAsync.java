/*
 * Declares non-blocking counterparts of the file service operations, each returning a
 * CompletableFuture that completes with the result instead of returning it directly. It covers a
 * subset of Durin: there are no async forms of the bulk get, delete, update and edit calls or of
 * getDistinctMetadataKeys. Every method still takes the auth token first, and operations with no
 * result return a CompletableFuture<Void>.
 */
package com.selvalio.durin;

import com.selvalio.data.actions.ResolveFilesByExternalIdsRequest;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.ArchiveFilesResult;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesResult;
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

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * This interface does not extend Durin, so a class implementing it gets none of the blocking
 * methods.
 */
public interface DurinAsync {

    CompletableFuture<FilesListResult> listFilesAsync(String authToken, FilesListQuery query, boolean filesOnly);

    CompletableFuture<FilesScrollResult> scrollFilesAsync(String authToken, FilesScrollQuery query, boolean filesOnly);

    CompletableFuture<FilesystemEntry> getFileAsync(String authToken, String id);

    CompletableFuture<FilesystemEntry> patchFileAsync(String authToken, String id, FilesystemEntryPatchRequest entry);

    /**
     * A Void future carries no value; its completion, normal or exceptional, is the only signal
     * that the delete has finished.
     */
    CompletableFuture<Void> deleteFileAsync(String authToken, String id);

    CompletableFuture<FolderEntry> createFolderAsync(String authToken, FolderCreateRequest request);

    CompletableFuture<FilesListResult> listFolderAsync(String authToken, String id, Integer limit, Integer offset);
    /**
     * As in the blocking folder calls, listFolderAsync pages by limit and offset, while
     * scrollFolderAsync pages by limit and a string cursor.
     */
    CompletableFuture<FilesScrollResult> scrollFolderAsync(String authToken, String id, Integer limit, String cursor);

    CompletableFuture<FilesystemEntry> copyAsync(String authToken, String id, FileCopyDestination destination);
    CompletableFuture<FilesystemEntry> moveAsync(String authToken, String id, FileCopyDestination destination);

    CompletableFuture<URI> getDownloadURIAsync(String authToken, String id);

    CompletableFuture<Map<String, Object>> getMetadataAsync(String authToken, String id);

    CompletableFuture<Map<String, Object>> setMetadataAsync(String authToken, String id, Map<String, Object> metadata);

    CompletableFuture<Map<String, Object>> updateMetadataAsync(String authToken, String id, Map<String, Object> metadata);

    CompletableFuture<ArchiveFilesResult> archiveAsync(String authToken, ArchiveFilesRequest archiveFilesRequest);

    CompletableFuture<RestoreFilesResult> restoreAsync(String authToken, RestoreFilesRequest restoreFilesRequest);

    CompletableFuture<List<String>> setTagsAsync(String authToken, String id, List<String> tags);

    CompletableFuture<DistinctTagsResult> getDistinctFileTagsAsync(String authToken, String projectId);

    CompletableFuture<Void> updateTagsAsync(String authToken, UpdateTagsRequest request);

    CompletableFuture<Void> submitManifestAutomationAsync(String authToken, SubmitManifestRequest request);

    /**
     * Unlike its neighbours, this method has no Async suffix and has the same name and parameters
     * as Durin.resolveFilesByExternalIds, differing only in returning a future.
     */
    CompletableFuture<FilesListResult> resolveFilesByExternalIds(String authToken, ResolveFilesByExternalIdsRequest request);
}
