/*
 * Replacement for the app's sync server, which cannot be had. Written from the app's client
 * (app.sync.SyncApi, ServerClient and the request and response classes): a small HTTP server on
 * this machine that does the server's work for app.sync.
 *
 * It keeps, in memory, each user's task lists, sub task lists, tasks, sub tasks and tags, keyed by
 * the user of the bearer id token (the Google sign-in stand-in's id token is the account's
 * address). Created rows get a uuid; every write gets a server time; a sync answers the rows that
 * other installs (Device-Uuid) wrote since the client's last sync time, in pages with a token.
 * It answers users, probe, invite, sync_complete and error. It never grants premium: `users`
 * answers premium false with no expiry, and `subscription` and `lifetime` purchases, which it
 * cannot verify with the store, are always refused.
 *
 * Start: java -cp <classes>:<gson jar> com.calsato.server.SyncServer [port] (README), then point
 * the app at it with the system property sync.server.url=http://127.0.0.1:<port>/api/v1/.
 *
 * A task list whose shared users name an account (by uuid or e-mail) is answered to that account's
 * syncs too, with its sub task lists, tasks and sub tasks, and the member's writes to them are
 * stored with the list's holder. The share link (GET share/<share token>?email=<account>, opened
 * in a browser, so it names the joining account instead of signing in) adds the account to the
 * list's shared users.
 */
