/*
 * Immutable proxy settings (host, port, java.net.Proxy.Type and optional credentials) created
 * through static getInstance factories. Every public factory ends in the private four-argument
 * one, which checks host, port and protocol and throws IllegalArgumentException after logging the
 * same message. The URI path derives the protocol from the scheme, credentials from the user-info
 * part and, when no port is given, picks 8080 for HTTP and 1080 otherwise. Credentials are checked
 * separately in AuthConfiguration.getInstance.
 */
package com.selvalio.cli.uploader.data;

import com.google.common.base.Strings;

import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyConfiguration {
    private final static Logger logger  = LoggerFactory.getLogger(ProxyConfiguration.class);

    private final String host;
    private final int port;
    private final Proxy.Type type;
    private final AuthConfiguration auth;

    /**
     * A null string fails with NullPointerException from the URI constructor rather than reaching
     * the null check of the URI overload.
     */
    public static ProxyConfiguration getInstance(final String uri) {
        try {
            return getInstance(new URI(uri));
        }
        catch (URISyntaxException ex) {
            logger.error("Proxy URI '" + uri + "' is not properly formated.");
            throw new IllegalArgumentException("Proxy URI '" + uri + "' is not properly formated.");
        }
    }

    public static ProxyConfiguration getInstance(final URI uri) {
        if(uri == null) {
            logger.error("Proxy URI cannot be null.");
            throw new IllegalArgumentException("Proxy URI cannot be null.");
        }

        // The scheme names the protocol. A missing one is rejected by validateType below.
        final String type = uri.getScheme();
        // Null when the URI has no server part, which validateHost then rejects.
        final String host = uri.getHost();
        // -1 means the URI names no port.
        int port = uri.getPort();

        String username = null;
        String password = null;

        if(uri.getUserInfo() != null) {
            // The username is the text before the first colon and the password everything after
            // it, so passwords may contain colons: "u:a:b" gives "u" and "a:b". "u:" splits to one
            // element, leaving the password null; ":p" gives an empty username that
            // AuthConfiguration rejects.
            username = uri.getUserInfo().split(":")[0];
            if(uri.getUserInfo().split(":").length > 1)
                password = uri.getUserInfo().substring(uri.getUserInfo().indexOf(":") + 1);
        }

        if(port == -1) {
            // The match is on HTTP alone, so an HTTPS or SOCKS scheme without a port gets 1080.
            if("HTTP".equalsIgnoreCase(type)) port = 8080;
            else port = 1080;
        }

        // A username without a password is dropped here rather than rejected, producing a proxy
        // with no credentials.
        if(username != null && password != null)
            return getInstance(host, port, type, AuthConfiguration.getInstance(username, password));
        else
            return getInstance(host, port, type, null);
    }

    /**
     * The protocol defaults to HTTP.
     */
    public static ProxyConfiguration getInstance(final String host, final int port) {
        return getInstance(host, port,  "HTTP");
    }

    public static ProxyConfiguration getInstance(final String host, final int port, final String type) {
        return getInstance(host, port, type, null);
    }

    public static ProxyConfiguration getInstance(final String host, final int port, final String type,
                                                 final String username, final String password) {
        // Unlike the URI path, a null or empty username or password here throws instead of falling
        // back to no credentials.
        return getInstance(host, port, type, AuthConfiguration.getInstance(username, password));
    }

    private static ProxyConfiguration getInstance(final String host, final int port, final String type,
                                                  final AuthConfiguration auth) {
        // Arguments are checked left to right, so a bad host is reported before a bad port or
        // protocol; a null auth means no credentials and is passed through unchecked.
        return new ProxyConfiguration(validateHost(host), validatePort(port), validateType(type), auth);
    }

    private ProxyConfiguration(final String host, final int port, final Proxy.Type type, final AuthConfiguration auth) {
        this.host = host;
        this.port = port;
        this.type = type;
        this.auth = auth;
    }

    public String getHost() {
        return host;
    }

    /**
     * Boxed from the int field, so it is not null.
     */
    public Integer getPort() {
        return port;
    }

    public Proxy.Type getType() {
        return type;
    }

    public AuthConfiguration getAuth() {
        return auth;
    }

    /**
     * Username and password pair, both checked non-empty when created through getInstance.
     */
    public static class AuthConfiguration {
        private final String username;
        private final String password;

        public static AuthConfiguration getInstance(final String username, final String password) {
            return new AuthConfiguration(validateUsername(username), validatePassword(password));
        }

        private AuthConfiguration(final String username, final String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        private static String validateUsername(String username) {
            if(Strings.isNullOrEmpty(username)) {
                logger.error("Proxy username cannot be null or empty.");
                throw new IllegalArgumentException("Proxy username cannot be null or empty.");
            }
            return username;
        }

        private static String validatePassword(String password) {
            if(Strings.isNullOrEmpty(password)) {
                logger.error("Proxy password cannot be null or empty.");
                throw new IllegalArgumentException("Proxy password cannot be null or empty.");
            }
            return password;
        }

        @Override
        public String toString() {
            return "AuthConfiguration{" +
                    "username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }

    private static String validateHost(String host) {
        if(Strings.isNullOrEmpty(host)) {
            logger.error("Proxy host cannot be null or empty.");
            throw new IllegalArgumentException("Proxy host cannot be null or empty.");
        }
        return host;
    }

    private static int validatePort(int port) {
        // Accepts 0 through 65535; the URI path has already replaced -1 with a default port before
        // this check.
        if(port < 0 || port > 65535) {
            logger.error("Proxy port is out of range.");
            throw new IllegalArgumentException("Proxy port is out of range.");
        }
        return port;
    }

    private static Proxy.Type validateType(String type) {
        if(Strings.isNullOrEmpty(type)) {
            logger.error("Proxy protocol cannot be null or empty.");
            throw new IllegalArgumentException("Proxy protocol cannot be null or empty.");
        }
        // Matching ignores case, and HTTPS maps to Proxy.Type.HTTP because java.net.Proxy has no
        // separate HTTPS type; DIRECT cannot be produced here.
        if (type.equalsIgnoreCase("SOCKS"))
            return Proxy.Type.SOCKS;
        else if (type.equalsIgnoreCase("HTTP") || type.equalsIgnoreCase("HTTPS"))
            return Proxy.Type.HTTP;
        else {
            logger.error("Proxy protocol '" + type + "' is invalid.");
            throw new IllegalArgumentException("Proxy protocol '" + type + "' is invalid.");
        }
    }

    @Override
    public String toString() {
        return "ProxyConfiguration{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", type=" + type +
                ", auth=" + auth +
                '}';
    }
}
