// Stand-in for the app's market server (UrlUtil.BASE_URL, paths "module/action"), and on the same
// port for the cloud printer service (Request.java) and the WeChat template message API
// (WXPromitUtil). JDK HTTP server + Gson, everything kept in memory. This class is the core:
// it parses the requests, checks the token, routes to the handlers the module classes register,
// and writes the replies {"code":..,"data":..}.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class MarketServer {

    /** Answers one path. Return a reply from ok()/reply()/fail() (any JSON), a String (HTML) or byte[]. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A part of a computed amount (balance, arrears, in/out money) for one record of a stall. */
    public interface Sum {
        double of(long stallsId, long id);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Set<String> needLogin = new HashSet<String>();
    private final Map<String, List<Sum>> sums = new HashMap<String, List<Sum>>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final String wechatToken = "wx-" + UUID.randomUUID().toString().replace("-", "");
    private HttpServer http;

    public MarketServer() {
        // 每个模块组一个类, 在这里登记它的处理器
        SimpleModule.register(this);
        BasisModule.register(this);
        CashierModule.register(this);
        UserInfoModule.register(this);
        OutsideModule.register(this);
        TrainModule.register(this);
        WholesaleModule.register(this);
        ExpendModule.register(this);
        ReceivablesModule.register(this);
        CollectModule.register(this);
        // 分享用的小图 (UrlUtil.SHARE_SMALL_PIC_URL): 一张纯绿的占位图
        BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x4CAF50));
        g.fillRect(0, 0, 100, 100);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        putFile("images/share_small_pic.png", png.toByteArray());
    }

    // ---- 登记 ----

    /** A path that needs a login: an unknown token answers 201 before the handler runs. */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
        needLogin.add(path);
    }

    /** A path anyone may call (no token). */
    public void open(String path, Handler handler) {
        handlers.put(path, handler);
        needLogin.remove(path);
    }

    /** Adds a part to the named amount, e.g. addSum("customer.money", ...). */
    public synchronized void addSum(String name, Sum sum) {
        List<Sum> list = sums.get(name);
        if (list == null) {
            list = new ArrayList<Sum>();
            sums.put(name, list);
        }
        list.add(sum);
    }

    /** The named amount: the total of its registered parts (0 when none). */
    public double sum(String name, long stallsId, long id) {
        List<Sum> list;
        synchronized (this) {
            list = sums.containsKey(name) ? new ArrayList<Sum>(sums.get(name)) : new ArrayList<Sum>();
        }
        double total = 0;
        for (Sum s : list) {
            total += s.of(stallsId, id);
        }
        return round(total);
    }

    public Store store() {
        return store;
    }

    /** A new token for the boss (login). */
    public synchronized String newToken(long bossId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, bossId);
        return token;
    }

    /** The boss id of a token, or -1 when unknown. */
    public synchronized long bossOf(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? -1 : id;
    }

    /** Keeps bytes served by GET at the path (e.g. "images/head/1.jpg", no leading slash). */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The access token the WeChat stand-in accepts (market replies hand it to the app). */
    public String wechatToken() {
        return wechatToken;
    }

    // ---- 回复 ----

    public static JsonObject ok(Object data) {
        return reply(200, data);
    }

    public static JsonObject reply(int code, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", json(data));
        return o;
    }

    /** A refusal: code, "msg" and data null. */
    public static JsonObject fail(int code, String msg) {
        JsonObject o = reply(code, null);
        o.addProperty("msg", msg);
        return o;
    }

    /** Removes the stall's record named by the request field idField; 211 when there is none. */
    public static JsonObject removeRecord(Store db, Req r, String table, String idField) {
        JsonObject o = db.get(table, r.needId(idField), r.stallsId);
        if (o == null) {
            return fail(211, "记录不存在");
        }
        db.remove(table, Store.l(o, "id"));
        return ok(null);
    }

    public static JsonElement json(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement) {
            return (JsonElement) o;
        }
        return GSON.toJsonTree(o);
    }

    /** Money rounded to 2 decimals. */
    public static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- 启停 ----

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized int getPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Runs alone: java marketserver.MarketServer [port] (default 8089). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        MarketServer server = new MarketServer();
        port = server.start(port);
        System.out.println("Market server stand-in on http://127.0.0.1:" + port + "/");
    }

    // ---- 处理一个请求 ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Req r = new Req();
            r.token = ex.getRequestHeaders().getFirst("clientToken");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            readBody(ex, r);

            Handler h = handlers.get(path);
            if (h == null) {
                byte[] data = file(path);
                if (data != null) {
                    send(ex, 200, contentType(path), data);
                } else {
                    send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Object out;
            if (needLogin.contains(path) && !login(r)) {
                out = fail(201, "登录已失效，请重新登录");
            } else {
                try {
                    out = h.handle(r);
                } catch (Req.BadData e) {
                    out = fail(211, e.getMessage());
                }
            }
            if (out instanceof byte[]) {
                send(ex, 200, contentType(path), (byte[]) out);
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(json(out)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Fills boss and stall from the token; false when the token is unknown. */
    private boolean login(Req r) {
        long bossId = bossOf(r.token);
        JsonObject boss = bossId < 0 ? null : store.get("boss", bossId);
        if (boss == null) {
            return false;
        }
        List<JsonObject> stalls = store.where("stalls", "bossId", bossId);
        if (stalls.isEmpty()) {
            return false;
        }
        r.boss = boss;
        r.bossId = bossId;
        r.stalls = stalls.get(0);
        r.stallsId = Store.l(r.stalls, "id");
        return true;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /**
     * Form posts (application/x-www-form-urlencoded, UTF-8), multipart posts (text fields and
     * files), and JSON bodies (an object's plain values also go into params). A form field "data"
     * holding JSON counts as the JSON body.
     */
    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                r.json = parseJson(text);
            }
            if (r.json == null) {
                parseForm(text, r.params);
            }
        }
        if (r.json == null && r.params.containsKey("data")) {
            String data = r.params.get("data").trim();
            if (data.startsWith("{") || data.startsWith("[")) {
                r.json = parseJson(data);
            }
        }
        if (r.json != null && r.json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive() && !r.params.containsKey(e.getKey())) {
                    r.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }

    private static JsonElement parseJson(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.equals("")) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.equals("")) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String boundary(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /** Splits a multipart body at its boundary lines; text parts go to params, file parts to files. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = delimiter(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = delimiter(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start, end);
            int sep = 4;
            if (headEnd < 0) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start, end);
                sep = 2;
            }
            if (headEnd >= 0) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + sep, Math.max(headEnd + sep, end));
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        r.files.put(name, content);
                        r.fileNames.put(name, fileName);
                    } else {
                        r.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    /** The next boundary line: at the start or after a line break, followed by a line break or "--". */
    private static int delimiter(byte[] b, byte[] delim, int from) {
        int i = indexOf(b, delim, from, b.length);
        while (i >= 0) {
            boolean lineStart = i == 0 || b[i - 1] == '\n';
            int after = i + delim.length;
            boolean lineEnd = after >= b.length || b[after] == '\r' || b[after] == '\n'
                    || (after + 1 < b.length && b[after] == '-' && b[after + 1] == '-');
            if (lineStart && lineEnd) {
                return i;
            }
            i = indexOf(b, delim, i + 1, b.length);
        }
        return -1;
    }

    private static int indexOf(byte[] b, byte[] what, int from, int to) {
        outer:
        for (int i = Math.max(from, 0); i <= to - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
