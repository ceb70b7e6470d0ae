/*
 * Holds the settings of one service client with defaults: a 10-second connect timeout, a 60-second
 * socket timeout, a user agent prefix computed once per class, no proxy host or credentials with
 * port -1, and the shared default retry policy. The with* methods change this object and return
 * it, so calls can be chained on a new instance. toString reports the retry policy only by its
 * maximum retries.
 */
package com.selvalio.tokio;

import com.selvalio.tokio.retry.PredefinedRetryPolicies;
import com.selvalio.tokio.util.VersionUtils;

import net.jodah.failsafe.RetryPolicy;

/**
 * Settings of one service client: timeouts in milliseconds, user agent, proxy and retry policy.
 * The user agent is read on every request; the other settings when the client is built.
 */
public class ClientConfiguration {

    /**
     * Computed once when the class loads and shared by every configuration.
     */
    public static final String DEFAULT_USER_AGENT = VersionUtils.newInstance().getUserAgent();

    /**
     * 10 * 1000 = 10000 ms, so 10 seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10 * 1000;

    /**
     * 60 * 1000 = 60000 ms, so 60 seconds.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 60 * 1000;

    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private String userAgentPrefix = DEFAULT_USER_AGENT;
    private String proxyHost;
    /**
     * -1 until withProxyPort sets it.
     */
    private int proxyPort = -1;
    private String proxyUsername;
    private String proxyPassword;
    /**
     * Each new configuration refers to the same static policy object until withRetryPolicy
     * replaces it.
     */
    private RetryPolicy retryPolicy = PredefinedRetryPolicies.DEFAULT_RETRY_POLICY;

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Read and write timeout of the connection.
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Changes this object rather than a copy, so a shared configuration changes for everyone
     * holding it.
     */
    public ClientConfiguration withSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public String getUserAgentPrefix() {
        return userAgentPrefix;
    }

    /**
     * A plain setter returning void, so unlike the with* methods it cannot be chained.
     */
    public void setUserAgentPrefix(String userAgentPrefix) {
        this.userAgentPrefix = userAgentPrefix;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public ClientConfiguration withProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public ClientConfiguration withProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public ClientConfiguration withProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
        return this;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public ClientConfiguration withProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public ClientConfiguration withRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * The proxy password is left out.
     */
    @Override
    public String toString() {
        // With the defaults this prints connectionTimeout=10000 and socketTimeout=60000. A retry
        // policy set to null through withRetryPolicy prints maxRetries=0 instead of failing.
        return "ClientConfiguration{connectionTimeout=" + connectionTimeout
                + ", socketTimeout=" + socketTimeout
                + ", userAgentPrefix='" + userAgentPrefix + '\''
                + ", proxyHost='" + proxyHost + '\''
                + ", proxyPort=" + proxyPort
                + ", proxyUsername='" + proxyUsername + '\''
                + ", maxRetries=" + (retryPolicy == null ? 0 : retryPolicy.getMaxRetries()) + "}";
    }
}
