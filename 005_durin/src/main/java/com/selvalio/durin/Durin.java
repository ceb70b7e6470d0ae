/*
 * Declares the blocking client contract for the file service named by SERVICE_NAME. It covers
 * listing, fetching, patching, deleting, copying and moving entries, creating folders, reading and
 * writing metadata and tags, archiving and restoring, and resolving files by external ids. Every
 * method takes the caller's auth token as its first argument, so a token is needed before any
 * call. Paging comes in two forms, offset-based list calls and cursor-based scroll calls, and the
 * bulk calls return a list of BulkFileResponse.
 */
package com.selvalio.durin;

import com.selvalio.data.actions.ResolveFilesByExternalIdsRequest;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.ArchiveFilesResult;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesResult;
import com.selvalio.data.files.BulkFileResponse;
import com.selvalio.data.files.BulkFilesRequest;
import com.selvalio.data.files.BulkModifyListRequest;
import com.selvalio.data.files.FileCopyDestination;
import com.selvalio.data.files.FilesListQuery;
import com.selvalio.data.files.FilesListResult;
import com.selvalio.data.files.FilesScrollQuery;
import com.selvalio.data.files.FilesScrollResult;
import com.selvalio.data.files.FilesystemEntry;
import com.selvalio.data.files.FilesystemEntryPatchRequest;
import com.selvalio.data.files.FolderCreateRequest;
import com.selvalio.data.files.FolderEntry;
import com.selvalio.data.metadata.DistinctMetadataKeysRequest;
import com.selvalio.data.metadata.SubmitManifestRequest;
import com.selvalio.data.tags20160324.DistinctTagsResult;
import com.selvalio.data.tags20160324.UpdateTagsRequest;

import java.net.URI;
import java.util.List;
import java.util.Map;

public interface Durin {

    /**
     * Interface fields are implicitly public, static and final, so this name is shared by every
     * implementation and can be read without an instance.
     */
    String SERVICE_NAME = "durin";

    /**
     * The list and scroll pairs return different result types; in the folder variants below, the
     * list form takes a numeric offset and the scroll form a string cursor.
     */
    FilesListResult listFiles(String authToken, FilesListQuery query, boolean filesOnly);

    FilesScrollResult scrollFiles(String authToken, FilesScrollQuery query, boolean filesOnly);

    FilesystemEntry getFile(String authToken, String id);

    /**
     * The bulk calls return a list rather than a single entry, so several files are handled in one
     * call; deleteFile, by contrast, returns nothing.
     */
    List<BulkFileResponse> bulkGetFiles(String authToken, BulkFilesRequest request);

    FilesystemEntry patchFile(String authToken, String id, FilesystemEntryPatchRequest entry);

    void deleteFile(String authToken, String id);

    List<BulkFileResponse> bulkDeleteFiles(String authToken, BulkFilesRequest request);

    FolderEntry createFolder(String authToken, FolderCreateRequest request);

    /**
     * limit and offset are boxed Integers, so callers may pass null; what null means is left to
     * the implementation.
     */
    FilesListResult listFolder(String authToken, String id, Integer limit, Integer offset);
    FilesScrollResult scrollFolder(String authToken, String id, Integer limit, String cursor);

    FilesystemEntry copy(String authToken, String id, FileCopyDestination destination);

    FilesystemEntry move(String authToken, String id, FileCopyDestination destination);

    URI getDownloadURI(String authToken, String id);

    Map<String, Object> getMetadata(String authToken, String id);

    List<String> getDistinctMetadataKeys(String authToken, DistinctMetadataKeysRequest request);

    Map<String, Object> setMetadata(String authToken, String id, Map<String, Object> metadata);

    Map<String, Object> updateMetadata(String authToken, String id, Map<String, Object> metadata);

    ArchiveFilesResult archive(String authToken, ArchiveFilesRequest archiveFilesRequest);

    RestoreFilesResult restore(String authToken, RestoreFilesRequest restoreFilesRequest);

    List<String> setTags(String authToken, String id, List<String> tags);

    DistinctTagsResult getDistinctFileTags(String authToken, String projectId);

    void updateTags(String authToken, UpdateTagsRequest request);

    void submitManifestAutomation(String authToken, SubmitManifestRequest request);

    /**
     * bulkUpdateFiles and bulkEditFiles take the same BulkModifyListRequest and return the same
     * list type; only their names tell them apart here.
     */
    List<BulkFileResponse> bulkUpdateFiles(String authToken, BulkModifyListRequest request);

    List<BulkFileResponse> bulkEditFiles(String authToken, BulkModifyListRequest request);

    FilesListResult resolveFilesByExternalIds(String authToken, ResolveFilesByExternalIdsRequest request);
}
