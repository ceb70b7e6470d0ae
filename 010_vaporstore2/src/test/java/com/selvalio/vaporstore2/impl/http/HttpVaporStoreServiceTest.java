/*
 * Runs HttpVaporStoreService against a StandIn server started once for the class, and every call
 * uses one session from a login made at startup. The calls cover filesystem operations, versioned
 * attributes, paged listing, copy, move and delete, uploads in parts, whole and ranged downloads,
 * and login failure. Other tests call DownloadInputStreamProvider, ContentRange and the client
 * filters directly. They feed ready-made ClientResponse objects through a Client whose handler
 * hands them out in turn, and Body records whether a dropped response's stream got closed.
 */
package com.selvalio.vaporstore2.impl.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvalio.vaporstore2.PartState;
import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.ServiceUnavailableException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.PartialListResult;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.PartUploadReport;
import com.selvalio.vaporstore2.io.SerializedDirNode;
import com.selvalio.vaporstore2.io.http.provider.DownloadInputStreamProvider;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.core.header.OutBoundHeaders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

public class HttpVaporStoreServiceTest {

    /**
     * Static and shared, so everything the tests create stays on the one server; each test works
     * on names that no other test uses.
     */
    static StandIn standIn;
    static HttpVaporStoreService vs;
    static Session session;

    @BeforeClass
    public static void start() throws Exception {
        standIn = StandIn.start(0);
        // Sets a part size of 5 on the server; with it, the 13-byte upload below expects 3 parts
        // of 5, 5 and 3 bytes.
        standIn.settings.setProperty("part.size", "5");
        vs = new HttpVaporStoreService("127.0.0.1", standIn.port());
        session = new Session(vs.login("alice", "alice-secret"));
    }

    @AfterClass
    public static void stop() {
        vs.close();
        standIn.stop();
    }

