/*
 * Client-side VaporStoreService that turns each service call into an HTTP request to a remote
 * server through one Jersey 1 client. The constructor builds that client with JSON and stream
 * providers, request filters and optional TLS, then derives fixed base resources for the admin,
 * auth, fs and upload endpoints and the root. Each method appends an endpoint name and query
 * parameters to one of those resources, sends the request, and has Jersey deserialize the reply
 * into a session, node, upload record, URI or download stream. Most calls send the caller's
 * Session id as session_id. The client stays open until close() destroys it.
 */
package com.selvalio.vaporstore2.impl.http;

import com.selvalio.vaporstore2.UploadRecord;
import com.selvalio.vaporstore2.VersionedValue;
import com.selvalio.vaporstore2.api.VaporStoreService;
import com.selvalio.vaporstore2.api.auth.Session;
import com.selvalio.vaporstore2.api.auth.SessionPre2_21;
import com.selvalio.vaporstore2.api.exception.AccessDeniedException;
import com.selvalio.vaporstore2.api.exception.ConflictingOperationException;
import com.selvalio.vaporstore2.api.exception.IllegalValueException;
import com.selvalio.vaporstore2.api.exception.InvalidNodeTypeException;
import com.selvalio.vaporstore2.api.exception.NotFoundException;
import com.selvalio.vaporstore2.api.exception.StoreException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.PartialListResult;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.PartUploadReport;
import com.selvalio.vaporstore2.api.storage.PostUploadResponse;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.impl.URIProvider;
import com.selvalio.vaporstore2.io.SerializedDirNode;
import com.selvalio.vaporstore2.io.SerializedFileNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;
import com.selvalio.vaporstore2.io.http.provider.DownloadInputStreamProvider;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;
import com.selvalio.vaporstore2.util.VersionUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.uri.UriComponent;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.validation.constraints.NotNull;
import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

public class HttpVaporStoreService implements VaporStoreService {

    /**
     * The anonymous subclass keeps the full Map<String, FsNode> type at runtime, so Jackson can
     * build a map of node values rather than raw maps. Every listing call shares this one
     * instance.
     */
    private static final GenericType<Map<String, FsNode>> LS_GENERIC_TYPE =
            new GenericType<Map<String, FsNode>>() {};
    private static final String USER_AGENT = VersionUtils.getUserAgent();

    /**
     * host, port and isSecure are used only to build the base URL in the constructor; afterwards
     * they are kept only for the getters.
     */
    private final String host;
    private final int port;
    private final boolean isSecure;
    /**
     * May be null, as the two shorter constructors pass it; it is handed unchanged to the
     * URLConnectionClientHandler.
     */
    private final HttpURLConnectionFactory connectionFactory;

    /**
     * Created once in the constructor and shared by every request; close() destroys it.
     */
    private Client jerseyClient;
    /**
     * WebResource.path and queryParam return new resources rather than changing these, so the base
     * resources can be reused by every call.
     */
    private WebResource rootResource;
    private WebResource adminResource;
    private WebResource authResource;
    private WebResource fsResource;
    private WebResource uploadResource;

    public HttpVaporStoreService(String host, int port) {
        this(host, port, false, null);
    }

    public HttpVaporStoreService(String host, int port, boolean isSecure) {
        this(host, port, isSecure, null);
    }

