package com.selvalio.durin.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvalio.data.files.FilesListResult;
import com.selvalio.data.files.origin.FileOrigin;
import com.selvalio.data.files.origin.OriginFileId;

import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DurinObjectMapperTest {

    private final DurinObjectMapper mapper = new DurinObjectMapper();

    @Test
    public void readsBothKindsOfOrigin() throws Exception {
        assertEquals(new OriginFileId("o1"),
                mapper.readValue("{\"type\":\"ORIGIN_FILE_ID\",\"origin_file_id\":\"o1\"}", FileOrigin.class));
        assertEquals(FileOrigin.Type.DATASET,
                mapper.readValue("{\"type\":\"DATASET\",\"name\":\"ds\"}", FileOrigin.class).getType());
    }

    @Test
    public void pagingLinksHaveOneKeyWithOrWithoutTheMixIns() throws Exception {
        FilesListResult result = FilesListResult.newBuilder().withItems(new ArrayList<>()).withPrevUrl("p").withNextUrl("n").build();
        ObjectMapper plain = new ObjectMapper();
        String json = mapper.writeValueAsString(result);
        assertEquals(mapper.readTree(json), plain.readTree(plain.writeValueAsString(result)));
        assertEquals("n", plain.readValue(json, FilesListResult.class).getNextUrl());
    }
}
