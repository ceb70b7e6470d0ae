package com.selvalio.durin;

import com.selvalio.common.conf.Config;

public class DurinConfig {

    private static final String DURIN_URL_CONFIG_KEY = "durin.url";
    private static final String DURIN_HOST_CONFIG_KEY = "durin.host";
    private static final String DURIN_PORT_CONFIG_KEY = "durin.port";
    private static final String DURIN_SECURE_CONFIG_KEY = "durin.secure";

    private final String url;

    /**
     * The URL is stored exactly as passed, with no null check or formatting.
     */
    public DurinConfig(String durinUrl) {
        this.url = durinUrl;
    }

    public DurinConfig(Config config) {
        String durinUrl = config.getStringOrNull(DURIN_URL_CONFIG_KEY);
        if (durinUrl == null) {
            String host = config.getStringRequired(DURIN_HOST_CONFIG_KEY);
            String port = config.getStringRequired(DURIN_PORT_CONFIG_KEY);
            Boolean secure = config.getBoolean(DURIN_SECURE_CONFIG_KEY, false);

            if (host == null) {
                throw new NullPointerException("Host cannot be null.");
            }
            if (port == null) {
                throw new NullPointerException("Port cannot be null.");
            }

            StringBuilder endpointBuilder = secure
                    ? new StringBuilder("https")
                    : new StringBuilder("http");

            endpointBuilder
                    .append("://")
                    .append(host)
                    .append(":")
                    .append(port);
            durinUrl = endpointBuilder.toString();
        }

        this.url = durinUrl;
    }

    public String getUrl() {
        return this.url;
    }
}
