/*
 * Stand-in server, test code only. It replaces the outside servers this program talks to, which
 * can't be had here: the storage service (StorageService.java), the file/tag service
 * (FileService.java) and the API server (ApiServer.java) all answer on this one server and share
 * one in-memory store of nodes (folders and files with stable ids, attributes and content bytes)
 * and one settings file, standin.properties (users; the part size uploads use). It is written from
 * the calls the clients make and uses no class of the product, so a test through the product's
 * clients tests the clients.
 *
 * Tests: StandIn s = StandIn.start(0); ... s.port() ...; s.stop();
 * By hand: java -cp <test classes>:<dependencies> standin.StandIn <port> [settings file]
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandIn {

    public static final ObjectMapper JSON = new ObjectMapper();

    /** The settings file's content; tests may change it (e.g. "part.size") after start. */
    public final Properties settings;
    /** The one store every service works on; lock it (synchronized) while using it. */
    public final Store store = new Store();
    /** Session id to user name, for every service. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Session id to its sign-in time (ms), for the "session.seconds" setting. */
    private final Map<String, Long> sessionStarts = new HashMap<>();
    /** Upload parts (PUT /storage/) being received now, and the most received at once. */
    public final AtomicInteger partPutsNow = new AtomicInteger();
    public final AtomicInteger partPutsMost = new AtomicInteger();
    public StorageService storage;
    public FileService files;

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        StandIn s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Stand-in server listening on " + s.baseUrl());
    }

    public static StandIn start(int port) throws IOException {
        return start(port, null);
    }

    public static StandIn start(int port, String settingsFile) throws IOException {
        StandIn s = new StandIn(port, loadSettings(settingsFile));
        // One line per service: each registers its own handlers on this server.
        s.storage = new StorageService(s);
        s.files = new FileService(s);
        new ApiServer(s);
        s.server.start();
        return s;
    }

    private StandIn(int port, Properties settings) throws IOException {
        this.settings = settings;
        // Answers go out at once (no wait for the client's delayed ACKs between header and body).
        System.setProperty("sun.net.httpserver.nodelay", "true");
        pool = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private static Properties loadSettings(String file) throws IOException {
        Properties p = new Properties();
        InputStream in = file != null ? new FileInputStream(file)
                : StandIn.class.getResourceAsStream("standin.properties");
        if (in == null && new File("stubs/standin/standin.properties").exists()) {
            in = new FileInputStream("stubs/standin/standin.properties");
        }
        if (in == null) {
            throw new IOException("standin.properties not found");
        }
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    /** A user's setting, "user.<name>.<key>", or null. */
    public String userSetting(String user, String key) {
        return settings.getProperty("user." + user + "." + key);
    }

    public String newSession(String user) {
        String id = UUID.randomUUID().toString();
        synchronized (store) {
            sessions.put(id, user);
            sessionStarts.put(id, System.currentTimeMillis());
        }
        return id;
    }

    /** A session's user; null when unknown, or ended by the setting "session.seconds" (if set). */
    public String sessionUser(String id) {
        Long start = sessionStarts.get(id);
        String seconds = settings.getProperty("session.seconds");
        if (start != null && seconds != null && System.currentTimeMillis() - start >= Long.parseLong(seconds) * 1000) {
            return null;
        }
        return sessions.get(id);
    }

    // ---------------------------------------------------------------------------------------
    // Routing

    /** Handles one request: returns a JSON-able answer (sent as 200), or null when it sent one. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Writes a failure the way one service's clients read it. */
    public interface ErrorForm {
        void write(Req r, Fail f) throws IOException;
    }

    public static final ErrorForm PLAIN_ERRORS = (r, f) ->
            r.send(f.status, "text/plain", String.valueOf(f.getMessage()).getBytes(StandardCharsets.UTF_8));

    private static final class Route {
        final String prefix;
        final Handler handler;
        final ErrorForm errors;

        Route(String prefix, Handler handler, ErrorForm errors) {
            this.prefix = prefix;
            this.handler = handler;
            this.errors = errors;
        }
    }

    /** Every request whose path starts with prefix (the longest prefix wins) goes to handler. */
    public void route(String prefix, Handler handler, ErrorForm errors) {
        synchronized (routes) {
            routes.add(new Route(prefix, handler, errors));
            routes.sort((a, b) -> b.prefix.length() - a.prefix.length());
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        boolean part = ex.getRequestURI().getPath().startsWith("/storage/");
        if (part) {
            partPutsMost.accumulateAndGet(partPutsNow.incrementAndGet(), Math::max);
        }
        Req r;
        try {
            r = new Req(ex);
        } finally {
            if (part) {
                partPutsNow.decrementAndGet();
            }
        }
        Route route = null;
        synchronized (routes) {
            for (Route each : routes) {
                if (r.path.startsWith(each.prefix)) {
                    route = each;
                    break;
                }
            }
        }
        ErrorForm errors = route == null ? PLAIN_ERRORS : route.errors;
        try {
            if (route == null) {
                throw new Fail(404, "No such endpoint: " + r.method + " " + r.path);
            }
            Object answer;
            synchronized (store) {
                answer = route.handler.handle(r);
            }
            if (!r.sent) {
                r.sendJson(200, answer);
            }
        } catch (Fail f) {
            errors.write(r, f);
        } catch (IllegalArgumentException e) {
            errors.write(r, new Fail(400, "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            errors.write(r, new Fail(500, "Stand-in failure: " + e));
        } finally {
            ex.close();
        }
    }

    /** A failure answer: status, message, and optionally a payload of a named type. */
    public static class Fail extends RuntimeException {
        public final int status;
        public final String payloadType;
        public final Object payload;

        public Fail(int status, String message) {
            this(status, message, null, null);
        }

        public Fail(int status, String message, String payloadType, Object payload) {
            super(message);
            this.status = status;
            this.payloadType = payloadType;
            this.payload = payload;
        }
    }

    /** One request, its body read in full, and the means to answer it. */
    public static final class Req {
        public final HttpExchange ex;
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] body;
        /** Set by a service once it knows who calls. */
        public String user;
        boolean sent;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    if (!query.containsKey(k)) {
                        query.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A query parameter, or null. */
        public String q(String name) {
            return query.get(name);
        }

        /** A query parameter that must be there (else 400). */
        public String need(String name) {
            String v = query.get(name);
            if (v == null) {
                throw new Fail(400, "Missing parameter " + name);
            }
            return v;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonNode json() throws IOException {
            return JSON.readTree(body.length == 0 ? "null".getBytes(StandardCharsets.UTF_8) : body);
        }

        public void setHeader(String name, String value) {
            ex.getResponseHeaders().set(name, value);
        }

        /** Sends status and data, always with a Content-Length. */
        public void send(int status, String contentType, byte[] data) throws IOException {
            sent = true;
            if (contentType != null) {
                setHeader("Content-Type", contentType);
            }
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                ex.getResponseBody().write(data);
            }
        }

        public void sendJson(int status, Object answer) throws IOException {
            send(status, "application/json", JSON.writeValueAsBytes(answer));
        }
    }

    // ---------------------------------------------------------------------------------------
    // The store

    /** A versioned attribute value. */
    public static final class Attr {
        public String value;
        public int version;

        public Attr(String value, int version) {
            this.value = value;
            this.version = version;
        }
    }

    /** A folder or a file. Files hold their content, storage attributes and pending upload. */
    public static final class Node {
        public final String id;
        public final boolean dir;
        public String name;
        public Node parent;
        public String creator;
        public final long created;
        public long updated;
        public final Map<String, Attr> attrs = new TreeMap<>();
        public final Map<String, Node> children = new TreeMap<>();
        /** Files: id of the storage node, and its attributes (state, size, part_size, parts...). */
        public final String storageId;
        public final Map<String, Attr> storage = new TreeMap<>();
        public byte[] content = new byte[0];
        /** Files being uploaded: the upload's id and the parts received so far. */
        public String uploadId;
        public byte[][] parts;

        Node(String id, String storageId, boolean dir, String name, String creator) {
            this.id = id;
            this.storageId = storageId;
            this.dir = dir;
            this.name = name;
            this.creator = creator;
            this.created = System.currentTimeMillis();
            this.updated = created;
        }

        public String path() {
            if (parent == null) {
                return "/";
            }
            String p = parent.path();
            return (p.equals("/") ? "" : p) + "/" + name;
        }

        public String attr(String key) {
            Attr a = attrs.get(key);
            return a == null ? null : a.value;
        }

        public String storageAttr(String key) {
            Attr a = storage.get(key);
            return a == null ? "" : a.value;
        }

        /** Sets an attribute of the storage node, with the next version. */
        public void setStorageAttr(String key, String value) {
            Attr a = storage.get(key);
            storage.put(key, new Attr(value, a == null ? 1 : a.version + 1));
        }

        public boolean isUnder(Node ancestor) {
            for (Node n = this; n != null; n = n.parent) {
                if (n == ancestor) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The tree of nodes, found by path (/a/b) or id (:id, :id/rel). Errors are Fails. */
    public static final class Store {
        private long counter;
        private final Map<String, Node> byId = new HashMap<>();
        public final Node root = new Node(nextId(), null, true, "", null);

        Store() {
            byId.put(root.id, root);
        }

        private String nextId() {
            return String.format("%024x", ++counter);
        }

        public Collection<Node> all() {
            return byId.values();
        }

        public Node byId(String id) {
            return byId.get(id);
        }

        /** The node at a path, or 404. */
        public Node resolve(String vsPath) {
            Node n = find(vsPath);
            if (n == null) {
                throw new Fail(404, "Not found: " + vsPath);
            }
            return n;
        }

        /** The node at a path, or null. */
        public Node find(String vsPath) {
            if (vsPath == null || vsPath.isEmpty()) {
                throw new Fail(400, "No path given");
            }
            Node n = root;
            String rel = vsPath;
            if (vsPath.startsWith(":")) {
                int slash = vsPath.indexOf('/');
                n = byId.get(slash < 0 ? vsPath.substring(1) : vsPath.substring(1, slash));
                rel = slash < 0 ? "" : vsPath.substring(slash);
            }
            for (String part : rel.split("/")) {
                if (n == null) {
                    return null;
                }
                if (!part.isEmpty()) {
                    n = n.children.get(part);
                }
            }
            return n;
        }

        /** The folder to make something in: 404 when missing, 412 when a file. */
        public Node folder(String vsPath) {
            Node n = resolve(vsPath);
            if (!n.dir) {
                throw new Fail(412, "Not a folder: " + vsPath);
            }
            return n;
        }

        public Node mkdir(Node parent, String name, String user) {
            return add(parent, new Node(nextId(), null, true, checkName(parent, name, false), user));
        }

        public Node createFile(Node parent, String name, boolean autoRename, String user) {
            Node file = new Node(nextId(), nextId(), false, checkName(parent, name, autoRename), user);
            file.setStorageAttr("state", "EMPTY");
            file.setStorageAttr("size", "0");
            return add(parent, file);
        }

        /** The name to use under parent: 409 with the existing node on a clash unless renaming. */
        public String checkName(Node parent, String name, boolean autoRename) {
            if (name == null || name.isEmpty() || name.contains("/")) {
                throw new Fail(400, "Invalid name: " + name);
            }
            Node existing = parent.children.get(name);
            if (existing == null) {
                return name;
            }
            if (!autoRename) {
                throw new Fail(409, "Name taken: " + existing.path(), "NODE", existing);
            }
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; ; i++) {
                String candidate = base + " (" + i + ")" + ext;
                if (!parent.children.containsKey(candidate)) {
                    return candidate;
                }
            }
        }

        private Node add(Node parent, Node n) {
            n.parent = parent;
            parent.children.put(n.name, n);
            parent.updated = System.currentTimeMillis();
            byId.put(n.id, n);
            return n;
        }

        public Node copy(Node src, Node dstParent, String name, boolean autoRename, String user) {
            if (src.dir && dstParent.isUnder(src)) {
                throw new Fail(400, "Cannot copy a folder into itself");
            }
            String newName = checkName(dstParent, name == null || name.isEmpty() ? src.name : name, autoRename);
            Node copy = new Node(nextId(), src.dir ? null : nextId(), src.dir, newName, user);
            for (Map.Entry<String, Attr> a : src.attrs.entrySet()) {
                copy.attrs.put(a.getKey(), new Attr(a.getValue().value, a.getValue().version));
            }
            for (Map.Entry<String, Attr> a : src.storage.entrySet()) {
                copy.storage.put(a.getKey(), new Attr(a.getValue().value, a.getValue().version));
            }
            copy.content = src.content;
            add(dstParent, copy);
            for (Node child : new ArrayList<>(src.children.values())) {
                copy(child, copy, child.name, false, user);
            }
            return copy;
        }

        public Node move(Node n, Node dstParent, String name, boolean autoRename) {
            if (n == root || dstParent.isUnder(n)) {
                throw new Fail(400, "Cannot move " + n.path() + " into " + dstParent.path());
            }
            String newName = name == null || name.isEmpty() ? n.name : name;
            if (dstParent == n.parent && newName.equals(n.name)) {
                return n;
            }
            newName = checkName(dstParent, newName, autoRename);
            n.parent.children.remove(n.name);
            n.parent.updated = System.currentTimeMillis();
            n.name = newName;
            n.updated = System.currentTimeMillis();
            return add(dstParent, n);
        }

        /** Removes a node and everything under it. */
        public Node delete(Node n) {
            if (n == root) {
                throw new Fail(403, "The root cannot be deleted");
            }
            n.parent.children.remove(n.name);
            n.parent.updated = System.currentTimeMillis();
            forget(n);
            return n;
        }

        private void forget(Node n) {
            byId.remove(n.id);
            for (Node child : n.children.values()) {
                forget(child);
            }
        }

        /**
         * Sets attributes, each [value, version or null]: a null version sets, a given one must be
         * the current version plus one (a missing attribute is at 0, and also takes the initial
         * version 0), else 409 with the node.
         */
        public Node setAttrs(Node n, Map<String, Object[]> updates) {
            for (Map.Entry<String, Object[]> u : updates.entrySet()) {
                Integer version = (Integer) u.getValue()[1];
                Attr current = n.attrs.get(u.getKey());
                int currentVersion = current == null ? 0 : current.version;
                if (version != null && version != currentVersion + 1 && !(current == null && version == 0)) {
                    throw new Fail(409, "Stale version " + version + " of " + u.getKey()
                            + " (current " + currentVersion + ")", "NODE", n);
                }
            }
            for (Map.Entry<String, Object[]> u : updates.entrySet()) {
                Attr current = n.attrs.get(u.getKey());
                n.attrs.put(u.getKey(), new Attr((String) u.getValue()[0], current == null ? 1 : current.version + 1));
            }
            n.updated = System.currentTimeMillis();
            return n;
        }
    }
}
