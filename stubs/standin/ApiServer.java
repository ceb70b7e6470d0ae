/*
 * Stand-in for the API server, test code only: the calls 002's APIUploadClient makes. Sign-in by
 * token (GET /1.0/session with X-SBG-Auth-Token) or by user name and password (POST
 * /v2/action/internal/login), the user's projects (GET /v2/action/internal/get_projects, in pages),
 * and the storage calls under /1.0/vs/file/ and /1.0/vs/upload/, which StandIn's storage service
 * answers on the shared store for the user of the X-SBG-Session-Id (or X-SBG-Auth-Token) header.
 * Users, their tokens (user.<name>.token) and the projects are in standin.properties; a project's
 * files live under /Projects/<project id>, so the file/tag service sees them. Errors take the
 * storage service's form.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn.Fail;
import standin.StandIn.Node;
import standin.StandIn.Req;

public class ApiServer {

    private final StandIn standIn;

    public ApiServer(StandIn standIn) {
        this.standIn = standIn;
        // Every project's folder exists from the start.
        for (Map<String, Object> project : projects(null)) {
            Node n = standIn.store.root;
            for (String name : ("Projects/" + project.get("projectId")).split("/")) {
                Node child = n.children.get(name);
                n = child != null ? child : standIn.store.mkdir(n, name, null);
            }
        }
        StandIn.ErrorForm errors = standIn.storage.errors;
        standIn.route("/1.0/session", this::session, errors);
        standIn.route("/v2/action/internal/", this::action, errors);
        standIn.route("/1.0/vs/file/", r -> standIn.storage.fs(r.path.substring("/1.0/vs/file/".length()), signedIn(r)), errors);
        standIn.route("/1.0/vs/upload/", this::upload, errors);
    }

    private String tokenUser(String token) {
        for (String key : standIn.settings.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".token") && standIn.settings.getProperty(key).equals(token)) {
                return key.substring("user.".length(), key.length() - ".token".length());
            }
        }
        return null;
    }

    /** Sets r.user from the (unended) session header, else the token header: 401 when neither is known. */
    private Req signedIn(Req r) {
        r.user = standIn.sessionUser(r.header("X-SBG-Session-Id"));
        if (r.user == null && r.header("X-SBG-Auth-Token") != null) {
            r.user = tokenUser(r.header("X-SBG-Auth-Token"));
        }
        if (r.user == null) {
            throw new Fail(401, "Not signed in");
        }
        return r;
    }

    private Object session(Req r) {
        String user = tokenUser(String.valueOf(r.header("X-SBG-Auth-Token")));
        if (user == null) {
            throw new Fail(401, "Invalid token");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", standIn.newSession(user));
        m.put("username", user);
        return m;
    }

    private Object action(Req r) throws Exception {
        String op = r.path.substring("/v2/action/internal/".length());
        if (op.equals("login") && r.method.equals("POST")) {
            JsonNode body = r.json();
            String user = body == null ? null : body.path("username").asText(null);
            String password = standIn.userSetting(String.valueOf(user), "password");
            if (password == null || !password.equals(body.path("password").asText(null))) {
                throw new Fail(401, "Wrong user name or password");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sessionID", standIn.newSession(user));
            m.put("user", Collections.singletonMap("username", user));
            return m;
        }
        if (op.equals("get_projects") && r.method.equals("GET")) {
            List<Map<String, Object>> all = projects(signedIn(r).user);
            int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
            int limit = r.q("limit") == null ? 100 : Integer.parseInt(r.q("limit"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("offset", offset);
            m.put("limit", limit);
            m.put("total", all.size());
            m.put("items", all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
            return m;
        }
        throw new Fail(404, "No such endpoint: " + r.method + " " + r.path);
    }

    /**
     * The projects of the settings (project.<n>.id, .field, .name, .write, .read; users
     * comma-separated) in order of n, with the user's permission; only the user's (any when null).
     */
    private List<Map<String, Object>> projects(String user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; standIn.settings.getProperty("project." + i + ".id") != null; i++) {
            String key = "project." + i + ".";
            boolean write = members(key + "write").contains(user);
            if (user == null || write || members(key + "read").contains(user)) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("projectId", standIn.settings.getProperty(key + "id"));
                p.put("project", standIn.settings.getProperty(key + "field"));
                p.put("name", standIn.settings.getProperty(key + "name"));
                p.put("permissionDTO", Collections.singletonMap("write", write));
                list.add(p);
            }
        }
        return list;
    }

    private List<String> members(String key) {
        return Arrays.asList(standIn.settings.getProperty(key, "").split("\\s*,\\s*"));
    }

    /** The storage service's upload calls; a reserved part's URL is answered as a JSON string. */
    private Object upload(Req r) throws Exception {
        String op = r.path.substring("/1.0/vs/upload/".length());
        return op.equals("reserve") ? standIn.storage.reserve(signedIn(r)) : standIn.storage.upload(op, signedIn(r));
    }
}
