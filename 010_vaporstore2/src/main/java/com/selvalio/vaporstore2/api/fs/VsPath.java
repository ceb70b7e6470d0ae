/*
 * Parses and represents a node address made of an optional id, written after a leading ":", and an
 * optional slash path. Constructors reject adjacent separators and normalise the path to start
 * with one slash and end without one. append, getParentPath and getName derive new values and keep
 * the id. Jackson reads and writes the type as its string form, and equality compares that string.
 */
package com.selvalio.vaporstore2.api.fs;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public class VsPath {
    public static final String ID_PREFIX = ":";
    public static final String PATH_SEPARATOR = "/";

    public static final VsPath ROOT = new VsPath(PATH_SEPARATOR);

    private String id;
    private String path;

    /**
     * Cached toString result; id and path are assigned only in constructors, so it never goes
     * stale.
     */
    private transient String string = null;

    @JsonCreator
    public VsPath(String str) {
        // Example: ":abc/x/y" gives id "abc" and path "/x/y"; ":abc" gives id "abc" and a null
        // path; "x/" gives path "/x".
        if (str.startsWith(ID_PREFIX)) {
            int endOfId = str.indexOf(PATH_SEPARATOR);
            if (endOfId == -1) {
                this.id = str.substring(ID_PREFIX.length());
            } else {
                this.id = str.substring(ID_PREFIX.length(), endOfId);
                this.path = str.substring(endOfId);
            }
        } else {
            this.path = str;
        }
        this.path = validateAndFixPathSeparators(this.path);
    }

    protected VsPath(String id, String path) {
        this.id = id;
        this.path = validateAndFixPathSeparators(path);
    }

    /**
     * Returns false when two separators are adjacent, as in "/a//b": the next separator found from
     * i+1 lies exactly one past the one found from i only when there is a separator at both i and
     * i+1.
     */
    public boolean validatePathSeparators(String path) {
        for (int i = 0; i < path.length() - 1; i++) {
            if (path.indexOf(PATH_SEPARATOR, i + 1) - path.indexOf(PATH_SEPARATOR, i) == PATH_SEPARATOR.length())
                return false;
        }
        return true;
    }

    /**
     * Null passes through unchanged, which lets an id-only address keep a null path.
     */
    private String validateAndFixPathSeparators(String path) {
        if (path != null) {
            if (!validatePathSeparators(path))
                throw new IllegalArgumentException("Received string is not valid path: " + path);
            path = addStartAndRemoveEndPathSeparator(path);
        }

        return path;
    }

    public VsPath append(String str) {
        // Appending "" or "/" returns an equal copy.
        if (str.equals("") || str.equals(PATH_SEPARATOR))
            return new VsPath(id, path);

        str = validateAndFixPathSeparators(str);

        if (path != null) {
            // Appending to the root replaces it instead of producing "//a": "/" plus "a/b" gives
            // "/a/b", while "/x" plus "y" gives "/x/y".
            if (path.equals(ROOT.toString())) {
                return new VsPath(id, str);
            } else {
                return new VsPath(id, path + str);
            }

        } else {
            return new VsPath(id, str);
        }
    }

    private String addStartAndRemoveEndPathSeparator(String str) {
        if (!str.startsWith("/")) {
            str = PATH_SEPARATOR + str;
        }
        // The length check keeps "/" itself from becoming empty.
        if (str.endsWith("/") && str.length() > PATH_SEPARATOR.length()) {
            str = str.substring(0, str.length() - PATH_SEPARATOR.length());
        }
        return str;
    }

    public VsPath getParentPath() {
        // Both getParentPath and getName reject a missing path and the root.
        if (path == null || path.length() == PATH_SEPARATOR.length())
            throw new IllegalStateException("No path present in vsPath");

        int separatorIndex = path.lastIndexOf(PATH_SEPARATOR);
        // Keeps the trailing separator, which the constructor then strips: "/a/b" gives "/a/" and
        // then "/a", and a top-level "/a" gives "/", the root.
        String parentPath = path.substring(0, separatorIndex + 1);

        return new VsPath(id, parentPath);
    }

    public String getName() {
        if (path == null || path.length() == PATH_SEPARATOR.length())
            throw new IllegalStateException("No path present in vsPath");

        int separatorIndex = path.lastIndexOf(PATH_SEPARATOR);
        // Example: "/a/b" gives "b".
        return path.substring(separatorIndex + 1);
    }

    @Override
    @JsonValue
    @com.fasterxml.jackson.annotation.JsonValue
    public String toString() {
        // Example: id "abc" with path "/x" renders as ":abc/x", and an id-only address renders as
        // ":abc".
        if (string == null) {
            StringBuilder sb = new StringBuilder();
            if (id != null)
                sb.append(ID_PREFIX).append(id);
            if (path != null)
                sb.append(path);
            string = sb.toString();
        }

        return string;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object vsPath) {
        // Two paths are equal when their rendered strings match, so both id and path must agree.
        return vsPath instanceof VsPath && this.toString().equals(vsPath.toString());
    }
}
