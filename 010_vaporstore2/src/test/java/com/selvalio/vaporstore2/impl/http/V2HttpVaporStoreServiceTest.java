/*
 * Tests V2HttpVaporStoreService against a StandIn server next to the classic
 * HttpVaporStoreService, which supplies the login, folders, plain creates and listings that the v2
 * calls work on. Covers bulk create, set attributes, stat, copy, move and delete, the
 * reserve-put-report-complete multipart flow, a query with a parsed result, and the admin status.
 * Every test shares one session and the "/v2" folder made at startup.
 */
package com.selvalio.vaporstore2.impl.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.v2.BulkResponse;
import com.selvalio.vaporstore2.api.v2.MultipartPartResponse;
import com.selvalio.vaporstore2.api.v2.MultipartUploadRequest;
import com.selvalio.vaporstore2.api.v2.MultipartUploadResponse;
import com.selvalio.vaporstore2.api.v2.ReportPartRequest;
import com.selvalio.vaporstore2.api.v2.SelectQueryResult;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandIn;

public class V2HttpVaporStoreServiceTest {

    static StandIn standIn;
    static HttpVaporStoreService vs;
    static V2HttpVaporStoreService v2;
    static Session session;

    @BeforeClass
    public static void start() throws Exception {
        standIn = StandIn.start(0);
        vs = new HttpVaporStoreService("127.0.0.1", standIn.port());
        v2 = new V2HttpVaporStoreService("127.0.0.1", standIn.port());
        session = new Session(vs.login("alice", "alice-secret"));
        // Made once here; each test places its paths beneath it.
        vs.mkdir(VsPath.ROOT, "v2", session);
    }

    @AfterClass
    public static void stop() {
        vs.close();
        v2.close();
        standIn.stop();
    }

    @Test
    public void adminStatus() {
        // The status result is cast to a map to read its "status" key.
        assertEquals("OK", ((Map<?, ?>) vs.status()).get("status"));
    }

    @Test
    public void bulk() {
        List<VsPath> paths = Arrays.asList(new VsPath("/v2/a"), new VsPath("/v2/b"));
        assertEquals(2, v2.bulkCreate(paths, false, session).getNodes().size());
        BulkResponse set = v2.bulkSetAttrs(paths, Collections.singletonMap("k", new VersionedValue("v")),
                null, false, session);
        // Bulk results follow request order, which is why index 1 is /v2/b.
        assertEquals("v", set.getNodes().get(1).getAttr("k").getValue());
        BulkResponse stat = v2.bulkStat(Arrays.asList(new VsPath("/v2/a"), new VsPath("/v2/none")), true, session);
        assertEquals("a", stat.getNodes().get(0).getName());
        // A missing path gives null at its position instead of failing the whole call.
        assertNull(stat.getNodes().get(1));

        vs.mkdir(new VsPath("/v2"), "dst", session);
        // The name at each index of the names list renames the path at the same index.
        FsNode copy = v2.bulkCopy(paths.subList(0, 1), Arrays.asList("a2"), new VsPath("/v2/dst"), false, false, session)
                .getNodes().get(0);
        assertEquals("/v2/dst", copy.getParentPath());
        FsNode moved = v2.bulkMove(paths.subList(1, 2), Arrays.asList("b2"), new VsPath("/v2/dst"), false, false, session)
                .getNodes().get(0);
        assertEquals("b2", moved.getName());
        v2.bulkDelete(Arrays.asList(new VsPath("/v2/dst/a2"), new VsPath("/v2/dst/b2")), false, session);
        // Both copies are deleted in one call, so the target folder lists empty.
        assertEquals(0, vs.ls(new VsPath("/v2/dst"), 1, session).size());
    }

    @Test
    public void multipartUpload() throws Exception {
        byte[] data = "0123456789ab".getBytes(StandardCharsets.UTF_8);
        MultipartUploadRequest request = new MultipartUploadRequest();
        request.setPath(new VsPath("/v2/multi.bin"));
        request.setSize(data.length);
        // 12 bytes at part size 5 make 3 parts: bytes 0-4, 5-9 and 10-11.
        request.setPartSize(5);
        MultipartUploadResponse upload = v2.initMultipart(request, session);
        assertEquals(3, upload.getPartCount());
        for (int part = 0; part < upload.getPartCount(); part++) {
            MultipartPartResponse reserved = v2.reservePart(upload.getUploadId(), part, null, session);
            ReportPartRequest report = new ReportPartRequest();
            report.setPartNumber(part);
            // Reuses HttpVaporStoreServiceTest.put, which uploads to the reserved URL and returns
            // the ETag to report.
            report.setETag(HttpVaporStoreServiceTest.put(reserved.getUrl(),
                    Arrays.copyOfRange(data, part * 5, Math.min(data.length, part * 5 + 5))));
            v2.reportPart(upload.getUploadId(), report, session);
        }
        // Completing after all 3 reports makes the file AVAILABLE, with its full 12 bytes counted
        // as uploaded.
        v2.completeUpload(upload.getUploadId(), session);
        FileNode file = (FileNode) v2.bulkStat(Arrays.asList(new VsPath("/v2/multi.bin")), false, session).getNodes().get(0);
        assertEquals(UploadState.AVAILABLE, file.getStorageNode().getUploadState());
        assertEquals(data.length, file.getStorageNode().getUploadedSize());
    }

    @Test
    public void query() {
        vs.mkdir(new VsPath("/v2"), "q", session);
        vs.create(new VsPath("/v2/q"), "x", false, session);
        // The query takes the raw session id, and the FROM clause names the folder by its quoted
        // path; its one child x is the only row.
        SelectQueryResult result = (SelectQueryResult) v2.queryWithParsedResponse("SELECT * FROM \"/v2/q\"", session.getId());
        assertEquals(1, result.getCount());
        assertEquals("x", result.getResultSet().get(0).getName());
    }
}
