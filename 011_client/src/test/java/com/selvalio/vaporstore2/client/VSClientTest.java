/*
 * Runs the client end to end against an in-process StandIn server: uploads of files and folder
 * trees, stopping, restarting and removing uploads, speed and connection limits, resumed and
 * refused uploads, sliced downloads and their failures, file-system calls and sessions. One
 * server, one client and one session are made once for the class and shared by every test, so each
 * test works in a folder of its own and puts back any limit it changes. Progress is watched by
 * polling status every 20 ms up to WAIT_MILLIS, and server-side results are read straight from the
 * server's store under its monitor.
 */
package com.selvalio.vaporstore2.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.client.data.DownloadFileTransferState;
import com.selvalio.vaporstore2.client.data.DownloadTransferStatus;
import com.selvalio.vaporstore2.client.data.UploadFileRequest;
import com.selvalio.vaporstore2.client.data.UploadFileTransferState;
import com.selvalio.vaporstore2.client.data.UploadFileTransferStatus;
import com.selvalio.vaporstore2.client.data.UploadRequest;
import com.selvalio.vaporstore2.client.data.UploadRequestUtils;
import com.selvalio.vaporstore2.client.data.UploadTransfer;
import com.selvalio.vaporstore2.client.data.UploadTransferState;
import com.selvalio.vaporstore2.client.data.UploadTransferStatus;
import com.selvalio.vaporstore2.client.exception.VSAuthException;
import com.selvalio.vaporstore2.client.impl.download.DownloadSlicing;
import com.selvalio.vaporstore2.client.impl.utils.FSUtils;
import com.selvalio.vaporstore2.impl.http.HttpVaporStoreService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

/**
 * The engine through VSClientFactory, against the stand-in storage service; one client for all
 * tests, as the engine's limits are shared.
 */
public class VSClientTest {

    /**
     * Part size put in the server settings at start; most file sizes below are written as
     * multiples of it.
     */
    private static final int PART_SIZE = 4096;
    /**
     * Upper bound for every polling loop; a loop that times out leaves the last state, and the
     * assertion after it fails.
     */
    private static final long WAIT_MILLIS = 15000;

