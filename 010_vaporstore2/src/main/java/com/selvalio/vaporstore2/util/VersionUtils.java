package com.selvalio.vaporstore2.util;

/**
 * Builds the User-Agent text of the vaporstore clients: "vaporstore2-java/<version> Java/<java
 * version>".
 */
public class VersionUtils {

    public static String getUserAgent() {
        String version = VersionUtils.class.getPackage().getImplementationVersion();
        return "vaporstore2-java/" + (version == null ? "unknown" : version)
                + " Java/" + System.getProperty("java.version");
    }
}
