/*
 * Process-wide proxy configuration held in static state and read by the proxied connection
 * factory. Setting it also replaces the JVM default authenticator, which is set or cleared to
 * match.
 */
package com.selvalio.http.client.proxy;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

/**
 * Holder for proxy configuration
 */
public class ProxySettings {

    /**
     * Volatile so that a proxy written by setProxy on one thread is seen by getProxy on others.
     */
    private static volatile Proxy proxy = null;

    @SuppressWarnings("WeakerAccess")
    public static Proxy getProxy() {
        return proxy;
    }

    @SuppressWarnings("WeakerAccess")
    public static void setProxy(Proxy.Type proxyType,
                                String proxyServer,
                                int proxyPort,
                                boolean authorizationRequired,
                                final String proxyUsername,
                                final String proxyPassword) {
        final Proxy proxy;
        Authenticator authenticator = null;
        // A null or DIRECT type clears the proxy, and the authenticator stays null.
        if (proxyType == null || proxyType == Proxy.Type.DIRECT) {
            proxy = null;
        } else {
            proxy = new Proxy(proxyType, new InetSocketAddress(proxyServer, proxyPort));
            if (authorizationRequired) {
                authenticator = new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        // Credentials are turned into a password only when an authentication
                        // challenge arrives.
                        return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
                    }
                };
            }
        }
        // Always called, so a null authenticator clears any earlier default one JVM-wide.
        Authenticator.setDefault(authenticator);
        ProxySettings.proxy = proxy;
    }

}
