/*
 * Runs DurinClient and DurinAsyncClient against a StandIn server that is started once for the
 * class and shares one session. Each test gets a fresh project folder and seeds files straight
 * into the server's store while holding its lock. It then calls the clients and checks both their
 * answers and the store. Async futures are awaited with a ten-second cap, so a call that never
 * completes fails the test instead of blocking it.
 */
package com.selvalio.durin.client;

import com.selvalio.data.actions.ExternalFile;
import com.selvalio.data.actions.ResolveFilesByExternalIdsRequest;
import com.selvalio.data.archive20160126.ArchiveFilesRequest;
import com.selvalio.data.archive20160126.ArchiveFilesResult;
import com.selvalio.data.archive20160126.ArchiveRequestType;
import com.selvalio.data.archive20160126.File;
import com.selvalio.data.archive20160126.RestoreFilesRequest;
import com.selvalio.data.archive20160126.RestoreFilesResult;
import com.selvalio.data.archive20160126.RestoreRequestType;
import com.selvalio.data.files.BulkFileResponse;
import com.selvalio.data.files.BulkFilesRequest;
import com.selvalio.data.files.BulkModifyListRequest;
import com.selvalio.data.files.BulkModifyRequest;
import com.selvalio.data.files.FileCopyDestination;
import com.selvalio.data.files.FileEntry;
import com.selvalio.data.files.FilesListQuery;
import com.selvalio.data.files.FilesListResult;
import com.selvalio.data.files.FilesResult;
import com.selvalio.data.files.FilesScrollQuery;
import com.selvalio.data.files.FilesScrollResult;
import com.selvalio.data.files.FilesystemEntry;
import com.selvalio.data.files.FilesystemEntryPatchRequest;
import com.selvalio.data.files.FolderCreateRequest;
import com.selvalio.data.files.FolderEntry;
import com.selvalio.data.files.origin.DatasetOrigin;
import com.selvalio.data.files.origin.FileOrigin;
import com.selvalio.data.files.storage.PlatformFileStorage;
import com.selvalio.data.metadata.DistinctMetadataKeysRequest;
import com.selvalio.data.metadata.SubmitManifestRequest;
import com.selvalio.data.tags20160324.UpdateTagsRequest;
import com.selvalio.tokio.PredefinedClientConfigurations;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;
import standin.StandIn.Node;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DurinClient and DurinAsyncClient against the stand-in file service, one test per job.
 */
public class DurinClientTest {

    /**
     * One server for the whole class, started in startStandIn and stopped in stopStandIn.
     */
    private static StandIn standIn;
    private static String session;
    /**
     * Incremented in setUp, so each test writes into its own project and files from earlier tests
     * don't change the counts.
     */
    private static int projects;

    private DurinClient durin;
    private DurinAsyncClient async;
    private String project;
    /**
     * The project's folder node, created by setUp before any test body runs.
     */
    private Node root;

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn = StandIn.start(0);
        // One session reused by every test; only the authorization check sends a different value.
        session = standIn.newSession("alice");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void setUp() {
        // Pre-increment, so the first test uses project p1 under the user prefix, the next p2, and
        // so on.
        project = "alice/p" + (++projects);
        root = folder("/Projects/" + project);
        durin = new DurinClient(standIn.baseUrl() + "/durin");
        async = new DurinAsyncClient(standIn.baseUrl() + "/durin");
    }

    private static Node folder(String path) {
        // Holds the store lock for the whole walk, so each lookup and its mkdir happen together.
        synchronized (standIn.store) {
            Node n = standIn.store.root;
            // substring(1) drops the leading slash, so "/Projects/x" splits into Projects and x
            // with no empty first part.
            for (String part : path.substring(1).split("/")) {
                Node child = n.children.get(part);
                // Reuses an existing child, so calling folder twice with one path returns the same
                // node, and missing ancestors are created.
                n = child != null ? child : standIn.store.mkdir(n, part, "alice");
            }
            return n;
        }
    }

