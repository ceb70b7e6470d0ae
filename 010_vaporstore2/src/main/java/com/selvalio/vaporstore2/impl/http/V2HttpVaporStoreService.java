/*
 * Wraps one Jersey HTTP client around the v2 REST endpoints of a remote store: path queries, bulk
 * node operations and multipart uploads. The constructor configures the client with JSON
 * providers, request filters and an optional TLS context, then derives the root, upload, query and
 * bulk resources. Each call method extends one of those resources with path segments, a session_id
 * query parameter, optional headers and a JSON body, and converts the reply into a typed result.
 * The resources are only assigned in the constructor, and close() destroys the client they were
 * created from, so it belongs after the last call.
 */
package com.selvalio.vaporstore2.impl.http;

import com.google.common.collect.ImmutableMap;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.IllegalValueException;
import com.selvalio.vaporstore2.api.exception.InvalidNodeTypeException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.StoreException;
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.JsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.NodeJsonAttrUpdate;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.v2.BulkRequest;
import com.selvalio.vaporstore2.api.v2.BulkResponse;
import com.selvalio.vaporstore2.api.v2.MultipartPartResponse;
import com.selvalio.vaporstore2.api.v2.MultipartUploadRequest;
import com.selvalio.vaporstore2.api.v2.MultipartUploadResponse;
import com.selvalio.vaporstore2.api.v2.MultipartUploads;
import com.selvalio.vaporstore2.api.v2.QueryResult;
import com.selvalio.vaporstore2.api.v2.ReportPartRequest;
import com.selvalio.vaporstore2.impl.URIProvider;
import com.selvalio.vaporstore2.io.http.provider.DownloadInputStreamProvider;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;
import com.selvalio.vaporstore2.util.VersionUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

public class V2HttpVaporStoreService {
    /**
     * Computed once when the class loads and sent on every request through the
     * UserAgentClientFilter added in the constructor.
     */
    private static final String USER_AGENT = VersionUtils.getUserAgent();

    private final String host;
    private final int port;
    private final boolean isSecure;
    /**
     * Null when either shorter constructor is used; it is passed unchanged to the
     * URLConnectionClientHandler and returned by the getter.
     */
    private final HttpURLConnectionFactory connectionFactory;
    private Client jerseyClient;
    /**
     * Base resource ending in "/v2/"; the upload, query and bulk resources are child paths of it.
     */
    private WebResource rootResource;
    private WebResource uploadResource;
    private WebResource queryResource;
    private WebResource bulkResource;

    public V2HttpVaporStoreService(String host, int port) {
        this(host, port, false, null);
    }

    public V2HttpVaporStoreService(String host, int port, boolean isSecure) {
        this(host, port, isSecure, null);
    }

