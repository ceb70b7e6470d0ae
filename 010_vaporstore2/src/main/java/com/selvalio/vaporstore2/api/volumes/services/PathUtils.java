/*
 * Joins an optional key prefix and a path into one storage key.
 */
package com.selvalio.vaporstore2.api.volumes.services;

class PathUtils {

    /**
     * A null path throws. A path starting with "/" drops the prefix and loses that slash.
     * Otherwise prefix " /data/ " with path "x.bin" gives "data/x.bin".
     */
    public static String buildPath(final String prefix, String path) {
        if (null == path) {
            throw new IllegalArgumentException("Path should not be empty or null");
        }
        path = path.trim();
        if (path.startsWith("/")) {
            return path.substring(1);
        }

        return buildPrefix(prefix) + path;
    }

    /**
     * Trims the prefix, strips one leading and one trailing slash, then appends "/" unless it is
     * empty, so null, "" and "/" all give "".
     */
    private static String buildPrefix(String prefix) {
        if (prefix == null) {
            return "";
        }
        prefix = prefix.trim();
        prefix = prefix.startsWith("/") ? prefix.substring(1) : prefix;
        prefix = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        if (!prefix.isEmpty()) {
            prefix = prefix + "/";
        }
        return prefix;
    }
}
