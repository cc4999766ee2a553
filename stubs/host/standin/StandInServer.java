/*
 * Stand-in for the app's server and its statistics server, which can't be had: one small HTTP server
 * (the JDK's com.sun.net.httpserver) that keeps everything in memory and does the work that the
 * app's callers expect of them (see README). It answers on 127.0.0.1 as an HTTP proxy, so that the
 * app's fixed addresses (203.0.113.x, stats.example) reach it with no change to the app: start()
 * points the JVM's http.proxyHost / http.proxyPort at it. The SMS gateway is stood in for by
 * printing each code (and keeping the last one a phone got, as that phone would).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    static final String API = "/zhongyi/manage/bloodmanage/appjson.jsp";
    /** The profile fields that updateUserData stores and queryUserData gives back (JSON null while unset). */
    static final String[] PROFILE = {"usernickname", "username", "userage", "usergender", "height", "weight",
            "useremail", "userqq", "userphone", "useraddress", "contacter", "usermobile", "contactermobile"};
    static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("y-M-d H:m:s");
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.0");

    static class Account {
        String password;
        final List<String> devices = new ArrayList<>();
        final JSONObject profile = new JSONObject();
    }

    /** A blood-pressure or glucose reading; glucose is kept in tenths of mmol/L. */
    static class Reading {
        int id, sbp, dbp, pulse, glucose, timetype;
        String account, remark;
        LocalDateTime time;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> checkedCodes = new HashMap<>();
    private final List<Reading> pressures = new ArrayList<>();
    private final List<Reading> glucoses = new ArrayList<>();
    private int nextId = 1;
    private int newestVersionCode = 1;
    private byte[] apk;
    private final Map<String, String> statTokens = new HashMap<>();
    private final Map<String, JSONObject> appRights = new HashMap<>();
    private final List<String> clicks = new ArrayList<>();
    private final List<String> served = new ArrayList<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a new, empty server and sends every request of the app to it. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to that phone, as its owner reads it. */
    public synchronized String sms(String phone) {
        return smsCodes.get(phone);
    }

    /** An account that exists already, as if registered earlier, with its bound devices. */
    public synchronized void addAccount(String phone, String password, String... devices) {
        Account account = new Account();
        account.password = password;
        account.devices.addAll(Arrays.asList(devices));
        accounts.put(phone, account);
    }

    /** Publishes an app version: apk/version.txt gives its versionCode (none for 0), apk/zhongyi.apk its file. */
    public synchronized void publish(int versionCode, byte[] apkFile) {
        newestVersionCode = versionCode;
        apk = apkFile;
    }

    /** Sets what /init answers as the app rights of an app id. */
    public synchronized void setAppRights(String appId, JSONObject rights) {
        appRights.put(appId, rights);
    }

    /** The paths of the requests answered so far, in order. */
    public synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    /** The statistics records that /click received, in order. */
    public synchronized List<String> clicks() {
        return new ArrayList<>(clicks);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> params = parse(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.equals(API)) {
                String host = uri.getHost() != null ? uri.getAuthority() : exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, "application/json", api("http://" + host + path, params).toString());
            } else if (path.equals("/zhongyi/Introduction.html")) {
                send(exchange, 200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><h1>产品简介</h1>"
                        + "<p>测量并记录血压、血糖，查看历史趋势。</p></body></html>");
            } else if (path.equals("/zhongyi/apk/version.txt") && newestVersionCode > 0) {
                send(exchange, 200, "text/plain", String.valueOf(newestVersionCode));
            } else if (path.equals("/zhongyi/apk/zhongyi.apk") && apk != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            } else if (path.equals("/init")) {
                send(exchange, 200, "application/json", statInit(params).toString());
            } else if (path.equals("/click")) {
                send(exchange, 200, "application/json", statClick(params).toString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
        served.add(exchange.getRequestURI().getPath());
    }

    // ---------------------------------------------------------------- the app's server

    private JSONObject api(String url, Map<String, String> p) throws JSONException {
        String sign = p.remove("sign");
        if (sign == null || !(sign.equals(sign("GET", url, p)) || sign.equals(sign("POST", url, p)))) {
            return answer(false, "签名错误");
        }
        String action = p.getOrDefault("action", "");
        String user = p.getOrDefault("useraccount", "");
        Account account = accounts.get(user);
        switch (action) {
            case "getmessage": {
                if (!user.matches("1\\d{10}")) {
                    return answer(false, "手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(user, code);
                System.out.println("[SMS to " + user + "] 验证码 " + code);
                return answer(true, "验证码已发送");
            }
            case "modifymessage": {
                String code = p.getOrDefault("message", "");
                if (code.isEmpty() || !code.equals(smsCodes.get(user))) {
                    return answer(false, "验证码错误");
                }
                checkedCodes.put(user, code);
                return answer(true, "验证成功");
            }
            case "register": {
                if (account != null) {
                    return answer(false, "该手机号已注册");
                }
                if (!checkedCodes.containsKey(user)) {
                    return answer(false, "请先验证手机号");
                }
                String password = p.getOrDefault("userpassword", "");
                if (password.isEmpty()) {
                    return answer(false, "请输入密码");
                }
                account = new Account();
                account.password = password;
                accounts.put(user, account);
                checkedCodes.remove(user);
                smsCodes.remove(user);
                return answer(true, "注册成功");
            }
            case "resetpassword": {
                String code = p.getOrDefault("smscode", "");
                if (account == null || code.isEmpty() || !code.equals(smsCodes.get(user))) {
                    return answer(false, "验证码错误");
                }
                account.password = p.getOrDefault("userpassword", "");
                smsCodes.remove(user);
                checkedCodes.remove(user);
                return answer(true, "密码重置成功");
            }
            case "login":
                return account != null && account.password.equals(p.get("userpassword"))
                        ? answer(true, "登录成功") : answer(false, "账号或密码错误");
            default:
                break;
        }
        if (account == null) {
            if (action.equals("delpress") || action.equals("delglucose")) {
                return delete(action.equals("delpress") ? pressures : glucoses, p.get("id"));
            }
            if (action.equals("YBGetXueTangWeeklist")) {
                return weekList(p.getOrDefault("deviceId", ""));
            }
            return answer(false, "账号不存在");
        }
        switch (action) {
            case "mydevice": {
                JSONArray devices = new JSONArray();
                for (String d : account.devices) {
                    devices.put(new JSONObject().put("deviceSequence", d));
                }
                return answer(true, "").put("jsonresult", new JSONObject().put("devices", devices));
            }
            case "bind": {
                String device = p.getOrDefault("device_sequence", "");
                if (device.isEmpty() || account.devices.contains(device)) {
                    return answer(false, device.isEmpty() ? "请输入设备号" : "设备已绑定");
                }
                account.devices.add(device);
                return answer(true, "绑定成功");
            }
            case "unbind":
                return account.devices.remove(p.getOrDefault("device_sequence", ""))
                        ? answer(true, "解绑成功") : answer(false, "未绑定该设备");
            case "addpress":
            case "addglucose":
                return add(action.equals("addpress"), user, p);
            case "getNewBloodPress":
                return list(pressures, user, p, 1, 1);
            case "getBloodPressFifty":
                return list(pressures, user, p, 1, 50);
            case "getBloodPress":
                return list(pressures, user, p, number(p.get("page"), 1), number(p.get("pn"), 20));
            case "getNewBloodGlucose":
                return list(glucoses, user, p, 1, 1);
            case "getBloodGlucoseFifty":
                return list(glucoses, user, p, 1, 50);
            case "getBloodGlucose":
                return list(glucoses, user, p, number(p.get("page"), 1), number(p.get("pn"), 20));
            case "queryUserData":
            case "updateUserData": {
                if (!account.password.equals(p.get("userpassword"))) {
                    return answer(false, "账号或密码错误");
                }
                if (action.equals("queryUserData")) {
                    JSONObject out = answer(true, "");
                    for (String field : PROFILE) {
                        out.put(field, account.profile.has(field) ? account.profile.optString(field) : JSONObject.NULL);
                    }
                    return out;
                }
                for (String field : PROFILE) {
                    if (p.containsKey(field)) {
                        account.profile.put(field, p.get(field));
                    }
                }
                return answer(true, "保存成功");
            }
            default:
                return answer(false, "未知的action: " + action);
        }
    }

    private JSONObject add(boolean pressure, String user, Map<String, String> p) throws JSONException {
        Reading r = new Reading();
        r.account = user;
        r.remark = p.getOrDefault("remark", "");
        try {
            r.time = LocalDateTime.parse(p.getOrDefault(pressure ? "bp_measuretime" : "bg_measure_time", ""), IN);
            if (pressure) {
                r.sbp = Integer.parseInt(p.getOrDefault("bp_sbp", ""));
                r.dbp = Integer.parseInt(p.getOrDefault("bp_dbp", ""));
                r.pulse = Integer.parseInt(p.getOrDefault("bp_pulse", ""));
            } else {
                r.glucose = (int) Math.round(Double.parseDouble(p.getOrDefault("bloodglucose", "")) * 10);
                r.timetype = Integer.parseInt(p.getOrDefault("timetype", ""));
            }
        } catch (DateTimeParseException | NumberFormatException e) {
            return answer(false, "测量数据格式不正确");
        }
        if (pressure ? r.sbp <= 0 || r.dbp <= 0 || r.pulse <= 0 : r.glucose <= 0 || r.timetype < 0 || r.timetype > 1) {
            return answer(false, "测量数据不正确");
        }
        r.id = nextId++;
        (pressure ? pressures : glucoses).add(r);
        return answer(true, "添加成功");
    }

    private JSONObject delete(List<Reading> readings, String id) throws JSONException {
        return readings.removeIf(r -> String.valueOf(r.id).equals(id))
                ? answer(true, "删除成功") : answer(false, "记录不存在");
    }

    /** A page of the account's readings, newest first; userflag 0 is the account's own (readings added by hand). */
    private JSONObject list(List<Reading> readings, String user, Map<String, String> p, int page, int pn)
            throws JSONException {
        boolean glucose = readings == glucoses;
        List<Reading> mine = select(readings, r -> r.account.equals(user) && "0".equals(p.getOrDefault("userflag", "0")));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * pn; i >= 0 && i < Math.min(mine.size(), page * pn); i++) {
            Reading r = mine.get(i);
            array.put(glucose
                    ? new JSONObject().put("bg_id", r.id).put("bg_measure_time", OUT.format(r.time))
                    .put("bloodglucose", r.glucose).put("timetype", r.timetype)
                    : new JSONObject().put("bp_id", r.id).put("bp_measuretime", OUT.format(r.time))
                    .put("bp_sbp", r.sbp).put("bp_dbp", r.dbp).put("bp_pulse", r.pulse));
        }
        return answer(true, "").put("count", mine.size()).put("jsonarray", array);
    }

    /**
     * The glucose of the last seven days (today last) of the accounts that have the device bound, in the
     * week table's slots: 1/2 before/after breakfast (before 10:00), 3/4 lunch (before 15:00),
     * 5/6 dinner (before 20:00), 7 before sleep.
     */
    private JSONObject weekList(String device) throws JSONException {
        JSONArray days = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 6; i >= 0; i--) {
            days.put(today.minusDays(i).toString());
        }
        JSONArray array = new JSONArray();
        for (Reading r : select(glucoses, r -> accounts.get(r.account) != null
                && accounts.get(r.account).devices.contains(device)
                && !r.time.toLocalDate().isBefore(today.minusDays(6)))) {
            int hour = r.time.getHour();
            int slot = hour < 10 ? 1 : hour < 15 ? 3 : hour < 20 ? 5 : 7;
            array.put(new JSONObject().put("bg_measure_time", r.time.toLocalDate().toString())
                    .put("timetype", slot == 7 ? 7 : slot + r.timetype).put("bloodglucose", r.glucose / 10.0));
        }
        return answer(true, "").put("dayArr", days).put("jsonarray", array);
    }

    private static List<Reading> select(List<Reading> readings, Predicate<Reading> which) {
        List<Reading> out = new ArrayList<>();
        for (Reading r : readings) {
            if (which.test(r)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((Reading r) -> r.time).thenComparingInt(r -> r.id).reversed());
        return out;
    }

    /** util.Params' rule: MD5 of method + url + the parameters sorted by name as k=v&... + "YINHE". */
    static String sign(String method, String url, Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(method + url + text + "YINHE");
    }

    // ---------------------------------------------------------------- the statistics server

    private JSONObject statInit(Map<String, String> p) throws JSONException {
        String appId = p.getOrDefault("appId", "");
        if (appId.isEmpty() || p.getOrDefault("deviceId", "").isEmpty()) {
            return answer(false, "参数不完整");
        }
        String token = UUID.randomUUID().toString();
        statTokens.put(token, appId);
        return answer(true, "").put("token", token).put("appright", appRights.getOrDefault(appId, new JSONObject()));
    }

    private JSONObject statClick(Map<String, String> p) throws JSONException {
        String appId = statTokens.get(p.getOrDefault("token", ""));
        if (appId == null || !appId.equals(p.get("appid"))) {
            return answer(false, "token无效");
        }
        for (String record : p.getOrDefault("d", "").split(";")) {
            if (!record.isEmpty()) {
                clicks.add(record);
            }
        }
        return answer(true, "");
    }

    // ---------------------------------------------------------------- plumbing

    private static JSONObject answer(boolean type, String msg) throws JSONException {
        return new JSONObject().put("type", type).put("msg", msg);
    }

    private static int number(String value, int otherwise) {
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> out = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return out;
        }
        for (String pair : form.split("&", -1)) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
