/*
 * Writes store settings to a properties file in a temporary folder and checks which identity, keys
 * and default the credentials storage builds from them, and how it fills an identity into storage
 * coordinates. setUp runs before each test, so every test gets a fresh storage over the same file.
 */
package com.selvalio.vaporstore2.util.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.selvalio.common.conf.Config;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AWSCredentialsStorageImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AWSCredentialsStorageImpl storage;

    @Before
    public void setUp() throws Exception {
        File conf = tmp.newFile("stores.properties");
        Files.write(conf.toPath(), ("store.east_main.accessKey=AKE\n"
                + "store.east_main.secretKey=SKE\n"
                + "store.east_main.buckets=b1,b2\n"
                + "store.east_main.users=u1\n"
                + "store.west_a_b.accessKey=AKW\n"
                + "store.west_a_b.buckets=b1\n"
                + "store.west_a_b.users=u2\n"
                + "store.s3.accessKey=DAK\n"
                + "store.s3.secretKey=DSK\n").getBytes(StandardCharsets.UTF_8));
        storage = new AWSCredentialsStorageImpl(new Config().require(conf.getPath()));
    }

    @Test
    public void identitiesComeFromConfig() {
        Identity east = storage.getIdentity("b2", "u1");
        // The store key east_main yields the identity east; bucket b2 and user u1 both appear in
        // its lists.
        assertEquals("east", east.getIdentity());
        assertEquals("AKE", east.getAccessKey());
        assertEquals("SKE", east.getSecretKey());
        // a store name that does not split into name_store is skipped
        assertNull(storage.getIdentity("b1", "u2"));
        assertEquals("DAK", storage.getDefaultIdentity().getAccessKey());
        // The store named s3, with no underscore part, serves as the default and reports an empty
        // identity.
        assertEquals("", storage.getDefaultIdentity().getIdentity());
    }

    @Test
    public void coordinatesGetTheIdentityOnlyWhenTheyLackOne() {
        StorageCoordinates plain = new StorageCoordinates(null, "s3", "b1", "dir/a.bam", "v=1");
        // u1 has the east store for bucket b1, so the missing identity is filled in and the rest
        // of the coordinates is kept.
        StorageCoordinates filled = storage.addIdentityIfNeed(plain, "u1");
        assertEquals(new StorageCoordinates("east", "s3", "b1", "dir/a.bam", "v=1"), filled);
        // assertSame: coordinates that already carry an identity, or a user with no store, get
        // back the very object passed in.
        assertSame(filled, storage.addIdentityIfNeed(filled, "u1"));
        assertSame(plain, storage.addIdentityIfNeed(plain, "nobody"));
    }
}
