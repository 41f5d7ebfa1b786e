// Stand-in for the app's backend server (www.sample-host.example and the other hosts the app names):
// a JDK HttpServer on port 80 that keeps its state in memory, starting from /server/seed.json.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class AppServer {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String NOTIFY_URL = "http://www.sample-host.example/pay/notify.do";
    /** The state lives in the JVM's system properties, so classes loaded twice (one test sandbox each) share it. */
    private static final String STATE_KEY = "server.AppServer.state";
    private static final Random RANDOM = new Random();

    interface Handler { Object handle(Req r) throws Exception; }
    private record Route(String verb, Handler handler) {}
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Consumer<Map<String, Object>>> PAID = new HashMap<>();
    private static HttpServer http;

    static {
        System.setProperty("java.awt.headless", "true");
        AccountApi.register();
        IndexApi.register();
        BookingApi.register();
        ServiceApi.register();
        CoffeeApi.register();
        ParkingApi.register();
        PropertyApi.register();
        post("/pay/notify.do", AppServer::notifyPaid);
    }

    private AppServer() {}

    /** Starts the server once per JVM (a second call, also from another class loader such as a second test sandbox, does nothing). */
    public static synchronized void start() {
        if (http != null || System.getProperties().containsKey(STATE_KEY + ".running")) return;
        state();
        try {
            http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 80), 50);
        } catch (BindException e) {
            throw new IllegalStateException("port 80 of " + System.getProperty("stub.ip", "127.0.0.1") + " is taken by another process", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", AppServer::dispatch);
        http.start();
        System.getProperties().put(STATE_KEY + ".running", Boolean.TRUE);
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        http = null;
        System.getProperties().remove(STATE_KEY + ".running");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("server stand-in on http://" + System.getProperty("stub.ip", "127.0.0.1") + ":80/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- accessors for tests and LockApi

    /** The last SMS code issued to this mobile (register or password reset); for tests only. */
    public static String lastSmsCode(String mobile) {
        synchronized (state()) {
            Object c = map(state().get("smsCodes")).get(mobile);
            return c == null ? null : String.valueOf(map(c).get("code"));
        }
    }

    /** A copy of a table of the state ("users", "orders", "coffeeOrders", "visitRecords", ...); for tests only. */
    public static List<Map<String, Object>> table(String name) {
        synchronized (state()) {
            return JSON.convertValue(rows(name), JSON.getTypeFactory().constructCollectionType(List.class, Map.class));
        }
    }

    /** Throws the state away and reloads the seed data; for tests only. */
    public static void reset() {
        synchronized (state()) {
            Map<String, Object> s = state();
            s.clear();
            s.putAll(loadSeed());
        }
    }

    /** The user record that a loginToken or a lock-SDK ttoken belongs to, or null. */
    public static Map<String, Object> userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        synchronized (state()) {
            Object id = map(state().get("tokens")).get(token);
            return id == null ? null : find("users", "id", id);
        }
    }

    /** The form (POST body) and query parameters of a request. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // one request per connection: the app's client keeps no connection to a server that may restart
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- routing

    static void get(String path, Handler h) { ROUTES.put(path, new Route("GET", h)); }
    static void post(String path, Handler h) { ROUTES.put(path, new Route("POST", h)); }
    static void page(String path, Handler h) { get(path, h); }
    static void onPaid(String kind, Consumer<Map<String, Object>> c) { PAID.put(kind, c); }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            synchronized (state()) {
                if (path.startsWith("/lock-api/")) {
                    LockApi.handle(ex);
                    return;
                }
                Route route = ROUTES.get(path);
                if (route == null) {
                    if (path.contains("/assets/") && "GET".equals(ex.getRequestMethod())) image(ex, path);
                    else send(ex, 404, "text/plain; charset=UTF-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!route.verb().equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain; charset=UTF-8", (path + " takes " + route.verb()).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Req r = new Req(ex, params(ex));
                Map<String, Object> envelope;
                try {
                    Object result = route.handler().handle(r);
                    if (result instanceof Raw raw) {
                        send(ex, 200, raw.type(), raw.body());
                        return;
                    }
                    envelope = envelope(1, result, List.of(), null);
                } catch (Reply e) {
                    envelope = envelope(e.code, null, e.code == 0 ? List.of(m("field", e.field, "message", e.getMessage())) : List.of(), e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    envelope = envelope(3, null, List.of(), "服务器处理失败: " + e);
                }
                send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(envelope));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(int code, Object returnObject, List<?> errors, String message) {
        return m("code", code, "returnObject", returnObject, "errors", errors, "message", message == null ? "" : message);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    // ---------------------------------------------------------------- request, replies

    /** One request: its parameters, plus the logged-in user it names. */
    static final class Req {
        final HttpExchange ex;
        final Map<String, String> p;

        Req(HttpExchange ex, Map<String, String> p) { this.ex = ex; this.p = p; }

        /** The parameter, or null when absent, empty or the text "null" (a Java null sent by the app). */
        String str(String name) {
            String v = p.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String name, String message) {
            String v = str(name);
            if (v == null || v.isBlank()) throw Reply.invalid(name, message);
            return v.trim();
        }

        long lng(String name) {
            String v = need(name, "缺少参数 " + name);
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw Reply.invalid(name, name + " 不是数字");
            }
        }

        int integer(String name, int dflt) {
            String v = str(name);
            if (v == null) return dflt;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw Reply.invalid(name, name + " 不是数字");
            }
        }

        JsonNode json(String name) {
            String v = need(name, "缺少参数 " + name);
            try {
                return JSON.readTree(v);
            } catch (IOException e) {
                throw Reply.invalid(name, name + " 不是JSON");
            }
        }

        /** The user the loginToken names; code 2 when there is none. */
        Map<String, Object> user() {
            Map<String, Object> u = userByToken(str("loginToken"));
            if (u == null) throw new Reply(2, null, "未登录");
            return u;
        }

        /** The logged-in user's active membership; code 4 when the user is not a bound member. */
        Map<String, Object> member() {
            Map<String, Object> mem = map(user().get("member"));
            if (mem == null || !"已激活".equals(mem.get("memberStatus"))) throw new Reply(4, null, "会员没有绑定");
            return mem;
        }

        String cookie(String name) {
            String h = ex.getRequestHeaders().getFirst("Cookie");
            if (h == null) return null;
            for (String c : h.split(";\\s*")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
            return null;
        }
    }

    /** A reply other than success: 0 validation error (with its field), 2 not logged in, 3 server failure, 4 member not bound. */
    static final class Reply extends RuntimeException {
        final int code;
        final String field;

        Reply(int code, String field, String message) {
            super(message);
            this.code = code;
            this.field = field;
        }

        static Reply invalid(String field, String message) { return new Reply(0, field, message); }
        static Reply fail(String message) { return new Reply(3, null, message); }
    }

    /** A reply that is not wrapped in the envelope (web pages). */
    record Raw(String type, byte[] body) {}

    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
        return new Raw("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A JavaScript string literal (single quotes) of a JSON text, for the onclick of a link. */
    static String jsArg(Object value) throws IOException {
        return esc("'" + JSON.writeValueAsString(value).replace("\\", "\\\\").replace("'", "\\'") + "'");
    }

    // ---------------------------------------------------------------- state

    @SuppressWarnings("unchecked")
    static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent(STATE_KEY, k -> loadSeed());
    }

    private static Map<String, Object> loadSeed() {
        try (InputStream in = AppServer.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IllegalStateException("/server/seed.json is not on the class path");
            @SuppressWarnings("unchecked")
            Map<String, Object> s = JSON.readValue(in, LinkedHashMap.class);
            for (Map<String, Object> u : rows(s, "users")) u.put("password", md5((String) u.get("password")));
            s.put("tokens", new LinkedHashMap<String, Object>());
            s.put("smsCodes", new LinkedHashMap<String, Object>());
            s.put("uploads", new LinkedHashMap<String, Object>());
            s.put("ids", new LinkedHashMap<String, Object>());
            return java.util.Collections.synchronizedMap(s);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) { return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o; }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> s, String table) {
        return (List<Map<String, Object>>) s.computeIfAbsent(table, k -> new ArrayList<Map<String, Object>>());
    }

    static List<Map<String, Object>> rows(String table) { return rows(state(), table); }

    static List<Map<String, Object>> where(String table, String key, Object value) {
        return rows(table).stream().filter(r -> eq(r.get(key), value)).collect(Collectors.toList());
    }

    static Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> r : rows(table)) if (eq(r.get(key), value)) return r;
        return null;
    }

    static Map<String, Object> insert(String table, Map<String, Object> row) {
        row.put("id", nextId(table));
        rows(table).add(row);
        return row;
    }

    /** The next free id of a table (seed ids included). */
    static long nextId(String table) {
        Map<String, Object> ids = map(state().get("ids"));
        long next = ids.containsKey(table) ? num(ids.get(table)) + 1
                : rows(table).stream().mapToLong(r -> num(r.get("id"))).max().orElse(0) + 1;
        ids.put(table, next);
        return next;
    }

    static boolean eq(Object a, Object b) { return a != null && b != null && String.valueOf(a).equals(String.valueOf(b)); }

    static long num(Object o) {
        if (o instanceof Number n) return n.longValue();
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** PageDto: one page (1-based) of a list. */
    static Map<String, Object> pageOf(List<?> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return m("content", from >= all.size() ? List.of() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    /** {"page":P,"pageSize":S} carried in a form field. */
    static int[] pageQuery(Req r, String name) {
        JsonNode q = r.json(name);
        int page = q.path("page").asInt(1), size = q.path("pageSize").asInt(10);
        if (page < 1 || size < 1) throw Reply.invalid(name, "分页参数错误");
        return new int[] {page, size};
    }

    /**
     * The value of one search condition in the app's searchParams texts: [{"fieldName":F,"value":V,...}],
     * {"searchParams":[...]} (also the malformed variant) or {"F":V}. Null when there is none.
     */
    static String searchValue(String searchParams, String field) {
        if (searchParams == null) return null;
        Matcher cond = Pattern.compile("\"fieldName\"\\s*:\\s*\"" + Pattern.quote(field) + "\"[^}]*?\"value\"\\s*:\\s*\"?([^\",}\\]]*)").matcher(searchParams);
        if (cond.find()) return cond.group(1).trim();
        Matcher plain = Pattern.compile("\"" + Pattern.quote(field) + "\"\\s*:\\s*\"?([^\",}\\]]*)").matcher(searchParams);
        return plain.find() ? plain.group(1).trim() : null;
    }

    /** Wall-clock time in epoch milliseconds. */
    static long now() { return java.time.Instant.now().toEpochMilli(); }

    static long parseTime(String text, String pattern, String field) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            return f.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw Reply.invalid(field, field + " 的格式应为 " + pattern);
        }
    }

    static String format(long millis, String pattern) { return new SimpleDateFormat(pattern).format(millis); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** A new order or trade number: time stamp plus a running counter, 20 digits. */
    static String serial() {
        return format(now(), "yyyyMMddHHmmss") + String.format("%06d", nextId("serials"));
    }

    /** An order message for the user (the messages screen lists them). */
    static void message(Object userId, String orderId, String title, String content) {
        Map<String, Object> msg = m("userId", userId, "orderId", orderId, "title", title, "content", content, "createTime", now());
        insert("messages", msg);
    }

    // ---------------------------------------------------------------- payments

    /** 0/1/2 or 支付宝/微信/银联. */
    static int payType(Req r, String name) {
        String v = r.need(name, "请选择支付方式");
        return switch (v) {
            case "0", "支付宝" -> 0;
            case "1", "微信" -> 1;
            case "2", "银联" -> 2;
            default -> throw Reply.invalid(name, "不支持的支付方式: " + v);
        };
    }

    static final String[] PAY_NAMES = {"支付宝", "微信", "银联"};

    /**
     * Opens a trade for an order and gives the payInfo the payment SDK starts with: Alipay an order
     * string, WeChat a JSON text, UnionPay the TN. The order is marked paid only by /pay/notify.do.
     */
    static String payInfo(String kind, Object orderKey, Object userId, int payType, long amountFen, String subject) {
        String tradeNo = serial();
        insert("trades", m("tradeNo", tradeNo, "kind", kind, "orderKey", orderKey, "userId", userId,
                "payType", PAY_NAMES[payType], "amount", amountFen, "status", "待支付", "createTime", now()));
        String yuan = String.format("%.2f", amountFen / 100.0);
        switch (payType) {
            case 0: {
                String order = "partner=\"2088000000000000\"&seller_id=\"pay@sample-host.example\"&out_trade_no=\"" + tradeNo
                        + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + yuan
                        + "\"&notify_url=\"" + NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                        + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
                return order + "&sign=\"" + md5(order) + "\"&sign_type=\"MD5\"";
            }
            case 1: {
                Map<String, Object> req = m("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", tradeNo,
                        "noncestr", token(), "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay");
                // Unlike WeChat Pay, whose app-payment sign is the MD5 of the sorted fields
                // followed by &key= and the merchant key, this stub hashes the sorted fields
                // alone, and its prepayid is the local trade number rather than one that WeChat
                // issues.
                String signed = new java.util.TreeMap<>(req).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("&"));
                req.put("sign", md5(signed).toUpperCase());
                try {
                    return JSON.writeValueAsString(req);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            default:
                return tradeNo;
        }
    }

    /** POST /pay/notify.do tradeNo, status: the payment provider reports a trade; "success" marks its order paid. */
    private static Object notifyPaid(Req r) {
        Map<String, Object> trade = find("trades", "tradeNo", r.need("tradeNo", "缺少 tradeNo"));
        if (trade == null) throw Reply.invalid("tradeNo", "没有这个交易号");
        if (!"success".equals(r.str("status"))) {
            if (!"已支付".equals(trade.get("status"))) trade.put("status", "支付失败");
            return false;
        }
        if (!"已支付".equals(trade.get("status"))) {
            trade.put("status", "已支付");
            trade.put("payTime", now());
            PAID.get((String) trade.get("kind")).accept(trade);
        }
        return true;
    }

    // ---------------------------------------------------------------- images

    /** Stores an uploaded image (Base64) under assets path "api/upload/<dir>/<name>.png|jpg"; returns the path after "api/". */
    static String storeImage(String base64, String dir, String field) {
        byte[] bytes;
        try {
            bytes = java.util.Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw Reply.invalid(field, "图片不是Base64");
        }
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        boolean jpg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        if (!png && !jpg) throw Reply.invalid(field, "图片格式不支持");
        String path = "upload/" + dir + "/" + serial() + (png ? ".png" : ".jpg");
        map(state().get("uploads")).put("api/" + path, java.util.Base64.getEncoder().encodeToString(bytes));
        return path;
    }

    private static final Map<String, byte[]> PLACEHOLDERS = new HashMap<>();

    private static void image(HttpExchange ex, String path) throws IOException {
        String key = path.substring(path.indexOf("/assets/") + "/assets/".length());
        Object stored = map(state().get("uploads")).get(key);
        if (stored != null) {
            byte[] bytes = java.util.Base64.getDecoder().decode((String) stored);
            send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
            return;
        }
        send(ex, 200, "image/png", PLACEHOLDERS.computeIfAbsent(key, AppServer::placeholder));
    }

    /** A small PNG: one solid shape on a plain ground, its colour taken from the path. */
    private static byte[] placeholder(String key) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.55f, 0.75f));
        g.fillOval(40, 20, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
