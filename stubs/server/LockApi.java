// Stand-in for the door-lock SDK's backend under /lock-api/ (Lock/List, Lock/Upload): villages, houses, locks and keys
// come from /server/locks.json; uploaded open logs are kept per user in the server state.
package server;

import com.dorsario.lock.library.util.Unit8;
import com.dorsario.lock.library.util.Utils;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.AppServer.JSON;
import static server.AppServer.eq;
import static server.AppServer.list;
import static server.AppServer.m;
import static server.AppServer.map;
import static server.AppServer.num;

public final class LockApi {

    /** Result code of a successful open in an uploaded log (KeyLogBean.RESULT_OPEN_SUCCESS). */
    private static final int RESULT_OPEN_SUCCESS = 2003;

    private static final Map<String, Object> LOCKS = load();

    private LockApi() {}

    /** Every request whose path starts with /lock-api/; AppServer.userByToken(token) resolves the SDK's token. */
    public static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").substring("/lock-api/".length());
        Map<String, Object> reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            AppServer.send(ex, 405, "text/plain; charset=UTF-8", (path + " takes POST").getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (path) {
            case "Lock/List" -> reply = lockList(AppServer.params(ex));
            case "Lock/Upload" -> reply = upload(AppServer.params(ex));
            default -> {
                AppServer.send(ex, 404, "text/plain; charset=UTF-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        AppServer.send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(reply));
    }

    /** The seeded lock with this MAC (colons, upper case), or null; the lock device stand-in reads its own record here. */
    public static Map<String, Object> lock(String mac) {
        for (Map<String, Object> l : list(LOCKS.get("locks"))) if (eq(l.get("mac"), mac)) return l;
        return null;
    }

    /** Lock/List AppKey, token: the user's villages, with the houses that hold a key of the user, with those keys. */
    private static Map<String, Object> lockList(Map<String, String> p) {
        if (!((List<?>) LOCKS.get("appKeys")).contains(p.get("AppKey"))) return error(-3, "AppKey 无效");
        Map<String, Object> user = AppServer.userByToken(p.get("token"));
        if (user == null) return error(-2, "登录已失效，请重新登录");

        List<Map<String, Object>> villages = new ArrayList<>();
        for (Map<String, Object> v : list(LOCKS.get("villages"))) {
            List<Map<String, Object>> houses = new ArrayList<>();
            for (Map<String, Object> h : list(v.get("houses"))) {
                List<Map<String, Object>> keys = new ArrayList<>();
                for (Map<String, Object> k : list(LOCKS.get("keys"))) {
                    if (eq(k.get("userId"), user.get("id")) && eq(k.get("houseId"), h.get("id"))) keys.add(key(k, user));
                }
                if (keys.isEmpty()) continue;
                houses.add(m("Id", h.get("id"), "Name", h.get("name"), "BuildingId", h.get("buildingId"),
                        "BuildingName", h.get("buildingName"), "FloorId", h.get("floorId"), "FloorName", h.get("floorName"),
                        "Address", h.get("address"), "IsInviting", false, "IsAdmin", false, "KeyCount", keys.size(), "Keys", keys));
            }
            if (houses.isEmpty()) continue;
            villages.add(m("Id", v.get("id"), "Name", v.get("name"), "Latitude", v.get("latitude"), "Longitude", v.get("longitude"),
                    "ProvinceName", v.get("provinceName"), "CityName", v.get("cityName"), "Address", v.get("address"),
                    "ContactNumber", v.get("contactNumber"), "Type", v.get("type"), "IsNeedCheckIn", false, "Houses", houses));
        }
        return m("ErrorCode", 0, "Message", "", "Location", "", "RefreshTime", AppServer.now() / 1000, "Data", villages);
    }

    private static Map<String, Object> key(Map<String, Object> k, Map<String, Object> user) {
        Map<String, Object> lock = lock((String) k.get("lock"));
        return m("Id", k.get("id"), "Cipher", cipher(k, lock), "UserFromMobile", "", "UserNameFrom", k.get("userNameFrom"),
                "CountryCode", "86", "UserTo", user.get("mobile"), "UserNameTo", user.get("nickname"), "Alias", k.get("alias"),
                "Type", k.get("type"), "AuthType", k.get("authType"), "State", 0, "StartTime", k.get("startTime"),
                "EndTime", k.get("endTime"), "IsShareable", false, "LockCode", lock.get("chipId"), "CreateTime", k.get("createTime"),
                "Sort", k.get("sort"), "IsShow", 1, "IsNeedCheckIn", false, "GroupId", 0, "GroupName", "");
    }

    /**
     * The key's 64-hex cipher: four blocks encrypted with Unit8 under the SDK's key constant. Plain text for lock
     * types up to 90: MAC(12) uuid(24) secret(6) index(6) category(2) issue time yyMMddHHmm(10) 0000; above 90 the
     * server layout that Utils.decodeCipher reorders: MAC(12) uuid(24) 00000000 secret(6) index(6) 00000000.
     */
    static String cipher(Map<String, Object> key, Map<String, Object> lock) {
        String mac = ((String) lock.get("mac")).replace(":", "");
        String uuid = (String) key.get("uuid");
        String index = null;
        for (Map<String, Object> u : list(lock.get("users"))) if (eq(u.get("uuid"), uuid)) index = (String) u.get("index");
        if (index == null) throw new IllegalStateException("lock " + lock.get("mac") + " has no user " + uuid);
        String secret = (String) lock.get("secret");
        String plain;
        if (num(key.get("type")) > 90) {
            plain = mac + uuid + "00000000" + secret + index + "00000000";
        } else {
            plain = mac + uuid + secret + index + String.format("%02d", num(lock.get("category")))
                    + AppServer.format(num(key.get("createTime")) * 1000, "yyMMddHHmm") + "0000";
        }
        String sdkKey = sdkKey();
        StringBuilder cipher = new StringBuilder(64);
        for (int i = 0; i < 64; i += 16) cipher.append(Unit8.EncryStrHex(plain.substring(i, i + 16), sdkKey));
        return cipher.toString();
    }

    /** Lock/Upload Items (a JSON array of open logs), token: keeps the logs for the user; Score = the user's successful opens. */
    private static Map<String, Object> upload(Map<String, String> p) {
        Map<String, Object> user = AppServer.userByToken(p.get("token"));
        if (user == null) return error(-2, "登录已失效，请重新登录");
        JsonNode items;
        try {
            items = JSON.readTree(p.get("Items") == null ? "" : p.get("Items"));
        } catch (IOException e) {
            items = null;
        }
        if (items == null || !items.isArray()) return error(-1, "Items 格式错误");
        for (JsonNode item : items) {
            Map<String, Object> log = map(JSON.convertValue(item, Map.class));
            log.put("userId", user.get("id"));
            log.put("sdkSource", p.get("SDKSource"));
            log.put("device", p.get("Device"));
            log.put("receivedAt", AppServer.now());
            AppServer.insert("lockLogs", log);
        }
        long score = AppServer.where("lockLogs", "userId", user.get("id")).stream()
                .filter(l -> num(l.get("Result")) == RESULT_OPEN_SUCCESS).count();
        return m("ErrorCode", 0, "Message", "", "Data", m("Score", score));
    }

    private static Map<String, Object> error(int code, String message) {
        return m("ErrorCode", code, "Message", message);
    }

    /** The SDK's own key constant (Utils.MYDESYIKey), with which the app decodes the ciphers. */
    private static String sdkKey() {
        try {
            Field f = Utils.class.getDeclaredField("MYDESYIKey");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> load() {
        try (InputStream in = LockApi.class.getResourceAsStream("/server/locks.json")) {
            if (in == null) throw new IllegalStateException("/server/locks.json is not on the class path");
            return map(JSON.readValue(in, Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
