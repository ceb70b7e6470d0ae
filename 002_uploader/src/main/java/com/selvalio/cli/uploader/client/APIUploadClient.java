/*
 * Exposes a VaporStore-style file and upload service over an HTTP API, built on the inherited
 * HTTPClient GET, POST and DELETE helpers. Each supported operation first copies the caller's
 * session id into the shared headerParams map. It then builds a resource under /1.0/vs/ or /v2/,
 * adds URL-encoded query parameters, sends the request and turns the JSON reply into a serialized
 * store type. It maps the client's HTTP error exceptions onto store exceptions in the same order
 * each time. A Session is obtained from one of the apiLogin overloads and passed to later calls;
 * many other interface operations are not backed by the API and throw
 * UnsupportedOperationException.
 */
package com.selvalio.cli.uploader.client;

import com.google.common.base.Strings;
import com.selvalio.api.v10.client.exception.VSExceptionReader;
import com.selvalio.api.v2.common.data.ApiPaginatedListDTO;
import com.selvalio.api.v2.common.data.project.ApiProjectAndPermissionsInternalDTO;
import com.selvalio.api.v2.common.data.user.ApiLoginDTO;
import com.selvalio.api.v2.common.data.user.ApiSessionDTO;
import com.selvalio.http.client.HTTPClient;
import com.selvalio.http.client.exception.HTTPClientException;
import com.selvalio.http.client.exception.clienterror.BadRequestHTTPException;
import com.selvalio.http.client.exception.clienterror.ConflictHTTPException;
import com.selvalio.http.client.exception.clienterror.ForbiddenHTTPException;
import com.selvalio.http.client.exception.clienterror.NotFoundHTTPException;
import com.selvalio.http.client.exception.clienterror.UnauthorizedHTTPException;
import com.selvalio.http.client.filter.RequestHeaderDecoratorFilter;
import com.selvalio.http.client.reader.JsonResponseReader;
import com.selvalio.http.client.utils.JerseyUtils;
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
import com.selvalio.vaporstore2.api.exception.UnauthorizedException;
import com.selvalio.vaporstore2.api.exception.VaporStoreException;
import com.selvalio.vaporstore2.api.fs.DirNode;
import com.selvalio.vaporstore2.api.fs.FileNode;
import com.selvalio.vaporstore2.api.fs.FsNode;
import com.selvalio.vaporstore2.api.fs.PartialListResult;
import com.selvalio.vaporstore2.api.fs.VsPath;
import com.selvalio.vaporstore2.api.storage.PartUploadReport;
import com.selvalio.vaporstore2.api.storage.PostUploadResponse;
import com.selvalio.vaporstore2.api.storage.StorageCoordinates;
import com.selvalio.vaporstore2.impl.http.DownloadInputStream;
import com.selvalio.vaporstore2.impl.http.RangeSpec;
import com.selvalio.vaporstore2.impl.http.UserAgentClientFilter;
import com.selvalio.vaporstore2.io.SerializedDirNode;
import com.selvalio.vaporstore2.io.SerializedFileNode;
import com.selvalio.vaporstore2.io.SerializedFsNode;
import com.selvalio.vaporstore2.io.SerializedUploadRecord;
import com.selvalio.vaporstore2.io.json.ObjectMapperProvider;
import com.selvalio.vaporstore2.util.VersionUtils;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.uri.UriComponent;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.validation.constraints.NotNull;
import javax.ws.rs.ext.ContextResolver;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VaporStore service backed by the HTTP API.
 */
public class APIUploadClient extends HTTPClient implements VaporStoreService {

    /**
     * Shared by all instances; used only by the session conversion helpers to log which login
     * field was missing before failing.
     */
    private final static Logger logger = LoggerFactory.getLogger(APIUploadClient.class);
    /**
     * Computed once when the class loads and given to the UserAgentClientFilter registered in each
     * constructor.
     */
    private static final String USER_AGENT = VersionUtils.getUserAgent();

    /**
     * Mutable header name to value map handed by reference to the RequestHeaderDecoratorFilter, so
     * later puts change what that filter holds. It is a concurrent map because one client instance
     * may be called from several threads. Entries are only added or overwritten, never removed.
     */
    private final ConcurrentMap<String, Object> headerParams;

