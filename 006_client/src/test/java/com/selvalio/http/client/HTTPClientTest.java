/*
 * Runs HTTPClient against a server that StandIn starts before each test and stops after it, so
 * files and uploads made in one test are not seen in the next. setUp logs in once and keeps the
 * session id, and resource() adds it to every call except those that test a bad or absent session.
 * The tests cover typed GET, POST, PUT and DELETE through a multipart upload, the exception class
 * and status for each error answer, bodies that are not JSON, an unreachable server, and a
 * download of an error answer.
 */
package com.selvalio.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.client.exception.clienterror.BadRequestHTTPException;
import com.selvalio.http.client.exception.clienterror.ClientErrorHTTPException;
import com.selvalio.http.client.exception.clienterror.ConflictHTTPException;
import com.selvalio.http.client.exception.clienterror.ForbiddenHTTPException;
import com.selvalio.http.client.exception.clienterror.NotFoundHTTPException;
import com.selvalio.http.client.exception.clienterror.UnauthorizedHTTPException;
import com.selvalio.http.client.exception.io.HTTPClientIOException;
import com.selvalio.http.client.exception.io.HTTPResponseUnparsable;
import com.selvalio.http.client.reader.JsonResponseReader;
import com.selvalio.http.client.utils.JerseyUtils;
import com.sun.jersey.api.client.WebResource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

public class HTTPClientTest {

    /** The stand-in's answer to a multipart upload start. */
    public static class Upload {
        public String uploadId;
        public String path;
        public long partSize;
        public int partCount;
    }

    /**
     * Map<String, Object> as a full generic type, for the get overload that takes a Type; the
     * result still has to be cast.
     */
    private static final Type MAP_TYPE = JerseyUtils.buildParameterizedType(Map.class, String.class, Object.class);

    private StandIn standIn;
    private HTTPClient client;
    private String sessionId;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start(0);
        client = new HTTPClient(standIn.baseUrl(), new JsonResponseReader());
        // The login answer is read as a plain map; its "id" entry is the session id used by
        // resource().
        Map<?, ?> session = client.get(Map.class, client.buildResource("/auth/login")
                .queryParam("username", "alice").queryParam("password", "alice-secret"));
        sessionId = (String) session.get("id");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private WebResource resource(String path, String... params) {
        // session_id is added after buildResource, on top of whatever query the caller adds later.
        return client.buildResource(path, params).queryParam("session_id", sessionId);
    }