    @Test
    public void filesystem() {
        // The folder name holds a space, which each later path-based call must carry through to
        // the server.
        DirNode dir = vs.mkdir(VsPath.ROOT, "fs test", session);
        VsPath dirPath = new VsPath("/fs test");
        FileNode file = vs.create(dirPath, "a.txt", false, session);
        assertEquals(UploadState.EMPTY, file.getStorageNode().getUploadState());
        // Creating a name that already exists, with the rename flag false, is a conflict whose
        // payload is the existing node.
        try {
            vs.create(dirPath, "a.txt", false, session);
            fail("second create of a name");
        } catch (ConflictingOperationException e) {
            assertEquals(VaporStoreException.PayloadType.NODE, e.getPayloadType());
            assertEquals(file.getId(), ((FsNode) e.getPayload()).getId());
        }
        // With the flag true, the server picks a free name instead.
        assertEquals("a (1).txt", vs.create(dirPath, "a.txt", true, session).getName());

        VsPath filePath = dirPath.append("a.txt");
        vs.setAttrs(filePath, Collections.singletonMap("k", new VersionedValue("v1")), session);
        try {
            // Asking for version 1 is refused as a conflict, and the payload shows that the stored
            // value is still "v1"; version 2 below succeeds.
            vs.setAttrs(filePath, Collections.singletonMap("k", new VersionedValue("v2", 1)), session);
            fail("stale version");
        } catch (ConflictingOperationException e) {
            assertEquals("v1", ((FsNode) e.getPayload()).getAttr("k").getValue());
        }
        // The ":<id>" form reaches the same node without using its path.
        FsNode set = vs.setAttrs(new VsPath(":" + file.getId()),
                Collections.singletonMap("k", new VersionedValue("v2", 2)), session);
        assertEquals(new VersionedValue("v2", 2), set.getAttr("k"));

        DirNode stat = (DirNode) vs.stat(dirPath, false, session);
        assertEquals(dir.getId(), stat.getId());
        assertEquals(2, stat.getEntries().size());
        Map<String, FsNode> ls = vs.ls(dirPath, 1, session);
        // The expected order puts "a (1).txt" first, because a space sorts before a dot.
        assertEquals(Arrays.asList("a (1).txt", "a.txt"), Arrays.asList(ls.keySet().toArray()));
        // With page size 1, the first page holds one entry, and its token fetches the next.
        PartialListResult page = vs.ls(dirPath, null, 1, null, session);
        assertEquals(Collections.singleton("a (1).txt"), page.getEntries().keySet());
        assertEquals(Collections.singleton("a.txt"), vs.ls(dirPath, page.getToken(), 1, null, session).getEntries().keySet());

        vs.mkdir(dirPath, "sub", session);
        // The copy carries the attribute value set above.
        FsNode copy = vs.copy(filePath, dirPath.append("sub"), "b.txt", false, session);
        assertEquals("v2", copy.getAttr("k").getValue());
        // A move keeps the node id; its parent path becomes the target folder.
        FsNode moved = vs.move(filePath, dirPath.append("sub"), "c.txt", false, session);
        assertEquals(file.getId(), moved.getId());
        assertEquals("/fs test/sub", moved.getParentPath());
        // Deleting the folder takes its contents with it, so stat of the copy inside raises
        // NotFoundException.
        vs.delete(dirPath.append("sub"), session);
        try {
            vs.stat(dirPath.append("sub/b.txt"), true, session);
            fail("deleted with its folder");
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void copyKeepsATargetFolderAndNameThatLookEncoded() {
        vs.mkdir(VsPath.ROOT, "copy%20to", session);
        vs.create(VsPath.ROOT, "report.txt", false, session);
        // Both the target folder and the new name contain %20, which must reach the server as
        // written and not be decoded to a space.
        FsNode copy = vs.copy(new VsPath("/report.txt"), new VsPath("/copy%20to"), "report%20v2.txt", false, session);
        assertEquals("report%20v2.txt", copy.getName());
        assertEquals("/copy%20to", copy.getParentPath());
    }

    @Test
    public void uploadInPartsThenDownloadWholeAndByRange() throws Exception {
        byte[] data = "thirteen byte".getBytes(StandardCharsets.UTF_8);
        VsPath path = new VsPath("/up.bin");
        UploadRecord record = vs.initUpload(path, null, data.length, null, session);
        assertEquals(3, record.getPartCount());
        for (int part = 0; part < record.getPartCount(); part++) {
            URI uri = vs.reservePart(path, part, null, session);
            // Each part starts at its index times the full part size, while getPartSize(part)
            // gives its own length: part 2 starts at 10 and takes 3 bytes.
            long from = part * record.getPartSize();
            // The part is PUT straight to the reserved URI, and the ETag that comes back is
            // reported as finished.
            String eTag = put(uri, Arrays.copyOfRange(data, (int) from, (int) (from + record.getPartSize(part))));
            record = vs.reportPart(PartUploadReport.finished(path, part, eTag), session);
        }
        assertEquals(3, record.getAllParts(PartState.FINISHED).length);
        // With all 3 parts finished, closing the upload makes the file AVAILABLE.
        assertEquals(UploadState.AVAILABLE, vs.closeUpload(path, session).getUploadState());

        FileNode file = (FileNode) vs.stat(path, true, session);
        assertEquals(UploadState.AVAILABLE, file.getStorageNode().getUploadState());
        assertEquals(data.length, file.getStorageNode().getSize());
        assertArrayEquals(data, IOUtils.toByteArray(vs.download(path, session)));
        // RangeSpec(2, 5) covers bytes 2 to 5 inclusive, which is "irte" of "thirteen byte", and
        // the text range "9-12" gives "byte".
        DownloadInputStream range = vs.download(path, new RangeSpec(2L, 5L), session);
        assertEquals(2L, (long) range.getContentRange().getStartOffset());
        assertEquals("irte", IOUtils.toString(range, StandardCharsets.UTF_8));
        assertEquals("byte", IOUtils.toString(vs.downloadRange(path, "9-12", session), StandardCharsets.UTF_8));
        // The direct URL is fetched outside the client with an HTTP Range header; 206 is Partial
        // Content.
        HttpURLConnection direct = (HttpURLConnection) vs.directDownload(path, null, session).toURL().openConnection();
        direct.setRequestProperty("Range", "bytes=0-3");
        assertEquals(206, direct.getResponseCode());
        assertEquals("thir", IOUtils.toString(direct.getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    public void emptyFileDownloads() throws Exception {
        VsPath path = new VsPath("/empty.txt");
        // A size of 0 leaves nothing to upload, so the file is AVAILABLE straight from initUpload
        // and downloads as a stream that ends at once.
        assertEquals(UploadState.AVAILABLE, vs.initUpload(path, null, 0, null, session).getUploadState());
        DownloadInputStream in = vs.download(path, session);
        assertEquals(0, in.getDownloadSize());
        assertEquals(-1, in.read());
    }

    @Test
    public void rangeOfUnknownTotalIsRead() throws Exception {
        // The "*" total in Content-Range means the full size is unknown; the offset and length
        // must still be read.
        InBoundHeaders headers = headers("Content-Length", "100", "Content-Range", "bytes 100-199/*");
        DownloadInputStream in = new DownloadInputStreamProvider().readFrom(DownloadInputStream.class, null, null, null,
                headers, new ByteArrayInputStream(new byte[100]));
        assertEquals(100L, (long) in.getContentRange().getStartOffset());
        assertEquals(100, in.getDownloadSize());
    }

    @Test
    public void fileNameWithoutSpacesIsRead() throws Exception {
        // The compact form with quotes, unlike the spaced form that ContentDisposition writes,
        // still yields the file name.
        InBoundHeaders headers = headers("Content-Length", "3", "Content-Disposition", "attachment; filename=\"a.bam\"");
        assertEquals("a.bam", new DownloadInputStreamProvider().readFrom(DownloadInputStream.class, null, null, null,
                headers, new ByteArrayInputStream(new byte[3])).getFileName());
    }

    @Test
    public void wholeEmptyFileHasARange() {
        // A null spec over a 0-byte file still yields a range, of size 0.
        assertEquals(0, ContentRange.fromSpec(null, 0).getRangeSize());
    }

    @Test
    public void failedCopyFailsTheWrite() throws Exception {
        // Every read throws, so writeTo of a 3-byte range must let the IOException out rather than
        // finish normally.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        };
        try {
            new DownloadInputStreamProvider().writeTo(new DownloadInputStream(failing, new ContentRange(3L), "a.bam"),
                    DownloadInputStream.class, null, null, null, new OutBoundHeaders(), new ByteArrayOutputStream());
            fail("short body written as whole");
        } catch (IOException expected) {
        }
    }

    @Test
    public void retryClosesTheAnswerItDrops() {
        Body tooMany = new Body("slow down");
        // One retry is allowed: the 429 answer is dropped in favour of the 200 after it, and the
        // dropped body must have been closed.
        assertEquals(200, get(new ClientRetryFilter(1), answer(429, tooMany), answer(200, new Body("ok"))).getStatus());
        assertTrue(tooMany.closed);
    }

    @Test
    public void serviceUnavailableFilterClosesTheAnswersItDrops() {
        Body first = new Body("down");
        Body last = new Body("down");
        // With one retry, both 503 answers are used up, so ServiceUnavailableException is thrown,
        // and every body, the last included, must be closed.
        try {
            get(new ServiceUnavailableFilter("vs", 1), answer(503, first), answer(503, last));
            fail("retries used up");
        } catch (ServiceUnavailableException expected) {
        }
        assertTrue(first.closed && last.closed);
    }

    @Test
    public void errorOfAStatusOutsideTheTableIsThrown() {
        // A 422 gets a plain RuntimeException whose message is the body text.
        try {
            get(new RuntimeExceptionThrower(), answer(422, new Body("bad entity")));
            fail("422 passed");
        } catch (RuntimeException e) {
            assertEquals("bad entity", e.getMessage());
        }
    }

    @Test
    public void conflictWithoutMessageKeepsItsPayload() throws Exception {
        // A directory node serialized as JSON forms the body; with payload type NODE and no
        // message, the 409 must still yield ConflictingOperationException holding that node.
        String node = ObjectMapperProvider.getInstance().writeValueAsString(new SerializedDirNode("d1", "p", "/", "alice",
                Collections.<String, VersionedValue>emptyMap(), 1L, 2L, Collections.<String, FsNode>emptyMap()));
        try {
            get(new RuntimeExceptionThrower(), answer(409, new Body(node),
                    "Content-Type", "application/json", "x-vs-payload-type", "NODE"));
            fail("409 passed");
        } catch (ConflictingOperationException e) {
            assertEquals("d1", ((FsNode) e.getPayload()).getId());
        }
    }

    @Test
    public void sessions() {
        // whoami reports the user that the shared session belongs to, and a wrong password is
        // refused with UnauthorizedException.
        assertEquals("alice", vs.whoami(session).getUser().getUsername());
        try {
            vs.login("alice", "wrong");
            fail("wrong password");
        } catch (UnauthorizedException expected) {
        }
    }

    /**
     * Takes names and values in turn; an odd count throws ArrayIndexOutOfBoundsException at the
     * last name.
     */
    static InBoundHeaders headers(String... namesAndValues) {
        InBoundHeaders headers = new InBoundHeaders();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            headers.putSingle(namesAndValues[i], namesAndValues[i + 1]);
        }
        return headers;
    }

    /** Reads answers as the service clients do. */
    static final Client READER = Client.create(new DefaultClientConfig(ObjectMapperProvider.class, JacksonJsonProvider.class));

    static ClientResponse answer(int status, Body body, String... headers) {
        // Built with READER's body workers, which is what lets a JSON body in a canned answer be
        // read as an entity.
        return new ClientResponse(status, headers(headers), body, READER.getMessageBodyWorkers());
    }

    /** GETs through the filter alone from a server that gives these answers in turn. */
    static ClientResponse get(ClientFilter filter, ClientResponse... answers) {
        // Each request takes the next answer; one more request than there are answers fails with
        // NoSuchElementException.
        Iterator<ClientResponse> next = Arrays.asList(answers).iterator();
        // The lambda is the client's terminal handler, so nothing goes over the network; the
        // filter added next wraps it.
        Client client = new Client(request -> next.next());
        client.addFilter(filter);
        return client.resource("http://127.0.0.1/").get(ClientResponse.class);
    }

    /** A response body as the network gives it (read once), noting whether it was closed. */
    static class Body extends InputStream {
        final InputStream bytes;
        /**
         * close only records the call and leaves bytes readable.
         */
        boolean closed;

        Body(String text) {
            bytes = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public int read() throws IOException {
            return bytes.read();
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** PUTs a part where the reservation points, as the part uploader does; returns the ETag. */
    static String put(URI uri, byte[] part) throws Exception {
        HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        // Fixed-length mode sends a Content-Length equal to the part size instead of a chunked
        // body.
        c.setFixedLengthStreamingMode(part.length);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(part);
        }
        assertEquals(200, c.getResponseCode());
        // The answer body is read through before the ETag header is taken.
        try (InputStream in = c.getInputStream()) {
            IOUtils.toByteArray(in);
        }
        // Double quotes around the ETag are removed before it is reported.
        return c.getHeaderField("ETag").replace("\"", "");
    }
}
