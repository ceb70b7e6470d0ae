/*
 * Decorates an HttpURLConnection so that request bodies written through it are reported to an
 * OutputStreamMonitorController. Each overridden method forwards to the wrapped connection, whose
 * state alone counts; only getOutputStream adds behaviour, by wrapping that connection's stream.
 * The usual HttpURLConnection rules apply unchanged: method, headers, timeouts and streaming mode
 * must be set before connecting or before the first stream or response call. HttpURLConnection
 * methods not overridden here act on the wrapper's own inherited fields instead.
 */
package com.selvalio.vaporstore2.client.impl.upload.io.monitor.impl;

import com.selvalio.vaporstore2.client.impl.upload.io.monitor.OutputStreamMonitorController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Wraps a connection and hands every call on to it; the output stream it gives is a
 * {@link MonitoredOutputStream}, so each write is reported to the thread's stream monitors.
 */
public class MonitoredHttpURLConnection extends HttpURLConnection {

    /**
     * Does all network work; the wrapper holds no other state than these two fields.
     */
    private final HttpURLConnection connection;
    /**
     * Handed to every MonitoredOutputStream that getOutputStream makes.
     */
    private final OutputStreamMonitorController streamMonitorController;

    public MonitoredHttpURLConnection(URL url, HttpURLConnection connection, OutputStreamMonitorController streamMonitorController) {
        // HttpURLConnection has no constructor without a URL, so this one is passed up; getURL
        // below ignores it and asks the wrapped connection.
        super(url);
        this.connection = connection;
        this.streamMonitorController = streamMonitorController;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // A new monitored wrapper on every call; the wrapped connection's getOutputStream connects
        // it if needed, so settings made after this call fail as they would on that connection.
        return new MonitoredOutputStream(connection.getOutputStream(), streamMonitorController);
    }

    @Override
    public void connect() throws IOException {
        // Only the wrapped connection connects; the wrapper's inherited connected flag stays false
        // and says nothing about the real connection.
        connection.connect();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        // Sends the request if it has not been sent and waits for the status line, all on the
        // wrapped connection.
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // An unknown method, or a change after connecting, throws ProtocolException from the
        // wrapped connection.
        connection.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        // Fixed-length mode makes the wrapped connection expect exactly this many bytes through
        // the output stream; it must be set before connecting.
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {
        // Chunked mode sends the body in chunks of about chunklen bytes instead of buffering it
        // whole before sending.
        connection.setChunkedStreamingMode(chunklen);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public void setDoInput(boolean doinput) {
        connection.setDoInput(doinput);
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        connection.setDoOutput(dooutput);
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        connection.setUseCaches(usecaches);
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        connection.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        connection.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        // Replaces any value already set for the key; addRequestProperty below appends another
        // value instead.
        connection.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return connection.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return connection.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return connection.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    /**
     * These typed header lookups return defaultValue when the header is missing or does not parse.
     */
    @Override
    public int getHeaderFieldInt(String name, int defaultValue) {
        return connection.getHeaderFieldInt(name, defaultValue);
    }

    @Override
    public long getHeaderFieldLong(String name, long defaultValue) {
        return connection.getHeaderFieldLong(name, defaultValue);
    }

    @Override
    public long getHeaderFieldDate(String name, long defaultValue) {
        return connection.getHeaderFieldDate(name, defaultValue);
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return connection.getContentLength();
    }

    /**
     * Returns -1 when the length is not known.
     */
    @Override
    public long getContentLengthLong() {
        return connection.getContentLengthLong();
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public Object getContent() throws IOException {
        return connection.getContent();
    }

    /**
     * Raw Class[] matches URLConnection's own signature; the annotation only silences the raw-type
     * warning.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Object getContent(Class[] classes) throws IOException {
        return connection.getContent(classes);
    }

    @Override
    public Permission getPermission() throws IOException {
        return connection.getPermission();
    }

    @Override
    public URL getURL() {
        // The wrapped connection's URL, which need not be the one given to the constructor.
        return connection.getURL();
    }

    @Override
    public String toString() {
        // Log lines show the wrapped connection, not this wrapper.
        return connection.toString();
    }
}
