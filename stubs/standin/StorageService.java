/*
 * Stand-in for the storage service (VaporStore), test code only: the endpoints that 010's
 * HttpVaporStoreService and V2HttpVaporStoreService call (and 011 through them), answered from
 * StandIn's shared store. Sessions (/auth), admin, the filesystem (/fs), the v1 upload by path
 * (/upload) with a part storage (PUT /storage/<upload>/<part>, answering an ETag), downloads
 * (/download, /downloadRange, /directDownload with GET /objects/<token>, all with ranges), and v2
 * bulk calls, multipart uploads by id and queries (/v2). JSON names are those of 010's mixins.
 * Errors: the status, a non-empty x-vs-message header, and on a conflict x-vs-payload-type NODE or
 * UPLOAD_RECORD with the existing node or upload record as body.
 *
 * The v2 query language is not rebuilt: /v2/query takes the first path in the query text (quoted,
 * or starting with "/" or ":") and answers every node under it (only its children when
 * direct_descendants_only=true) as a SELECT result.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIn.Fail;
import standin.StandIn.Node;
import standin.StandIn.Req;

public class StorageService {

    private static final long DEFAULT_PART_SIZE = 5L * 1024 * 1024;
    private static final Pattern QUERY_PATH = Pattern.compile("\"([^\"]+)\"|'([^']+)'|(?<![\\w])([/:][^\\s,;()]*)");

    private final StandIn standIn;
    /** Upload id to the file being uploaded. */
    private final Map<String, Node> uploads = new HashMap<>();
    /** Direct download token to node id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Elevated sessions: session id to [authorization, duration]. */
    private final Map<String, String[]> elevated = new HashMap<>();

    /** Writes a failure as 010's RuntimeExceptionThrower reads it. */
    public final StandIn.ErrorForm errors = (r, f) -> {
        String message = String.valueOf(f.getMessage()).replaceAll("[\\r\\n]+", " ");
        r.setHeader("x-vs-message", message.isEmpty() ? "Error " + f.status : message);
        if (f.payloadType != null) {
            r.setHeader("x-vs-payload-type", f.payloadType);
            r.sendJson(f.status, payload(f));
        } else {
            r.send(f.status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
        }
    };

    public StorageService(StandIn standIn) {
        this.standIn = standIn;
        standIn.route("/auth/", this::auth, errors);
        standIn.route("/admin/", this::admin, errors);
        standIn.route("/fs/", r -> fs(r.path.substring("/fs/".length()), signedIn(r)), errors);
        standIn.route("/upload/", r -> upload(r.path.substring("/upload/".length()), signedIn(r)), errors);
        standIn.route("/download", this::download, errors);
        standIn.route("/directDownload", r -> directDownload(signedIn(r)), errors);
        standIn.route("/storage/", this::storePart, StandIn.PLAIN_ERRORS);
        standIn.route("/objects/", this::object, StandIn.PLAIN_ERRORS);
        standIn.route("/v2/", this::v2, errors);
    }

    /** The payload of a failure as JSON: a node, or the upload record of a file. */
    public Object payload(Fail f) {
        if (f.payload instanceof Node) {
            Node n = (Node) f.payload;
            return "UPLOAD_RECORD".equals(f.payloadType) ? record(n) : node(n, 0);
        }
        return f.payload;
    }

    /** Sets r.user from the session_id parameter: 401 when unknown. */
    public Req signedIn(Req r) {
        r.user = standIn.sessions.get(r.q("session_id"));
        if (r.user == null) {
            throw new Fail(401, "Unknown session");
        }
        return r;
    }

    // ---------------------------------------------------------------------------------------
    // JSON of nodes and upload records

    /** A node; folders with their entries down to depth levels (0: none). */
    public Map<String, Object> node(Node n, int depth) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("type", n.dir ? "DIRECTORY" : "FILE");
        m.put("name", n.name);
        if (n.parent != null) {
            m.put("parent_path", n.parent.path());
        }
        if (n.creator != null) {
            m.put("creator_id", n.creator);
        }
        m.put("attrs", attrs(n.attrs));
        if (n.dir && depth > 0) {
            Map<String, Object> entries = new LinkedHashMap<>();
            for (Node child : n.children.values()) {
                entries.put(child.name, node(child, depth - 1));
            }
            m.put("entries", entries);
        }
        if (!n.dir) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", n.storageId);
            s.put("type", "STORAGE");
            s.put("name", n.name);
            s.put("parent_path", n.path());
            if (n.creator != null) {
                s.put("creator_id", n.creator);
            }
            s.put("attrs", attrs(n.storage));
            s.put("uploaded_size", uploadedSize(n));
            s.put("time_created", n.created);
            s.put("time_updated", n.updated);
            m.put("storage_node", s);
        }
        m.put("time_created", n.created);
        m.put("time_updated", n.updated);
        return m;
    }

    private static Map<String, Object> attrs(Map<String, StandIn.Attr> attrs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, StandIn.Attr> a : attrs.entrySet()) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("value", a.getValue().value);
            v.put("version", a.getValue().version);
            m.put(a.getKey(), v);
        }
        return m;
    }

    /** The bytes held: all when available, the finished parts while uploading. */
    private static long uploadedSize(Node f) {
        String state = f.storageAttr("state");
        if (state.equals("AVAILABLE")) {
            return f.content.length;
        }
        long sum = 0;
        if (state.equals("UPLOADING") && f.parts != null) {
            String marks = f.storageAttr("parts");
            for (int i = 0; i < f.parts.length; i++) {
                if (marks.charAt(i) == 'F') {
                    sum += f.parts[i].length;
                }
            }
        }
        return sum;
    }

    /** The upload record of a file. */
    public Map<String, Object> record(Node f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", f.storageAttr("state"));
        m.put("md5", f.storageAttr("md5"));
        m.put("filePath", f.path());
        m.put("fileNode", node(f, 0));
        m.put("size", Long.parseLong(f.storageAttr("size")));
        m.put("completedSize", uploadedSize(f));
        m.put("partCount", f.storageAttr("parts").length());
        m.put("partSize", f.storageAttr("part_size").isEmpty() ? 0 : Long.parseLong(f.storageAttr("part_size")));
        m.put("parts", f.storageAttr("parts"));
        if (!f.storageAttr("coords").isEmpty()) {
            m.put("coordinates", f.storageAttr("coords"));
        }
        m.put("isImported", Boolean.parseBoolean(f.storageAttr("imported")));
        return m;
    }

    // ---------------------------------------------------------------------------------------
    // Sessions and admin

    private Object auth(Req r) {
        String op = r.path.substring("/auth/".length());
        switch (op) {
            case "login": {
                String username = r.need("username");
                if (username.isEmpty()) {
                    throw new Fail(400, "No user name given");
                }
                String password = standIn.userSetting(username, "password");
                if (password == null || !password.equals(r.q("password"))) {
                    throw new Fail(401, "Wrong user name or password");
                }
                return session(standIn.newSession(username));
            }
            case "whoami":
            case "whois":
                return session(signedIn(r).q("session_id"));
            case "elevate": {
                if (!superuser(signedIn(r).user)) {
                    throw new Fail(403, "Only a superuser may elevate a session");
                }
                String target = r.need("target_session_id");
                if (!standIn.sessions.containsKey(target)) {
                    throw new Fail(404, "No session " + target);
                }
                elevated.put(target, new String[] {r.need("authorization"), r.need("duration")});
                return session(target);
            }
            default:
                throw new Fail(404, "No such endpoint: " + r.path);
        }
    }

    private boolean superuser(String user) {
        return Boolean.parseBoolean(standIn.userSetting(user, "superuser"));
    }

    private Map<String, Object> session(String id) {
        String name = standIn.sessions.get(id);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", name);
        user.put("username", name);
        user.put("email", standIn.userSetting(name, "email"));
        user.put("superuser", superuser(name));
        user.put("inactive", Boolean.parseBoolean(standIn.userSetting(name, "inactive")));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("user", user);
        String[] elevation = elevated.get(id);
        m.put("authorization", elevation == null ? null : elevation[0]);
        m.put("duration", elevation == null ? 0L : Long.parseLong(elevation[1]));
        return m;
    }

    private Object admin(Req r) throws Exception {
        if (r.path.equals("/admin/status")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", "OK");
            m.put("nodes", standIn.store.all().size());
            m.put("sessions", standIn.sessions.size());
            m.put("uploads", uploads.size());
            return m;
        }
        if (r.path.equals("/admin/shutdown")) {
            if (!superuser(signedIn(r).user)) {
                throw new Fail(403, "Only a superuser may shut the service down");
            }
            r.send(200, null, new byte[0]);
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // stop now
                }
                standIn.stop();
            }).start();
            return null;
        }
        throw new Fail(404, "No such endpoint: " + r.path);
    }

    // ---------------------------------------------------------------------------------------
    // Filesystem

    /** One /fs/<op> call of r.user; also usable by other services with the same parameters. */
    public Object fs(String op, Req r) throws Exception {
        StandIn.Store store = standIn.store;
        boolean autoRename = Boolean.parseBoolean(r.header("x-vs-auto-rename"));
        switch (op) {
            case "stat":
                return node(store.resolve(r.need("path")), "true".equals(r.q("node_only")) ? 0 : 1);
            case "ls":
                return list(folder(r.need("path")), r.q("depth") == null ? 1 : Integer.parseInt(r.q("depth")));
            case "xls": {
                Map<String, Object> m = new LinkedHashMap<>();
                descendants(folder(r.need("path")), "", m);
                return m;
            }
            case "token_ls":
                return page(folder(r.need("path")), r.q("token"), Integer.parseInt(r.need("limit")));
            case "mkdir":
                return node(store.mkdir(store.folder(r.need("path")), r.need("name"), r.user), 1);
            case "create":
                return node(store.createFile(store.folder(r.need("path")), r.need("name"), autoRename, r.user), 0);
            case "read":
                return node(file(r.need("path")), 0);
            case "write":
                return node(store.setAttrs(file(r.need("path")), versioned(r.json())), 0);
            case "setAttrs":
                return node(store.setAttrs(store.resolve(r.need("path")), versioned(r.json())), 0);
            case "setAttr": {
                Map<String, Object[]> one = new HashMap<>();
                one.put(r.need("key"), new Object[] {r.bodyText(),
                        r.q("version") == null ? null : Integer.valueOf(r.q("version"))});
                return node(store.setAttrs(store.resolve(r.need("path")), one), 0);
            }
            case "copy":
                return node(store.copy(store.resolve(r.need("path")), store.folder(r.need("dst_path")),
                        r.q("name"), autoRename, r.user), 0);
            case "move":
                return node(store.move(store.resolve(r.need("path")), store.folder(r.need("dst_path")),
                        r.q("name"), autoRename), 0);
            case "delete":
                return node(store.delete(store.resolve(r.need("path"))), 0);
            case "deleteEmptyDir": {
                Node dir = folder(r.need("path"));
                if (!dir.children.isEmpty()) {
                    throw new Fail(409, "Folder not empty: " + dir.path(), "NODE", dir);
                }
                return node(store.delete(dir), 0);
            }
            default:
                throw new Fail(404, "No such endpoint: " + r.path);
        }
    }

    private Node folder(String path) {
        return standIn.store.folder(path);
    }

    /** The file at a path: 404 when missing, 412 when a folder. */
    public Node file(String path) {
        Node n = standIn.store.resolve(path);
        if (n.dir) {
            throw new Fail(412, "Not a file: " + path);
        }
        return n;
    }

    private Map<String, Object> list(Node dir, int depth) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Node child : dir.children.values()) {
            m.put(child.name, node(child, depth - 1));
        }
        return m;
    }

    private void descendants(Node dir, String prefix, Map<String, Object> into) {
        for (Node child : dir.children.values()) {
            into.put(prefix + child.name, node(child, 0));
            descendants(child, prefix + child.name + "/", into);
        }
    }

    /** A page of at most limit entries after the token (a name; "" starts), and the next token. */
    private Map<String, Object> page(Node dir, String token, int limit) {
        Map<String, Object> entries = new LinkedHashMap<>();
        String next = null;
        for (Node child : dir.children.values()) {
            if (token == null || token.isEmpty() || child.name.compareTo(token) > 0) {
                if (entries.size() == limit) {
                    next = (String) ((Map<?, ?>) entries.get(lastKey(entries))).get("name");
                    break;
                }
                entries.put(child.name, node(child, 0));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entries", entries);
        m.put("token", next);
        return m;
    }

    private static String lastKey(Map<String, Object> m) {
        String last = null;
        for (String k : m.keySet()) {
            last = k;
        }
        return last;
    }

    /** {k: {value, version}} as the store's [value, version] updates. */
    private static Map<String, Object[]> versioned(JsonNode json) {
        Map<String, Object[]> updates = new LinkedHashMap<>();
        if (json != null && json.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = json.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                JsonNode v = e.getValue();
                JsonNode version = v.get("version");
                updates.put(e.getKey(), new Object[] {
                        !v.hasNonNull("value") ? "" : v.get("value").isValueNode() ? v.get("value").asText()
                                : v.get("value").toString(),
                        version == null || version.isNull() ? null : version.asInt()});
            }
        }
        return updates;
    }

    // ---------------------------------------------------------------------------------------
    // Upload by path (v1) and the part storage

    /** One /upload/<op> call of r.user; also usable by other services with the same parameters. */
    public Object upload(String op, Req r) throws Exception {
        switch (op) {
            case "init":
                return record(init(r.need("path"), Long.parseLong(r.need("size")), r.q("hash"), r.q("coords"), r.user, 0));
            case "reserve":
                r.send(200, "text/plain", reserve(r).getBytes(StandardCharsets.UTF_8));
                return null;
            case "report":
                return record(report(r.json()));
            case "reports": {
                List<Boolean> done = new ArrayList<>();
                for (JsonNode each : r.json()) {
                    try {
                        report(each);
                        done.add(true);
                    } catch (Fail f) {
                        done.add(false);
                    }
                }
                return done;
            }
            case "close":
                return record(close(file(r.need("path"))));
            case "abort":
                return record(abort(file(r.need("path"))));
            case "get":
                return record(file(r.need("path")));
            case "import": {
                Node f = fileToUpload(r.need("path"), r.user);
                f.setStorageAttr("coords", r.need("coords"));
                f.setStorageAttr("imported", "true");
                f.setStorageAttr("state", "AVAILABLE");
                f.content = new byte[0];
                return record(f);
            }
            default:
                throw new Fail(404, "No such endpoint: " + r.path);
        }
    }

    /** The file to upload into: made when absent; 412 when a folder. */
    private Node fileToUpload(String path, String user) {
        StandIn.Store store = standIn.store;
        Node f = store.find(path);
        if (f == null) {
            int slash = path.lastIndexOf('/');
            if (slash < 0) {
                throw new Fail(404, "Not found: " + path);
            }
            f = store.createFile(store.folder(slash == 0 ? "/" : path.substring(0, slash)),
                    path.substring(slash + 1), false, user);
        } else if (f.dir) {
            throw new Fail(412, "Not a file: " + path);
        }
        return f;
    }

    /**
     * Starts an upload of size bytes: part size as asked (if > 0) or from the "part.size" setting
     * (default 5 MiB); the part count, sizes and part marks go into the file's storage node. 409
     * when one is running or the file is already there.
     */
    public Node init(String path, long size, String md5, String coords, String user, long askedPartSize) {
        Node f = fileToUpload(path, user);
        String state = f.storageAttr("state");
        if (state.equals("UPLOADING") || state.equals("AVAILABLE")) {
            throw new Fail(409, "Upload of " + f.path() + " is " + state, "UPLOAD_RECORD", f);
        }
        if (size < 0) {
            throw new Fail(400, "Negative size");
        }
        long partSize = Math.max(askedPartSize > 0 ? askedPartSize : Long.parseLong(standIn.settings.getProperty(
                "part.size", String.valueOf(DEFAULT_PART_SIZE))), (size + 9999) / 10000);
        int count = (int) ((size + partSize - 1) / partSize);
        f.uploadId = UUID.randomUUID().toString();
        f.parts = new byte[count][];
        uploads.put(f.uploadId, f);
        char[] marks = new char[count];
        Arrays.fill(marks, '.');
        f.setStorageAttr("size", String.valueOf(size));
        f.setStorageAttr("part_size", String.valueOf(partSize));
        f.setStorageAttr("parts", new String(marks));
        f.setStorageAttr("md5", md5 == null ? "" : md5);
        if (coords != null) {
            f.setStorageAttr("coords", coords);
        }
        f.setStorageAttr("state", "UPLOADING");
        if (count == 0) {
            close(f);
        }
        f.updated = System.currentTimeMillis();
        return f;
    }

    private static Node uploading(Node f) {
        if (!f.storageAttr("state").equals("UPLOADING")) {
            throw new Fail(409, "No upload running for " + f.path(), "UPLOAD_RECORD", f);
        }
        return f;
    }

    private static int part(Node f, String number) {
        int part = Integer.parseInt(number);
        if (part < 0 || part >= f.parts.length) {
            throw new Fail(400, "No part " + part + " in " + f.path());
        }
        return part;
    }

    private static void mark(Node f, int part, char mark) {
        char[] marks = f.storageAttr("parts").toCharArray();
        marks[part] = mark;
        f.setStorageAttr("parts", new String(marks));
    }

    /** Reserves the part of the running upload of r's path; answers where to PUT it. */
    public String reserve(Req r) {
        Node f = uploading(file(r.need("path")));
        int part = part(f, r.need("part"));
        mark(f, part, 'u');
        return partUrl(f, part);
    }

    /** Where the part is PUT: on this server's part storage. */
    public String partUrl(Node f, int part) {
        return standIn.baseUrl() + "/storage/" + f.uploadId + "/" + part;
    }

    /** A part report {path, part number, eTag, state}: FINISHED needs the stored part's ETag. */
    private Node report(JsonNode j) {
        Node f = uploading(file(text(j, "path", "filePath", "vsPath")));
        int part = part(f, text(j, "partNumber", "part", "number"));
        String eTag = text(j, "eTag", "etag", "ETag");
        String state = text(j, "state", "partState", "status");
        if (state != null ? state.equals("FINISHED") : eTag != null) {
            finishPart(f, part, eTag);
        } else {
            f.parts[part] = null;
            mark(f, part, '.');
        }
        return f;
    }

    /** Marks a part finished when its stored bytes have this ETag (409 otherwise). */
    public void finishPart(Node f, int part, String eTag) {
        if (f.parts[part] == null || eTag == null || !md5(f.parts[part]).equals(eTag.replace("\"", ""))) {
            throw new Fail(409, "Part " + part + " of " + f.path() + " not stored with ETag " + eTag,
                    "UPLOAD_RECORD", f);
        }
        mark(f, part, 'F');
    }

    private static String text(JsonNode j, String... names) {
        for (String name : names) {
            if (j != null && j.hasNonNull(name)) {
                return j.get(name).asText();
            }
        }
        return null;
    }

    /** Joins the finished parts into the file, now AVAILABLE; 409 while parts are missing. */
    public Node close(Node f) {
        if (f.storageAttr("state").equals("AVAILABLE")) {
            return f;
        }
        uploading(f);
        if (f.storageAttr("parts").replace("F", "").length() > 0) {
            throw new Fail(409, "Parts missing in " + f.path() + ": " + f.storageAttr("parts"), "UPLOAD_RECORD", f);
        }
        int length = 0;
        for (byte[] part : f.parts) {
            length += part.length;
        }
        byte[] content = new byte[length];
        int at = 0;
        for (byte[] part : f.parts) {
            System.arraycopy(part, 0, content, at, part.length);
            at += part.length;
        }
        if (content.length != Long.parseLong(f.storageAttr("size"))) {
            throw new Fail(409, "Parts of " + f.path() + " hold " + content.length + " bytes", "UPLOAD_RECORD", f);
        }
        f.content = content;
        uploads.remove(f.uploadId);
        f.uploadId = null;
        f.parts = null;
        f.setStorageAttr("state", "AVAILABLE");
        f.updated = System.currentTimeMillis();
        return f;
    }

    public Node abort(Node f) {
        uploading(f);
        uploads.remove(f.uploadId);
        f.uploadId = null;
        f.parts = null;
        f.setStorageAttr("parts", "");
        f.setStorageAttr("state", "EMPTY");
        return f;
    }

    /** PUT /storage/<upload id>/<part>: keeps the part, answers its MD5 as ETag. */
    private Object storePart(Req r) throws Exception {
        String[] ids = r.path.substring("/storage/".length()).split("/");
        Node f = ids.length == 2 ? uploads.get(ids[0]) : null;
        if (!r.method.equals("PUT") || f == null) {
            throw new Fail(404, "No such upload part: " + r.method + " " + r.path);
        }
        int part = part(f, ids[1]);
        long size = Long.parseLong(f.storageAttr("size"));
        long partSize = Long.parseLong(f.storageAttr("part_size"));
        long expected = part < f.parts.length - 1 ? partSize : size - partSize * (f.parts.length - 1);
        if (r.body.length != expected) {
            throw new Fail(400, "Part " + part + " must have " + expected + " bytes, not " + r.body.length);
        }
        f.parts[part] = r.body;
        r.setHeader("ETag", "\"" + md5(r.body) + "\"");
        r.send(200, null, new byte[0]);
        return null;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Downloads

    private Object download(Req r) throws Exception {
        boolean byParameter = r.path.equals("/downloadRange");
        if (!byParameter && !r.path.equals("/download")) {
            throw new Fail(404, "No such endpoint: " + r.path);
        }
        Node f = file(signedIn(r).need("path"));
        sendContent(r, f, byParameter ? r.need("range") : r.header("range"));
        return null;
    }

    private Object directDownload(Req r) throws Exception {
        r.send(200, "text/plain", directUrl(file(r.need("path"))).getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /** A URL on this server that GETs the file's content, ranges allowed. */
    public String directUrl(Node f) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, f.id);
        return standIn.baseUrl() + "/objects/" + token;
    }

    /** GET /objects/<token>: 403 for a token not handed out (or of a deleted file). */
    private Object object(Req r) throws Exception {
        Node f = standIn.store.byId(String.valueOf(tokens.get(r.path.substring("/objects/".length()))));
        if (f == null || !r.method.equals("GET")) {
            throw new Fail(403, "Invalid or expired download URL");
        }
        sendContent(r, f, r.header("Range"));
        return null;
    }

    /**
     * The file's bytes: whole (200), or the range "bytes=a-b", "a-b", "a-" or "-n" (206 with
     * Content-Range; 416 when it lies past the end).
     */
    private static void sendContent(Req r, Node f, String range) throws Exception {
        byte[] data = f.content;
        r.setHeader("Content-Disposition", "attachment ; filename = " + f.name);
        if (range == null || range.isEmpty()) {
            r.send(200, "application/octet-stream", data);
            return;
        }
        String spec = range.trim().replaceFirst("^bytes=", "");
        int dash = spec.indexOf('-');
        if (dash < 0) {
            throw new Fail(400, "Bad range " + range);
        }
        String a = spec.substring(0, dash).trim();
        String b = spec.substring(dash + 1).trim();
        long start;
        long end;
        if (a.isEmpty()) {
            start = Math.max(0, data.length - Long.parseLong(b));
            end = data.length - 1;
        } else {
            start = Long.parseLong(a);
            end = b.isEmpty() ? data.length - 1 : Math.min(Long.parseLong(b), data.length - 1);
        }
        if (start >= data.length || start > end) {
            r.setHeader("Content-Range", "bytes */" + data.length);
            throw new Fail(416, "Range " + range + " not satisfiable for " + data.length + " bytes");
        }
        r.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        r.send(206, "application/octet-stream", Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    // ---------------------------------------------------------------------------------------
    // v2

    private Object v2(Req r) throws Exception {
        signedIn(r);
        String rest = r.path.substring("/v2/".length());
        if (rest.equals("query")) {
            return query(r);
        }
        if (rest.startsWith("bulk/")) {
            return bulk(rest.substring("bulk/".length()), r);
        }
        if (rest.equals("upload/multipart") || rest.startsWith("upload/multipart/")) {
            return multipart(rest.substring("upload/multipart".length()), r);
        }
        throw new Fail(404, "No such endpoint: " + r.path);
    }

    private Object query(Req r) throws Exception {
        JsonNode body = r.json();
        String text = body == null ? null : text(body, "query");
        if (text == null) {
            throw new Fail(400, "No query given");
        }
        Matcher m = QUERY_PATH.matcher(text);
        String path = "/";
        if (m.find()) {
            path = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
        }
        Node base = standIn.store.resolve(path);
        List<Object> nodes = new ArrayList<>();
        if ("true".equals(r.q("direct_descendants_only"))) {
            for (Node child : base.children.values()) {
                nodes.add(node(child, 0));
            }
        } else {
            Map<String, Object> all = new LinkedHashMap<>();
            descendants(base, "", all);
            nodes.addAll(all.values());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", "SELECT");
        result.put("matching", nodes.size());
        result.put("start", 0);
        result.put("count", nodes.size());
        result.put("resultSet", nodes);
        return result;
    }

    /**
     * A bulk call: {nodes: the resulting node of each path, in order}. A failing entry is null
     * when quiet=true or x-vs-accept-null: true; otherwise it is the answer (entries before it
     * stay done). setAttrs takes attrs {k: {value, version}} and jsonUpdates {k: {value: any JSON,
     * version}} for every path, or updates [{path, jsonUpdates}] each for its own path.
     */
    private Object bulk(String op, Req r) throws Exception {
        StandIn.Store store = standIn.store;
        JsonNode body = r.json();
        List<String> paths = strings(body == null ? null : body.get("paths"));
        List<String> names = strings(body == null ? null : body.get("names"));
        boolean autoRename = Boolean.parseBoolean(r.header("x-vs-auto-rename"));
        boolean nullOnFailure = "true".equals(r.q("quiet")) || Boolean.parseBoolean(r.header("x-vs-accept-null"));
        String dest = null;
        if (op.startsWith("copy/") || op.startsWith("move/")) {
            dest = op.substring(4);
            op = op.substring(0, 4);
        }
        List<Map<String, Object[]>> updates = new ArrayList<>();
        if (op.equals("setAttrs") && body != null && body.hasNonNull("updates")) {
            for (JsonNode u : body.get("updates")) {
                paths.add(u.get("path").asText());
                updates.add(versioned(u.get("jsonUpdates")));
            }
        }
        List<Object> nodes = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            String name = i < names.size() ? names.get(i) : null;
            try {
                Node n;
                switch (op) {
                    case "stat":
                        n = store.resolve(path);
                        break;
                    case "create":
                        n = fileToUpload(path, r.user);
                        break;
                    case "setAttrs": {
                        Map<String, Object[]> attrs = versioned(body.get("attrs"));
                        attrs.putAll(versioned(body.get("jsonUpdates")));
                        n = store.setAttrs(store.resolve(path), i < updates.size() ? updates.get(i) : attrs);
                        break;
                    }
                    case "delete":
                        n = store.delete(store.resolve(path));
                        break;
                    case "copy":
                        n = store.copy(store.resolve(path), store.folder(dest), name, autoRename, r.user);
                        break;
                    case "move":
                        n = store.move(store.resolve(path), store.folder(dest), name, autoRename);
                        break;
                    default:
                        throw new Fail(404, "No such endpoint: " + r.path);
                }
                nodes.add(node(n, 0));
            } catch (Fail f) {
                if (!nullOnFailure || f.getMessage().startsWith("No such endpoint")) {
                    throw f;
                }
                nodes.add(null);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nodes", nodes);
        return m;
    }

    private static List<String> strings(JsonNode array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonNode each : array) {
                list.add(each.asText());
            }
        }
        return list;
    }

    /**
     * /v2/upload/multipart[/<id>[/<part>|/complete]]: uploads by id over the same part storage,
     * parts numbered from 0 as in v1. The answers' shape has no room for the parts' states, so
     * listParts changes nothing.
     */
    private Object multipart(String rest, Req r) throws Exception {
        String[] ids = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
        if (ids.length == 0 && r.method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Node f : uploads.values()) {
                if (r.user.equals(f.creator)) {
                    list.add(multipartUpload(f));
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uploads", list);
            return m;
        }
        if (ids.length == 0 && r.method.equals("POST")) {
            JsonNode j = r.json();
            Node f = init(text(j, "path"), Long.parseLong(text(j, "size")), null, null, r.user,
                    j.path("partSize").asLong());
            return multipartUpload(f);
        }
        Node f = uploads.get(ids[0]);
        if (f == null) {
            throw new Fail(404, "No upload " + ids[0]);
        }
        if (ids.length == 1 && r.method.equals("GET")) {
            return multipartUpload(f);
        }
        if (ids.length == 1 && r.method.equals("DELETE")) {
            abort(f);
            r.send(200, null, new byte[0]);
            return null;
        }
        if (ids.length == 1 && r.method.equals("POST")) {
            JsonNode j = r.json();
            finishPart(f, part(f, text(j, "partNumber", "part")), text(j, "eTag", "etag", "ETag"));
            r.send(200, null, new byte[0]);
            return null;
        }
        if (ids.length == 2 && ids[1].equals("complete") && r.method.equals("POST")) {
            close(f);
            r.send(200, null, new byte[0]);
            return null;
        }
        if (ids.length == 2 && r.method.equals("GET")) {
            int part = part(f, ids[1]);
            mark(f, part, 'u');
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("partNumber", part);
            m.put("url", partUrl(f, part));
            return m;
        }
        throw new Fail(404, "No such endpoint: " + r.method + " " + r.path);
    }

    private Map<String, Object> multipartUpload(Node f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uploadId", f.uploadId);
        m.put("path", f.path());
        m.put("partSize", Long.parseLong(f.storageAttr("part_size")));
        m.put("partCount", f.storageAttr("parts").length());
        return m;
    }
}
