// Stand-in for the portal's backend server (not part of the app): ajax.action, the login page and
// downloads over HTTP, socketAction/507100/<accountid> over WebSocket, all on 127.0.0.1 and answered
// from the state loaded from stubs/server/data.json (system property backend.data overrides the path).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BackendServer {
    static final String LOGIN_PATH = "app/native/page/common/native-login.html";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final SocketServer ws;
    private volatile JsonObject data;
    private volatile Path filesDir, uploadDir;
    /** JSESSIONID → accountid of the signed-in account. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** accountid → device token stored by 710398. */
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        BackendServer server = start(httpPort, wsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("backend stand-in ready: http://127.0.0.1:" + httpPort + "/ ws://127.0.0.1:" + wsPort + "/");
    }

    /** Starts both servers on 127.0.0.1 and returns once both listen. */
    public static BackendServer start(int httpPort, int wsPort) throws IOException {
        return new BackendServer(httpPort, wsPort);
    }

    private BackendServer(int httpPort, int wsPort) throws IOException {
        reset();
        HttpServer server = null;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
            ws = new SocketServer(this, new InetSocketAddress("127.0.0.1", wsPort));
            ws.startAndWait();
        } catch (IOException e) {
            if (server != null) server.stop(0);
            pool.shutdownNow();
            deleteTree(uploadDir);
            throw e;
        }
        http = server;
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
        deleteTree(uploadDir);
    }

    /** Reloads the data file and forgets sessions, device tokens and uploads. */
    public synchronized void reset() {
        try {
            Path file = Paths.get(System.getProperty("backend.data", "stubs/server/data.json")).toAbsolutePath();
            data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            filesDir = file.getParent().resolve("files");
            sessions.clear();
            deviceTokens.clear();
            deleteTree(uploadDir);
            uploadDir = Files.createTempDirectory("backend-upload");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs a new session in; returns its JSESSIONID, or null when the pair is wrong. */
    public String signIn(String account, String password) {
        JsonObject a = account("account", account);
        if (a == null || !a.get("password").getAsString().equals(password)) return null;
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, a.get("accountid").getAsString());
        return sid;
    }

    /** The device token 710398 stored for the account, or null. */
    public String deviceToken(String accountid) {
        return deviceTokens.get(accountid);
    }

    /** The account whose field key equals value, or null. */
    JsonObject account(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> notices(String accountid, String event) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject byEvent = data.getAsJsonObject("notices").getAsJsonObject(accountid);
        if (byEvent != null) {
            for (Map.Entry<String, JsonElement> entry : byEvent.entrySet()) {
                if (event != null && !event.equals(entry.getKey())) continue;
                entry.getValue().getAsJsonArray().forEach(n -> list.add(n.getAsJsonObject()));
            }
        }
        return list;
    }

    /** {"<event>": {"totalCount": unread notices}} for every event number the account has. */
    JsonObject events(String accountid) {
        JsonObject events = new JsonObject();
        JsonObject byEvent = data.getAsJsonObject("notices").getAsJsonObject(accountid);
        if (byEvent != null) {
            for (String event : byEvent.keySet()) {
                JsonObject count = new JsonObject();
                count.addProperty("totalCount", notices(accountid, event).stream().filter(n -> !n.get("read").getAsBoolean()).count());
                events.add(event, count);
            }
        }
        return events;
    }

    /** The text of the account's newest unread notice, "" when none is unread. */
    private String newestUnread(String accountid) {
        return notices(accountid, null).stream().filter(n -> !n.get("read").getAsBoolean())
                .max(Comparator.comparing(n -> n.get("time").getAsString()))
                .map(n -> n.get("text").getAsString()).orElse("");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && "ajax.action".equals(path)) ajax(ex);
            else if ("POST".equals(method) && "login.action".equals(path)) login(ex);
            else if ("GET".equals(method) && "jsp.action".equals(path)) jsp(ex);
            else if ("GET".equals(method)) download(ex, path);
            else send(ex, 404, "text/plain; charset=utf-8", "not found");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void ajax(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        boolean multipart = type.startsWith("multipart/form-data");
        List<Part> parts = multipart ? multipart(type, body) : new ArrayList<>();
        Map<String, String> fields = multipart ? new HashMap<>() : form(new String(body, StandardCharsets.UTF_8));
        for (Part p : parts) if (p.filename == null) fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
        String transcode = fields.getOrDefault("transcode", "");
        String message = fields.get("a-json-message");
        JsonObject msg = message == null ? new JsonObject() : JsonParser.parseString(message).getAsJsonObject();
        String accountid = sessions.get(sessionId(ex));

        JsonObject reply = new JsonObject();
        if (accountid == null) {
            reason(reply, "799009", "会话已失效，请重新登录");
        } else if ("507097".equals(transcode)) {
            JsonObject a = account("accountid", accountid);
            reason(reply, "000000", "success");
            reply.addProperty("usertype", a.get("usertype").getAsString());
            reply.addProperty("accountid", accountid);
        } else if ("507098".equals(transcode)) {
            reason(reply, "000000", newestUnread(accountid));
            reply.add("events", events(accountid));
        } else if ("710398".equals(transcode)) {
            if (!msg.has("deviceToken")) {
                reason(reply, "999999", "deviceToken不能为空");
            } else {
                deviceTokens.put(accountid, msg.get("deviceToken").getAsString());
                reason(reply, "000000", "success");
            }
        } else if ("300200".equals(transcode) || multipart) {
            reason(reply, "000000", "success");
            reply.add("files", store(parts));
        } else {
            reason(reply, "999999", "交易码[" + transcode + "]不存在");
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
    }

    /** Stores the uploaded files in a new numbered folder; answers name, size and download path of each. */
    private JsonArray store(List<Part> parts) throws IOException {
        JsonArray stored = new JsonArray();
        Path dir = uploadDir.resolve(String.valueOf(uploads.incrementAndGet()));
        for (Part p : parts) {
            if (p.filename == null || p.filename.isEmpty()) continue;
            String name = Paths.get(p.filename).getFileName().toString();
            Files.createDirectories(dir);
            Files.write(dir.resolve(name), p.data);
            JsonObject f = new JsonObject();
            f.addProperty("name", name);
            f.addProperty("size", p.data.length);
            f.addProperty("path", "upload/" + dir.getFileName() + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
            stored.add(f);
        }
        return stored;
    }

    private void jsp(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if ("101001".equals(query.get("transcode")) && LOGIN_PATH.equals(query.get("path"))) {
            send(ex, 200, "text/html; charset=utf-8", page(null, true));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        }
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String sid = signIn(fields.get("account"), fields.get("password"));
        if (sid == null) {
            send(ex, 200, "text/html; charset=utf-8", page("账号或密码错误", true));
        } else {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
            send(ex, 200, "text/html; charset=utf-8", page("登录成功：" + fields.get("account"), false));
        }
    }

    private void download(HttpExchange ex, String path) throws IOException {
        Path root = path.startsWith("files/") ? filesDir : path.startsWith("upload/") ? uploadDir : null;
        Path file = root == null ? null : root.resolve(path.substring(path.indexOf('/') + 1)).normalize();
        if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static String page(String note, boolean form) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                + (note == null ? "" : "<p>" + note + "</p>")
                + (!form ? "" : "<form method=\"post\" action=\"login.action\">"
                + "<p>账号 <input name=\"account\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">登录</button></p></form>")
                + "</body></html>";
    }

    private static void reason(JsonObject reply, String code, String remark) {
        reply.addProperty("reasoncode", code);
        reply.addProperty("reasonremark", remark);
    }

    /** The JSESSIONID cookie of the request, "" when it has none. */
    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("JSESSIONID=")) return cookie.trim().substring(11);
            }
        }
        return "";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** One part of a multipart body; filename is null for a plain field. */
    static class Part {
        final String name, filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    private static List<Part> multipart(String type, byte[] body) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        // The first delimiter has no leading CRLF
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start + 2, headEnd - start - 2, StandardCharsets.UTF_8);
            parts.add(new Part(param(head, "name"), param(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, next)));
            pos = next;
        }
        return parts;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void deleteTree(Path dir) {
        if (dir == null || !Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
