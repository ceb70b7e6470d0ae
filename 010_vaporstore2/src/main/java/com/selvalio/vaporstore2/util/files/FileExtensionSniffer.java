/*
 * Extracts an upper-cased file extension from a name, keeping a compression suffix joined to the
 * extension before it.
 */
package com.selvalio.vaporstore2.util.files;

import java.util.HashSet;
import java.util.Set;

public class FileExtensionSniffer {

    private static final Set<String> archives;

    static {
        archives = new HashSet<String>();
        archives.add("GZ");
        archives.add("BZ");
        archives.add("BZ2");
    }

    public static String sniff(String fileName) {

		if (fileName == null)
		{
			return "";
		}

        fileName = fileName.toUpperCase();
		String[] segments = fileName.split("\\.");
		
		// A name without a dot, or an empty name, has one segment and yields "".
		if (segments.length == 1)
		{
			return "";
		}
		
		// Needs at least three segments: "a.tar.gz" gives "TAR.GZ", but "a.gz" gives "GZ".
		if (segments.length > 2 && archives.contains(segments[segments.length - 1]))
		{
			return segments[segments.length - 2] + "." + segments[segments.length - 1];
		}
		
		return segments[segments.length - 1];
    }

}