    public HttpVaporStoreService(String host, int port, boolean isSecure,
            HttpURLConnectionFactory connectionFactory) {
        this.host = host;
        this.port = port;
        this.isSecure = isSecure;
        this.connectionFactory = connectionFactory;

        // Registers the readers and writers that requests and replies need: ObjectMapperProvider
        // and the Jackson provider for JSON bodies, DownloadInputStreamProvider for download
        // replies, SizedInputStreamWriter for stream bodies and URIProvider for URI replies.
        ClientConfig cc = new DefaultClientConfig();
        cc.getClasses().add(ObjectMapperProvider.class);
        cc.getClasses().add(DownloadInputStreamProvider.class);
        cc.getClasses().add(SizedInputStreamWriter.class);
        cc.getClasses().add(URIProvider.class);
        cc.getClasses().add(JacksonJsonProvider.class);
        cc.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", true);
        cc.getProperties().put(ClientConfig.PROPERTY_FOLLOW_REDIRECTS, false);
        // The connect timeout is in milliseconds, so 10000 gives up on opening a connection after
        // 10 seconds.
        cc.getProperties().put(ClientConfig.PROPERTY_CONNECT_TIMEOUT, 10000);

        String protocol;
        if (isSecure) {
            protocol = "https";
            try {

                // Verify host names the same way plain HTTPS connections do
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

                // init with null key and trust managers makes the context use the JVM's default
                // ones.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.getServerSessionContext().setSessionCacheSize(1000);
                sc.getServerSessionContext().setSessionTimeout(60);
                // null trust managers select the platform's default certificate validation
                sc.init(null, null, new SecureRandom());
                // HTTPSProperties hands this verifier and context to the Jersey handler for its
                // own HTTPS connections.
                cc.getProperties().put(
                        HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
                        new HTTPSProperties(hostnameVerifier, sc)
                );
                // These two calls change JVM-wide defaults, so every later HttpsURLConnection in
                // the same process also uses this context and verifier.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            } catch (NoSuchAlgorithmException e) {
                // Both checked exceptions are wrapped so the constructor declares no checked
                // exceptions.
                throw new VaporStoreException("Secure transfer not available", e);
            } catch (KeyManagementException e) {
                throw new VaporStoreException("Secure transfer initialization failed", e);
            }
        } else {
            protocol = "http";
        }

        // Jersey invokes the most recently added filter first, so a request passes through
        // RuntimeExceptionThrower, then ClientRetryFilter, then UserAgentClientFilter before it
        // reaches the handler.
        jerseyClient = new Client(new URLConnectionClientHandler(connectionFactory), cc);
        jerseyClient.addFilter(new UserAgentClientFilter(USER_AGENT));
        jerseyClient.addFilter(new ClientRetryFilter());
        jerseyClient.addFilter(new RuntimeExceptionThrower());
        jerseyClient.setFollowRedirects(true);

        rootResource = jerseyClient.resource(protocol + "://" + host + ":" + port);
        adminResource = rootResource.path("admin");
        authResource = rootResource.path("auth");
        fsResource = rootResource.path("fs");
        uploadResource = rootResource.path("upload");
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
     * Releases the client's resources; the base resources share that client and should not be used
     * afterwards.
     */
    public void close() {
        jerseyClient.destroy();
    }

    @Override
    public Object status() throws AccessDeniedException {
        // Asking for Object.class lets Jackson return generic maps, lists and scalars instead of a
        // fixed type. This call sends no session id.
        return adminResource.path("status")
                .accept(MediaType.APPLICATION_JSON).get(Object.class);
    }

    @Override
    public void shutdown(Session session) throws AccessDeniedException {
        adminResource.path("shutdown")
                .queryParam("session_id", session.getId())
                .post();
    }

    @Override
    public SessionPre2_21 login(String username, String password) {
        // denullify turns a null username or password into an empty parameter, so both parameters
        // are always sent; a null username goes out as username= with no value.
        return authResource.path("login")
                .queryParam("username", denullify(username))
                .queryParam("password", denullify(password))
                .accept(MediaType.APPLICATION_JSON)
                .get(SessionPre2_21.class);
    }

    @Override
    public SessionPre2_21 whoami(Session session) {
        return authResource.path("whoami")
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SessionPre2_21.class);
    }

    @Override
    public SessionPre2_21 whois(String sessionId) {
        return authResource.path("whois")
                .queryParam("session_id", denullify(sessionId))
                .accept(MediaType.APPLICATION_JSON)
                .get(SessionPre2_21.class);
    }

    @Override
    public SessionPre2_21 elevate(String targetSessionId, URI authorization, long duration,
            Session session) {
        // authorization is sent in its ASCII form and duration as a decimal string. Only the
        // target id is denullified, so a null authorization or session fails before any request is
        // made.
        WebResource r = authResource.path("elevate")
                .queryParam("target_session_id", denullify(targetSessionId))
                .queryParam("authorization", authorization.toASCIIString())
                .queryParam("duration", String.valueOf(duration))
                .queryParam("session_id", session.getId());
        return r.accept(MediaType.APPLICATION_JSON).get(SessionPre2_21.class);
    }

