/*
 * Round-trips Volume and the import, volume import and overwrite requests through two mappers: the
 * Jackson 1 mapper from ObjectMapperProvider and a Jackson 2 mapper built on VolumesJacksonModule.
 * Some cases write with one mapper and read with the other, so both must agree on the JSON form.
 * It also checks how each service kind resolves a location, how credentials are blanked and
 * logged, and that a service without a bucket fails its required-field check.
 */
package com.selvalio.vaporstore2.api.volumes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.api.volumes.services.GoogleService;
import com.selvalio.vaporstore2.api.volumes.services.OSSService;
import com.selvalio.vaporstore2.api.volumes.services.S3Service;
import com.selvalio.vaporstore2.api.volumes.services.Service;
import com.selvalio.vaporstore2.api.volumes.utils.Utils;
import com.selvalio.vaporstore2.io.jackson2.VolumesJacksonModule;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;

import java.util.Collections;

import org.junit.Test;

public class VolumesJsonTest {

    /**
     * Knows the volume types only through VolumesJacksonModule; one instance serves every test for
     * both writing and reading.
     */
    private static final com.fasterxml.jackson.databind.ObjectMapper MAPPER2 =
            new com.fasterxml.jackson.databind.ObjectMapper().registerModule(new VolumesJacksonModule());

    /**
     * Builds new service objects on each call, so the credential test can blank them without
     * touching other tests; the S3 one has the "in/" prefix that resolve applies.
     */
    private static Service[] services() {
        S3Service s3 = new S3Service.Builder().withBucket("b1").withAccessKey("ak").withSecretKey("sk")
                .withPrefix("in/").withAccessMode(Service.AccessMode.RW).withCreatedTime(5L)
                .withProperties(Collections.singletonMap("k", "v")).build();
        OSSService oss = new OSSService.Builder().withBucket("b2").withAccessKey("ak").withSecretKey("sk")
                .withHostname("oss.example").build();
        GoogleService gcs = new GoogleService();
        gcs.setBucket("b3");
        gcs.setClientEmail("sa@example");
        gcs.setPrivateKey("pk");
        gcs.setRootUrl("https://storage.example");
        return new Service[] {s3, oss, gcs};
    }

    private static Volume volume(Service service) {
        Volume v = new Volume();
        v.setId("u/vol");
        v.setUserId("u");
        v.setActive(true);
        v.setService(service);
        return v;
    }

    @Test
    public void volumesRoundTripThroughBothMappers() throws Exception {
        for (Service service : services()) {
            String json1 = ObjectMapperProvider.getInstance().writeValueAsString(volume(service));
            String json2 = MAPPER2.writeValueAsString(volume(service));
            // Checked on the Jackson 1 output: the service carries its type string as "type", and
            // userId is not written.
            assertTrue(json1, json1.contains("\"type\":\"" + service.getType() + "\""));
            assertFalse(json1, json1.contains("userId"));
            Volume v1 = ObjectMapperProvider.getInstance().readValue(json1, Volume.class);
            Volume v2 = MAPPER2.readValue(json2, Volume.class);
            for (Volume v : new Volume[] {v1, v2}) {
                assertEquals(service, v.getService());
                assertTrue(v.isActive());
                // Because userId is not written, it reads back null although volume() set it.
                assertNull(v.getUserId());
            }
        }
    }

    @Test
    public void requestsRoundTripThroughBothMappers() throws Exception {
        ImportRequest imp = new ImportRequest();
        imp.setVolume("u/vol");
        imp.setLocation("in/a.bam");
        imp.setDestination(new VsPath("/Projects/p1"));
        imp.setOverwrite(true);
        VolumeImportRequest vir = new VolumeImportRequest();
        vir.setFileToUpdate(new VsPath(":id1/x"));
        vir.setOperation(VolumeImportRequest.Operation.OVERWRITE);
        OverwriteRequest ow = new OverwriteRequest();
        ow.setSource(new VsPath("/Projects/p1/a.bam"));

        String json1 = ObjectMapperProvider.getInstance().writeValueAsString(imp);
        assertTrue(json1, json1.contains("\"destination\":\"/Projects/p1\""));
        assertEquals(imp.getDestination(), MAPPER2.readValue(MAPPER2.writeValueAsString(imp), ImportRequest.class).getDestination());
        assertTrue(ObjectMapperProvider.getInstance().readValue(json1, ImportRequest.class).getOverwrite());

        String json2 = MAPPER2.writeValueAsString(vir);
        // The file to update travels as "vs_path" in the Jackson 2 output, and the Jackson 1
        // mapper then reads that same JSON.
        assertTrue(json2, json2.contains("\"vs_path\":\":id1/x\""));
        assertEquals(VolumeImportRequest.Operation.OVERWRITE, ObjectMapperProvider.getInstance()
                .readValue(json2, VolumeImportRequest.class).getOperation());
        // Written by the Jackson 1 mapper and read by the Jackson 2 one.
        assertEquals(ow.getSource(), MAPPER2.readValue(ObjectMapperProvider.getInstance().writeValueAsString(ow),
                OverwriteRequest.class).getSource());
    }

    @Test
    public void servicesResolvePathsToCoordinates() {
        Service[] s = services();
        // S3 puts its "in/" prefix before the location, OSS drops the leading " /" so that "
        // /a.bam" becomes "a.bam", and the Google coordinates print as a gcs URL of bucket and
        // name.
        assertEquals(new StorageCoordinates(null, "s3", "b1", "in/x/a.bam"), s[0].resolve("x/a.bam"));
        assertEquals(new StorageCoordinates(null, "oss", "b2", "a.bam"), s[1].resolve(" /a.bam"));
        assertEquals("gcs://b3/a.bam", s[2].resolve("a.bam").toString());
    }

    @Test
    public void filterCredentialsBlanksSecretsOnly() {
        Service[] s = services();
        for (Service service : s) {
            // filterCredentials changes the service objects inside the volume, so the checks on s
            // afterwards see the result.
            Utils.filterCredentials(volume(service));
        }
        assertNull(((S3Service) s[0]).getSecretKey());
        assertEquals("ak", ((S3Service) s[0]).getAccessKey());
        assertNull(((OSSService) s[1]).getSecretKey());
        assertNull(((GoogleService) s[2]).getPrivateKey());
        // The log text names the volume id and the service's type, bucket and client email,
        // without the private key.
        assertEquals("volume [u/vol], service[gcs|b3|sa@example]", Utils.logv(volume(s[2])));
    }

    @Test(expected = IllegalArgumentException.class)
    public void serviceWithoutBucketIsIncomplete() {
        // build() accepts the missing bucket; only assertRequiredFields rejects it.
        new S3Service.Builder().withAccessKey("ak").withSecretKey("sk").build().assertRequiredFields();
    }
}
