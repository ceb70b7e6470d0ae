/*
 * Builds the User-Agent string from the package's implementation version and the running Java
 * version, with the suffix appended only when it is not null or empty.
 */
package com.selvalio.tokio.util;

/**
 * Builds the User-Agent text: "tokio-java/<version> Java/<java version>", then the suffix if one
 * is given.
 */
public class VersionUtils {

    private String userAgentSuffix;

    public static VersionUtils newInstance() {
        return new VersionUtils();
    }

    public VersionUtils withUserAgentSuffix(String userAgentSuffix) {
        this.userAgentSuffix = userAgentSuffix;
        return this;
    }

    public String getUserAgent() {
        // This comes from the jar manifest; when classes run without one it is null and "unknown"
        // is used.
        String version = VersionUtils.class.getPackage().getImplementationVersion();
        String userAgent = "tokio-java/" + (version == null ? "unknown" : version)
                + " Java/" + System.getProperty("java.version");
        // With suffix "test" the result ends in " test"; an empty suffix adds no trailing space.
        return userAgentSuffix == null || userAgentSuffix.isEmpty() ? userAgent : userAgent + " " + userAgentSuffix;
    }
}