    @Override
    public FsNode stat(VsPath path, boolean nodeOnly, Session session) {
        // The path is percent-encoded using query-component rules before it is added. Every fs and
        // upload call below encodes its path the same way.
        return fsResource.path("stat")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("node_only", String.valueOf(nodeOnly))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFsNode.class);
    }

    /**
     * Unlike the next overload, this one sends no depth parameter, so the server's default depth
     * applies.
     */
    public Map<String, FsNode> ls(VsPath path, Session session) {
        return fsResource
                .path("ls")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(LS_GENERIC_TYPE);
    }

    @Override
    public Map<String, FsNode> ls(VsPath path, int depth, Session session) {
        return fsResource
                .path("ls")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("depth", String.valueOf(depth))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(LS_GENERIC_TYPE);
    }

    @Override
    public PartialListResult ls(VsPath path, String token, int limit, List<String> fields, Session session)
            throws NotFoundException, AccessDeniedException, InvalidNodeTypeException {
        // Paged listing on the separate token_ls endpoint. A null token is sent as an empty value,
        // and limit is sent as a decimal string. The fields argument is not sent.
        return fsResource
                .path("token_ls")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("token", denullify(token))
                .queryParam("limit", String.valueOf(limit))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(PartialListResult.class);
    }

    @Override
    public DirNode mkdir(VsPath parentPath, String name, Session session) {
        // name is denullified before encoding, because encoding needs a non-null string.
        return fsResource.path("mkdir")
                .queryParam("path", UriComponent.encode(parentPath.toString(), UriComponent.Type.QUERY))
                .queryParam("name", UriComponent.encode(denullify(name), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedDirNode.class);
    }

    @Override
    public FileNode create(VsPath parentPath, String name, boolean autoRename, Session session) {
        // The boolean travels in the x-vs-auto-rename header as its string form, true or false,
        // not as a query parameter; copy and move send it the same way.
        return fsResource.path("create")
                .queryParam("path", UriComponent.encode(parentPath.toString(), UriComponent.Type.QUERY))
                .queryParam("name", UriComponent.encode(denullify(name), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .header("x-vs-auto-rename", autoRename)
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFileNode.class);
    }

    @Override
    public FileNode read(VsPath filePath, Session session) {
        return fsResource.path("read")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFileNode.class);
    }

    @Override
    public FileNode write(VsPath filePath,
            Map<String, VersionedValue> tags,
            Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        // Unlike the other fs calls, write sends the tags map as a JSON request body in a POST.
        return fsResource
                .path("write")
                .queryParam("path", UriComponent.encode(filePath.toString(),
                        UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .entity(tags, MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON)
                .post(SerializedFileNode.class);
    }

    @Override
    public FsNode setAttr(VsPath path, String attrKey, String attrValue, Integer attrVersion,
            Session session) {
        WebResource wr = fsResource.path("setAttr")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("key", denullify(attrKey))
                .queryParam("session_id", session.getId());
        // version is only sent when attrVersion is given. The parameter is absent when it is null,
        // and queryParam's result must be reassigned because it returns a new resource.
        if (null != attrVersion) {
            wr = wr.queryParam("version", String.valueOf(attrVersion));
        }
        // The value travels as the request body with a wildcard media type; a null value becomes
        // an empty body.
        return wr.entity(denullify(attrValue), MediaType.WILDCARD_TYPE)
                .accept(MediaType.APPLICATION_JSON)
                .post(SerializedFsNode.class);
    }

    @Override
    public FsNode setAttrs(VsPath path, Map<String, VersionedValue> attrs, Session session)
            throws AccessDeniedException, ConflictingOperationException, NotFoundException {
        return fsResource.path("setAttrs")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .entity(attrs, MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON)
                .post(SerializedFsNode.class);
    }

    @Override
    public FsNode copy(VsPath filePath, VsPath targetParentPath,
            String newName, boolean autoRename, Session session) {
        return fsResource.path("copy")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("dst_path", UriComponent.encode(targetParentPath.toString(), UriComponent.Type.QUERY))
                .queryParam("name", UriComponent.encode(denullify(newName), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .header("x-vs-auto-rename", autoRename)
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFsNode.class);
    }

    @Override
    public FsNode move(VsPath path, VsPath targetParentPath,
            String newName, boolean autoRename, Session session) {
        return fsResource.path("move")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("dst_path", UriComponent.encode(targetParentPath.toString(), UriComponent.Type.QUERY))
                .queryParam("name", UriComponent.encode(denullify(newName), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .header("x-vs-auto-rename", autoRename)
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFsNode.class);
    }

    @Override
    public FsNode delete(VsPath path, Session session) throws AccessDeniedException, NotFoundException {
        return fsResource.path("delete")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFsNode.class);
    }

    @Override
    public FsNode deleteEmptyDir(@NotNull VsPath path, @NotNull Session session)
            throws AccessDeniedException, NotFoundException, InvalidNodeTypeException, ConflictingOperationException {
        return fsResource.path("deleteEmptyDir")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedFsNode.class);
    }

    public Map<String, FsNode> xls(VsPath path, Session session) {
        return fsResource
                .path("xls")
                .queryParam("path", UriComponent.encode(path.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(LS_GENERIC_TYPE);
    }

    @Override
    public UploadRecord getUpload(VsPath filePath, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        return uploadResource.path("get")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .get(SerializedUploadRecord.class);
    }

    @Override
    public UploadRecord importUpload(VsPath filePath, StorageCoordinates coords, Session session)
            throws AccessDeniedException, InvalidNodeTypeException,
            NotFoundException, IllegalValueException, StoreException {
        // coords must be non-null here, because toASCIIUri is called on it directly; initUpload
        // below treats its coordinates as optional.
        return uploadResource.path("import")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("coords", coords.toASCIIUri())
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .post(SerializedUploadRecord.class);
    }

    @Override
    public UploadRecord initUpload(VsPath filePath,
            StorageCoordinates domain, long size, String md5, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException {
        // size is sent as a decimal string and a null md5 as an empty hash parameter.
        WebResource wr = uploadResource.path("init")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("size", String.valueOf(size))
                .queryParam("hash", denullify(md5))
                .queryParam("session_id", session.getId());
        // The coords parameter is left out entirely when no storage coordinates are given.
        if (domain != null) {
            wr = wr.queryParam("coords", domain.toASCIIUri());
        }
        return wr.accept(MediaType.APPLICATION_JSON)
                .post(SerializedUploadRecord.class);
    }

    @Override
    public URI reservePart(VsPath filePath, int partNumber, String md5, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException {
        // The reply body is read back as a URI through the registered URIProvider.
        return uploadResource.path("reserve")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("part", String.valueOf(partNumber))
                .queryParam("hash", denullify(md5))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .post(URI.class);
    }

    @Override
    public UploadRecord reportPart(PartUploadReport report, Session session)
            throws AccessDeniedException, NotFoundException {
        return uploadResource.path("report")
                .queryParam("session_id", session.getId())
                .entity(report, MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON)
                .post(UploadRecord.class);
    }

    @Override
    public List<Boolean> reportParts(List<PartUploadReport> reports, Session session)
            throws AccessDeniedException, StoreException {
        // The whole list of reports goes out as one JSON array body. The anonymous GenericType
        // keeps the List<Boolean> element type for Jackson.
        return uploadResource.path("reports")
                .queryParam("session_id", session.getId())
                .entity(reports, MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON)
                .post(new GenericType<List<Boolean>>() {});
    }

    @Override
    public UploadRecord closeUpload(VsPath filePath, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException {
        return uploadResource.path("close")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .post(SerializedUploadRecord.class);
    }

    @Override
    public UploadRecord abortUpload(VsPath filePath, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException {
        return uploadResource.path("abort")
                .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                .queryParam("session_id", session.getId())
                .accept(MediaType.APPLICATION_JSON)
                .post(SerializedUploadRecord.class);
    }

    @Override
    public PostUploadResponse initPostUpload(VsPath filePath, StorageCoordinates coords,
            Session session)
            throws AccessDeniedException, ConflictingOperationException,
            InvalidNodeTypeException, NotFoundException, StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean closePostUpload(VsPath filePath, long size, Session session) throws
            AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException,
            NotFoundException, StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean abortPostUpload(VsPath filePath, Session session) throws
            AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException,
            NotFoundException, StoreException {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes a null range, so no range header is sent and the full download is requested.
     */
    public DownloadInputStream download(VsPath filePath, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        return download(filePath, null, session);
    }

    @Override
    public DownloadInputStream download(VsPath filePath, RangeSpec rangeSpec,
            Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {

        // Downloads go to the root resource, not under /fs. The reply is requested as an octet
        // stream and read through DownloadInputStreamProvider.
        WebResource.Builder builder = rootResource.path("download")
                .queryParam("session_id", session.getId())
                .queryParam("path", UriComponent.encode(filePath.toString(),
                        UriComponent.Type.QUERY))
                .accept(MediaType.APPLICATION_OCTET_STREAM_TYPE);
        // The range header is only added when a RangeSpec is given, and its value comes from
        // toHttpRangeHeader.
        if (rangeSpec != null) {
            builder = builder.header("range", rangeSpec.toHttpRangeHeader());
        }
        return builder.get(DownloadInputStream.class);
    }

    @Override
    public URI directDownload(VsPath filePath, RangeSpec rangeSpec, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        // The reply body is read as a URI.
        return rootResource.path("directDownload")
                .queryParam("session_id", session.getId())
                .queryParam("path", UriComponent.encode(filePath.toString(),
                        UriComponent.Type.QUERY))
                .get(URI.class);
    }

    @Override
    public URI directDownload(VsPath filePath,
            RangeSpec rangeSpec,
            Map<String, String> params,
            Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        return rootResource.path("directDownload")
                .queryParam("session_id", session.getId())
                .queryParam("path", UriComponent.encode(filePath.toString(),
                        UriComponent.Type.QUERY))
                .get(URI.class);
    }

    public DownloadInputStream downloadRange(VsPath filePath, String rangeParam, Session session) {
        // Here the range is passed through unchanged as a query parameter, not as a header, and it
        // is not denullified.
        return rootResource.path("downloadRange")
                .queryParam("session_id", session.getId())
                .queryParam("range", rangeParam)
                .queryParam("path", UriComponent.encode(filePath.toString(),
                        UriComponent.Type.QUERY))
                .get(DownloadInputStream.class);
    }

    /**
     * Turns null into the empty string so callers can pass optional strings to queryParam and
     * encode; every other string comes back unchanged.
     */
    private String denullify(String str) {
        if (null == str) {
            return "";
        } else {
            return str;
        }
    }

}