    /**
     * Registers three request filters in a fixed order: the retry filter for an unavailable
     * service, then the header decorator, then the user agent. The JSON reader uses the same
     * ObjectMapperProvider that getObjectMapperProvider reports.
     */
    public APIUploadClient(URL apiURL, String apiAuthToken) {
        super(apiURL, new JsonResponseReader(ObjectMapperProvider.getInstance()));
        this.headerParams = new ConcurrentHashMap<>();
        // A null token leaves the map without an auth token entry, so requests go out with only
        // whatever session id is added later.
        if (apiAuthToken != null) {
            headerParams.put("X-SBG-Auth-Token", apiAuthToken);
        }
        // Allows at most 5 retries and at most 5 * 60 * 1000 = 300,000 ms, which is five minutes
        // of retrying, against the service named "api".
        addFilter(
                ServiceUnavailableFilter.builder()
                        .withServiceName("api")
                        .withMaximumNumberOfRetries(5)
                        .withMaximumRetryMillis(5 * 60 * 1000)
                        .build());
        addFilter(new RequestHeaderDecoratorFilter("ApiAuthFilter", headerParams));
        addFilter(new UserAgentClientFilter(USER_AGENT));
    }

    /**
     * Fetches the current session from the version 1.0 endpoint using the headers already in
     * headerParams. Typically this is the auth token given to the constructor. The reply is
     * checked and converted by the matching toVSSession overload.
     */
    public Session apiLogin() throws HTTPClientException {
        com.selvalio.api.v10.common.data.Session apiSession =
                get(
                        com.selvalio.api.v10.common.data.Session.class,
                        buildResource("/1.0/session")
                );
        return toVSSession(apiSession);
    }

    /**
     * Posts the username and password as an ApiLoginDTO body to the internal login action. It does
     * not call setSessionAuth, so the returned Session must be passed to later calls for its id to
     * be sent.
     */
    public Session apiLogin(String username, String password) throws HTTPClientException {
        ApiLoginDTO apiLoginDTO = new ApiLoginDTO(username, password);
        ApiSessionDTO apiSession = post(
                ApiSessionDTO.class,
                buildResource("/v2/action/internal/login"),
                apiLoginDTO
        );
        return toVSSession(apiSession);
    }

    /**
     * Gathers every project page by page, converting each item into
     * ApiProjectAndPermissionsInternalDTO. It maps an auth failure to UnauthorizedException and
     * any other HTTP client failure to VaporStoreException. Projects fetched on earlier pages are
     * lost if a later page fails.
     */
    public List<ApiProjectAndPermissionsInternalDTO> getProjects(Session session) {
        setSessionAuth(session);
        List<ApiProjectAndPermissionsInternalDTO> listTO = new ArrayList<>();

        // Example with 250 projects: requests go out at offsets 0, 100 and 200 and return 100, 100
        // and 50 items. The loop stops after the third page. With exactly 200 projects, a third
        // request at offset 200 returns an empty page and ends the loop.
        int offset = 0;
        int limit = 100;
        boolean hasMore;
        do {
            // Reset on each pass so the loop only continues when the size check below sets it
            // again.
            hasMore = false;

            ApiPaginatedListDTO returnedCollection = null;
            try {
                WebResource webResource = buildResource("/v2",
                        "/action",
                        "/internal/get_projects");

                webResource = webResource.queryParam("offset", String.valueOf(offset));
                webResource = webResource.queryParam("limit", String.valueOf(limit));
                returnedCollection = get(ApiPaginatedListDTO.class, webResource);
            } catch (UnauthorizedHTTPException ex) {
                throw new UnauthorizedException("Authentication failed");
            } catch (HTTPClientException ex) {
                throw new VaporStoreException(ex);
            }

            // The paginated DTO carries untyped items, so each one is converted field by field
            // into the project DTO. A plain ObjectMapper is used here, not the configured
            // provider.
            ObjectMapper mapper = new ObjectMapper();
            for (Object obj : returnedCollection.getItems()) {
                ApiProjectAndPermissionsInternalDTO converted = mapper.convertValue(obj, ApiProjectAndPermissionsInternalDTO.class);
                listTO.add(converted);
            }

            // a full page means more projects may follow
            if (returnedCollection.getItems().size() == limit) {
                // Advances by the page size, so the next request starts right after the last item
                // received.
                offset += limit;
                hasMore = true;
            }

        } while (hasMore);

        return listTO;
    }

