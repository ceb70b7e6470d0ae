package com.selvalio.vaporstore2.api.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StorageCoordinatesTest {

    @Test
    public void stringFormRoundTrips() {
        StorageCoordinates c = new StorageCoordinates("east", "s3", "my_bucket", "dir/a b%.bam", "versionId=3");
        StorageCoordinates back = new StorageCoordinates(c.toString());
        assertEquals("east", back.getIdentity());
        assertEquals("s3", back.getStore());
        assertEquals("my_bucket", back.getSection());
        assertEquals("dir/a b%.bam", back.getPath());
        assertEquals("versionId=3", back.getQuery());
        assertEquals(c, back);
    }

    @Test
    public void missingPartsStayMissing() {
        StorageCoordinates back = new StorageCoordinates(new StorageCoordinates(null, "s3", "bucket", null).toString());
        assertNull(back.getIdentity());
        assertEquals("bucket", back.getSection());
        assertNull(back.getPath());
        assertEquals("", new StorageCoordinates(new StorageCoordinates("", "s3", "b", "k").toString()).getIdentity());
    }

    @Test
    public void asciiUriEscapesOtherCharacters() {
        StorageCoordinates c = new StorageCoordinates(null, "s3", "bucket", "čaj.txt");
        assertEquals("s3://bucket/%C4%8Daj.txt", c.toASCIIUri());
        assertEquals("čaj.txt", new StorageCoordinates(c.toASCIIUri()).getPath());
    }
}
