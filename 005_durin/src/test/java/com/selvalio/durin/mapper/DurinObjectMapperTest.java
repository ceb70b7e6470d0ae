/*
 * Tests DurinObjectMapper, one instance shared by all four tests. It reads a FileOrigin whose
 * subtype is chosen by its "type" field. It writes a FilesListResult as the same JSON tree that a
 * plain Jackson ObjectMapper writes. It reads a snake_case NotificationResponse, and it reads a
 * BulkJobRequest whose srcPaths field is absent so that its toString can be checked.
 */
package com.selvalio.durin.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvalio.data.bulk.BulkJobRequest;
import com.selvalio.data.files.FilesListResult;
import com.selvalio.data.files.origin.FileOrigin;
import com.selvalio.data.files.origin.OriginFileId;
import com.selvalio.data.notifications.NotificationResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DurinObjectMapperTest {

    private final DurinObjectMapper mapper = new DurinObjectMapper();

    @Test
    public void readsBothKindsOfOrigin() throws Exception {
        // "ORIGIN_FILE_ID" must yield an OriginFileId equal to one built from "o1", so both the
        // subtype and origin_file_id are checked.
        assertEquals(new OriginFileId("o1"),
                mapper.readValue("{\"type\":\"ORIGIN_FILE_ID\",\"origin_file_id\":\"o1\"}", FileOrigin.class));
        // For "DATASET" only the type is compared, so the name field's mapping goes unchecked
        // here.
        assertEquals(FileOrigin.Type.DATASET,
                mapper.readValue("{\"type\":\"DATASET\",\"name\":\"ds\"}", FileOrigin.class).getType());
    }

    @Test
    public void pagingLinksHaveOneKeyWithOrWithoutTheMixIns() throws Exception {
        FilesListResult result = FilesListResult.newBuilder().withItems(new ArrayList<>()).withPrevUrl("p").withNextUrl("n").build();
        ObjectMapper plain = new ObjectMapper();
        String json = mapper.writeValueAsString(result);
        // Trees are compared rather than strings, so key order may differ but each key must appear
        // once with the same value.
        assertEquals(mapper.readTree(json), plain.readTree(plain.writeValueAsString(result)));
        // A plain mapper must read the custom mapper's output back, with nextUrl intact.
        assertEquals("n", plain.readValue(json, FilesListResult.class).getNextUrl());
    }

    @Test
    public void readsANotification() throws Exception {
        NotificationResponse read = mapper.readValue(
                "{\"job_id\":\"j1\",\"progress\":0.5,\"file_tags\":[\"t\"]}", NotificationResponse.class);
        assertEquals(new NotificationResponse.Builder().withJobId("j1").withProgress(0.5)
                .withFileTags(Collections.singletonList("t")).build(), read);
    }

    @Test
    public void printsABulkJobRequestReadWithoutSourcePaths() throws Exception {
        String printed = mapper.readValue("{\"destPath\":\"/d\"}", BulkJobRequest.class).toString();
        // With no srcPaths in the JSON, toString prints the size as null instead of failing.
        assertTrue(printed.contains("srcPaths.size()=null, destPath='/d'"));
    }
}
