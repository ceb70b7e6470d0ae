/*
 * Checks that file-system nodes, upload records and query results survive a write to JSON and a
 * read back through two mappers: the Jackson 1 one from ObjectMapperProvider and the Jackson 2 one
 * built here with VaporstoreJacksonModule. tree() and record() build fresh objects on each call,
 * and assertTree is the shared check of what a read-back tree must hold. The last test checks an
 * archived storage node's uploaded size without any JSON.
 */
package com.selvalio.vaporstore2.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.UploadState;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.StorageNode;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.api.v2.CountQueryResult;
import com.selvalio.vaporstore2.api.v2.QueryResult;
import com.selvalio.vaporstore2.api.v2.QueryResultNotification;
import com.selvalio.vaporstore2.api.v2.SelectQueryResult;
import com.selvalio.vaporstore2.io.jackson2.VaporstoreJacksonModule;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NodeJsonTest {

    /**
     * Shared by every test; the Jackson 2 side of each round trip goes through this mapper and its
     * registered module.
     */
    private static final com.fasterxml.jackson.databind.ObjectMapper MAPPER2 =
            new com.fasterxml.jackson.databind.ObjectMapper().registerModule(new VaporstoreJacksonModule());

    /**
     * Turns alternating key, value arguments into attributes at version 1; an odd count fails on
     * kv[i + 1] with ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static Map<String, VersionedValue> attrs(String... kv) {
        Map<String, VersionedValue> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], new VersionedValue(kv[i + 1], 1));
        }
        return m;
    }

    static SerializedDirNode tree() {
        // assertTree expects these attributes to yield state UPLOADING, an uploaded size of 20 out
        // of 25, and coordinates with the %20 read back as a space.
        SerializedStorageNode sn = new SerializedStorageNode("s1", "s1", null, "u1",
                attrs("state", "UPLOADING", "size", "25", "part_size", "10", "parts", "FF.",
                        "coords", "s3://east@bucket/dir/a%20b.bam"), 1L, 2L);
        SerializedFileNode file = new SerializedFileNode("f1", "a.bam", "/p", "u1", attrs("md5", "x"), 3L, 4L, sn);
        return new SerializedDirNode("d1", "p", "/", "u1", attrs(), 5L, 6L,
                Collections.<String, FsNode>singletonMap("a.bam", file));
    }

    static void assertTree(FsNode read) {
        // The casts throw ClassCastException if a node comes back as another subtype, so they also
        // check that node kinds survived.
        DirNode dir = (DirNode) read;
        assertEquals("d1", dir.getId());
        FileNode file = (FileNode) dir.getEntries().get("a.bam");
        assertEquals("/p", file.getParentPath());
        assertEquals("x", file.getAttr("md5").getValue());
        StorageNode sn = file.getStorageNode();
        assertEquals(UploadState.UPLOADING, sn.getUploadState());
        assertEquals(20, sn.getUploadedSize());
        // The expected coordinates take identity east, scheme s3, bucket and key from the coords
        // string, in the constructor's argument order.
        assertEquals(new StorageCoordinates("east", "s3", "bucket", "dir/a b.bam"), sn.getStorageCoordinates());
    }

    @Test
    public void nodesRoundTripJackson1() throws Exception {
        org.codehaus.jackson.map.ObjectMapper m = ObjectMapperProvider.getInstance();
        String json = m.writeValueAsString(tree());
        assertTree(m.readValue(json, FsNode.class));
    }

    @Test
    public void nodesRoundTripJackson2() throws Exception {
        String json = MAPPER2.writeValueAsString(tree());
        assertTree(MAPPER2.readValue(json, FsNode.class));
    }

    static SerializedUploadRecord record() {
        SerializedUploadRecord r = new SerializedUploadRecord();
        r.setUploadState(UploadState.UPLOADING);
        r.setFilePath(new VsPath("/p/a.bam"));
        r.setFileNode((SerializedFileNode) tree().getEntries().get("a.bam"));
        // With size 25, part size 10 and three parts, part index 2 holds the remaining 25 - 2 * 10
        // = 5 bytes, which the round-trip test asserts.
        r.setSize(25);
        r.setPartSize(10);
        r.setPartCount(3);
        r.setParts("FF.");
        r.setCoordinates("s3://east@bucket/dir/a.bam");
        return r;
    }

    @Test
    public void uploadRecordRoundTrip() throws Exception {
        // Each mapper reads back only its own output, so this shows each one is self-consistent,
        // not that the two JSON forms match.
        String json1 = ObjectMapperProvider.getInstance().writeValueAsString(record());
        String json2 = MAPPER2.writeValueAsString(record());
        UploadRecord r1 = ObjectMapperProvider.getInstance().readValue(json1, UploadRecord.class);
        UploadRecord r2 = MAPPER2.readValue(json2, UploadRecord.class);
        for (UploadRecord r : new UploadRecord[] {r1, r2}) {
            assertEquals(new VsPath("/p/a.bam"), r.getFilePath());
            assertEquals(5, r.getPartSize(2));
            assertEquals("s3://east@bucket/dir/a.bam", r.getStorageCoordinates().toString());
            assertTrue(r.getFileNode().getStorageNode() != null);
        }
    }

    @Test
    public void queryResultsRoundTrip() throws Exception {
        QueryResult select = new SelectQueryResult(1, 0, 1, Arrays.<FsNode>asList(tree()),
                Arrays.asList(new QueryResultNotification(7, "slow")));
        // Count result with null notifications; the round trip must keep them null, and the whole
        // object must then be equal.
        QueryResult count = new CountQueryResult(3, 0, 1, Collections.singletonMap("bam", 3), null);
        for (QueryResult q : new QueryResult[] {select, count}) {
            String json1 = ObjectMapperProvider.getInstance().writeValueAsString(q);
            String json2 = MAPPER2.writeValueAsString(q);
            QueryResult r1 = ObjectMapperProvider.getInstance().readValue(json1, QueryResult.class);
            QueryResult r2 = MAPPER2.readValue(json2, QueryResult.class);
            for (QueryResult r : new QueryResult[] {r1, r2}) {
                assertEquals(q.getClass(), r.getClass());
                assertEquals(q.getNotifications(), r.getNotifications());
                // Select results are checked through assertTree rather than equals.
                if (r instanceof SelectQueryResult) {
                    assertTree(((SelectQueryResult) r).getResultSet().get(0));
                } else {
                    assertEquals(q, r);
                }
            }
        }
    }

    @Test
    public void archivedStorageNodeCountsAsFullyUploaded() {
        SerializedStorageNode sn = new SerializedStorageNode("s1", "s1", null, "u1",
                attrs("state", "ARCHIVED", "size", "25"), 1L, 2L);
        // Goes through the constructor that takes an FsNode; with state ARCHIVED and no part
        // attributes the uploaded size must equal the full size, 25.
        assertEquals(25, new SerializedStorageNode((FsNode) sn).getUploadedSize());
    }
}
