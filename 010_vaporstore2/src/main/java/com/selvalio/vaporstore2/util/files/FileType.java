package com.selvalio.vaporstore2.util.files;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents as much as we know about a file type, based on file name
 * and extension.
 */
public class FileType {
    /**
     * The array is kept as passed, not copied. Its order decides which suffix matchingSuffix
     * reports.
     */
    private String[] suffixes;
    private Map<String,String> properties;
    /**
     * Shared instance with no suffixes, so it never matches anything. type(), compression() and
     * means() change it in place for every user, so callers must not mutate it.
     */
    public  static final FileType NONE = new FileType();
    
    /**
     * Creates a new FileType for all the given suffixes. The suffixes
     * are stored as given, but matched insensitive to case.
     * @param suffixes the file name endings this type is recognized by
     */
    public FileType(String... suffixes) {
        this.suffixes = suffixes;
        this.properties = new HashMap<>();
    }
    
    public String[] getSuffixes() {
        return suffixes;
    }
    
    public String getType() {
        return properties.get("type");
    }

    /**
     * Mutates this instance and returns it so calls can be chained.
     */
    public FileType type(String type) {
        properties.put("type", type);
        return this;
    }
    
    public String getCompression() {
        return properties.get("compression");
    }
    
    public FileType compression(String compression) {
        properties.put("compression", compression);
        return this;
    }
    
    /**
     * Allows annotating the file type with any properties you choose.
     */
    public FileType means(String property, String value) {
        properties.put(property, value);
        return this;
    }
    
    /**
     * Creates a new FileType with the properties of both this and the
     * argument FileType. Properties of this will cover any 
     * colliding properties of argument FileType. 
     * @param type the FileType to prepend.
     * @return a FileType with all the properties of both FileTypes, with 
     * collisions resolved by favoring this FileType.
     */
    public FileType prepend(FileType type) {
        // The result has no suffixes, so it only carries properties. Copying this instance's
        // properties second makes them win collisions.
        FileType t = new FileType();
        t.properties.putAll(type.properties);
        t.properties.putAll(this.properties);
        return t;
    }
    
    /**
     * @param str will be matched against all suffixes.
     * @return Returns the first suffix that matches str (insensitive to case)
     * or null if none of the suffixes match string.
     */
    public String matchingSuffix(String str) {
        String matchingSuffix = null;
        if (str != null) {
            str = str.toLowerCase();
            // The first suffix in listed order wins. An empty suffix would match any string.
            for (String s : suffixes) {
                if (str.endsWith(s.toLowerCase())) {
                    matchingSuffix = s;
                    break;
                }
            }
        }
        return matchingSuffix;
    }
}
