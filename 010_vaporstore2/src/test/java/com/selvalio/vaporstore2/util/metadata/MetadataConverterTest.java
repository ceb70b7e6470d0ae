/*
 * Checks both directions of the metadata converter: key renames, platform name translation, and
 * fields that are dropped or derived from the file name passed as second argument. Expected maps
 * are compared whole, so any extra or missing key fails.
 */
package com.selvalio.vaporstore2.util.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MetadataConverterTest {

    /**
     * Keys are cast to String; values may be null, which the last test relies on.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void toNewRenamesKeysAndTranslatesPlatform() {
        Map<String, Object> m = MetadataConverter.Converter.TO_NEW.convert(
                map("seq_tech", "illumina hiseq", "sample", "s1", "file_type", "bam", "species", "x"), "a.bam");
        assertEquals(map("platform", "Illumina", "sample_id", "s1", "species", "x"), m);
    }

    @Test
    public void toOldRenamesBackAndDerivesFileType() {
        Map<String, Object> m = MetadataConverter.Converter.TO_OLD.convert(
                map("platform", "Solid", "library_id", "l1", "quality_scale", "sanger"), "r.fq.bz2");
        assertEquals(map("seq_tech", "ABI SOLiD", "library", "l1", "qual_scale", "sanger",
                "file_type", "fastq", "file_type/compression", "bzip2"), m);
    }

    @Test
    public void unknownPlatformIsKeptAndNullSeqTechDropped() {
        assertEquals(map("platform", "PacBio"), MetadataConverter.Converter.TO_NEW.convert(map("seq_tech", "PacBio"), null));
        // A null seq_tech gives neither the old key nor a platform key; a null file name is
        // accepted here.
        Map<String, Object> m = MetadataConverter.Converter.TO_NEW.convert(map("seq_tech", null), null);
        assertFalse(m.containsKey("platform"));
        assertFalse(m.containsKey("seq_tech"));
    }
}