    /** A file holding its name as content, with attributes given as key, value pairs. */
    private static Node file(Node parent, String name, String... attrs) {
        synchronized (standIn.store) {
            Node f = standIn.store.createFile(parent, name, false, "alice");
            // The content is the name's UTF-8 bytes, so a.txt is 5 bytes long, which several tests
            // assert.
            f.content = name.getBytes(StandardCharsets.UTF_8);
            // The stored size is the content length, kept as a string attribute.
            f.setStorageAttr("size", String.valueOf(f.content.length));
            // Steps over key, value pairs; a trailing key without a value would throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < attrs.length; i += 2) {
                // Values are raw JSON text for tags and metadata, such as ["x"] or
                // {"sample":"s1"}, and plain strings otherwise.
                f.attrs.put(attrs[i], new StandIn.Attr(attrs[i + 1], 1));
            }
            return f;
        }
    }

    private static List<String> names(FilesResult result) {
        // Entry names in page order, so assertions check both which entries came back and their
        // order.
        return result.getItems().stream().map(FilesystemEntry::getName).collect(Collectors.toList());
    }

    private static <T> T await(java.util.concurrent.CompletableFuture<T> future) throws Exception {
        // A timed-out call throws TimeoutException, and a failed call throws ExecutionException
        // wrapping its cause.
        return future.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void listsFilesWithFiltersAndPaging() throws Exception {
        file(root, "a.txt", "tags", "[\"x\"]", "color", "blue");
        file(root, "b.txt", "tags", "[\"x\"]", "color", "red", "metadata", "{\"sample\":\"s1\"}");
        file(root, "c.txt", "tags", "[\"y\"]", "metadata", "{\"sample\":\"s2\"}");
        // A folder, so the project holds four entries, three of them files.
        folder("/Projects/" + project + "/d");

        FilesListQuery query = new FilesListQuery();
        query.setProjects(singletonList(project));
        query.setLimit(2);
        // With false, folders are listed too; the later call passes true and drops d, which is why
        // matching falls from 4 to 3.
        FilesListResult first = durin.listFiles(session, query, false);
        assertEquals(4, first.getMatching());
        assertEquals(asList("a.txt", "b.txt"), names(first));
        assertNotNull(first.getNextUrl());
        // Offset 2 with limit 2 over the files a, b and c leaves only c.txt on the page, and that
        // page has a previous-page URL.
        query.setOffset(2);
        FilesListResult filesOnly = await(async.listFilesAsync(session, query, true));
        assertEquals(3, filesOnly.getMatching());
        assertEquals(singletonList("c.txt"), names(filesOnly));
        assertNotNull(filesOnly.getPrevUrl());

        FilesListQuery filtered = new FilesListQuery();
        filtered.setProjects(singletonList(project));
        // Tag x and color red or green must both hold: a.txt has x but is blue and c.txt has y,
        // which leaves b.txt.
        filtered.setTags(singletonList("x"));
        filtered.setProperties(singletonMap("color", asList("red", "green")));
        assertEquals(singletonList("b.txt"), names(durin.listFiles(session, filtered, false)));
        filtered = new FilesListQuery();
        filtered.setParents(singletonList(root.id));
        // Metadata is matched by key inside each file's JSON object; only c.txt has sample s2.
        filtered.setMetadata(singletonMap("sample", singletonList("s2")));
        assertEquals(singletonList("c.txt"), names(durin.listFiles(session, filtered, false)));
    }

    @Test
    public void scrollsFilesFromTheFirstPageAndResolvesExternalIds() throws Exception {
        // Origins are stored as origin.dataset and origin.origin_file_id attributes; c.txt has
        // neither, so the dataset filter skips it.
        file(root, "a.txt", "origin.dataset", "ds", "origin.origin_file_id", "o1");
        file(root, "b.txt", "origin.dataset", "ds", "origin.origin_file_id", "o2");
        file(root, "c.txt");

        FilesScrollQuery query = new FilesScrollQuery();
        query.setProjects(singletonList(project));
        query.setOrigins(Collections.<FileOrigin>singletonList(new DatasetOrigin("ds")));
        // A limit of 1 splits the two matching files over two pages.
        query.setLimit(1);
        FilesScrollResult first = durin.scrollFiles(session, query, false);
        assertEquals(singletonList("a.txt"), names(first));
        assertNotNull(first.getToken());
        // The next page reuses the same query with the returned token; on the last page the token
        // comes back null.
        query.setToken(first.getToken());
        FilesScrollResult last = await(async.scrollFilesAsync(session, query, false));
        assertEquals(singletonList("b.txt"), names(last));
        assertNull(last.getToken());

        ExternalFile external = new ExternalFile();
        // Looks up by origin file id within dataset ds; o2 belongs to b.txt.
        external.setOriginFileId("o2");
        ResolveFilesByExternalIdsRequest resolve = new ResolveFilesByExternalIdsRequest();
        resolve.setDataset("ds");
        resolve.setItems(singletonList(external));
        assertEquals(singletonList("b.txt"), names(durin.resolveFilesByExternalIds(session, resolve)));
        assertEquals(singletonList("b.txt"), names(await(async.resolveFilesByExternalIds(session, resolve))));
    }

    @Test
    public void getsPatchesAndDeletesAFile() throws Exception {
        Node a = file(root, "a.txt", "metadata", "{\"k\":\"v\"}", "tags", "[\"t\"]");

        FileEntry got = (FileEntry) durin.getFile(session, a.id);
        assertEquals("a.txt", got.getName());
        // 5 is the byte length of the content that file wrote for a.txt.
        assertEquals(5, got.getSize());
        // The vault id is the project path.
        assertEquals(project, got.getVault().getId());
        assertEquals(singletonMap("k", "v"), got.getMetadata());
        assertEquals(PlatformFileStorage.State.AVAILABLE, ((PlatformFileStorage) got.getStorage()).getState());

        FilesystemEntryPatchRequest patch = new FilesystemEntryPatchRequest();
        patch.setName("b.txt");
        patch.setMetadata(singletonMap("n", (Object) 1));
        patch.setTags(singletonList("u"));
        // The patch renames the file, merges the metadata so k to v stays and n to 1 is added, and
        // replaces the tags.
        FileEntry patched = (FileEntry) await(async.patchFileAsync(session, a.id, patch));
        assertEquals("b.txt", patched.getName());
        Map<String, Object> merged = new HashMap<>();
        merged.put("k", "v");
        merged.put("n", 1);
        assertEquals(merged, patched.getMetadata());
        assertEquals(singletonList("u"), patched.getTags());

        durin.deleteFile(session, a.id);
        // Checks the store itself, so the test proves the entry is gone on the server side, not
        // just that the call returned.
        assertNull(standIn.store.byId(a.id));
    }

    @Test
    public void bulkGetsUpdatesEditsAndDeletesFiles() {
        Node a = file(root, "a.txt", "metadata", "{\"k\":\"v\"}");
        Node b = file(root, "b.txt");

        BulkFilesRequest ids = new BulkFilesRequest();
        // One real id and one that does not exist; answers come back in request order, each with
        // its own HTTP and API codes.
        ids.setFileIds(asList(a.id, "missing"));
        List<BulkFileResponse> got = durin.bulkGetFiles(session, ids);
        assertEquals("a.txt", got.get(0).getFilesystemEntry().getName());
        assertEquals(404, got.get(1).getHttpCode());
        // 5002 is the same API code that the failure test gets from getFile for a missing file.
        assertEquals(5002, got.get(1).getApiCode());

        // An update replaces the metadata: k to v is gone and only n remains.
        assertEquals(singletonMap("n", 1), metadataAfter(true, a.id, singletonMap("n", (Object) 1)));
        Map<String, Object> edited = new HashMap<>();
        edited.put("n", 1);
        edited.put("m", 2);
        // An edit merges m into the n left by the update, so these two calls must run in this
        // order.
        assertEquals(edited, metadataAfter(false, a.id, singletonMap("m", (Object) 2)));

        ids.setFileIds(singletonList(b.id));
        // Bulk delete reports a status for each item, here 200 for the single id.
        assertEquals(200, durin.bulkDeleteFiles(session, ids).get(0).getHttpCode());
        assertNull(standIn.store.byId(b.id));
    }

    /** Bulk update (replaces metadata) or edit (merges it) of one file: its metadata after. */
    private Map<String, Object> metadataAfter(boolean update, String id, Map<String, Object> metadata) {
        // Only metadata is set, so the patch carries no name or tags.
        FilesystemEntryPatchRequest patch = new FilesystemEntryPatchRequest();
        patch.setMetadata(metadata);
        BulkModifyRequest item = new BulkModifyRequest();
        item.setFileId(id);
        item.setEntry(patch);
        BulkModifyListRequest request = new BulkModifyListRequest();
        request.setItems(singletonList(item));
        // true chooses bulkUpdateFiles and false bulkEditFiles; with one item in the request, the
        // answer's first entry is that file.
        List<BulkFileResponse> answers = update
                ? durin.bulkUpdateFiles(session, request) : durin.bulkEditFiles(session, request);
        return ((FileEntry) answers.get(0).getFilesystemEntry()).getMetadata();
    }

    @Test
    public void createsListsAndScrollsAFolder() throws Exception {
        FolderCreateRequest request = new FolderCreateRequest();
        request.setName("dir");
        request.setProject(project);
        // Given a project and no parent, the folder lands in the project's root folder.
        FolderEntry dir = durin.createFolder(session, request);
        assertEquals(root.id, dir.getParent());
        // Clearing the project makes the second request name only a parent.
        request.setProject(null);
        request.setParent(dir.getId());
        request.setName("sub");
        assertEquals(dir.getId(), await(async.createFolderAsync(session, request)).getParent());
        // Fetches the new folder's node so files can be seeded under it.
        Node dirNode = standIn.store.byId(dir.getId());
        file(dirNode, "f1");
        file(dirNode, "f2");

        // Limit 2 with offset 1 over f1, f2 and sub skips f1, while matching still counts all
        // three.
        FilesListResult list = durin.listFolder(session, dir.getId(), 2, 1);
        assertEquals(3, list.getMatching());
        assertEquals(asList("f2", "sub"), names(list));
        // With null limit and offset, all three entries come back on one page.
        assertEquals(asList("f1", "f2", "sub"), names(await(async.listFolderAsync(session, dir.getId(), null, null))));

        // The first scroll page passes a null token.
        FilesScrollResult first = durin.scrollFolder(session, dir.getId(), 2, null);
        assertEquals(asList("f1", "f2"), names(first));
        // The first page's token fetches the rest; the last page's token is null.
        FilesScrollResult last = await(async.scrollFolderAsync(session, dir.getId(), 2, first.getToken()));
        assertEquals(singletonList("sub"), names(last));
        assertNull(last.getToken());
    }

    @Test
    public void copiesAndMovesAFile() throws Exception {
        Node a = file(root, "a.txt", "tags", "[\"t\"]");
        Node dir = folder("/Projects/" + project + "/dir");

        FileCopyDestination into = new FileCopyDestination();
        into.setParent(dir.id);
        into.setName("copy.txt");
        // The copy keeps the tags and leaves the source in place.
        FileEntry copy = (FileEntry) durin.copy(session, a.id, into);
        assertEquals("copy.txt", copy.getName());
        assertEquals(dir.id, copy.getParent());
        assertEquals(singletonList("t"), copy.getTags());
        assertTrue(root.children.containsKey("a.txt"));

        FileCopyDestination back = new FileCopyDestination();
        // The move targets the project root by naming the project instead of a parent id.
        back.setProject(project);
        back.setName("moved.txt");
        FilesystemEntry moved = await(async.moveAsync(session, copy.getId(), back));
        assertEquals(root.id, moved.getParent());
        // The moved entry keeps the copy's id, so getFile with that id sees the new name.
        assertEquals("moved.txt", durin.getFile(session, copy.getId()).getName());
        // An empty dir shows the entry left its old parent.
        assertTrue(dir.children.isEmpty());
    }

    @Test
    public void givesADownloadUrlThatServesTheFile() throws Exception {
        Node a = file(root, "a.txt");
        URI uri = durin.getDownloadURI(session, a.id);
        // Reading the URL returns the content, which file set to the name.
        assertEquals("a.txt", IOUtils.toString(uri.toURL(), StandardCharsets.UTF_8));
        // The async client gives the same URI for the same file.
        assertEquals(uri, await(async.getDownloadURIAsync(session, a.id)));
    }

    @Test
    public void getsSetsAndUpdatesMetadataListsDistinctKeysAndSubmitsAManifest() throws Exception {
        Node a = file(root, "a.txt", "metadata", "{\"k\":\"v\"}");
        Node b = file(root, "b.txt");

        assertEquals(singletonMap("k", "v"), durin.getMetadata(session, a.id));
        // setMetadata replaces the metadata and returns the new map.
        assertEquals(singletonMap("x", 1), durin.setMetadata(session, b.id, singletonMap("x", (Object) 1)));
        Map<String, Object> merged = new HashMap<>();
        merged.put("k", "v");
        merged.put("y", "z");
        // updateMetadata merges the new key into the existing ones and returns the result.
        assertEquals(merged, durin.updateMetadata(session, a.id, singletonMap("y", (Object) "z")));
        assertEquals(merged, await(async.getMetadataAsync(session, a.id)));

        DistinctMetadataKeysRequest keys = new DistinctMetadataKeysRequest();
        keys.setProjectId(project);
        keys.setFileIds(asList(a.id, b.id));
        // Keys across both files come back in the order k, x, y: k and y are on a, x is on b.
        assertEquals(asList("k", "x", "y"), durin.getDistinctMetadataKeys(session, keys));

        durin.submitManifestAutomation(session, new SubmitManifestRequest(project, "m.csv", "batch-1"));
        // The latest recorded manifest holds the project, file name and batch, in that order.
        assertEquals(asList(project, "m.csv", "batch-1"),
                standIn.files.manifests.get(standIn.files.manifests.size() - 1));
    }

    @Test
    public void setsTagsListsDistinctTagsAndUpdatesTags() throws Exception {
        Node a = file(root, "a.txt");
        Node b = file(root, "b.txt", "tags", "[\"old\",\"keep\"]");

        // setTags returns the tags as stored.
        assertEquals(asList("x", "y"), durin.setTags(session, a.id, asList("x", "y")));
        UpdateTagsRequest update = new UpdateTagsRequest();
        update.setProjectId(project);
        // The file id is sent with a leading colon before it.
        update.setFileIds(singletonList(":" + b.id));
        update.setSetTags(singletonList("new"));
        update.setUnsetTags(singletonList("old"));
        await(async.updateTagsAsync(session, update));

        // Distinct tags over the project: x and y from a, keep and new from b, and old no longer
        // appears.
        assertEquals(new HashSet<>(asList("x", "y", "keep", "new")),
                durin.getDistinctFileTags(session, project).getDistinctTags());
        // Unsetting removed old and setting added new after keep.
        assertEquals(asList("keep", "new"), ((FileEntry) durin.getFile(session, b.id)).getTags());
    }

    @Test
    public void archivesAndRestoresAFileWithItsCopies() throws Exception {
        Node a = file(root, "a.txt");
        FileCopyDestination to = new FileCopyDestination();
        to.setProject(project);
        to.setName("copy.txt");
        // A copy of a inside the project, so archiving a reports that it has copies.
        String copyId = durin.copy(session, a.id, to).getId();
        File selected = new File();
        selected.setId(a.id);

        ArchiveFilesRequest archive = new ArchiveFilesRequest();
        archive.setFiles(singletonList(selected));
        archive.setArchiveRequestType(ArchiveRequestType.ARCHIVE);
        ArchiveFilesResult archived = durin.archive(session, archive);
        assertEquals(1, archived.getTotalFilesCount());
        // 5 is the byte count of a.txt.
        assertEquals(5, archived.getSelectedFilesSize());
        assertTrue(archived.isHasCopies());
        assertEquals(project, archived.getArchiveRequestResponses().get(0).getProject().getId());
        assertTrue(archived.getArchiveRequestResponses().get(0).isHasFilesCopied());
        // The copy's state is checked, showing that archiving reaches copies too.
        assertEquals(PlatformFileStorage.State.ARCHIVED, storageState(copyId));

        RestoreFilesRequest restore = new RestoreFilesRequest();
        restore.setFiles(singletonList(selected));
        restore.setRestoreRequestType(RestoreRequestType.RESTORE);
        restore.setDurationInDays(7);
        RestoreFilesResult restored = await(async.restoreAsync(session, restore));
        assertEquals(1, restored.getUniqueFilesCount());
        assertEquals(project, restored.getRestoreRequestResponses().get(0).getProject().getId());
        // Restoring the original makes it AVAILABLE again.
        assertEquals(PlatformFileStorage.State.AVAILABLE, storageState(a.id));
    }

    private PlatformFileStorage.State storageState(String id) {
        // The casts expect a file entry stored on the platform; any other entry or storage type
        // would throw ClassCastException.
        return ((PlatformFileStorage) ((FileEntry) durin.getFile(session, id)).getStorage()).getState();
    }

    @Test
    public void failureAnswersBecomeDurinClientExceptionsAndOnlyServerErrorsAreRetried() throws Exception {
        Node a = file(root, "a.txt");
        // Allows two retries, so three attempts in all.
        DurinClient retrying = new DurinClient(standIn.baseUrl() + "/durin",
                PredefinedClientConfigurations.defaultConfig().withRetryPolicy(new RetryPolicy().withMaxRetries(2)));

        // The server fails the next two requests, so the third attempt succeeds, and the request
        // counter confirms three calls.
        standIn.files.unavailable = 2;
        int before = standIn.files.requests;
        assertEquals("a.txt", retrying.getFile(session, a.id).getName());
        assertEquals(3, standIn.files.requests - before);

        before = standIn.files.requests;
        try {
            retrying.getFile(session, "missing");
            fail();
        } catch (DurinClientException e) {
            assertEquals(404, e.getStatusCode());
            assertEquals(5002, e.getCode());
            assertEquals("Requested file does not exist.", e.getErrorMessage());
            // The exception carries a request id even though the call failed.
            assertNotNull(e.getRequestId());
        }
        // The 404 was not retried: only one request was counted.
        assertEquals(1, standIn.files.requests - before);

        try {
            // An unknown session fails with API code 90001, and the service's message becomes the
            // exception message.
            durin.getFile("unknown-session", a.id);
            fail();
        } catch (DurinClientException e) {
            assertEquals("Not authorized.", e.getMessage());
            assertEquals(90001, e.getCode());
        }
        try {
            await(async.getFileAsync(session, "missing"));
            fail();
        } catch (ExecutionException e) {
            // Async failures arrive wrapped in ExecutionException, with the DurinClientException
            // as the cause.
            assertEquals(404, ((DurinClientException) e.getCause()).getStatusCode());
        }
    }
}