    @Test
    public void typedGetPostPutDelete() throws Exception {
        Map<String, Object> start = new HashMap<String, Object>();
        start.put("path", "/hello.txt");
        start.put("size", 5);
        // A 5-byte file fits in one part, so the answer must report partCount 1.
        Upload upload = client.post(Upload.class, resource("/v2/upload/multipart"), start);
        assertEquals("/hello.txt", upload.path);
        assertEquals(1, upload.partCount);

        // Asks for part 0 of the upload; the answer holds the URL to PUT that part to.
        Map<?, ?> part = (Map<?, ?>) client.get(MAP_TYPE, resource("/v2/upload/multipart", upload.uploadId, "0"));
        // Only the path of that URL is kept and resolved against this client's base URL, so the
        // PUT goes to the same server.
        WebResource partResource = client.buildResource(new URL((String) part.get("url")).getPath());
        // The PUT answer has no body, so reading it as Object gives null.
        assertNull(client.put(Object.class, partResource, "hello"));
        Map<String, Object> finished = new HashMap<String, Object>();
        finished.put("partNumber", 0);
        // The eTag is the MD5 of the 5 bytes "hello" in hex; %032x pads to 32 digits because
        // BigInteger drops leading zero digits.
        finished.put("eTag", String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest("hello".getBytes("UTF-8")))));
        client.post(Object.class, resource("/v2/upload/multipart", upload.uploadId), finished);
        // complete takes no body; it must come after the part is reported at 184.
        client.post(Object.class, resource("/v2/upload/multipart", upload.uploadId, "complete"));

        Map<?, ?> node = client.get(Map.class, resource("/fs/stat").queryParam("path", "/hello.txt"));
        Map<?, ?> attrs = (Map<?, ?>) ((Map<?, ?>) node.get("storage_node")).get("attrs");
        // Attribute values come back as strings, hence "5" rather than 5 for the size.
        assertEquals("AVAILABLE", ((Map<?, ?>) attrs.get("state")).get("value"));
        assertEquals("5", ((Map<?, ?>) attrs.get("size")).get("value"));

        // A second upload, dropped with DELETE: the server no longer knows it.
        start.put("path", "/other.txt");
        // The start map is reused, so this upload also declares 5 bytes.
        upload = client.post(Upload.class, resource("/v2/upload/multipart"), start);
        client.delete(Object.class, resource("/v2/upload/multipart", upload.uploadId));
        try {
            client.get(MAP_TYPE, resource("/v2/upload/multipart", upload.uploadId));
            fail("deleted upload still there");
        } catch (NotFoundHTTPException expected) {
        }
    }

    @Test
    public void errorStatusesBecomeTheirExceptions() throws Exception {
        // Makes directory d and file f under /, which the 409 and 412 cases below need.
        client.get(Map.class, resource("/fs/mkdir").queryParam("path", "/").queryParam("name", "d"));
        client.get(Map.class, resource("/fs/create").queryParam("path", "/").queryParam("name", "f"));

        // Built without resource(), so the only session_id is the unknown "nobody", giving 401.
        assertFails(UnauthorizedHTTPException.class, 401,
                client.buildResource("/fs/stat").queryParam("path", "/").queryParam("session_id", "nobody"));
        // mkdir without a name gives 400.
        assertFails(BadRequestHTTPException.class, 400, resource("/fs/mkdir").queryParam("path", "/"));
        assertFails(ForbiddenHTTPException.class, 403, resource("/admin/shutdown"));
        assertFails(NotFoundHTTPException.class, 404, resource("/fs/stat").queryParam("path", "/missing"));
        // A second mkdir of d gives 409.
        HTTPClientException conflict = assertFails(ConflictHTTPException.class, 409,
                resource("/fs/mkdir").queryParam("path", "/").queryParam("name", "d"));
        // The body that is no error message, here the existing node, is kept as the message.
        assertTrue(conflict.getMessage(), conflict.getMessage().contains("\"name\":\"d\""));
        // 412 has no class of its own.
        assertFails(ClientErrorHTTPException.class, 412,
                resource("/fs/mkdir").queryParam("path", "/f").queryParam("name", "x"));

        // A success whose body is not JSON, and no server at all.
        client.post(Map.class, resource("/upload/init").queryParam("path", "/f").queryParam("size", "5"));
        try {
            // The reserve answer succeeds but its body is plain text, so the JSON reader throws
            // HTTPResponseUnparsable.
            client.post(Map.class, resource("/upload/reserve").queryParam("path", "/f").queryParam("part", "0"));
            fail("a URL in plain text read as JSON");
        } catch (HTTPResponseUnparsable expected) {
        }
        // Takes a free port and closes it at once, so connecting to it fails and surfaces as
        // HTTPClientIOException.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        HTTPClient nowhere = new HTTPClient("http://127.0.0.1:" + closedPort, new JsonResponseReader());
        try {
            nowhere.get(Map.class, nowhere.buildResource("/admin/status"));
            fail("no server, no answer");
        } catch (HTTPClientIOException expected) {
        }
    }

    @Test
    public void downloadOfAnErrorAnswerThrowsAndWritesNothing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            client.download(resource("/download").queryParam("path", "/none"), out);
            fail("the 404 body written as the file");
        } catch (NotFoundHTTPException expected) {
        }
        // The error body must not reach the output stream, so it stays empty.
        assertEquals(0, out.size());
    }

    /**
     * Does a GET that must fail and checks the exact class with assertSame, so a subclass does not
     * pass, together with the status. It returns the exception so the caller can inspect its
     * message. Exceptions that are not HTTPClientException pass through unchanged.
     */
    private HTTPClientException assertFails(Class<? extends HTTPClientException> expected, int status,
            WebResource resource) {
        try {
            client.get(Map.class, resource);
        } catch (HTTPClientException e) {
            assertSame(e.toString(), expected, e.getClass());
            assertEquals(Integer.valueOf(status), e.getHttpStatus());
            return e;
        }
        // Thrown outside the try, so the catch cannot swallow it when the GET succeeds.
        throw new AssertionError("no " + expected.getSimpleName() + " from " + resource);
    }
}
