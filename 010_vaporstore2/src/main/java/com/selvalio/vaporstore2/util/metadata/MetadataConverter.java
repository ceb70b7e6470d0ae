/*
 * Rewrites a metadata map in place between two key naming schemes, renaming fields through two
 * mirror tables and translating the platform value through a case-insensitive value table.
 * Converting to the new scheme drops the file type entries, while converting to the old scheme
 * derives them again from the file name via FileTypeSniffer. The Converter constants put both
 * directions and a no-op behind one interface.
 */
package com.selvalio.vaporstore2.util.metadata;

import com.selvalio.vaporstore2.util.files.FileType;
import com.selvalio.vaporstore2.util.files.FileTypeSniffer;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class MetadataConverter {

	private static final Map<String, String> v1FieldsMapping = new HashMap<>();
	private static final Map<String, String> v2FieldsMapping = new HashMap<>();
	private static final Map<String, String> newFields = new HashMap<>();
	/**
	 * Holds both directions in one map, e.g. "Illumina MiSeq" gives "Illumina" and "Solid" gives
	 * "ABI SOLiD"; lookups ignore case.
	 */
	private static final Map<String, String> fieldValue = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private static final String SEQTECH = "seq_tech";
	private static final String PLATFORM = "platform";
    public static final String FILE_TYPE_COMPRESSION = "file_type/compression";
    public static final String FILE_TYPE = "file_type";

	static {
		v1FieldsMapping.put(SEQTECH, PLATFORM);
		v1FieldsMapping.put("sample", "sample_id");
		v1FieldsMapping.put("library", "library_id");
		v1FieldsMapping.put("platform_unit", "platform_unit_id");
		v1FieldsMapping.put("chunk", "file_segment_number");
		v1FieldsMapping.put("qual_scale", "quality_scale");
	}

	static {
		v2FieldsMapping.put(PLATFORM, SEQTECH);
		v2FieldsMapping.put("sample_id", "sample");
		v2FieldsMapping.put("library_id", "library");
		v2FieldsMapping.put("platform_unit_id", "platform_unit");
		v2FieldsMapping.put("file_segment_number", "chunk");
		v2FieldsMapping.put("quality_scale", "qual_scale");
	}

	static {
		newFields.put("sample_type", "");
		newFields.put("investigation", "");
		newFields.put("experimental_strategy", "");
		newFields.put("reference_genome", "");
		newFields.put("species", "");
		newFields.put("batch_number", "");
		newFields.put("data_submitter", "");
		newFields.put("case_id", "");
	}

	static {
		fieldValue.put("ABI SOLiD", "Solid");
		fieldValue.put("Ion Torrent PGM", "IonTorrent");
		fieldValue.put("LS 454", "454");
		fieldValue.put("Illumina HiSeq X Ten", "Illumina");
		fieldValue.put("Illumina MiSeq", "Illumina");
		fieldValue.put("Illumina GA", "Illumina");
		fieldValue.put("Illumina HiSeq", "Illumina");

		fieldValue.put("Solid", "ABI SOLiD");
		fieldValue.put("IonTorrent", "Ion Torrent PGM");
		fieldValue.put("454", "LS 454");
		fieldValue.put("Illumina", "Illumina");
	}

	public static void convertToNewSchema(Map<String, Object> metadata, String fileName) {
		if (metadata == null) {
			return;
		}

		// Handled before convertMetadata so the value can be translated, e.g. "LS 454" becomes
		// platform "454"; unknown values are copied, and a null value is dropped without setting
		// platform.
		if (metadata.containsKey(SEQTECH)) {
			Object oldValue = metadata.get(SEQTECH);
			if (oldValue != null) {
				if (fieldValue.containsKey(oldValue)) {
					metadata.put(v1FieldsMapping.get(SEQTECH), fieldValue.get(oldValue));

				} else {
					metadata.put(v1FieldsMapping.get(SEQTECH), metadata.get(SEQTECH));
				}
			}
			metadata.remove(SEQTECH);
		}
		// Removed whether or not fileName is given; fileName is not read in this direction.
		metadata.remove(FILE_TYPE);
		metadata.remove(FILE_TYPE_COMPRESSION);
		// seq_tech is already gone here, so only the other five renames can apply.
		convertMetadata(metadata, v1FieldsMapping);
	}

	public static void convertToOldSchema(Map<String, Object> metadata, String fileName) {
		if (metadata == null) {
			return;
		}

		// Same as above, but in reverse, e.g. platform "Solid" becomes seq_tech "ABI SOLiD".
		if (metadata.containsKey(PLATFORM)) {
			Object oldValue = metadata.get(PLATFORM);
			if (oldValue != null) {
				if (fieldValue.containsKey(oldValue)) {

					metadata.put(v2FieldsMapping.get(PLATFORM), fieldValue.get(oldValue));
				} else {
					metadata.put(v2FieldsMapping.get(PLATFORM), metadata.get(PLATFORM));
				}
			}
			metadata.remove(PLATFORM);
		}

		convertMetadata(metadata, v2FieldsMapping);
		// With no name, any existing file type entries stay as they are.
		if (StringUtils.isNotEmpty(fileName)) {
			applyFileType(metadata, fileName);
		}
	}

	/**
	 * Moves each mapped key to its new name, overwriting any value there; no target name is also a
	 * source key, so HashMap order does not matter.
	 */
	private static void convertMetadata(Map<String, Object> metadata, Map<String, String> fieldsMapping) {

		for (Map.Entry e : fieldsMapping.entrySet()) {
			String key = e.getKey().toString();
			if (metadata.containsKey(key)) {
				metadata.put(fieldsMapping.get(key), metadata.get(key));
				// Keeps a key that maps to itself from being deleted right after being written.
				if (!key.equals(fieldsMapping.get(key))) {
					metadata.remove(key);
				}
			}
		}
	}

    public static void applyFileType(Map<String, Object> metadata, String name) {
        if (metadata == null) {
            return;
        }

        FileType fileType = FileTypeSniffer.sniff(name);
        // Only properties found are written, e.g. "reads.fastq.gz" writes file_type "fastq" and
        // compression "gzip"; an unrecognized name leaves the map as it was.
        if (fileType.getType() != null) {
            metadata.put(FILE_TYPE, fileType.getType());
        }
        if (fileType.getCompression() != null) {
            metadata.put(FILE_TYPE_COMPRESSION, fileType.getCompression());
        }
    }

	/**
	 * Each constant returns the map it was given, changed in place; a null map comes back as null.
	 */
	public interface Converter {

        Converter TO_NEW = new Converter() {

            @Override
            public Map<String, Object> convert(Map<String, Object> metadata, String fileName) {
                convertToNewSchema(metadata, fileName);
                return metadata;
            }
        };
        Converter TO_OLD = new Converter() {

            @Override
            public Map<String, Object> convert(Map<String, Object> metadata, String fileName) {
                convertToOldSchema(metadata, fileName);
                return metadata;
            }
        };
        Converter KEEP = new Converter() {

            @Override
            public Map<String, Object> convert(Map<String, Object> metadata, String fileName) {
                return metadata;
            }
        };

        Map<String, Object> convert(Map<String, Object> metadata, String fileName);

    }

}
