/*
 * A stand-in for the panel backend (RetrofitApi's endpoint and the two image hosts), used here because
 * the real panel cannot be reached: a small HTTP server with its state in memory, seeded from
 * stubs/backend/data.json. Tests start it in-process; main() runs it for a person.
 */
package pro.jalbevik.hotdog.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BackendStub {

    private static final String PHOTOS = "/image/0/users/";
    private static final String[] USER_KEYS = {"id", "image", "name", "birthday", "regtipe_id", "sex",
            "points", "first_presents_taken", "phone", "email"};

    private final File dir = new File(System.getProperty("stubs.dir", "stubs"), "backend");
    private final HttpServer server;
    private JSONObject data;
    private JSONArray users, statuses, tickets, feedbacks;
    private Map<String, List<String>> tokens;
    private Map<String, byte[]> photos;
    private int installations, taken;
    private boolean down;

    private BackendStub(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) {
        try {
            return new BackendStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Points the app's three hosts here. Call it before RetrofitApi is loaded: its ENDPOINT is read once.
     */
    public void applySettings() {
        System.setProperty("hotdog.endpoint", url());
        System.setProperty("hotdog.images", url());
        System.setProperty("hotdog.photos", url() + PHOTOS.substring(1));
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Reloads the seed and forgets uploads, tokens, tickets and feedbacks.
     */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
            users = data.getJSONArray("users");
            statuses = data.getJSONArray("events_status");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        tickets = new JSONArray();
        feedbacks = new JSONArray();
        tokens = new HashMap<>();
        photos = new HashMap<>();
        installations = 0;
        taken = 0;
        down = false;
    }

    /** The stored user (with its password), or null. */
    public synchronized JSONObject user(String id) {
        return find(users, "id", id);
    }

    public synchronized List<String> tokens(String userId) {
        return new ArrayList<>(tokens.getOrDefault(userId, new ArrayList<String>()));
    }

    /** Each ticket: user_id, title, message. */
    public synchronized JSONArray tickets() {
        return tickets;
    }

    /** Each feedback: user_id, message, positive. */
    public synchronized JSONArray feedbacks() {
        return feedbacks;
    }

    public synchronized int installations() {
        return installations;
    }

    /** Sets the minimum app version checkAppVersion asks for, until reset. */
    public synchronized void minVersion(int version) {
        try {
            data.put("min_version", version);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties one of getAll's lists (news, events, ...) until reset. */
    public synchronized void clear(String list) {
        try {
            data.put(list, new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** While down, every connection is closed unanswered, as by a host that is out of service. */
    public synchronized void down(boolean down) {
        this.down = down;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String type = "image/png";
        byte[] body = null;
        int code = 200;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                JSONObject answer = call(query.substring(query.indexOf("f=") + 2), parse(exchange));
                type = "application/json; charset=utf-8";
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(PHOTOS)) {
                type = "image/jpeg";
                body = photos.get(path.substring(PHOTOS.length()));
            } else {
                File file = new File(dir, "images/" + path.substring(1));
                body = path.lastIndexOf('/') == 0 && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        if (body == null) {
            code = code == 200 ? 404 : code;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject call(String f, Map<String, byte[]> p) throws JSONException {
        JSONObject user = find(users, "id", text(p, "user_id"));
        switch (f) {
            case "login":
                user = find(users, "phone", text(p, "phone"));
                if (user == null || !text(p, "password").equals(user.optString("password", null))) {
                    return answer(0, "Неверный телефон или пароль");
                }
                return withStatuses(answer(1, "Вы успешно вошли"), user);
            case "registration":
                if (find(users, "phone", text(p, "phone")) != null) {
                    return answer(0, "Пользователь с таким телефоном уже зарегистрирован");
                }
                user = newUser("3", p).put("password", text(p, "password"));
                return answer(1, "Вы успешно зарегистрировались").put("user", out(user));
            case "social":
                user = null;
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (text(p, "regtipe_id").equals(u.optString("regtipe_id"))
                            && text(p, "social_id").equals(u.optString("social_id"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = newUser(text(p, "regtipe_id"), p).put("social_id", text(p, "social_id"));
                }
                return withStatuses(answer(1, "Вы успешно вошли"), user);
            case "update":
                user = find(users, "id", text(p, "id"));
                if (user == null) {
                    return answer(0, "Пользователь не найден");
                }
                fill(user, p);
                return answer(1, "Данные сохранены").put("user", out(user));
            case "takeGood":
                int points = Integer.parseInt(text(p, "points"));
                if (user == null || user.optInt("points") < points) {
                    return answer(0, "Недостаточно баллов");
                }
                user.put("points", String.valueOf(user.optInt("points") - points));
                return answer(1, "Покажите код официанту").put("taked_id", String.valueOf(++taken));
            case "takePresent":
                if (user == null || "1".equals(user.optString("first_presents_taken"))) {
                    return answer(0, "Подарок уже получен");
                }
                user.put("first_presents_taken", "1");
                return answer(1, "Покажите код официанту").put("taked_id", String.valueOf(++taken));
            case "postEvent":
                JSONObject row = null;
                for (int i = 0; i < statuses.length(); i++) {
                    JSONObject s = statuses.getJSONObject(i);
                    if (text(p, "user_id").equals(s.optString("user_id")) && text(p, "event_id").equals(s.optString("event_id"))) {
                        row = s;
                    }
                }
                if (row == null) {
                    row = new JSONObject().put("id", String.valueOf(statuses.length() + 1))
                            .put("event_id", text(p, "event_id")).put("user_id", text(p, "user_id"));
                    statuses.put(row);
                }
                row.put("status", "1").put("comment", "").put("url_to_check", text(p, "url_to_check"));
                return answer(1, "Заявка отправлена на проверку").put("events_status", row);
            case "installations":
                installations++;
                return new JSONObject().put("status", 1);
            case "getAll":
                JSONObject all = new JSONObject();
                for (String key : new String[] {"firstpresent", "news", "categories", "goods", "events", "settings"}) {
                    all.put(key, data.get(key));
                }
                return all;
            case "getUser":
                if (user == null) {
                    return answer(0, "Пользователь не найден");
                }
                return withStatuses(new JSONObject(), user);
            case "removeToken":
                if (tokens.containsKey(text(p, "user_id"))) {
                    // each registration (one per main-screen resume) is a row: removing the token removes them all
                    tokens.get(text(p, "user_id")).removeIf(text(p, "token")::equals);
                }
                return answer(1, "");
            case "registrationToken":
                tokens.computeIfAbsent(text(p, "user_id"), k -> new ArrayList<>()).add(text(p, "token"));
                return answer(1, "");
            case "ticket":
            case "feedback":
                JSONObject message = new JSONObject();
                for (String key : p.keySet()) {
                    if (!key.equals("panel_id")) {
                        message.put(key, text(p, key));
                    }
                }
                (f.equals("ticket") ? tickets : feedbacks).put(message);
                return answer(1, f.equals("ticket") ? "Сообщение отправлено" : "Спасибо за отзыв");
            case "checkAppVersion":
                boolean fresh = Integer.parseInt(text(p, "version")) >= data.getInt("min_version");
                return answer(fresh ? 1 : 0, fresh ? "" : "Вышла новая версия приложения");
            default:
                return null;
        }
    }

    private static JSONObject answer(int success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    /** Adds the user and that user's event statuses. */
    private JSONObject withStatuses(JSONObject answer, JSONObject user) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < statuses.length(); i++) {
            if (user.optString("id").equals(statuses.getJSONObject(i).optString("user_id"))) {
                rows.put(statuses.getJSONObject(i));
            }
        }
        return answer.put("user", out(user)).put("events_status", rows);
    }

    private JSONObject newUser(String regtipeId, Map<String, byte[]> p) throws JSONException {
        JSONObject user = new JSONObject().put("id", String.valueOf(users.length() + 1)).put("image", "")
                .put("regtipe_id", regtipeId).put("points", "0").put("first_presents_taken", "0");
        users.put(user);
        fill(user, p);
        return user;
    }

    /** Copies the form fields, and keeps a sent photo under a new name. */
    private void fill(JSONObject user, Map<String, byte[]> p) throws JSONException {
        for (String key : new String[] {"name", "phone", "email", "birthday", "sex"}) {
            user.put(key, text(p, key));
        }
        byte[] image = p.get("image");
        if (image != null && image.length > 0) {
            String name = "user" + user.getString("id") + "_" + (photos.size() + 1);
            photos.put(name + ".jpg", image);
            user.put("image", name);
        }
    }

    private static JSONObject out(JSONObject user) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : USER_KEYS) {
            json.put(key, user.optString(key));
        }
        return json;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String text(Map<String, byte[]> p, String key) {
        return p.containsKey(key) ? new String(p.get(key), StandardCharsets.UTF_8) : "";
    }

    /**
     * Splits a multipart/form-data body into its parts by name. The body is read as ISO-8859-1, one
     * char per byte, so file parts come back unchanged.
     */
    private static Map<String, byte[]> parse(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        if (!type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf(" name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 7, part.indexOf('"', name + 7));
            parts.put(key, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Panel backend stand-in at " + stub.url());
        System.out.println("Run the app with -Dhotdog.endpoint=" + stub.url() + " -Dhotdog.images=" + stub.url()
                + " -Dhotdog.photos=" + stub.url() + PHOTOS.substring(1));
        Thread.currentThread().join();
    }
}