    public V2HttpVaporStoreService(String host, int port, boolean isSecure, HttpURLConnectionFactory connectionFactory) {
        this.host = host;
        this.port = port;
        this.isSecure = isSecure;
        this.connectionFactory = connectionFactory;
        ClientConfig cc = new DefaultClientConfig();
        cc.getClasses().add(ObjectMapperProvider.class);
        cc.getClasses().add(DownloadInputStreamProvider.class);
        cc.getClasses().add(SizedInputStreamWriter.class);
        cc.getClasses().add(URIProvider.class);
        cc.getClasses().add(JacksonJsonProvider.class);
        // Lets Jackson map plain objects such as BulkRequest and QueryResult to and from JSON.
        cc.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", true);
        cc.getProperties().put(ClientConfig.PROPERTY_FOLLOW_REDIRECTS, false);
        // Connect timeout in milliseconds, so 10000 is ten seconds; no read timeout is set here.
        cc.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, 10000);
        String protocol;
        if (isSecure) {
            try {
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // Passing null key and trust managers to init makes JSSE use its default ones, so
                // server certificates are checked against the default trust store, with the JVM's
                // default hostname verifier.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new SecureRandom());
                cc.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(hostnameVerifier, sc));
                protocol = "https";
            } catch (NoSuchAlgorithmException e) {
                throw new VaporStoreException("Secure transfer not available", e);
            } catch (KeyManagementException e) {
                throw new VaporStoreException("Secure transfer initialization failed", e);
            }
        } else {
            protocol = "http";
        }
        // Built after the HTTPS properties are placed in cc, so the TLS settings are part of the
        // configuration the client receives.
        this.jerseyClient = new Client(new URLConnectionClientHandler(connectionFactory), cc);
        // These filters wrap every request sent through the resources created below.
        this.jerseyClient.addFilter(new UserAgentClientFilter(USER_AGENT));
        this.jerseyClient.addFilter(new ClientRetryFilter());
        this.jerseyClient.addFilter(new RuntimeExceptionThrower());
        this.jerseyClient.setFollowRedirects(true);
        this.rootResource = jerseyClient.resource(String.format("%s://%s:%s/v2/", protocol, host, port));
        this.uploadResource = rootResource.path("upload");
        this.queryResource = rootResource.path("query");
        this.bulkResource = rootResource.path("bulk");
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public HttpURLConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * Releases the client; every resource field was created from it.
     */
    public void close() {
        jerseyClient.destroy();
    }

    /**
     * Posts {"query": query} as JSON and returns the reply as an untyped map;
     * direct_descendants_only is only sent when true, so false sends no such parameter at all.
     */
    @Deprecated
    public LinkedHashMap<String, Object> query(String query, boolean directDescendantsOnly, String sessionId) {
        WebResource resource = queryResource.queryParam("session_id", sessionId);
        if (directDescendantsOnly) {
            resource = resource.queryParam("direct_descendants_only", Boolean.toString(directDescendantsOnly));
        }
        ClientResponse response = resource.accept(MediaType.APPLICATION_JSON_TYPE)
                .entity(ImmutableMap.of("query", query), MediaType.APPLICATION_JSON_TYPE)
                .post(ClientResponse.class);
        // The body is read fully into the map before close(), which releases the underlying
        // connection.
        LinkedHashMap<String, Object> serializedResponse = response.getEntity(LinkedHashMap.class);
        response.close();
        return serializedResponse;
    }

    @Deprecated
    public LinkedHashMap<String, Object> query(String query, String sessionId) {
        return query(query, false, sessionId);
    }

    /**
     * Sends the same request as the deprecated query method but parses the reply into a
     * QueryResult.
     */
    public QueryResult queryWithParsedResponse(String query, boolean directDescendantsOnly, String sessionId) {
        WebResource resource = queryResource.queryParam("session_id", sessionId);
        if (directDescendantsOnly) {
            resource = resource.queryParam("direct_descendants_only", Boolean.toString(directDescendantsOnly));
        }
        ClientResponse response = resource.accept(MediaType.APPLICATION_JSON_TYPE)
                .entity(ImmutableMap.of("query", query), MediaType.APPLICATION_JSON_TYPE)
                .post(ClientResponse.class);
        QueryResult serializedResponse = response.getEntity(QueryResult.class);
        response.close();
        return serializedResponse;
    }

    /**
     * Same as passing directDescendantsOnly = false, which omits that parameter.
     */
    public QueryResult queryWithParsedResponse(String query, String sessionId) {
        return queryWithParsedResponse(query, false, sessionId);
    }

    /**
     * Wraps the paths in a BulkRequest body sent to "bulk/stat"; quiet travels as the text "true"
     * or "false"; session must not be null because its id is read directly.
     */
    public BulkResponse bulkStat(List<VsPath> paths, boolean quiet, Session session) {
        BulkRequest request = new BulkRequest();
        request.setPaths(paths);
        return bulkResource.path("stat").queryParam("session_id", session.getId())
                .queryParam("quiet", String.valueOf(quiet)).entity(request, MediaType.APPLICATION_JSON_TYPE).
                        get(BulkResponse.class);
    }

    /**
     * Same request shape as bulkStat, sent to "bulk/create".
     */
    public BulkResponse bulkCreate(List<VsPath> paths, boolean quiet, Session session) {
        BulkRequest request = new BulkRequest();
        request.setPaths(paths);
        return bulkResource.path("create").queryParam("session_id", session.getId())
                .queryParam("quiet", String.valueOf(quiet)).entity(request, MediaType.APPLICATION_JSON_TYPE).
                        get(BulkResponse.class);
    }

    /**
     * Applies one shared set of versioned attributes and JSON updates to every listed path in a
     * single "bulk/setAttrs" request.
     */
    public BulkResponse bulkSetAttrs(List<VsPath> paths, Map<String, VersionedValue> attrs,
            Map<String, JsonAttrUpdate> jsonUpdates, boolean quiet, Session session) {
        BulkRequest request = new BulkRequest();
        request.setPaths(paths);
        request.setAttrs(attrs);
        request.setJsonUpdates(jsonUpdates);
        return bulkResource.path("setAttrs").queryParam("session_id", session.getId())
                .queryParam("quiet", String.valueOf(quiet)).entity(request, MediaType.APPLICATION_JSON_TYPE).
                get(BulkResponse.class);
    }

    /**
     * Per-node variant: only the updates field of the body is set, so each entry carries its own
     * target and changes.
     */
    public BulkResponse bulkSetAttrs(List<NodeJsonAttrUpdate> updates, boolean quiet, Session session) {
        BulkRequest request = new BulkRequest();
        request.setUpdates(updates);
        return bulkResource.path("setAttrs").queryParam("session_id", session.getId()).
                queryParam("quiet", String.valueOf(quiet)).entity(request, MediaType.APPLICATION_JSON_TYPE).
                get(BulkResponse.class);
    }

    /**
     * Delegates with acceptNull = false.
     */
    public BulkResponse bulkCopy(List<VsPath> paths, List<String> names, VsPath destPath, boolean autoRename, boolean quiet, Session session) {
        return bulkCopy(paths, names, destPath, autoRename, quiet, false, session);
    }

    /**
     * destPath.toString() is appended as extra path segments after "copy"; names is sent with
     * paths in the body, and autoRename and acceptNull travel as the x-vs-auto-rename and
     * x-vs-accept-null headers.
     */
    public BulkResponse bulkCopy(List<VsPath> paths, List<String> names, VsPath destPath, boolean autoRename, boolean quiet, boolean acceptNull, Session session) {
        BulkRequest request = new BulkRequest();
        request.setNames(names);
        request.setPaths(paths);
        return bulkResource.path("copy").path(destPath.toString()).queryParam("session_id", session.getId())
                .queryParam("quiet", String.valueOf(quiet)).header("x-vs-auto-rename", autoRename).
                        header("x-vs-accept-null", acceptNull).entity(request, MediaType.APPLICATION_JSON_TYPE).
                get(BulkResponse.class);
    }

    /**
     * Takes a caller-built BulkRequest and a raw session id, so the caller decides which body
     * fields are filled.
     */
    public BulkResponse bulkCopy(BulkRequest request, VsPath destPath, boolean autoRename, boolean quiet, boolean acceptNull, String sessionId) {
        return bulkResource.path("copy").path(destPath.toString()).queryParam("session_id", sessionId)
                .queryParam("quiet", String.valueOf(quiet)).header("x-vs-auto-rename", autoRename).
                        header("x-vs-accept-null", acceptNull)
                .entity(request, MediaType.APPLICATION_JSON_TYPE).get(BulkResponse.class);
    }

    /**
     * Same request shape as bulkStat, sent to "bulk/delete".
     */
    public BulkResponse bulkDelete(List<VsPath> paths, boolean quiet, Session session) {
        BulkRequest request = new BulkRequest();
        request.setPaths(paths);
        return bulkResource.path("delete").queryParam("session_id", session.getId())
                .queryParam("quiet", String.valueOf(quiet)).entity(request, MediaType.APPLICATION_JSON_TYPE).
                        get(BulkResponse.class);
    }

    /**
     * Delegates with acceptNull = false.
     */
    public BulkResponse bulkMove(List<VsPath> paths, List<String> names, VsPath destPath, boolean autoRename, boolean quiet, Session session) {
        return bulkMove(paths, names, destPath, autoRename, quiet, false, session);
    }

    /**
     * Mirrors bulkCopy, but targets "bulk/move/<destPath>".
     */
    public BulkResponse bulkMove(List<VsPath> paths, List<String> names, VsPath destPath, boolean autoRename, boolean quiet, boolean acceptNull, Session session) {
        BulkRequest request = new BulkRequest();
        request.setNames(names);
        request.setPaths(paths);
        return bulkResource.path("move").path(destPath.toString()).queryParam("session_id", session.getId())
                .queryParam("quiet", String.valueOf(quiet)).header("x-vs-auto-rename", autoRename).
                        header("x-vs-accept-null", acceptNull).entity(request, MediaType.APPLICATION_JSON_TYPE).
                get(BulkResponse.class);
    }

    /**
     * Lists multipart uploads visible to the session via GET "upload/multipart", parsed from JSON.
     */
    public MultipartUploads getUploads(Session session) throws NotFoundException, UnauthorizedException {
        return uploadResource
                .path("multipart")
                .queryParam("session_id", session.getId())
                .header("Accept", "application/json")
                .get(MultipartUploads.class);
    }

    /**
     * String.valueOf turns listParts into "true", "false", or "null" when the Boolean is null; the
     * upload id becomes one path segment.
     */
    public MultipartUploadResponse getUpload(String uploadId, Boolean listParts, Session session) throws NotFoundException, UnauthorizedException {
        return uploadResource
                .path("multipart").path(uploadId)
                .queryParam("listParts", String.valueOf(listParts))
                .queryParam("session_id", session.getId())
                .header("Accept", "application/json")
                .get(MultipartUploadResponse.class);
    }

    /**
     * Starts an upload by posting the request as JSON to "upload/multipart"; the returned response
     * carries what later part calls need.
     */
    public MultipartUploadResponse initMultipart(MultipartUploadRequest multipartUploadRequest, Session session) throws NotFoundException, AccessDeniedException, StoreException, InvalidNodeTypeException {
        return uploadResource.path("multipart")
                .queryParam("session_id", session.getId())
                .header("Accept", "application/json")
                .entity(multipartUploadRequest, "application/json")
                .post(MultipartUploadResponse.class);
    }

    /**
     * Example: uploadId "u1" and partNumber 3 address "upload/multipart/u1/3"; md5 is added as a
     * query parameter only when non-null.
     */
    public MultipartPartResponse reservePart(String uploadId, int partNumber, String md5, Session session) throws IllegalValueException, NotFoundException, UnauthorizedException, StoreException {
        WebResource webResource = uploadResource.path("multipart").path(uploadId).path(String.valueOf(partNumber)).queryParam("session_id", session.getId());
        if(md5 != null) {
            webResource = webResource.queryParam("md5", md5);
        }
        return webResource
                .header("Accept", "application/json")
                .get(MultipartPartResponse.class);
    }

    /**
     * Posts the part report as JSON to the upload's own path; no response body is read.
     */
    public void reportPart(String uploadId, ReportPartRequest partReportRequest, Session session) throws IllegalValueException, NotFoundException, UnauthorizedException {
        uploadResource.path("multipart").path(uploadId)
                .queryParam("session_id", session.getId())
                .entity(partReportRequest, "application/json")
                .post();
    }

    /**
     * Posts with no body to "upload/multipart/<uploadId>/complete".
     */
    public void completeUpload(String uploadId, Session session) throws NotFoundException, UnauthorizedException, StoreException {
        uploadResource.path("multipart").path(uploadId).path("complete")
                .queryParam("session_id", session.getId())
                .post();
    }

    /**
     * Uses DELETE on the same upload path that reportPart posts to.
     */
    public void abortUpload(String uploadId, Session session) throws NotFoundException, UnauthorizedException, StoreException {
        uploadResource.path("multipart").path(uploadId)
                .queryParam("session_id", session.getId())
                .delete();
    }
}
