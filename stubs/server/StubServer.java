// StubServer: a small stand-in for the app's backend (the PHP mobile API at
// main_url + "index.php/mobile_api/"), for tests and local runs. JDK 17 only, no dependencies.
// Run from the repo root:  java stubs/server/StubServer.java [port]   (default 8089)
// Data comes from data.json next to this file; its images are served from files/ as /files/<name>.
// Posted statuses live in memory only; uploaded images go to a temp directory, served as /uploads/<name>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {

    static final String API = "/index.php/mobile_api/";
    static final int PAGE_SIZE = 10;
    static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "gif", "image/gif", "webp", "image/webp", "html", "text/html; charset=utf-8");

    static Path baseDir;
    static Path uploadDir;
    static List<Map<String, Object>> categories, users, games, notifications, statuses;
    static Map<String, Object> admin;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String source = System.getProperty("jdk.launcher.sourcefile");
        baseDir = source != null ? Paths.get(source).toAbsolutePath().getParent() : null;
        if (baseDir == null || !Files.exists(baseDir.resolve("data.json"))) {
            baseDir = Paths.get("stubs/server").toAbsolutePath();
        }
        Map<String, Object> data = Json.cast(Json.parse(Files.readString(baseDir.resolve("data.json"))));
        categories = Json.cast(data.get("categories"));
        users = Json.cast(data.get("users"));
        games = Json.cast(data.get("games"));
        notifications = Json.cast(data.get("notifications"));
        statuses = new ArrayList<>(Json.cast(data.get("statuses")));
        admin = Json.cast(data.get("admin"));
        uploadDir = Files.createTempDirectory("stubserver-uploads");

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("StubServer listening on " + port);
    }

    // ---- HTTP plumbing ----

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, baseDir.resolve("files"), path.substring(7));
            } else if (path.startsWith("/uploads/")) {
                serveFile(ex, uploadDir, path.substring(9));
            } else if (path.startsWith(API)) {
                String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"),
                        "localhost:" + ex.getLocalAddress().getPort());
                Map<String, Object> answer = api(path.substring(API.length()), readRequest(ex), "http://" + host + "/");
                sendJson(ex, answer == null ? 404 : 200, answer == null ? Map.of("result", "unknown request") : answer);
            } else {
                sendJson(ex, 404, Map.of("result", "not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Map.of("result", "server error: " + e));
        } finally {
            ex.close();
        }
    }

    static void serveFile(HttpExchange ex, Path dir, String name) throws IOException {
        Path file = dir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !file.startsWith(dir)
                || !Files.isRegularFile(file)) {
            sendJson(ex, 404, Map.of("result", "not found"));
        } else {
            send(ex, 200, TYPES.getOrDefault(extension(name), "application/octet-stream"), Files.readAllBytes(file));
        }
    }

    static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.getResponseBody().close();
    }

    /** A parsed request: form fields plus an optional uploaded file. */
    record Request(Map<String, String> fields, String fileName, byte[] fileData) {
        String get(String key) {
            return fields.getOrDefault(key, "").trim();
        }
    }

    static Request readRequest(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> fields = new HashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), fields);
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/form-data") && m.find()) {
            return parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + m.group(1), fields);
        }
        parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        return new Request(fields, null, null);
    }

    static void parseUrlEncoded(String text, Map<String, String> into) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body held as ISO-8859-1 text (one char per byte, so file bytes survive). */
    static Request parseMultipart(String body, String delimiter, Map<String, String> fields) {
        String fileName = null;
        byte[] fileData = null;
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int start = pos + delimiter.length();
            int next = body.indexOf("\r\n" + delimiter, start);
            int split = body.indexOf("\r\n\r\n", start);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String headers = utf8(body.substring(start, split));
            String content = body.substring(split + 4, next);
            String name = headerParam(headers, "name");
            String file = headerParam(headers, "filename");
            if (file != null && !file.isEmpty()) {
                fileName = file;
                fileData = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                fields.put(name, utf8(content));
            }
            pos = next + 2;
        }
        return new Request(fields, fileName, fileData);
    }

    static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    // ---- The mobile API ----

    /** Answers one API call, or null for an unknown one. base is "http://host/". */
    static Map<String, Object> api(String name, Request req, String base) throws IOException {
        switch (name) {
            case "getCategories":
                return ordered("categories", categories.stream().map(c -> ordered(
                        "category_id", c.get("category_id"), "category_cover", url(base, c.get("category_cover")),
                        "category_img", url(base, c.get("category_img")), "category_name", c.get("category_name")))
                        .toList());
            case "getStatus":
                String lastId = req.get("last_id");
                int before = lastId.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(lastId);
                return ordered("status", newestFirst()
                        .filter(s -> s.get("category_id").equals(req.get("category_id"))
                                && s.get("status_type").equals(req.get("status_type")) && id(s) < before)
                        .limit(PAGE_SIZE).map(s -> statusJson(s, base)).toList());
            case "get_single_status":
                return ordered("status", newestFirst().filter(s -> s.get("status_id").equals(req.get("status_id")))
                        .map(s -> statusJson(s, base)).toList());
            case "get_admin_notification":
                return ordered("result", "1", "admin_notification", ordered("admin_text", admin.get("admin_text"),
                        "admin_link", url(base, admin.get("admin_link"))));
            case "addStatus":
                return ordered("result", addStatus(req));
            case "user_login":
                Map<String, Object> u = find(users, "profile_email", req.get("email"));
                if (u == null || !u.get("password").equals(req.fields().getOrDefault("password", ""))) {
                    return ordered("result", "0", "msg", "Wrong email or password");
                }
                return ordered("result", "1", "profile_id", u.get("profile_id"), "profile_name", u.get("profile_name"),
                        "profile_email", u.get("profile_email"), "profile_img", u.get("profile_img"),
                        "profile_status", u.get("profile_status"));
            case "getGames":
                return ordered("games", games.stream().map(g -> ordered("title", g.get("title"),
                        "img", url(base, g.get("img")), "url", url(base, g.get("url")))).toList());
            case "get_notifications":
                return ordered("notifications", notifications);
            default:
                return null;
        }
    }

    /** Stores a posted status and answers "DONE", or gives the reason it was refused. */
    static String addStatus(Request req) throws IOException {
        Map<String, Object> user = find(users, "profile_id", req.get("profile_id"));
        if (user == null) {
            return "Unknown user";
        }
        if (find(categories, "category_id", req.get("category_id")) == null) {
            return "Unknown category";
        }
        boolean hasImage = req.fileData() != null && req.fileData().length > 0;
        String text = req.get("status_txt");
        String img = req.get("status_img"); // a YouTube link, kept as is
        if (text.isEmpty() && !hasImage && img.isEmpty()) {
            return "Empty status";
        }
        String type = req.get("status_type").isEmpty() ? (hasImage ? "1" : "0") : req.get("status_type");
        String thumb = "";
        synchronized (statuses) {
            int newId = statuses.stream().mapToInt(StubServer::id).max().orElse(0) + 1;
            if (hasImage) {
                String ext = extension(req.fileName()).replaceAll("[^a-z0-9]", "");
                String stored = "status_" + newId + (ext.isEmpty() ? "" : "." + ext);
                Files.write(uploadDir.resolve(stored), req.fileData());
                img = "uploads/" + stored;
                thumb = img;
            }
            statuses.add(ordered("status_id", String.valueOf(newId), "profile_id", user.get("profile_id"),
                    "category_id", req.get("category_id"), "status_type", type, "status_txt", text,
                    "status_img", img, "status_img_thmb", thumb));
        }
        return "DONE";
    }

    static Stream<Map<String, Object>> newestFirst() {
        List<Map<String, Object>> copy;
        synchronized (statuses) {
            copy = new ArrayList<>(statuses);
        }
        return copy.stream().sorted(Comparator.comparingInt(StubServer::id).reversed());
    }

    static int id(Map<String, Object> status) {
        return Integer.parseInt((String) status.get("status_id"));
    }

    /** A status as the app reads it, with the poster's profile fields filled in. */
    static Map<String, Object> statusJson(Map<String, Object> s, String base) {
        Map<String, Object> found = find(users, "profile_id", (String) s.get("profile_id"));
        Map<String, Object> u = found != null ? found : Map.of();
        return ordered("status_id", s.get("status_id"), "profile_id", s.get("profile_id"),
                "profile_img_thmb", u.getOrDefault("profile_img", ""), "profile_img", url(base, u.get("profile_img")),
                "profile_name", u.getOrDefault("profile_name", ""),
                "profile_status", u.getOrDefault("profile_status", ""),
                "profile_email", u.getOrDefault("profile_email", ""), "category_id", s.get("category_id"),
                "status_txt", s.get("status_txt"), "status_img_thmb", url(base, s.get("status_img_thmb")),
                "status_img", url(base, s.get("status_img")), "status_type", s.get("status_type"));
    }

    /** Prefixes a stored path with the request's base URL; "" and absolute URLs pass through. */
    static String url(String base, Object path) {
        String p = Objects.toString(path, "");
        return p.isEmpty() || p.startsWith("http://") || p.startsWith("https://") ? p : base + p;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        return list.stream().filter(item -> Objects.equals(item.get(key), value)).findFirst().orElse(null);
    }

    static Map<String, Object> ordered(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // ---- Minimal JSON: objects, arrays, strings, numbers, true/false/null ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            if (p.skip() != text.length()) {
                throw p.error("trailing characters");
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        static <T> T cast(Object o) {
            return (T) o;
        }

        private Object value() {
            if (skip() >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (!peek('}')) {
                    do {
                        skip();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (peek(','));
                    expect('}');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (!peek(']')) {
                    do {
                        list.add(value());
                    } while (peek(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?").matcher(s).region(i, s.length());
            if (!m.lookingAt()) {
                throw error("unexpected character '" + c + "'");
            }
            i = m.end();
            boolean integral = m.group(1) == null && m.group(2) == null;
            return integral ? (Object) Long.parseLong(m.group()) : (Object) Double.parseDouble(m.group());
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') {
                    sb.append(c);
                } else if (s.charAt(i) == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    int k = "nrtbf".indexOf(s.charAt(i));
                    sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : s.charAt(i)); // also \" \\ \/
                    i++;
                }
            }
            expect('"');
            return sb.toString();
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        private boolean peek(char c) {
            if (skip() < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private RuntimeException error(String msg) {
            return new IllegalArgumentException("JSON: " + msg + " at offset " + i);
        }

        static String write(Object o) {
            if (o instanceof Map<?, ?> map) {
                StringJoiner out = new StringJoiner(",", "{", "}");
                map.forEach((k, v) -> out.add(write(String.valueOf(k)) + ":" + write(v)));
                return out.toString();
            }
            if (o instanceof List<?> list) {
                StringJoiner out = new StringJoiner(",", "[", "]");
                list.forEach(v -> out.add(write(v)));
                return out.toString();
            }
            if (!(o instanceof String str)) {
                return String.valueOf(o); // numbers, booleans, null
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char c : str.toCharArray()) {
                int k = "\"\\\n\r\t".indexOf(c);
                String plain = c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c);
                sb.append(k >= 0 ? "\\" + "\"\\nrt".charAt(k) : plain);
            }
            return sb.append('"').toString();
        }
    }
}
