/*
 * Checks how file type, compression and the upper-cased extension are read from file names alone.
 * Each name comes from a real empty file in a temporary folder, but only the name string reaches
 * the sniffers.
 */
package com.selvalio.vaporstore2.util.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTypeSnifferTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns just the name; TemporaryFolder.newFile throws if the same name is made twice in one
     * test.
     */
    private String made(String name) throws Exception {
        File f = tmp.newFile(name);
        return f.getName();
    }

    @Test
    public void typeAndCompressionComeFromStackedSuffixes() throws Exception {
        // Upper-case FASTQ still maps to type fastq, and the gz suffix sets compression gzip.
        FileType fastq = FileTypeSniffer.sniff(made("reads_1.FASTQ.gz"));
        assertEquals("fastq", fastq.getType());
        assertEquals("gzip", fastq.getCompression());
        // the outer suffix wins: zip inside gz is a gzip archive
        FileType zipGz = FileTypeSniffer.sniff(made("bundle.zip.gz"));
        assertEquals("archive", zipGz.getType());
        assertEquals("gzip", zipGz.getCompression());
        assertEquals("illumina_export", FileTypeSniffer.sniff(made("run_export.txt")).getType());
        // An unknown suffix gives a FileType whose type is null, not a null FileType.
        assertNull(FileTypeSniffer.sniff(made("notes.html")).getType());
    }

    @Test
    public void extensionKeepsTwoSegmentsForCompressedNames() throws Exception {
        // gz keeps the segment before it, a plain name with two dots keeps only the last, and no
        // dot gives an empty string.
        assertEquals("FASTQ.GZ", FileExtensionSniffer.sniff(made("reads.fastq.gz")));
        assertEquals("GZ", FileExtensionSniffer.sniff(made("reads.gz")));
        assertEquals("BAM", FileExtensionSniffer.sniff(made("a.b.bam")));
        assertEquals("", FileExtensionSniffer.sniff(made("README")));
    }
}