    /**
     * Shared by all tests: made once in start, and the server is stopped in stop.
     */
    static StandIn standIn;
    static VSClient client;
    static Session session;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        standIn = StandIn.start(0);
        standIn.settings.setProperty("part.size", String.valueOf(PART_SIZE));
        // The factory keeps one client per server; aSecondServerGetsItsOwnClient checks that the
        // same host and port give back this instance.
        client = VSClientFactory.getVSClientInstance("127.0.0.1", standIn.port(), false);
        session = client.login("alice", "alice-secret");
    }

    @AfterClass
    public static void stop() {
        standIn.stop();
    }

    @Test
    public void uploadsFilesAndFolderTreeWithMetaSidecars() throws Exception {
        client.mkdir(VsPath.ROOT, "up", session);
        // 3 * 4096 + 100 = 12388 bytes, so the file does not end on a part boundary.
        File big = file("big.bin", 3 * PART_SIZE + 100);
        File small = file("small.txt", 10);
        File tree = tmp.newFolder("tree");
        File nested = new File(tree, "sub/c.bin");
        FileUtils.writeByteArrayToFile(nested, bytes(PART_SIZE + 1));
        // A .meta file holding JSON beside c.bin; the test expects it to become c.bin's metadata
        // attribute, not a stored file.
        FileUtils.writeStringToFile(new File(tree, "sub/c.bin.meta"), "{\"k\":\"v\"}", StandardCharsets.UTF_8);

        Collection<UploadFileRequest> requests = UploadRequestUtils.uploadFilesToFolder(new VsPath("/up"),
                Arrays.asList(big, small, tree), true, true, true, true);
        UploadTransfer transfer = client.initUpload(new UploadRequest("files", requests, false, true, null), session);
        client.startUpload(transfer, session);

        assertEquals(UploadTransferState.COMPLETED, await(transfer).getState());
        assertStored("/up/big.bin", big);
        assertStored("/up/small.txt", small);
        assertStored("/up/tree/sub/c.bin", nested);
        // Store reads happen under the store's monitor, as in every helper here that touches it.
        synchronized (standIn.store) {
            assertNull(standIn.store.find("/up/tree/sub/c.bin.meta"));
            assertEquals("{\"k\":\"v\"}", standIn.store.find("/up/tree/sub/c.bin").attr("metadata"));
            // upload_path is the path below the target folder, starting at the uploaded folder's
            // own name; upload_name is the name given to the UploadRequest.
            assertEquals("tree/sub/c.bin", standIn.store.find("/up/tree/sub/c.bin").attr("upload_path"));
            assertEquals("files", standIn.store.find("/up/tree").attr("upload_name"));
        }
    }

    @Test
    public void twoFoldersOfOneNameUploadSideBySide() throws Exception {
        client.mkdir(VsPath.ROOT, "twin", session);
        File one = tmp.newFolder("one", "tree");
        File two = tmp.newFolder("two", "tree");
        FileUtils.writeByteArrayToFile(new File(one, "a.bin"), bytes(10));
        FileUtils.writeByteArrayToFile(new File(two, "b.bin"), bytes(20));

        // checkAndUpdateVsPath asks the server through the client and session; the second folder
        // named tree is expected to land as _1_tree beside the first.
        Collection<UploadFileRequest> requests = UploadRequestUtils.checkAndUpdateVsPath(UploadRequestUtils.uploadFilesToFolder(
                new VsPath("/twin"), Arrays.asList(one, two), true, true, false, false), client, session);
        UploadTransfer transfer = client.initUpload(new UploadRequest("twin", requests, false, false, null), session);
        client.startUpload(transfer, session);

        assertEquals(UploadTransferState.COMPLETED, await(transfer).getState());
        assertStored("/twin/tree/a.bin", new File(one, "a.bin"));
        assertStored("/twin/_1_tree/b.bin", new File(two, "b.bin"));
    }

    @Test
    public void childrenOfAFolderThatCannotBeMadeFail() throws Exception {
        client.mkdir(VsPath.ROOT, "blocked", session);
        // A file named tree in /blocked means the folder /blocked/tree cannot be made, so its
        // child a.bin has nowhere to go.
        client.create(new VsPath("/blocked"), "tree", false, session);
        File tree = tmp.newFolder("tree");
        FileUtils.writeByteArrayToFile(new File(tree, "a.bin"), bytes(10));

        UploadTransfer transfer = client.initUpload(new UploadRequest("blocked",
                UploadRequestUtils.uploadFilesToFolder(new VsPath("/blocked"), Collections.singleton(tree), true, true,
                        false, false), false, false, null), session);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured so the test can check that no "cannot be found" message is
        // printed; the original stream is put back in finally, whatever the upload calls throw.
        System.setErr(new PrintStream(log, true));
        UploadFileTransferStatus child;
        try {
            client.startUpload(transfer, session);

            long deadline = System.currentTimeMillis() + WAIT_MILLIS;
            // Polls until the child fails or the deadline passes; child keeps the last status
            // read.
            do {
                Thread.sleep(20);
                child = fileStatus(client.getUploadStatus(transfer), "/blocked/tree/a.bin");
            } while (child.getState() != UploadFileTransferState.FAILED && System.currentTimeMillis() < deadline);
            // Runs after the controller's tasks queued so far, the child's failure among them.
            client.stopUpload(transfer, session);
        } finally {
            System.setErr(err);
        }
        assertEquals(UploadFileTransferState.FAILED, child.getState());
        assertEquals(UploadTransferState.FAILED, client.getUploadStatus(transfer).getState());
        // The captured log is the assertion message, so a failure shows what was printed.
        assertFalse(log.toString(), log.toString().contains("marked as failed but cannot be found"));
    }

    @Test
    public void statusStopStartAndRemove() throws Exception {
        client.mkdir(VsPath.ROOT, "ctl", session);
        File local = file("ctl.bin", 12 * PART_SIZE);
        UploadTransfer transfer = client.initUpload(new UploadRequest("ctl", UploadRequestUtils.uploadFilesToFolder(
                new VsPath("/ctl"), Collections.singleton(local), false, true, false, false), false, false, null), session);
        // 32768 bytes per second against 49152 bytes takes about 1.5 s, long enough to see the
        // upload active with part of it sent.
        client.setUploadSpeedLimit(8L * PART_SIZE);
        try {
            client.startUpload(transfer, session);
            long deadline = System.currentTimeMillis() + WAIT_MILLIS;
            UploadFileTransferStatus status;
            do {
                Thread.sleep(20);
                status = fileStatus(client.getUploadStatus(transfer), "/ctl/ctl.bin");
            } while (status.getCompletedSize() == 0 && System.currentTimeMillis() < deadline);
            assertEquals(UploadFileTransferState.ACTIVE, status.getState());
            assertEquals(local.length(), status.getSize());
            assertEquals(local.length(), (long) client.getUploadStatus(transfer).getSize());

            client.stopUpload(transfer, session);
            UploadTransferStatus stopped = client.getUploadStatus(transfer);
            assertEquals(UploadTransferState.STOPPED, stopped.getState());
            assertTrue(stopped.getCompletedSize() < local.length());
        } finally {
            // The limit is cleared even on failure, so the restart below and later tests run
            // without it.
            client.setUploadSpeedLimit(null);
        }
        client.startUpload(transfer, session);
        assertEquals(UploadTransferState.COMPLETED, await(transfer).getState());
        assertStored("/ctl/ctl.bin", local);

        // Removal after completion; uploadExists must then report false.
        client.removeUpload(transfer, session);
        assertFalse(client.uploadExists(transfer));
    }

    @Test
    public void connectionsNumberAndSpeedLimitTakeEffect() throws Exception {
        client.mkdir(VsPath.ROOT, "conn", session);
        File local = file("conn.bin", 16 * PART_SIZE);
        long limit = 16L * PART_SIZE;
        // At most three connections; the server records the most part PUTs open at once in
        // partPutsMost, reset to 0 just below.
        client.setUploadConnectionsNumber(3);
        client.setUploadSpeedLimit(limit);
        standIn.partPutsMost.set(0);
        long started = System.nanoTime();
        try {
            assertEquals(UploadTransferState.COMPLETED, await(upload("/conn", local, false)).getState());
        } finally {
            client.setUploadSpeedLimit(null);
            client.setUploadConnectionsNumber(null);
        }
        long millis = (System.nanoTime() - started) / 1000000;
        // Lower bound from the limit: (65536 - 4096) * 1000 / 65536 = 937 ms for 16 parts at 65536
        // bytes per second, with one part's worth left out of the bound.
        assertTrue(millis + " ms", millis >= (local.length() - PART_SIZE) * 1000 / limit);
        int most = standIn.partPutsMost.get();
        // At least 2 shows parts were sent in parallel; at most 3 shows the connection limit held.
        assertTrue(most + " at once", most >= 2 && most <= 3);
        assertStored("/conn/conn.bin", local);
    }

    @Test
    public void resumesACompletedFileWithoutSendingItAndFailsWhenNotAllowed() throws Exception {
        client.mkdir(VsPath.ROOT, "again", session);
        File local = file("again.bin", 2 * PART_SIZE);
        UploadTransfer first = upload("/again", local, false);
        assertEquals(UploadTransferState.COMPLETED, await(first).getState());

        // Same file with continueUpload true: it is already complete on the server, so the upload
        // ends COMPLETED with 0 bytes sent.
        UploadTransfer resumed = upload("/again", local, true);
        UploadTransferStatus status = await(resumed);
        assertEquals(UploadTransferState.COMPLETED, status.getState());
        assertEquals(0L, status.getFileUploads().get(0).getCompletedSize());
        assertStored("/again/again.bin", local);

        // Same file with continueUpload false: it fails, is marked forbidden to continue, and its
        // message says the file already exists.
        UploadTransfer refused = upload("/again", local, false);
        status = await(refused);
        assertEquals(UploadTransferState.FAILED, status.getState());
        assertTrue(status.getFileUploads().get(0).isForbiddenToContinue());
        assertTrue(status.getFileUploads().get(0).getErrorMessage().contains("already exists"));
    }

    @Test
    public void fileCompletedElsewhereWhileUploadingEndsCompleted() throws Exception {
        client.mkdir(VsPath.ROOT, "race", session);
        File local = file("race.bin", 10);
        byte[] data = bytes(10);
        // Another client completes a file in /race right after this client creates it.
        standIn.route("/fs/create", r -> {
            Object created = standIn.storage.fs("create", standIn.storage.signedIn(r));
            if (r.need("path").equals("/race")) {
                StandIn.Node f = standIn.store.resolve("/race/" + r.need("name"));
                // bytes(10) matches the local file's content, as bytes seeds its Random with the
                // size.
                f.content = data;
                f.setStorageAttr("size", String.valueOf(data.length));
                f.setStorageAttr("state", "AVAILABLE");
            }
            return created;
        }, standIn.storage.errors);

        assertEquals(UploadTransferState.COMPLETED, await(upload("/race", local, true)).getState());
    }

    @Test
    public void downloadsInSlicesAndAZeroByteFile() throws Exception {
        // 700 KiB = 716800 bytes, read back and compared byte for byte.
        byte[] data = bytes(700 * 1024);
        putFile("dl.bin", data);
        putFile("empty.bin", new byte[0]);

        File local = new File(tmp.getRoot(), "dl.bin");
        DownloadTransferStatus status = client.download(new VsPath("/dl.bin"), local, 3, session);
        awaitDownload(status);
        assertEquals(data.length, status.getTotalSize());
        assertArrayEquals(data, FileUtils.readFileToByteArray(local));

        File empty = new File(tmp.getRoot(), "empty.bin");
        // A zero-byte file must still be created locally, with length 0.
        awaitDownload(client.download(new VsPath("/empty.bin"), empty, 3, session));
        assertTrue(empty.exists());
        assertEquals(0L, empty.length());
    }

    @Test
    public void downloadToAFileThatCannotBeMadeFailsAndEnds() throws Exception {
        // One slice of 64 KiB more than the download's writer takes first and its queue holds (1000).
        putFile("big.bin", bytes(1002 * 64 * 1024));
        // The parent folders do not exist, so the local file cannot be made; the download must
        // fail and its threads end.
        File nowhere = new File(tmp.getRoot(), "no/such/folder/big.bin");

        awaitDownloadFailedAndEnded(client.download(new VsPath("/big.bin"), nowhere, 1, session));
    }

    @Test
    public void downloadOfRangesPastTheFileEndFailsAndEnds() throws Exception {
        putFile("short.bin", bytes(10));

        // The size the caller gives reaches past the file, so the second range is never satisfiable.
        awaitDownloadFailedAndEnded(client.download(new VsPath("/short.bin"), new File(tmp.getRoot(), "short.bin"),
                700 * 1024, 3, session));
    }

    @Test
    public void lastDownloadSliceTakesTheRemainder() {
        assertEquals(334L, new DownloadSlicing(1000, 4, 300).getLastSliceSize());
    }

    @Test
    public void fileSystemAndSessions() throws Exception {
        // whois looks a session up by id and must give back the same id.
        Session whois = client.whois(session.getId());
        assertEquals(session.getId(), whois.getId());
        try {
            client.login("alice", "wrong");
            fail("wrong password");
        } catch (VSAuthException expected) {
        }

        DirNode dir = client.mkdir(VsPath.ROOT, "fs", session);
        assertEquals(dir.getId(), client.stat(new VsPath("/fs"), session).getId());
        FileNode file = client.create(new VsPath("/fs"), "f.txt", false, session);
        // Creating an existing name with the flag true gives a new name with (1) before the
        // extension instead of failing.
        assertEquals("f (1).txt", client.create(new VsPath("/fs"), "f.txt", true, session).getName());
        VsPath path = new VsPath("/fs/f.txt");
        client.updateFileAttribute(path, "one", "1", session);
        FileNode read = client.read(path, session);
        assertEquals(file.getId(), read.getId());
        assertEquals("1", read.getAttr("one").getValue());

        client.delete(path, session);
        try {
            client.stat(path, session);
            fail("deleted");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void aSecondServerGetsItsOwnClient() throws Exception {
        // Same host and port give back the very same client instance.
        assertSame(client, VSClientFactory.getVSClientInstance("127.0.0.1", standIn.port(), false));
        // A second server on its own port; its client's mkdir must reach that server's store.
        StandIn other = StandIn.start(0);
        try {
            VSClient otherClient = VSClientFactory.getVSClientInstance("127.0.0.1", other.port(), false);
            otherClient.mkdir(VsPath.ROOT, "elsewhere", otherClient.login("alice", "alice-secret"));
            synchronized (other.store) {
                assertNotNull(other.store.find("/elsewhere"));
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            other.stop();
        }
    }

    @Test
    public void mkdirThroughFSUtilsReturnsTheFolderThatIsThere() throws Exception {
        DirNode dir = client.mkdir(VsPath.ROOT, "there", session);
        HttpVaporStoreService service = new HttpVaporStoreService("127.0.0.1", standIn.port());
        // FSUtils.mkdir on a name that already exists returns that folder, with the same id,
        // instead of failing.
        assertEquals(dir.getId(), FSUtils.mkdir(service, VsPath.ROOT, "there", session).getId());
    }

    @Test
    public void updateFileAttributesSetsANewKeyAndRefusesASetOne() throws Exception {
        client.create(VsPath.ROOT, "attrs.txt", false, session);
        VsPath path = new VsPath("/attrs.txt");
        // Setting a new key succeeds; the second call, changing the key already set, must throw
        // ConflictingOperationException.
        client.updateFileAttributes(path, Collections.singletonMap("sample", "s1"), session);
        assertEquals("s1", client.read(path, session).getAttr("sample").getValue());
        try {
            client.updateFileAttributes(path, Collections.singletonMap("sample", "s2"), session);
            fail("a set key changed at the initial version");
        } catch (ConflictingOperationException expected) {
        }
    }

    /**
     * Uploads one local file into folder; continueUpload decides whether an existing complete file
     * is accepted or the upload fails.
     */
    private UploadTransfer upload(String folder, File local, boolean continueUpload) throws InterruptedException {
        UploadTransfer transfer = client.initUpload(new UploadRequest(local.getName(), UploadRequestUtils.uploadFilesToFolder(
                new VsPath(folder), Collections.singleton(local), false, true, false, false), continueUpload, false, null),
                session);
        client.startUpload(transfer, session);
        return transfer;
    }

    /**
     * Polls while the state is ACTIVE and returns the last status, which can still be ACTIVE after
     * the deadline; the caller's assertion then fails.
     */
    private static UploadTransferStatus await(UploadTransfer transfer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        UploadTransferStatus status = client.getUploadStatus(transfer);
        while (status.getState() == UploadTransferState.ACTIVE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            status = client.getUploadStatus(transfer);
        }
        return status;
    }

    /**
     * Rereads the same status object, so the engine must update it in place; its error message
     * becomes the assertion message if the final state is not COMPLETED.
     */
    private static void awaitDownload(DownloadTransferStatus status) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (status.getState() == DownloadFileTransferState.ACTIVE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(status.getErrorMessage(), DownloadFileTransferState.COMPLETED, status.getState());
    }

    /** The download fails, and then no thread is left running the download engine's code. */
    private static void awaitDownloadFailedAndEnded(DownloadTransferStatus status) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        while (status.getState() == DownloadFileTransferState.ACTIVE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(DownloadFileTransferState.FAILED, status.getState());
        // Reuses the first wait's deadline, so both waits together stay within WAIT_MILLIS.
        while (downloadThreadsLeft() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse("download threads left", downloadThreadsLeft());
    }

    private static boolean downloadThreadsLeft() {
        // Any thread with a frame in the download package counts, whatever its name; the calling
        // test thread has no such frame.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.selvalio.vaporstore2.client.impl.download.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by VsPath equality; a missing path fails the test with an AssertionError naming it.
     */
    private static UploadFileTransferStatus fileStatus(UploadTransferStatus status, String path) {
        for (UploadFileTransferStatus each : status.getFileUploads()) {
            if (each.getUpload().getVsPath().equals(new VsPath(path))) {
                return each;
            }
        }
        throw new AssertionError("no status of " + path);
    }

    private static void assertStored(String path, File local) throws Exception {
        synchronized (standIn.store) {
            assertEquals("AVAILABLE", standIn.store.resolve(path).storageAttr("state"));
            // The stored file must be AVAILABLE and hold exactly the local file's bytes.
            assertArrayEquals(FileUtils.readFileToByteArray(local), standIn.store.resolve(path).content);
        }
    }

    private static void putFile(String name, byte[] data) {
        synchronized (standIn.store) {
            // Creates the file straight in the store as alice, bypassing the client, and sets size
            // and state as the race test does for a finished file.
            StandIn.Node f = standIn.store.createFile(standIn.store.root, name, false, "alice");
            f.content = data;
            f.setStorageAttr("size", String.valueOf(data.length));
            f.setStorageAttr("state", "AVAILABLE");
        }
    }

    private File file(String name, int size) throws Exception {
        File f = tmp.newFile(name);
        FileUtils.writeByteArrayToFile(f, bytes(size));
        return f;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so equal sizes give equal bytes in every call and every run.
        new Random(size).nextBytes(data);
        return data;
    }
}
