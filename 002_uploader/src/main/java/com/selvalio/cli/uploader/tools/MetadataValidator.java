/*
 * Checks a metadata map against size limits and known values, editing the map in place and
 * returning the same map. Oversized or nested entries are dropped first, then each known key is
 * checked: enumerated fields must belong to a fixed lowercase set, name-like fields must match a
 * character pattern and chunk must be an integer. A failing entry is removed with a warning
 * printed through Console instead of failing the call; only a map with too many keys raises
 * ValidationException. Accepted values that are not strings are stored back as strings, or as an
 * Integer for chunk.
 */
package com.selvalio.cli.uploader.tools;

import com.selvalio.cli.uploader.out.Console;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MetadataValidator {

    /**
     * Upper limits on the number of keys in the whole map, the characters in a key and the
     * characters in a value's string form.
     */
    private static final int MAX_NO_METADATA_KEYS = 1000;
    private static final int MAX_KEY_LEN = 100;
    private static final int MAX_VAL_LEN = 2048;
    
    private static Set<String> FILE_TYPES = new HashSet<String>();
    private static Set<String> SEQ_TECH = new HashSet<String>();
    private static Set<String> QUAL_SCALE = new HashSet<String>();
    private static Set<String> PAIRED_END = new HashSet<String>();
    private static Set<String> SUPPORTED_FIELDS = new HashSet<String>();
    private static Pattern STRINGS_PATTERN;
    
    static {
        // All set members are lowercase because validateInSet lowercases the incoming value before
        // the lookup.
        Collections.addAll(FILE_TYPES, 
                "text", 
                "binary", 
                "fasta", 
                "fastq", 
                "qual", 
                "bam", 
                "bam_index", 
                "illumina_export", 
                "vcf", 
                "sam", 
                "sff", 
                "bed",
                "archive",
                "xsq",
                "csfasta",
                "juncs",
                "gtf",
                "gff",
                "enlis_genome",
                "bcf",
                "bax.h5",
                "plx.h5",
                "cmp.h5",
                "frg",
                "wig",
                "bigwig",
                "bigbed",
                "bedgraph"
        );
        Collections.addAll(SEQ_TECH,
                "454",
                "helicos",
                "illumina",
                "solid",
                "iontorrent",
                "pacbio"
        );
        Collections.addAll(QUAL_SCALE,
                "sanger",
                "illumina13",
                "illumina15",
                "illumina18",
                "solexa"
        );
        Collections.addAll(PAIRED_END,
                "1",
                "2"
        );
        Collections.addAll(SUPPORTED_FIELDS,
                "file_type",
                "seq_tech",
                "qual_scale",
                "paired_end",
                "sample",
                "library",
                "platform_unit",
                "chunk"
        );
        // Allows only ASCII letters, digits, underscore, hyphen and dot; because of the star an
        // empty string also passes.
        STRINGS_PATTERN = Pattern.compile("^[0-9a-zA-Z_\\-\\.]*$");
    }

    /**
     * Throws NullPointerException for a null map. Oversized and nested values are removed before
     * the per-field checks, so those checks never see a Map or a list.
     */
    public Map<String, Object> validateAndReformat(Map<String, Object> metadata) throws ValidationException {

        if(metadata == null) {
            throw new NullPointerException("Metadata cannot be null");
        }
        
        // check validity of general metadata
        validateUnknownAndUnsupportedFields(metadata);

        validateInSet(metadata, "file_type", FILE_TYPES, "\"file_type\" is not one recognized by the platform; please see https://docs.platform.example/platform/metadata");

        validateInSet(metadata, "seq_tech", SEQ_TECH, "\"seq_tech\" must be one of the following: 454, Helicos, Illumina, Solid, IonTorrent");

        validateInSet(metadata, "qual_scale", QUAL_SCALE, "\"qual_scale\" must be one of the following: sanger, illumina13, illumina15, illumina18, solexa");

        validateInSet(metadata, "paired_end", PAIRED_END, "\"paired_end\" must be 1 or 2");

        validateString(metadata, "sample", STRINGS_PATTERN);
        
        validateString(metadata, "library", STRINGS_PATTERN);
        
        validateString(metadata, "platform_unit", STRINGS_PATTERN);

        validateInteger(metadata, "chunk");

        return metadata;
    }

    private static void validateUnknownAndUnsupportedFields(Map<String,Object> metadata) throws ValidationException {

        // Exceeding the key limit rejects the whole map, and nothing has been removed from it at
        // that point.
        if(metadata.size() > MAX_NO_METADATA_KEYS) {
            throw new ValidationException(String.format("JSON cannot contain more than %s key-value pairs", MAX_NO_METADATA_KEYS));
        }

        List<String> forRemoving = new LinkedList<String>();
        for(Map.Entry<String, Object> entry : metadata.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Null values are kept; the later field checks pass over them too.
            if(value == null) continue;

            // A key can fail more than one check and be listed more than once, which is harmless
            // since removing an absent key changes nothing.
            if(value instanceof Map || value instanceof Iterable) {
                Console.getOutput().println("warning: " + String.format("\"%s\": objects and arrays are not supported", key) + ": skipped");
                forRemoving.add(key);
            }
            if(key.length() > MAX_KEY_LEN) {
                Console.getOutput().println("warning: " + String.format("\"%s\": key cannot be longer than %s characters", key, MAX_KEY_LEN) + ": skipped");
                forRemoving.add(key);
            }
            if(value.toString().length() > MAX_VAL_LEN) {
                Console.getOutput().println("warning: " + String.format("\"%s\": cannot be longer than %s characters", key, MAX_VAL_LEN) + ": skipped");
                forRemoving.add(key);
            }
        }
        // Removal waits until the loop ends because removing from the map while iterating its
        // entrySet would break the iteration.
        for(String metadataKey : forRemoving) {
            metadata.remove(metadataKey);
        }
    }

    private static void validateInSet(Map<String,Object> metadata, String key, Set<String> set, String error) {
        Object val = metadata.get(key);

        if(val != null) {
            String stringVal = val.toString();
            // The comparison ignores case but keeps the original spelling: "Illumina" is accepted
            // and stored as "Illumina", while an Integer 2 under paired_end is stored as the
            // string "2".
            if (!set.contains(stringVal.toLowerCase())) {
                Console.getOutput().println("warning: " + error + ": skipped");
                metadata.remove(key);
            } else if(!(val instanceof String)) { // add strigified value back to 
                                                  // metadata if it was not a string
                metadata.put(key, stringVal);
            }
        }
    }
    
    private static void validateString(Map<String, Object> metadata, String name, Pattern stringsPattern){
        Object value = metadata.get(name);

        if(value != null) {
            // With both anchors, find tests the whole string: "lib-1.A" passes, while "lib 1"
            // fails because of the space.
            if (!stringsPattern.matcher(value.toString()).find()) {
                Console.getOutput().println("warning: " + String.format("\"%s\" may only contain English letters, numbers, '-', '_' and '.'", name) + ": skipped");
                metadata.remove(name);
            } else if(!(value instanceof String)) { // add string back to metadata if
                                                    // it was not a string
                metadata.put(name, value.toString());
            }

        }
    }


    private static void validateInteger(Map<String, Object> metadata, String name){
        Object value = metadata.get(name);
        if(value != null) {
            if(value instanceof Integer) { // already an integer
                return;
            } else {
                try {
                    // A string "12" or a Long 12 becomes Integer 12, while "12.0" or a number
                    // beyond int range throws NumberFormatException and the entry is dropped.
                    metadata.put(name, Integer.parseInt(value.toString()));
                } catch (NumberFormatException ex) {
                    Console.getOutput().println("warning: "+String.format("\"%s\" must be an integer value", name)+": skipped");
                    metadata.remove(name);
                }
            }
        }
    }
    
    /**
     * Checked exception, thrown by validateAndReformat only when the map exceeds the key limit.
     */
    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