    @Override
    public FsNode stat(VsPath vsPath, boolean returnAudit, Session session)
            throws AccessDeniedException, NotFoundException {
        // Must run before the request is built, because the header filter reads the session id
        // from headerParams when the request is sent.
        setSessionAuth(session);

        try {
            // Encodes the path for a query component, so characters such as spaces or ampersands
            // in a file name cannot split or end the path parameter.
            return get(
                    SerializedFsNode.class,
                    buildResource("/1.0/vs/file/stat")
                            .queryParam("path", UriComponent.encode(vsPath.toString(), UriComponent.Type.QUERY)));
        } catch (NotFoundHTTPException e) {
            // The catch order maps 404 to NotFoundException, 400 to IllegalArgumentException and
            // 403 to AccessDeniedException. Any other failure, including other HTTP statuses, is
            // wrapped in VaporStoreException by the final catch.
            throw new NotFoundException(e.getMessage());
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public DirNode mkdir(VsPath parentPath, String name, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        setSessionAuth(session);

        try {
            // Posts with no body; the parent path and new directory name travel as query
            // parameters. A null name is sent as an empty string, so the name parameter is always
            // present.
            return post(SerializedDirNode.class,
                    buildResource("/1.0/vs/file/mkdir")
                            .queryParam("path", UriComponent.encode(parentPath.toString(), UriComponent.Type.QUERY))
                            .queryParam("name", UriComponent.encode(denullify(name), UriComponent.Type.QUERY)));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            // A 409 reply is handed to VSExceptionReader, which builds the exception that is
            // thrown in its place.
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public FileNode create(VsPath parentPath, String name, boolean autoRename, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException,
            NotFoundException {
        setSessionAuth(session);
        // Stored as a header in the shared map rather than as a query parameter. Because nothing
        // removes it, the last value set stays in headerParams for later requests made through
        // this instance.
        headerParams.put("x-vs-auto-rename", autoRename);

        try {
            // Creates an empty file node under the parent path and returns the serialized FileNode
            // from the reply.
            return post(SerializedFileNode.class,
                    buildResource("/1.0/vs/file/create")
                            .queryParam("path", UriComponent.encode(parentPath.toString(), UriComponent.Type.QUERY))
                            .queryParam("name", UriComponent.encode(denullify(name), UriComponent.Type.QUERY)));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public FsNode setAttr(VsPath vsPath, String name, String value, Integer version, Session session)
            throws AccessDeniedException, ConflictingOperationException, NotFoundException {
        setSessionAuth(session);

        try {
            // Unlike the path, the key is passed to queryParam without UriComponent encoding; a
            // null key becomes an empty string.
            WebResource resource = buildResource("/1.0/vs/file/setAttr")
                    .queryParam("path", UriComponent.encode(vsPath.toString(), UriComponent.Type.QUERY))
                    .queryParam("key", denullify(name));
            // The version parameter is only added when a version is given, so a null version sends
            // the update without one.
            if (version != null) {
                resource = resource.queryParam("version", version.toString());
            }
            // The attribute value is sent as the request body, and a null value becomes an empty
            // string body.
            return post(SerializedFsNode.class,
                    resource,
                    denullify(value));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public FsNode setAttrs(VsPath vsPath, Map<String, VersionedValue> map, Session session)
            throws AccessDeniedException, ConflictingOperationException, NotFoundException {
        setSessionAuth(session);

        try {
            // Sends the whole map of versioned values as the body in one request, returning the
            // node as it stands after the update.
            return post(SerializedFsNode.class,
                    buildResource("/1.0/vs/file/setAttrs")
                            .queryParam("path", UriComponent.encode(vsPath.toString(), UriComponent.Type.QUERY)),
                    map);
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public FsNode delete(VsPath vsPath, Session session) throws AccessDeniedException, NotFoundException {
        setSessionAuth(session);

        try {
            // Calls the inherited delete(Class, WebResource) helper, not this method, because the
            // argument types differ.
            return delete(SerializedFsNode.class,
                    buildResource("/1.0/vs/file/delete")
                            .queryParam("path", UriComponent.encode(vsPath.toString(), UriComponent.Type.QUERY)));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public FsNode deleteEmptyDir(@NotNull VsPath vsPath, @NotNull Session session)
            throws AccessDeniedException, NotFoundException, InvalidNodeTypeException, ConflictingOperationException {
        // Not backed by the API; any call fails at once without a request.
        throw new UnsupportedOperationException("deleteEmptyDir");
    }

    @Override
    public UploadRecord getUpload(VsPath filePath, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        setSessionAuth(session);

        try {
            // Reads the upload record of a file by its path; a 409 reply goes through the same
            // conflict reader as the write operations.
            return get(SerializedUploadRecord.class,
                    buildResource("/1.0/vs/upload/get")
                            .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY)));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public UploadRecord initUpload(VsPath filePath, StorageCoordinates domain, long size, String md5, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException,
            NotFoundException, StoreException {
        setSessionAuth(session);

        try {
            // Size is always sent. The hash and storage coordinates are added only when non-null,
            // so a null md5 or domain omits the parameter entirely.
            WebResource resource = buildResource("/1.0/vs/upload/init")
                    .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                    .queryParam("size", String.valueOf(size));
            if (md5 != null) {
                resource = resource.queryParam("hash", md5);
            }
            if (domain != null) {
                // Coordinates are sent in their ASCII URI form so they fit in a query parameter.
                resource = resource.queryParam("coords", domain.toASCIIUri());
            }
            return post(SerializedUploadRecord.class, resource);
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public URI reservePart(VsPath filePath, int index, String md5, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        setSessionAuth(session);

        try {
            // The reply body is read directly as a URI for the reserved part. Unlike initUpload, a
            // null md5 is still sent, as an empty hash parameter.
            return post(URI.class,
                    buildResource("/1.0/vs/upload/reserve")
                            .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY))
                            .queryParam("part", String.valueOf(index))
                            .queryParam("hash", denullify(md5)));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public UploadRecord reportPart(PartUploadReport report, Session session)
            throws AccessDeniedException, NotFoundException {
        setSessionAuth(session);

        try {
            // Posts the single part report as the body and returns the updated upload record.
            return post(SerializedUploadRecord.class, buildResource("/1.0/vs/upload/report"), report);
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public List<Boolean> reportParts(List<PartUploadReport> reports, Session session)
            throws AccessDeniedException, StoreException {
        setSessionAuth(session);

        try {
            // The reply is a JSON list, so a parameterized List<Boolean> type is built for the
            // reader. A plain List.class would lose the element type.
            final Type responseType =
                    JerseyUtils.buildParameterizedType(List.class, Boolean.class);
            // All reports go in one request body, one call for the whole list.
            return post(responseType, buildResource("/1.0/vs/upload/reports"), reports);
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {
            throw new VaporStoreException(e);
        }
    }

    @Override
    public UploadRecord closeUpload(VsPath filePath, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        setSessionAuth(session);

        try {
            // Posts with only the path parameter and returns the upload record from the reply.
            return post(SerializedUploadRecord.class,
                    buildResource("/1.0/vs/upload/close")
                            .queryParam("path", UriComponent.encode(filePath.toString(), UriComponent.Type.QUERY)));
        } catch (NotFoundHTTPException e) {
            throw new NotFoundException(e.getMessage());
        } catch (ConflictHTTPException e) {
            throw VSExceptionReader.readConflictException(e);
        } catch (BadRequestHTTPException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (ForbiddenHTTPException e) {
            throw new AccessDeniedException(e.getMessage());
        } catch (Exception e) {

            throw new VaporStoreException(e);
        }
    }

    @Override
    public UploadRecord importUpload(VsPath filePath, StorageCoordinates coords, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException, IllegalValueException,
            StoreException {
        // Not backed by the API; like the other operations that throw here, it fails before any
        // request is made.
        throw new UnsupportedOperationException();
    }

    @Override
    public UploadRecord abortUpload(VsPath filePath, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public PostUploadResponse initPostUpload(VsPath filePath, StorageCoordinates coords, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean closePostUpload(VsPath filePath, long size, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean abortPostUpload(VsPath filePath, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException,
            StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public DownloadInputStream download(VsPath filePath, RangeSpec rangeSpec, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException, StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI directDownload(VsPath filePath, RangeSpec rangeSpec, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException, StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI directDownload(VsPath filePath, RangeSpec rangeSpec, Map<String, String> options, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException, StoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object status() throws AccessDeniedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdown(Session session) throws AccessDeniedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SessionPre2_21 login(String username, String password) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SessionPre2_21 elevate(String targetSessionId, URI proofHash, long duration, Session publicSession)
            throws AccessDeniedException, NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SessionPre2_21 whoami(Session session) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SessionPre2_21 whois(String sessionId) throws NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, FsNode> ls(VsPath vsPath, int depth, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public PartialListResult ls(VsPath vsPath, String marker, int limit, List<String> attrs, Session session)
            throws NotFoundException, AccessDeniedException, InvalidNodeTypeException {
        // Makes no request and returns null, unlike the surrounding operations, which throw.
        return null;
    }

    @Override
    public FileNode read(VsPath filePath, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public FileNode write(VsPath filePath, Map<String, VersionedValue> attrs, Session session)
            throws AccessDeniedException, InvalidNodeTypeException, NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public FsNode copy(VsPath path, VsPath targetParentPath, String targetName, boolean autoRename, Session session)
            throws AccessDeniedException, ConflictingOperationException, InvalidNodeTypeException, NotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public FsNode move(VsPath path, VsPath targetParentPath, String targetName, boolean autoRename, Session session) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Class<? extends ContextResolver<ObjectMapper>> getObjectMapperProvider() {
        // Gives the base client the same mapper provider class that the constructor's JSON reader
        // uses, so requests and replies share one configuration.
        return ObjectMapperProvider.class;
    }

    /**
     * A null session leaves any earlier session id in the map, so requests keep carrying the
     * previous id.
     */
    private void setSessionAuth(Session session) {
        if (session != null) {
            this.headerParams.put("X-SBG-Session-Id", session.getId());
        }
    }

    /**
     * Turns null into an empty string so query parameters and bodies are always present, even when
     * the caller gives no value.
     */
    private String denullify(String str) {
        if (null == str) {
            return "";
        }
        return str;
    }

    /**
     * Checks, in order, that the session id, the user and the user's username are present. The
     * first missing one is logged with its own message and causes UnauthorizedException. The
     * username check comes after the null user check so it cannot dereference a null user.
     */
    private Session toVSSession(ApiSessionDTO appSession) {
        if (Strings.isNullOrEmpty(appSession.getSessionID())) {
            logger.error("ApiSessionDTO.SessionId is missing.");
            throw new UnauthorizedException("Authentication failed.");
        }
        if (appSession.getUser() == null) {
            logger.error("ApiSessionDTO.User is missing.");
            throw new UnauthorizedException("Authentication failed.");
        }
        if (Strings.isNullOrEmpty(appSession.getUser().getUsername())) {
            logger.error("ApiSessionDTO.User.Username is missing.");
            throw new UnauthorizedException("Authentication failed.");
        }

        // Builds the store Session from the API session id and username only; the other
        // constructor arguments are fixed at null and false.
        return new Session(appSession.getSessionID(), null, appSession.getUser().getUsername(), null, false, false);
    }

    /**
     * Same checks for the version 1.0 session type, which carries the id and username directly
     * rather than through a nested user object.
     */
    private Session toVSSession(com.selvalio.api.v10.common.data.Session appSession) {
        if (Strings.isNullOrEmpty(appSession.getId())) {
            logger.error("Session.Id is missing.");
            throw new UnauthorizedException("Authentication failed.");
        }
        if (Strings.isNullOrEmpty(appSession.getUsername())) {
            logger.error("Session.Username is missing.");
            throw new UnauthorizedException("Authentication failed.");
        }

        return new Session(appSession.getId(), null, appSession.getUsername(), null, false, false);
    }
}
