/*
 * Maps a file name to a file type label by its extension, and records labels like that inside a
 * string attribute map. The attribute helpers keep all their entries in one JSON object, stored as
 * text under the "metadata" key. Each call parses that text, changes one entry and serializes it
 * back. addFileTypeAttribute and addCompressionAttribute are thin wrappers over addAttribute that
 * skip null or empty values. determineFileType stands apart from the helpers and returns null for
 * names it does not recognise.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.file;

import com.selvalio.common.jackson.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerUtils {

    private static final Logger logger = LoggerFactory.getLogger(FileManagerUtils.class);

    /**
     * Each *_FILE_TYPE constant is the label returned, and each *_EXTENSION is a suffix matched
     * ignoring case. Several extensions lead to the same label, for example archive.
     */
    private static final String ILLUMINA_EXPORT_FILE_TYPE = "illumina_export";
    private static final String ILLUMINA_EXPORT_EXTENSION = "_export.txt";

    private static final String ARCHIVE_FILE_TYPE = "archive";
    private static final String ARCHIVE_EXTENSION_TAR_BZ2 = ".tar.bz2";

    private static final String CSFASTA_FILE_TYPE = "csfasta";
    private static final String CSFASTA_EXTENSION = ".csfasta";

    private static final String ENLIS_GENOME_FILE_TYPE = "enlis_genome";
    private static final String ENLIS_GENOME_EXTENSION = ".genome";

    private static final String ARCHIVE_EXTENSION_TAR_GZ = ".tar.gz";

    private static final String JUNCS_FILE_TYPE = "juncs";
    private static final String JUNCS_EXTENSION = ".juncs";

    private static final String FASTQ_FILE_TYPE = "fastq";
    private static final String FASTQ_EXTENSION = ".fastq";

    private static final String FASTA_FILE_TYPE = "fasta";
    private static final String FASTA_EXTENSION = ".fasta";
    private static final String FA_EXTENSION = ".fa";

    private static final String QUAL_FILE_TYPE = "qual";
    private static final String QUAL_EXTENSION = ".qual";

    private static final String BINARY_FILE_TYPE = "binary";
    private static final String BINARY_EXTENSION = ".dat";

    private static final String ARCHIVE_EXTENSION_TGZ = ".tgz";

    private static final String ARCHIVE_EXTENSION_TBZ = ".tbz";

    private static final String ARCHIVE_EXTENSION_ZIP = ".zip";

    private static final String ARCHIVE_EXTENSION_BZ2 = ".bz2";

    private static final String TEXT_FILE_TYPE = "text";
    private static final String TEXT_EXTENSION = ".txt";

    private static final String GFF_FILE_TYPE = "gff";
    private static final String GFF_EXTENSION = ".gff";

    private static final String GTF_FILE_TYPE = "gtf";
    private static final String GTF_EXTENSION = ".gtf";

    private static final String BED_FILE_TYPE = "bed";
    private static final String BED_EXTENSION = ".bed";

    private static final String SAM_FILE_TYPE = "sam";
    private static final String SAM_EXTENSION = ".sam";

    private static final String BAM_INDEX_FILE_TYPE = "bai";
    private static final String BAM_INDEX_EXTENSION = ".bai";

    private static final String VCF_FILE_TYPE = "vcf";
    private static final String VCF_EXTENSION = ".vcf";

    private static final String BAM_FILE_TYPE = "bam";
    private static final String BAM_EXTENSION = ".bam";

    private static final String SFF_FILE_TYPE = "sff";
    private static final String SFF_EXTENSION = ".sff";

    private static final String XSQ_FILE_TYPE = "xsq";
    private static final String XSQ_EXTENSION = ".xsq";

    private static final String ARCHIVE_EXTENSION_GZ = ".gz";

    /**
     * Attribute-map key whose value is the JSON text holding every metadata entry written by
     * addAttribute.
     */
    private static final String ATTR_KEY_METADATA = "metadata";
    private static final String METADATA_KEY_FILE_TYPE = "file_type";
    /**
     * Compression is a separate entry inside the same metadata object, under its own key next to
     * file_type.
     */
    private static final String METADATA_KEY_COMPRESSION = "file_type/compression";

    // Checks extensions from longest to shortest, trimming the name down to the current suffix length each step.
    public static String determineFileType(String fileName) {
        // fileName must be non-null because its length is read at once. The working copy only ever
        // shrinks, so each later block compares the last n characters of the original name.
        String currentString = fileName;

        // A name shorter than a block's suffix skips that block without trimming, so the next,
        // shorter check still sees the whole name.
        if (currentString.length() >= ILLUMINA_EXPORT_EXTENSION.length()) {
            currentString = currentString.substring(currentString.length() - ILLUMINA_EXPORT_EXTENSION.length());
            if (currentString.equalsIgnoreCase(ILLUMINA_EXPORT_EXTENSION)) {
                return ILLUMINA_EXPORT_FILE_TYPE;
            }
        }

        // Each block tests every extension of exactly its own length: .tar.bz2 and .csfasta both
        // have eight characters, and .tar.gz and .genome both have seven.
        if (currentString.length() >= ARCHIVE_EXTENSION_TAR_BZ2.length()) {
            currentString = currentString.substring(currentString.length() - ARCHIVE_EXTENSION_TAR_BZ2.length());
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_TAR_BZ2)) {
                return ARCHIVE_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(CSFASTA_EXTENSION)) {
                return CSFASTA_FILE_TYPE;
            }
        }

        if (currentString.length() >= ARCHIVE_EXTENSION_TAR_GZ.length()) {
            currentString = currentString.substring(currentString.length() - ARCHIVE_EXTENSION_TAR_GZ.length());
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_TAR_GZ)) {
                return ARCHIVE_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(ENLIS_GENOME_EXTENSION)) {
                return ENLIS_GENOME_FILE_TYPE;
            }
        }

        // Worked example: "reads.FASTQ" has 11 characters. It is trimmed to "reads.FASTQ", then
        // "ds.FASTQ", then "s.FASTQ" with no match, then to ".FASTQ", which equals .fastq ignoring
        // case and returns fastq.
        if (currentString.length() >= JUNCS_EXTENSION.length()) {
            currentString = currentString.substring(currentString.length() - JUNCS_EXTENSION.length());
            if (currentString.equalsIgnoreCase(JUNCS_EXTENSION)) {
                return JUNCS_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(FASTQ_EXTENSION)) {
                return FASTQ_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(FASTA_EXTENSION)) {
                return FASTA_FILE_TYPE;
            }
            // The three-character .fa suffix is checked against the last three of the six kept
            // characters, so "ref.fa" returns fasta.
            if (currentString.regionMatches(true, currentString.length() - FA_EXTENSION.length(), FA_EXTENSION, 0, FA_EXTENSION.length())) {
                return FASTA_FILE_TYPE;
            }
        }

        if (currentString.length() >= QUAL_EXTENSION.length()) {
            currentString = currentString.substring(currentString.length() - QUAL_EXTENSION.length());
            if (currentString.equalsIgnoreCase(QUAL_EXTENSION)) {
                return QUAL_FILE_TYPE;
            }
        }

        // Every extension here is four characters long. An extension added to a block of a
        // different length can never match, because equalsIgnoreCase compares whole strings.
        if (currentString.length() >= BINARY_EXTENSION.length()) {
            currentString = currentString.substring(currentString.length() - BINARY_EXTENSION.length());
            if (currentString.equalsIgnoreCase(BINARY_EXTENSION)) {
                return BINARY_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_TGZ)) {
                return ARCHIVE_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_TBZ)) {
                return ARCHIVE_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_ZIP)) {
                return ARCHIVE_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_BZ2)) {
                return ARCHIVE_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(TEXT_EXTENSION)) {
                return TEXT_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(GFF_EXTENSION)) {
                return GFF_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(GTF_EXTENSION)) {
                return GTF_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(BED_EXTENSION)) {
                return BED_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(SAM_EXTENSION)) {
                return SAM_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(BAM_INDEX_EXTENSION)) {
                return BAM_INDEX_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(VCF_EXTENSION)) {
                return VCF_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(BAM_EXTENSION)) {
                return BAM_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(SFF_EXTENSION)) {
                return SFF_FILE_TYPE;
            }
            if (currentString.equalsIgnoreCase(XSQ_EXTENSION)) {
                return XSQ_FILE_TYPE;
            }
        }

        // Longer archive suffixes were already tested, so "data.tar.gz" returned at .tar.gz above.
        // Only a plain ending is left here, so "x.gz" returns archive.
        if (currentString.length() >= ARCHIVE_EXTENSION_GZ.length()) {
            currentString = currentString.substring(currentString.length() - ARCHIVE_EXTENSION_GZ.length());
            if (currentString.equalsIgnoreCase(ARCHIVE_EXTENSION_GZ)) {
                return ARCHIVE_FILE_TYPE;
            }
        }
        // No known extension matched. addFileTypeAttribute ignores a null type, so this result can
        // be passed to it directly.
        return null;
    }

    public static Map<String,String> addFileTypeAttribute(Map<String,String> attributes, String fileType, boolean overwrite) {
        // A null or empty type returns the map exactly as given, which may itself be null.
        if (fileType == null || fileType.isEmpty()) {
            return attributes;
        }
        return addAttribute(attributes, METADATA_KEY_FILE_TYPE, fileType, overwrite);
    }

    public static Map<String,String> addCompressionAttribute(Map<String,String> attributes, String compression, boolean overwrite) {
        // Same rule as for the file type: nothing to record means the input map is returned
        // untouched.
        if (compression == null || compression.isEmpty()) {
            return attributes;
        }
        return addAttribute(attributes, METADATA_KEY_COMPRESSION, compression, overwrite);
    }

    public static Map<String,String> addAttribute(Map<String,String> attributes, String attr, String value, boolean overwrite) {
        // An unusable key returns the input unchanged, even a null map. Only the next step creates
        // a map.
        if (attr == null || attr.isEmpty()) {
            return attributes;
        }
        // A passed map is updated in place and returned. A new HashMap is made only when none was
        // given.
        Map<String,String> returnValue = (attributes != null ? attributes : new HashMap<String,String>());
        try {
            Map<String, Object> metadata;
            String metadataString = returnValue.get(ATTR_KEY_METADATA);
            // Existing metadata is parsed first so that other entries survive, for example a file
            // type written before a compression entry is added.
            if (metadataString != null && !metadataString.isEmpty()) {
                metadata = JSONUtil.readMap(metadataString);
            } else {
                metadata = new HashMap<String,Object>();
            }

            // An absent or null entry is always written. An existing one is replaced only when
            // overwrite is true, so metadata holding file_type fastq, called with text and
            // overwrite false, keeps fastq.
            if ((metadata.get(attr) == null) || overwrite) {
                metadata.put(attr, value);
            }

            // The whole object is serialized back, so the metadata text is rewritten even when no
            // entry changed.
            returnValue.put(ATTR_KEY_METADATA, JSONUtil.writeObject(metadata));
        } catch (Exception ex) {
            logger.error("Failed to set file type metadata", ex);
        }
        return returnValue;
    }
}
