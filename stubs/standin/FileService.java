/*
 * Stand-in for the file/tag service (Durin), test code only: the endpoints that 005's DurinClient
 * and DurinAsyncClient call, answered under <base>/durin/ (the clients' service URL is
 * StandIn.baseUrl() + "/durin") from StandIn's shared store, so a file of the storage service is a
 * file here. A project "owner/slug" is the folder /Projects/owner/slug. A file's metadata is its
 * attribute "metadata" (a JSON object, as the uploader sets it), its tags the attribute "tags" (a
 * JSON array), its origin the attributes "origin.dataset" and "origin.origin_file_id"; every other
 * attribute is a property. Copies made here share their content ("blob") with the original, and
 * archiving or restoring a file does so for all files sharing its blob.
 *
 * Sessions come from the session-id header (401 when unknown). Every answer carries an
 * X-Request-ID header; errors are {"status", "code", "message"} with the service's error codes.
 * Set "unavailable" to answer that many next requests with 503, as in an outage.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.StandIn.Fail;
import standin.StandIn.Node;
import standin.StandIn.Req;

public class FileService {

    public static final String BASE = "/durin/";
    private static final String PROJECTS = "/Projects/";
    private static final Set<String> NOT_PROPERTIES = new HashSet<>(
            Arrays.asList("metadata", "tags", "origin.dataset", "origin.origin_file_id"));

    private final StandIn standIn;
    private final StandIn.Store store;
    /** Node id to the id of the content it shares with its copies (its own id when absent). */
    private final Map<String, String> blobs = new HashMap<>();
    private final Set<String> archived = new HashSet<>();
    /** Manifest automation submissions: projectId, manifestFileName, automationBatchId. */
    public final List<List<String>> manifests = new ArrayList<>();
    /** The next this many requests are answered 503. */
    public volatile int unavailable;
    /** Requests received so far. */
    public volatile int requests;

    /** Writes a failure as 005's DurinErrorResponseHandler reads it. */
    public final StandIn.ErrorForm errors = (r, f) -> {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", f.status);
        m.put("code", code(f));
        m.put("message", f.getMessage());
        r.sendJson(f.status, m);
    };

    public FileService(StandIn standIn) {
        this.standIn = standIn;
        this.store = standIn.store;
        standIn.route(BASE, this::handle, errors);
    }

    private static Fail fail(int status, int code, String message) {
        return new Fail(status, message, "CODE", code);
    }

    /** The error code: the one given, else the general one of the status. */
    private static int code(Fail f) {
        if (f.payload instanceof Integer) {
            return (Integer) f.payload;
        }
        switch (f.status) {
            case 400: return 90000;
            case 401: return 90001;
            case 403: return 90002;
            case 404: return 90003;
            case 409: return 90004;
            case 503: return 90006;
            default: return 90005;
        }
    }

    private Object handle(Req r) throws Exception {
        r.setHeader("X-Request-ID", UUID.randomUUID().toString());
        requests++;
        String path = r.path.substring(BASE.length());
        if (path.startsWith("blob/")) {
            return blob(r, path.substring("blob/".length()));
        }
        if (unavailable > 0) {
            unavailable--;
            throw fail(503, 5000, "File service is currently unavailable.");
        }
        r.user = standIn.sessions.get(r.header("session-id"));
        if (r.user == null) {
            throw fail(401, 90001, "Unauthorized.");
        }
        String key = r.method + " " + path;
        Node n = null;
        if (path.startsWith("apis/v1/files/") && !path.equals("apis/v1/files/scroll")) {
            String[] p = path.split("/", 5);
            n = file(p[3]);
            key = r.method + " apis/v1/files/{id}" + (p.length > 4 ? "/" + p[4] : "");
        }
        switch (key) {
            case "GET apis/v1/files": return list(r, null, false);
            case "GET apis/v1/files/scroll": return list(r, null, true);
            case "POST apis/v1/files": return createFolder(r, object(r));
            case "GET apis/v1/files/{id}": return entry(n);
            case "PATCH apis/v1/files/{id}": return patch(n, object(r), true);
            case "DELETE apis/v1/files/{id}": delete(n); return noContent(r);
            case "GET apis/v1/files/{id}/list": return list(r, folder(n), false);
            case "GET apis/v1/files/{id}/scroll": return list(r, folder(n), true);
            case "POST apis/v1/files/{id}/copy": return copyOrMove(r, n, object(r), true);
            case "POST apis/v1/files/{id}/move": return copyOrMove(r, n, object(r), false);
            case "GET apis/v1/files/{id}/download": return download(n);
            case "GET apis/v1/files/{id}/metadata": return metadata(fileOnly(n, 5025, "Updating folder metadata is not supported."));
            case "PUT apis/v1/files/{id}/metadata": return setMetadata(fileOnly(n, 5025, "Updating folder metadata is not supported."), r.json(), false);
            case "PATCH apis/v1/files/{id}/metadata": return setMetadata(fileOnly(n, 5025, "Updating folder metadata is not supported."), r.json(), true);
            case "PUT apis/v1/files/{id}/tags": return setTags(fileOnly(n, 5027, "Updating folder tags is not supported."), r.json());
            case "POST apis/v1/bulk/files": return bulk(object(r), "get");
            case "DELETE apis/v1/bulk/files": return bulk(object(r), "delete");
            case "POST apis/v1/bulk/files/update": return bulk(object(r), "update");
            case "POST apis/v1/bulk/files/edit": return bulk(object(r), "edit");
            case "POST apis/v1/actions/files/resolve_origin_ids": return resolveOrigins(object(r));
            case "POST metadata/v1/distinct_keys": return distinctKeys(object(r));
            case "POST metadata/v1/manifest/automation": submitManifest(object(r)); return noContent(r);
            case "GET tags/20160324": return distinctTags(r.need("projectId"));
            case "PUT tags/20160324": updateTags(object(r)); return noContent(r);
            case "POST data/20160126/archive": return archiveOrRestore(object(r), true);
            case "POST data/20160126/restore": return archiveOrRestore(object(r), false);
            default: throw fail(404, 90003, "No such endpoint: " + key);
        }
    }

    private static Object noContent(Req r) throws IOException {
        r.send(204, null, new byte[0]);
        return null;
    }

    /** The JSON object of the body, else 400. */
    private static JsonNode object(Req r) {
        try {
            JsonNode body = r.json();
            if (body.isObject()) {
                return body;
            }
        } catch (IOException e) {
            // answered below
        }
        throw fail(400, 90000, "Bad Request.");
    }

    private static String text(JsonNode body, String key) {
        JsonNode v = body.get(key);
        return v == null || v.isNull() ? null : v.asText();
    }

    // ---------------------------------------------------------------------------------------
    // Entries

    private Node file(String id) {
        Node n = store.byId(id);
        if (n == null || n == store.root) {
            throw fail(404, 5002, "Requested file does not exist.");
        }
        return n;
    }

    private static Node folder(Node n) {
        if (!n.dir) {
            throw fail(400, 5022, "The parent specified is not a folder.");
        }
        return n;
    }

    private static Node fileOnly(Node n, int code, String message) {
        if (n.dir) {
            throw fail(400, code, message);
        }
        return n;
    }

    /** The root folder of a project "owner/slug". */
    private Node project(String id) {
        if (id == null || !id.matches("[^/]+/[^/]+")) {
            throw fail(400, 3012, "Malformed project id. Expecting owner/project.");
        }
        Node n = store.find(PROJECTS + id);
        if (n == null || !n.dir) {
            throw fail(404, 3002, "Requested project/member resource does not exist.");
        }
        return n;
    }

    private Node parentFolder(String id) {
        Node n = store.byId(id);
        if (n == null) {
            throw fail(404, 5026, "Destination folder is not found.");
        }
        return folder(n);
    }

    private static String projectOf(Node n) {
        String path = n.path();
        if (!path.startsWith(PROJECTS)) {
            return null;
        }
        String[] p = path.substring(PROJECTS.length()).split("/");
        return p.length < 2 ? null : p[0] + "/" + p[1];
    }

    private String blob(Node n) {
        String b = blobs.get(n.id);
        return b == null ? n.id : b;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> metadata(Node n) throws IOException {
        String md = n.attr("metadata");
        return md == null || md.isEmpty() ? new LinkedHashMap<>() : StandIn.JSON.readValue(md, LinkedHashMap.class);
    }

    @SuppressWarnings("unchecked")
    private static List<String> tags(Node n) throws IOException {
        String tags = n.attr("tags");
        return tags == null || tags.isEmpty() ? new ArrayList<>() : StandIn.JSON.readValue(tags, ArrayList.class);
    }

    private void setAttr(Node n, String key, Object value) throws IOException {
        store.setAttrs(n, Collections.singletonMap(key, new Object[] {StandIn.JSON.writeValueAsString(value), null}));
    }

    private Map<String, Object> entry(Node n) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", n.dir ? "FOLDER" : "FILE");
        m.put("id", n.id);
        m.put("name", n.name);
        String project = projectOf(n);
        if (project != null) {
            Map<String, Object> vault = new LinkedHashMap<>();
            vault.put("type", "PROJECT");
            vault.put("id", project);
            m.put("vault", vault);
        }
        if (n.parent != null) {
            m.put("parent", n.parent.id);
        }
        Map<String, String> properties = new TreeMap<>();
        for (String key : n.attrs.keySet()) {
            if (!NOT_PROPERTIES.contains(key)) {
                properties.put(key, n.attr(key));
            }
        }
        m.put("properties", properties);
        m.put("created_on", n.created);
        m.put("modified_on", n.updated);
        if (!n.dir) {
            m.put("size", Long.parseLong(n.storageAttr("size")));
            m.put("metadata", metadata(n));
            m.put("tags", tags(n));
            Map<String, Object> storage = new LinkedHashMap<>();
            storage.put("type", "PLATFORM");
            storage.put("state", archived.contains(blob(n)) ? "ARCHIVED" : "AVAILABLE");
            m.put("storage", storage);
        }
        return m;
    }

    /** PATCH body {"name", "metadata", "tags"}: metadata merged (else replaced), tags replaced. */
    private Map<String, Object> patch(Node n, JsonNode body, boolean merge) throws IOException {
        if (body == null || !body.isObject()) {
            throw fail(400, 90000, "Bad Request.");
        }
        if (n.dir && (body.hasNonNull("metadata") || body.hasNonNull("tags"))) {
            throw fail(400, 5023, "Updating folder details is not supported.");
        }
        String name = text(body, "name");
        if (name != null && !name.equals(n.name)) {
            if (n.parent.children.containsKey(name)) {
                throw fail(409, 5003, "Requested file already exists.");
            }
            store.move(n, n.parent, name, false);
        }
        if (body.hasNonNull("metadata")) {
            setMetadata(n, body.get("metadata"), merge);
        }
        if (body.hasNonNull("tags")) {
            setTags(n, body.get("tags"));
        }
        n.updated = System.currentTimeMillis();
        return entry(n);
    }

    private void delete(Node n) {
        if (n.dir && !n.children.isEmpty()) {
            throw fail(400, 5021, "Deleting non-empty folders is not supported.");
        }
        store.delete(n);
    }

    /** Merging sets the given keys and drops those given as null; else the map is replaced. */
    private Map<String, Object> setMetadata(Node n, JsonNode body, boolean merge) throws IOException {
        if (body == null || !body.isObject()) {
            throw fail(400, 5006, "Metadata validation failed.");
        }
        Map<String, Object> md = merge ? metadata(n) : new LinkedHashMap<>();
        for (Map.Entry<String, JsonNode> e : (Iterable<Map.Entry<String, JsonNode>>) body::fields) {
            if (e.getValue().isNull()) {
                md.remove(e.getKey());
            } else {
                md.put(e.getKey(), StandIn.JSON.treeToValue(e.getValue(), Object.class));
            }
        }
        setAttr(n, "metadata", md);
        return md;
    }

    private List<String> setTags(Node n, JsonNode body) throws IOException {
        if (body == null || !body.isArray()) {
            throw fail(400, 90000, "Bad Request.");
        }
        List<String> tags = new ArrayList<>(new LinkedHashSet<>(StandIn.JSON.convertValue(body, List.class)));
        setAttr(n, "tags", tags);
        return tags;
    }

    // ---------------------------------------------------------------------------------------
    // Listing

    /** Repeated query parameters, in order. */
    private static Map<String, List<String>> params(Req r) throws IOException {
        Map<String, List<String>> q = new LinkedHashMap<>();
        String raw = r.ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /**
     * A page of the folder's children, or (folder null) of the children of the query's projects or
     * parents, filtered. Paged by offset, or for a scroll by a token that the last page omits.
     */
    private Map<String, Object> list(Req r, Node folder, boolean scroll) throws IOException {
        Map<String, List<String>> q = params(r);
        List<Node> found = new ArrayList<>();
        if (folder != null) {
            found.addAll(folder.children.values());
        } else if (q.containsKey("project") && q.containsKey("parent")) {
            throw fail(400, 5031, "Providing both \"parent\" and \"project\" is not allowed.");
        } else if (q.containsKey("project")) {
            for (String p : q.get("project")) {
                found.addAll(project(p).children.values());
            }
        } else if (q.containsKey("parent")) {
            for (String p : q.get("parent")) {
                found.addAll(parentFolder(p).children.values());
            }
        } else {
            throw fail(400, 5005, "Malformed project query parameter. Expecting ?project=owner/project or ?parent=id.");
        }
        List<Node> matching = new ArrayList<>();
        for (Node n : found) {
            if (matches(n, q, "true".equals(r.header("x-sbg-files-only")))) {
                matching.add(n);
            }
        }
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit").get(0)) : 50;
        String token = r.q("token");
        int offset = scroll
                ? (token == null || token.isEmpty() ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8)))
                : (q.containsKey("offset") ? Integer.parseInt(q.get("offset").get(0)) : 0);
        if (limit < 1 || offset < 0) {
            throw fail(400, 90000, "Bad Request.");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("limit", limit);
        int next = offset + limit;
        if (scroll && next < matching.size()) {
            m.put("token", Base64.getUrlEncoder().encodeToString(String.valueOf(next).getBytes(StandardCharsets.UTF_8)));
        } else if (!scroll) {
            m.put("offset", offset);
        }
        m.put("matching", matching.size());
        if (!scroll && offset > 0) {
            m.put("prevurl", link(r, Math.max(0, offset - limit)));
        }
        if (!scroll && next < matching.size()) {
            m.put("nexturl", link(r, next));
        }
        List<Object> items = new ArrayList<>();
        for (Node n : matching.subList(Math.min(offset, matching.size()), Math.min(next, matching.size()))) {
            items.add(entry(n));
        }
        m.put("items", items);
        return m;
    }

    private String link(Req r, int offset) {
        String raw = r.ex.getRequestURI().getRawQuery();
        String rest = raw == null ? "" : Arrays.stream(raw.split("&"))
                .filter(p -> !p.startsWith("offset=")).collect(Collectors.joining("&"));
        return standIn.baseUrl() + r.path + "?" + (rest.isEmpty() ? "" : rest + "&") + "offset=" + offset;
    }

    /** Values of one filter are alternatives; all filters given must match. */
    private static boolean matches(Node n, Map<String, List<String>> q, boolean filesOnly) throws IOException {
        if (filesOnly && n.dir) {
            return false;
        }
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            String key = e.getKey();
            Collection<?> have;
            if (key.equals("name")) {
                have = Collections.singleton(n.name);
            } else if (key.equals("tag")) {
                have = tags(n);
            } else if (key.equals("dataset") || key.equals("origin.dataset")) {
                have = Collections.singleton(n.attr("origin.dataset"));
            } else if (key.equals("origin.origin_file_id")) {
                have = Collections.singleton(n.attr(key));
            } else if (key.startsWith("property.")) {
                have = Collections.singleton(n.attr(key.substring("property.".length())));
            } else if (key.startsWith("metadata.")) {
                have = Collections.singleton(metadata(n).get(key.substring("metadata.".length())));
            } else {
                continue;
            }
            if (have.stream().noneMatch(h -> h != null && e.getValue().contains(h.toString()))) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Folders, copies, downloads

    private Map<String, Object> createFolder(Req r, JsonNode body) throws IOException {
        if (!"folder".equals(text(body, "type"))) {
            throw fail(400, 5012, "Invalid \"type\" supplied. Allowed values: [folder].");
        }
        String project = text(body, "project");
        String parent = text(body, "parent");
        String name = text(body, "name");
        if (project != null && parent != null) {
            throw fail(400, 5031, "Providing both \"parent\" and \"project\" is not allowed.");
        }
        if (project == null && parent == null) {
            throw fail(400, 5029, "Missing \"parent\" or \"project\" field. These fields must be included together.");
        }
        if (name == null || name.isEmpty() || name.contains("/")) {
            throw fail(400, 5024, "Invalid name parameter. Check the documentation.");
        }
        Node dst = project != null ? project(project) : parentFolder(parent);
        if (dst.children.containsKey(name)) {
            throw fail(409, 5030, "Requested folder already exists.");
        }
        return entry(store.mkdir(dst, name, r.user));
    }

    /** Destination {"project", "parent", "name"}: exactly one of project and parent. */
    private Map<String, Object> copyOrMove(Req r, Node n, JsonNode body, boolean copy) throws IOException {
        String project = text(body, "project");
        String parent = text(body, "parent");
        if (copy && n.dir) {
            throw fail(400, 5018, "Copying folders is not supported.");
        }
        if ((project == null) == (parent == null)) {
            throw fail(400, 5033, "Invalid request please check the documentation.");
        }
        Node dst = project != null ? project(project) : parentFolder(parent);
        String name = text(body, "name") == null ? n.name : text(body, "name");
        if (!copy && !String.valueOf(projectOf(dst)).equals(String.valueOf(projectOf(n)))) {
            throw fail(400, 5015, "Moving files between projects is not supported.");
        }
        if (dst.children.containsKey(name) && dst.children.get(name) != n) {
            throw fail(409, 5003, "Requested file already exists.");
        }
        if (!copy) {
            return entry(store.move(n, dst, name, false));
        }
        Node c = store.copy(n, dst, name, false, r.user);
        blobs.put(c.id, blob(n));
        return entry(c);
    }

    private Map<String, Object> download(Node n) {
        if (n.dir) {
            throw fail(400, 5017, "Downloading folders is not supported.");
        }
        return Collections.singletonMap("url", standIn.baseUrl() + BASE + "blob/" + n.id);
    }

    /** The content of a file, at the URL download hands out. */
    private Object blob(Req r, String id) throws IOException {
        Node n = store.byId(id);
        if (n == null || n.dir) {
            throw fail(404, 5002, "Requested file does not exist.");
        }
        r.send(200, "application/octet-stream", n.content);
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Bulk calls and origins

    /** One answer per file, in order: 200 with the entry, or the failure's status and code. */
    private List<Object> bulk(JsonNode body, String op) throws IOException {
        List<Object> answers = new ArrayList<>();
        boolean byId = op.equals("get") || op.equals("delete");
        for (JsonNode item : body.path(byId ? "file_ids" : "items")) {
            Map<String, Object> m = new LinkedHashMap<>();
            try {
                Node n = file(byId ? item.asText() : item.path("file_id").asText());
                if (op.equals("delete")) {
                    delete(n);
                } else if (!byId) {
                    patch(n, item.get("entry"), op.equals("edit"));
                }
                m.put("http_code", 200);
                m.put("filesystem_entry", entry(n));
            } catch (Fail f) {
                m.put("http_code", f.status);
                m.put("api_code", code(f));
                m.put("error_message", f.getMessage());
            }
            answers.add(m);
        }
        return answers;
    }

    /** The files of a dataset named by their origin file ids. */
    private Map<String, Object> resolveOrigins(JsonNode body) throws IOException {
        String dataset = text(body, "dataset");
        Set<String> ids = new HashSet<>();
        for (JsonNode item : body.path("items")) {
            ids.add(item.path("origin_file_id").asText());
        }
        List<Object> items = new ArrayList<>();
        for (Node n : new TreeMap<>(store.all().stream().collect(Collectors.toMap(x -> x.id, x -> x))).values()) {
            if (!n.dir && dataset != null && dataset.equals(n.attr("origin.dataset"))
                    && ids.contains(n.attr("origin.origin_file_id"))) {
                items.add(entry(n));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("limit", items.size());
        m.put("offset", 0);
        m.put("matching", items.size());
        m.put("items", items);
        return m;
    }

    // ---------------------------------------------------------------------------------------
    // Metadata and tags of projects

    private Map<String, Object> distinctKeys(JsonNode body) throws IOException {
        Node root = project(text(body, "projectId"));
        Set<String> keys = new TreeSet<>();
        for (JsonNode id : body.path("fileIds")) {
            Node n = file(id.asText());
            if (!n.dir && n.isUnder(root)) {
                keys.addAll(metadata(n).keySet());
            }
        }
        return Collections.singletonMap("distinct", new ArrayList<>(keys));
    }

    private void submitManifest(JsonNode body) {
        List<String> submission = Arrays.asList(
                text(body, "projectId"), text(body, "manifestFileName"), text(body, "automationBatchId"));
        for (String value : submission) {
            if (value == null || value.isEmpty()) {
                throw fail(400, 10110, "projectId, manifestFileName and automationBatchId are required.");
            }
        }
        try {
            project(submission.get(0));
        } catch (Fail f) {
            throw fail(400, 10110, f.getMessage());
        }
        manifests.add(submission);
    }

    private Map<String, Object> distinctTags(String projectId) throws IOException {
        Set<String> tags = new TreeSet<>();
        collectTags(project(projectId), tags);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("project", projectId);
        m.put("distinctTags", tags);
        return m;
    }

    private static void collectTags(Node n, Set<String> tags) throws IOException {
        for (Node child : n.children.values()) {
            if (child.dir) {
                collectTags(child, tags);
            } else {
                tags.addAll(tags(child));
            }
        }
    }

    /** {"projectId", "fileIds", "set", "unset"}: file ids are taken after their last ":". */
    private void updateTags(JsonNode body) throws IOException {
        Node root = project(text(body, "projectId"));
        List<Node> files = new ArrayList<>();
        for (JsonNode id : body.path("fileIds")) {
            Node n = file(id.asText().substring(id.asText().lastIndexOf(':') + 1));
            if (n.dir || !n.isUnder(root)) {
                throw fail(404, 5002, "Requested file does not exist.");
            }
            files.add(n);
        }
        for (Node n : files) {
            Set<String> tags = new LinkedHashSet<>(tags(n));
            body.path("set").forEach(t -> tags.add(t.asText()));
            body.path("unset").forEach(t -> tags.remove(t.asText()));
            setAttr(n, "tags", new ArrayList<>(tags));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Archive and restore

    /**
     * Reports the selected files, their distinct contents and size, and per project the other
     * files sharing those contents; unless only checking, archives or restores all of them.
     */
    private Map<String, Object> archiveOrRestore(JsonNode body, boolean archive) throws IOException {
        String type = text(body, archive ? "archiveRequestType" : "restoreRequestType");
        if (!"CHECK".equals(type) && !(archive ? "ARCHIVE" : "RESTORE").equals(type)) {
            throw fail(400, 90000, "Bad Request.");
        }
        List<Node> selected = new ArrayList<>();
        for (JsonNode f : body.path("files")) {
            Node n = file(f.path("id").asText());
            if (n.dir) {
                throw archive ? fail(400, 5019, "Archiving folders is not supported.")
                        : fail(400, 5020, "Restoring folders is not supported.");
            }
            selected.add(n);
        }
        Map<String, List<Node>> sources = new LinkedHashMap<>();
        long size = 0;
        for (Node n : selected) {
            sources.computeIfAbsent(blob(n), b -> new ArrayList<>()).add(n);
            size += Long.parseLong(n.storageAttr("size"));
        }
        // project -> blob -> the other files with that content in the project
        Map<String, Map<String, List<Node>>> copies = new TreeMap<>();
        for (Node n : store.all()) {
            if (!n.dir && sources.containsKey(blob(n)) && !selected.contains(n)) {
                copies.computeIfAbsent(String.valueOf(projectOf(n)), p -> new TreeMap<>())
                        .computeIfAbsent(blob(n), b -> new ArrayList<>()).add(n);
            }
        }
        List<Object> entries = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<Node>>> p : copies.entrySet()) {
            List<Object> items = new ArrayList<>();
            for (Map.Entry<String, List<Node>> b : p.getValue().entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("sources", files(sources.get(b.getKey())));
                item.put("files", files(b.getValue()));
                items.add(item);
            }
            Map<String, Object> project = new LinkedHashMap<>();
            project.put("name", p.getKey().substring(p.getKey().indexOf('/') + 1));
            project.put("type", "PROJECT");
            project.put("id", p.getKey());
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("project", project);
            entry.put("hasFiles", true);
            entry.put("copies", items);
            entries.add(entry);
        }
        if (!"CHECK".equals(type)) {
            if (archive) {
                archived.addAll(sources.keySet());
            } else {
                archived.removeAll(sources.keySet());
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalFilesCount", selected.size());
        m.put("uniqueFilesCount", sources.size());
        m.put("selectedFilesSize", size);
        m.put("hasCopies", !copies.isEmpty());
        m.put(archive ? "archiveRequestResponses" : "restoreRequestResponses", entries);
        return m;
    }

    private static List<Object> files(List<Node> nodes) {
        List<Object> files = new ArrayList<>();
        for (Node n : nodes) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("id", n.id);
            f.put("name", n.name);
            f.put("project", projectOf(n));
            files.add(f);
        }
        return files;
    }
}