package com.calsato.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SyncServer {

    /** For each synced kind: its path, the list key of its requests and answers, and the page keys. */
    private static final String[][] KINDS = {
            // path, list key, incoming key, saved key, next token key
            {"tasklists", "taskLists", "incomingTaskLists", "savedTaskLists", "nextToken"},
            {"tasks", "tasks", "incomingTasks", "savedTasks", "nextToken"},
            {"subtasklists", "subTaskLists", "subTaskLists", "sharedSubTaskLists", "nextPageToken"},
            {"subtasks", "subTasks", "subTasks", "sharedSubTasks", "nextPageToken"},
            {"tags", "tags", "tags", null, "nextPageToken"},
    };

    private static final String PREFIX = "/api/v1/";

    /** A stored row: the client's JSON, the server time of its last write and the install that wrote it. */
    private static class Row {
        JsonObject json;
        long time;
        String device;
    }

    /** A user's account and data. */
    public static class User {
        public final String uuid = UUID.randomUUID().toString();
        public final String email;
        public final Map<String, Map<String, Row>> rows = new HashMap<>();
        /** The sync_complete requests received, newest last. */
        public final List<JsonObject> syncCompletes = new ArrayList<>();
        /** The purchases the app tried to register (refused), each with its call. */
        public final List<JsonObject> purchases = new ArrayList<>();

        User(String email) {
            this.email = email;
        }

        /** The stored rows of a kind (its path, e.g. "tasks"), deleted ones included. */
        public List<JsonObject> rows(String kind) {
            List<JsonObject> list = new ArrayList<>();
            for (Row row : table(kind).values()) list.add(row.json);
            return list;
        }

        Map<String, Row> table(String kind) {
            return rows.computeIfAbsent(kind, k -> new LinkedHashMap<>());
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    /** The error reports received. */
    public final List<JsonObject> errors = new ArrayList<>();
    private final int pageSize;
    private final HttpServer http;
    private long clock;

    /** A server on the local port (0: any free port), answering pages of pageSize rows. */
    public SyncServer(int port, int pageSize) throws IOException {
        this.pageSize = pageSize;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX, this::handle);
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 100);
        server.start();
        System.out.println("Sync server at " + server.getUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL to give the app in sync.server.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** The user of an id token, or null when the server has none. */
    public synchronized User getUser(String idToken) {
        return users.get(idToken);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String method = exchange.getRequestMethod();
            String device = exchange.getRequestHeaders().getFirst("Device-Uuid");
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            JsonElement body = bytes.length == 0 ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));

            if (path.equals("error") && method.equals("POST")) {
                errors.add(body.getAsJsonObject());
                send(exchange, 200, new JsonObject());
                return;
            }
            if (path.equals("users") && method.equals("POST")) {
                // The token comes in the body here; the other calls send it as a bearer header.
                String token = body.getAsJsonObject().get("token").getAsString().replaceFirst("^Bearer ", "");
                send(exchange, 200, userJson(users.computeIfAbsent(token, User::new)));
                return;
            }
            if (path.startsWith("share/") && method.equals("GET")) {
                join(exchange, path.substring(6));
                return;
            }
            String token = bearer(exchange);
            if (token == null) {
                send(exchange, 401, error("sign-in required"));
                return;
            }
            User user = users.computeIfAbsent(token, User::new);
            switch (method + " " + path) {
                case "GET users":
                    send(exchange, 200, userJson(user));
                    return;
                case "DELETE users":
                    users.remove(token);
                    send(exchange, 200, new JsonObject());
                    return;
                case "GET probe":
                    JsonObject probe = new JsonObject();
                    probe.addProperty("timestamp", (double) System.currentTimeMillis());
                    send(exchange, 200, probe);
                    return;
                case "GET invite":
                    JsonObject invite = new JsonObject();
                    invite.addProperty("token", UUID.randomUUID().toString());
                    send(exchange, 200, invite);
                    return;
                case "POST subscription":
                case "POST lifetime":
                    body.getAsJsonObject().addProperty("call", path);
                    user.purchases.add(body.getAsJsonObject());
                    send(exchange, 402, error("purchase not verified: no store here"));
                    return;
                case "POST sync_complete":
                    user.syncCompletes.add(body.getAsJsonObject());
                    send(exchange, 200, new JsonObject());
                    return;
                default:
                    for (String[] kind : KINDS) {
                        if (kind[0].equals(path)) {
                            handleRows(exchange, method, kind, user, device, body);
                            return;
                        }
                    }
                    send(exchange, 404, error("no such call: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e)));
        }
    }

    /** POST creates rows, DELETE stores them deleted, PUT stores them and answers a sync page. */
    private void handleRows(HttpExchange exchange, String method, String[] kind, User user,
                            String device, JsonElement body) throws IOException {
        if (method.equals("POST") || method.equals("DELETE")) {
            // The deleted rows come marked deleted by the client; they stay as tombstones so the
            // other installs learn of the deletion.
            JsonObject answer = new JsonObject();
            answer.add(kind[1], store(user, kind[0], body.getAsJsonArray(), device));
            send(exchange, 200, answer);
            return;
        }
        if (!method.equals("PUT")) {
            send(exchange, 405, error("method not allowed"));
            return;
        }
        JsonObject request = body.getAsJsonObject();
        JsonArray saved = store(user, kind[0], request.getAsJsonArray(kind[1]), device);
        double since = request.get("syncTime").getAsDouble();
        // A follow-up page keeps the window of the first page: changes up to its sync time.
        long until = request.has("pageSyncTime") && !request.get("pageSyncTime").isJsonNull()
                ? (long) request.get("pageSyncTime").getAsDouble() : clock;
        String after = request.has("pageToken") && !request.get("pageToken").isJsonNull()
                ? request.get("pageToken").getAsString() : null;

        List<Row> changed = new ArrayList<>();
        for (User holder : users.values()) {
            for (Row row : holder.table(kind[0]).values()) {
                if ((holder == user || sharedWith(user, taskList(kind[0], row.json)))
                        && row.time > since && row.time <= until && !row.device.equals(device)
                        && (after == null || key(row).compareTo(after) > 0)) {
                    changed.add(row);
                }
            }
        }
        changed.sort(Comparator.comparing(SyncServer::key));
        JsonArray incoming = new JsonArray();
        for (Row row : changed.subList(0, Math.min(pageSize, changed.size()))) incoming.add(row.json);

        JsonObject page = new JsonObject();
        page.add(kind[2], incoming);
        if (kind[3] != null) page.add(kind[3], saved);
        page.addProperty(kind[4], changed.size() > pageSize ? key(changed.get(pageSize - 1)) : null);
        page.addProperty("syncTime", (double) until);
        send(exchange, 200, page);
    }

    /**
     * Stores the user's rows, giving a uuid to new ones, and answers them as stored. A row of a
     * task list shared with the user is stored with the list's holder.
     */
    private JsonArray store(User user, String kind, JsonArray rows, String device) {
        JsonArray stored = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject json = element.getAsJsonObject();
            Map<String, Row> table = user.table(kind);
            JsonObject list = taskList(kind, json);
            for (User holder : users.values()) {
                if (sharedWith(user, list) && holder.table("tasklists").containsKey(list.get("uuid").getAsString())) {
                    table = holder.table(kind);
                }
            }
            if (!json.has("uuid") || json.get("uuid").isJsonNull()) {
                json.addProperty("uuid", UUID.randomUUID().toString());
            }
            Row row = new Row();
            row.json = json;
            // Server times only grow, so a change is always after the sync time answered before it.
            row.time = clock = Math.max(clock + 1, System.currentTimeMillis());
            row.device = String.valueOf(device);
            table.put(json.get("uuid").getAsString(), row);
            stored.add(json);
        }
        return stored;
    }

    /**
     * The share link: adds the account named in the request to the shared users of the task list
     * with the share token, and makes the list and its rows new to every install.
     */
    private void join(HttpExchange exchange, String shareToken) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JsonObject list = find("tasklists", "share_token", new JsonPrimitive(shareToken));
        if (list == null || query == null || !query.startsWith("email=")) {
            send(exchange, 404, error("no such shared list or no account"));
            return;
        }
        User member = users.computeIfAbsent(query.substring(6), User::new);
        for (String[] name : new String[][]{{"shared_user_uuids", member.uuid}, {"shared_user_emails", member.email}}) {
            JsonArray names = names(list, name[0]);
            if (!names.contains(new JsonPrimitive(name[1]))) names.add(name[1]);
            list.addProperty(name[0], names.toString());
        }
        for (String[] kind : KINDS) {
            for (User holder : users.values()) {
                for (Row row : holder.table(kind[0]).values()) {
                    if (list.equals(taskList(kind[0], row.json))) {
                        row.time = clock = Math.max(clock + 1, System.currentTimeMillis());
                        row.device = "";
                    }
                }
            }
        }
        send(exchange, 200, list);
    }

    /** The stored task list a row belongs to: itself, or through its sub task list and task. */
    private JsonObject taskList(String kind, JsonObject json) {
        if (json == null) return null;
        switch (kind) {
            case "tasklists":
                return find(kind, "uuid", json.get("uuid"));
            case "subtasklists":
                return find("tasklists", "taskListId", json.get("parentTaskListId"));
            case "tasks":
                return taskList("subtasklists", find("subtasklists", "subTaskListId", json.get("taskListId")));
            case "subtasks":
                return taskList("tasks", find("tasks", "taskId", json.get("taskId")));
        }
        return null;
    }

    /** A stored row of any account whose key has the value, or null. */
    private JsonObject find(String kind, String key, JsonElement value) {
        for (User user : users.values()) {
            for (Row row : user.table(kind).values()) {
                if (value != null && value.equals(row.json.get(key))) return row.json;
            }
        }
        return null;
    }

    /** Whether a task list's shared users name the user, by uuid or e-mail. */
    private static boolean sharedWith(User user, JsonObject list) {
        return list != null && (names(list, "shared_user_uuids").contains(new JsonPrimitive(user.uuid))
                || names(list, "shared_user_emails").contains(new JsonPrimitive(user.email)));
    }

    /** A task list's shared users (uuids or e-mails): the app sends them as a JSON array in a string. */
    private static JsonArray names(JsonObject list, String key) {
        JsonElement names = list.get(key);
        return names == null || names.isJsonNull() ? new JsonArray() : JsonParser.parseString(names.getAsString()).getAsJsonArray();
    }

    /** Page order: by server time, then uuid; a page token is the key of the page's last row. */
    private static String key(Row row) {
        return String.format("%020d:%s", row.time, row.json.get("uuid").getAsString());
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ") || header.length() == 7) return null;
        return header.substring(7);
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userUuid", user.uuid);
        json.addProperty("email", user.email);
        json.addProperty("premium", false);
        json.addProperty("premiumExpiry", 0L);
        json.addProperty("syncRequired", true);
        return json;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
