/*
 * Stand-in for the community platform server (MSP) the app signs in to: HTTPS form POSTs to
 * /msp/mobile/<name> answered with {Status, Description, Params}, pictures through getPic, and the
 * parking portal pages under /portal/. State is kept in memory, seeded from seed.json, which sits
 * beside the TLS key server.p12 and the portal folder.
 */
package com.hikvision.master.server.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.videogo.openapi.CloudWorld;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** Failed logins of one user name after which a captcha is demanded. */
    private static final int CAPTCHA_AFTER_FAILURES = 3;
    /** SMS codes one phone may ask for. */
    private static final int MAX_SMS_PER_PHONE = 5;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Path dir;
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();      // sessionID -> userId
    private final Map<String, Integer> failures = new HashMap<>();     // userName -> failed logins
    private final Map<String, String> captchas = new HashMap<>();      // captchaKey -> text
    private final Map<String, String> smsCodes = new HashMap<>();      // phone -> last SMS code
    private final Map<String, Integer> smsSends = new HashMap<>();     // phone -> codes sent
    private final Set<Integer> verifiedPersons = new HashSet<>();      // passed the SMS step
    private final Map<String, JsonObject> cloud = new HashMap<>();     // phone -> cloud account
    private final List<JsonObject> orders = new ArrayList<>();         // visitor appointments
    private final Map<String, byte[]> pictures = new HashMap<>();      // getPic url -> PNG
    private final List<JsonObject> reservations = new ArrayList<>();   // parking spaces reserved on the portal
    private int seq = 1000;
    private HttpsServer server;
    private ExecutorService pool;

    private PlatformServer(Path seedFile) throws IOException {
        dir = seedFile.toAbsolutePath().getParent();
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.add(u);
            if (u.has("photo")) {
                pictures.put(str(u, "photo"), shape(0x3F7FBF, true));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("cloudAccounts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            cloud.put(str(c, "phone"), c);
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            pictures.put("car/" + str(e.getAsJsonObject(), "recordSyscode") + ".png", shape(0xC0392B, false));
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, JsonElement> f : a.entrySet()) {
                p.put(f.getKey(), f.getValue().getAsString());
            }
            LocalDateTime start = LocalDateTime.now().withNano(0).plusHours(a.get("startInHours").getAsLong());
            p.put("startTime", TIME.format(start));
            p.put("endTime", TIME.format(start.plusHours(a.get("hours").getAsLong())));
            p.put("operateType", "0");
            appoint(str(a, "userId"), null, p);
        }
    }

    /** Starts on 127.0.0.1 with stubs/server/seed.json (relative to the project root); port 0 takes a free port. */
    public static PlatformServer start(int port) throws Exception {
        return start(port, Paths.get("stubs/server/seed.json"));
    }

    public static PlatformServer start(int port, Path seedFile) throws Exception {
        PlatformServer s = new PlatformServer(seedFile);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(s.dir.resolve("server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.server.createContext("/msp/mobile/", s::handleApi);
        s.server.createContext("/portal/", s::handlePortal);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    /** Arguments: [port, default 8443] [seed file, default stubs/server/seed.json]. */
    public static void main(String[] args) throws Exception {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Platform server at https://127.0.0.1:" + s.port() + "/msp/mobile/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last registration SMS code sent to a phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/msp/mobile/".length());
            Map<String, String> p = params(ex);
            if ("getPic".equals(name)) {
                byte[] png;
                synchronized (this) {
                    png = pictures.get(p.get("url"));
                }
                send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
                        png == null ? "no such picture".getBytes(StandardCharsets.UTF_8) : png);
                return;
            }
            Object reply;
            synchronized (this) {
                reply = call(name, p, host(ex));
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("unknown call " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handlePortal(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/portal/".length());
        if ("data.js".equals(name)) {
            String js;
            synchronized (this) {
                js = "var PARK = " + gson.toJson(portalData("https://" + host(ex))) + ";\n";
            }
            send(ex, 200, "application/javascript;charset=UTF-8", js.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = dir.resolve("portal").resolve(name);
        if (!name.matches("[a-z_]+\\.(html|js)") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, (name.endsWith(".js") ? "application/javascript" : "text/html") + ";charset=UTF-8",
                Files.readAllBytes(file));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        Map<String, String> p = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "127.0.0.1:" + port() : host;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- calls

    private Object call(String name, Map<String, String> p, String host) throws IOException {
        switch (name) {
        case "loginForC":
            return login(p);
        case "fetchCaptcha":
            return reply(200, "", newCaptcha());
        case "fetchPasswordLevel":
            return reply(200, "", obj("platformPasswordLevel", seed.get("platformPasswordLevel")));
        case "updatePwdAndLoginForC":
            return updatePassword(findUser("userName", p.get("userName")), p, true);
        case "updatePwdForC": {
            JsonObject u = sessionUser(p);
            return u == null ? expired() : updatePassword(u, p, false);
        }
        case "logoutForC":
            if (sessionUser(p) == null) {
                return expired();
            }
            sessions.remove(p.get("sessionID"));
            return reply(200, "注销成功", null);
        case "getCaptcha":
            return sendSms(p.getOrDefault("phoneNumber", ""));
        case "getRegistrationInfo":
            return registrationInfo(p.getOrDefault("phoneNumber", ""), p.getOrDefault("captcha", ""));
        case "setAccountInfo":
            return setAccount(p);
        case "getAccessToken":
            return accessToken(p);
        case "getVisitorList":
        case "getHistoryVisitor":
        case "getIdentityList":
        case "visitorAppoint":
        case "cancelVisitorAppoint": {
            JsonObject u = sessionUser(p);
            return u == null ? expired() : appointments(name, str(u, "userId"), p);
        }
        case "getPortalUrl":
            return sessionUser(p) == null ? expired() : reply(200, "", "https://" + host + "/portal/app_index.html");
        case "getBeaconInfo":
            return sessionUser(p) == null ? expired() : beacons(p.get("parkID"));
        case "getQrCodeInfo":
            return sessionUser(p) == null ? expired() : qrCodeInfo(p.get("qrCodeId"), p.get("recordSyscode"));
        case "searchRoutes":
            return searchRoutes(p);
        case "orderCarport":
            return orderCarport(p);
        case "queryWxpayOrder": {
            JsonObject bill = find(seed.getAsJsonArray("bills"), "billIndexCode", p.get("billIndexCode"));
            if (bill == null) {
                return reply(202, "订单不存在", null);
            }
            // Whether a bill is paid comes only from the seed's paid flag, which no call in this
            // stub changes. WeChat Pay is never asked about the order.
            boolean paid = bill.get("paid").getAsBoolean();
            return reply(200, "", obj("result", paid, "errorMessage", paid ? "" : "订单未支付"));
        }
        default:
            return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object login(Map<String, String> p) {
        String name = p.getOrDefault("userName", "");
        int failed = failures.getOrDefault(name, 0);
        if (failed >= CAPTCHA_AFTER_FAILURES) {
            String expected = captchas.remove(p.getOrDefault("captchaKey", ""));
            if (expected == null || !expected.equalsIgnoreCase(p.getOrDefault("captcha", "").trim())) {
                return reply(211, "请输入正确的验证码", newCaptcha());
            }
        }
        JsonObject u = findUser("userName", name);
        if (u == null || !str(u, "password").equalsIgnoreCase(p.getOrDefault("password", ""))) {
            failures.put(name, ++failed);
            return reply(208, "用户名或密码错误", failed >= CAPTCHA_AFTER_FAILURES ? newCaptcha() : null);
        }
        failures.remove(name);
        if (u.has("mustChangePassword") && u.get("mustChangePassword").getAsBoolean()) {
            return reply(202, "首次登录,请修改密码", null);
        }
        if (u.has("passwordSet") && LocalDate.parse(str(u, "passwordSet"))
                .plusDays(seed.get("passwordValidDays").getAsLong()).isBefore(LocalDate.now())) {
            return reply(204, "密码已过期,请修改密码", null);
        }
        if (intParam(p, "passwordLevel", Integer.MAX_VALUE) < seed.get("platformPasswordLevel").getAsInt()) {
            return reply(203, "密码强度低于平台要求,请修改密码", null);
        }
        return reply(200, "", loginParams(u));
    }

    private JsonObject loginParams(JsonObject u) {
        String sessionId = hex(16);
        sessions.put(sessionId, str(u, "userId"));
        JsonObject person = find(seed.getAsJsonArray("residents"), "personId", str(u, "personId"));
        JsonObject o = obj("roomAdress", roomOf(person), "sessionID", sessionId, "userAuthority", u.get("authority"),
                "userId", str(u, "userId"), "name", str(u, "userName"), "serverVersion", seed.get("serverVersion"),
                "phone", str(person, "phone"), "personName", str(person, "name"));
        if (u.has("photo")) {
            o.addProperty("photo", str(u, "photo"));
        }
        JsonArray version = new JsonArray();
        for (JsonElement code : u.getAsJsonArray("subsystems")) {
            version.add(obj("subSystemCode", code));
        }
        o.add("version", version);
        JsonObject account = u.has("cloudPhone") ? cloud.get(str(u, "cloudPhone")) : null;
        if (account != null && account.get("serviceOpen").getAsBoolean()) {
            o.add("ezvizToken", gson.toJsonTree(tokenResult(200, "操作成功", token(account))));
        }
        return o;
    }

    private Object updatePassword(JsonObject u, Map<String, String> p, boolean login) {
        String old = p.getOrDefault("oldPassword", "").toLowerCase();
        String fresh = p.getOrDefault("newPassword", "").toLowerCase();
        if (u == null || !str(u, "password").equalsIgnoreCase(old)) {
            return reply(208, "原密码错误", null);
        }
        if (!fresh.matches("[0-9a-f]{32}")) {
            return reply(231, "新密码格式错误", null);
        }
        if (fresh.equals(old)) {
            return reply(231, "新密码不能与原密码相同", null);
        }
        u.addProperty("password", fresh);
        u.remove("mustChangePassword");
        u.addProperty("passwordSet", LocalDate.now().toString());
        failures.remove(str(u, "userName"));
        return login ? reply(200, "", loginParams(u)) : reply(200, "密码修改成功", null);
    }

    private Object sendSms(String phone) {
        JsonObject person = find(seed.getAsJsonArray("residents"), "phone", phone);
        if (person == null) {
            return reply(205, "业主未登记", null);
        }
        if (findUser("personId", str(person, "personId")) != null) {
            return reply(204, "该业主已注册", null);
        }
        int sent = smsSends.getOrDefault(phone, 0);
        if (sent >= MAX_SMS_PER_PHONE) {
            return reply(206, "验证码发送次数过多", null);
        }
        smsSends.put(phone, sent + 1);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // This stub sends no text message. The code is only printed to standard output and kept in
        // smsCodes, where lastSmsCode can read it back.
        System.out.println("[platform SMS] to " + phone + ": 注册验证码 " + code);
        return reply(200, "验证码已发送", null);
    }

    private Object registrationInfo(String phone, String code) {
        JsonObject person = find(seed.getAsJsonArray("residents"), "phone", phone);
        if (person == null) {
            return reply(205, "业主未登记", null);
        }
        if (findUser("personId", str(person, "personId")) != null) {
            return reply(204, "该业主已注册", null);
        }
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return reply(208, "验证码错误", null);
        }
        smsCodes.remove(phone);
        verifiedPersons.add(person.get("personId").getAsInt());
        return reply(200, "", obj("roomAdress", roomOf(person), "name", str(person, "name"), "personId", person.get("personId")));
    }

    private Object setAccount(Map<String, String> p) {
        int personId = intParam(p, "personID", -1);
        String userName = p.getOrDefault("userName", "").trim();
        String password = p.getOrDefault("password", "").toLowerCase();
        JsonObject person = find(seed.getAsJsonArray("residents"), "personId", String.valueOf(personId));
        if (person == null || !verifiedPersons.contains(personId) || !password.matches("[0-9a-f]{32}")) {
            return reply(202, "用户不存在或未通过验证", null);
        }
        if (findUser("personId", String.valueOf(personId)) != null) {
            return reply(204, "该业主已注册", null);
        }
        if (userName.isEmpty() || findUser("userName", userName) != null) {
            return reply(208, "用户名已存在", null);
        }
        JsonObject u = obj("userId", String.valueOf(++seq), "userName", userName, "password", password,
                "personId", personId, "authority", 1, "subsystems", seed.get("newUserSubsystems"));
        users.add(u);
        verifiedPersons.remove(personId);
        JsonObject login = loginParams(u);
        return reply(200, "注册成功", obj("userId", str(u, "userId"), "sessionID", login.get("sessionID"),
                "userAuthority", 1, "name", str(person, "name"), "roomAdress", roomOf(person)));
    }

    /**
     * Binds a cloud video account. A phone whose cloud service is not open yet (in the seed or in the
     * cloud, CloudWorld) is told to verify by SMS (10011); the app then opens the service through the
     * cloud SDK with the code and asks again.
     */
    private Object accessToken(Map<String, String> p) {
        JsonObject u = sessionUser(p);
        String phone = p.getOrDefault("phone", "");
        if (u == null) {
            Map<String, Object> r = expired();
            r.putAll(tokenResult(206, "会话已过期,请重新登录", null));
            return r;
        }
        if (!phone.matches("1\\d{10}")) {
            return tokenResult(10001, "手机号格式错误", null);
        }
        JsonObject account = cloud.get(phone);
        if (account == null) {
            account = obj("phone", phone, "serviceOpen", false);
            cloud.put(phone, account);
        }
        if (!account.get("serviceOpen").getAsBoolean()) {
            if (!CloudWorld.isServiceOpen(phone)) {
                return tokenResult(10011, "该手机号未开通萤石云服务,请进行短信验证", null);
            }
            account.addProperty("serviceOpen", true);
        }
        u.addProperty("cloudPhone", phone);
        return tokenResult(200, "操作成功", token(account));
    }

    private String token(JsonObject account) {
        if (!account.has("accessToken")) {
            account.addProperty("accessToken", "at." + hex(16));
        }
        return str(account, "accessToken");
    }

    private Map<String, Object> tokenResult(int code, String msg, String token) {
        JsonObject result = obj("code", code, "msg", msg);
        if (token != null) {
            result.add("data", obj("accessToken", token));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", result);
        return r;
    }

    // ---------------------------------------------------------------- appointments

    private Object appointments(String name, String userId, Map<String, String> p) throws IOException {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders) {
            if (userId.equals(str(o, "userId"))) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> {   // newest start first, later orders first on equal starts
            int c = str(b, "startTime").compareTo(str(a, "startTime"));
            return c != 0 ? c : Integer.compare(b.get("orderID").getAsInt(), a.get("orderID").getAsInt());
        });
        JsonObject order = null;
        for (JsonObject o : mine) {
            if (str(o, "orderID").equals(p.get("orderID"))) {
                order = o;
            }
        }
        switch (name) {
        case "getVisitorList": {
            JsonArray list = new JsonArray();
            for (JsonObject o : page(mine, p)) {
                list.add(view(o));
            }
            JsonObject params = obj("total", mine.size());
            params.add("visitors", list);
            return reply(200, "", params);
        }
        case "getHistoryVisitor": {
            Map<String, JsonObject> visitors = new LinkedHashMap<>();
            for (JsonObject o : mine) {
                String id = str(o, "identityId");
                visitors.putIfAbsent(str(o, "visitorName") + "|" + str(o, "phoneNumber"), obj("visitorName", str(o, "visitorName"),
                        "sex", str(o, "sex"), "phoneNum", str(o, "phoneNumber"), "carNumber", str(o, "carNumber"),
                        "identityName", str(o, "identityName"), "identityID", id.isEmpty() ? "0" : id,
                        "credentials", str(o, "credentials"), "credentialsType", str(o, "credentialsType")));
            }
            JsonArray list = new JsonArray();
            for (JsonObject v : page(new ArrayList<>(visitors.values()), p)) {
                list.add(v);
            }
            return reply(200, "", list);
        }
        case "getIdentityList":
            return reply(200, "", seed.getAsJsonArray("identities"));
        case "visitorAppoint":
            if ("1".equals(p.get("operateType")) && (order == null || !open(order))) {
                return reply(202, order == null ? "预约不存在" : "该预约已失效,不能修改", null);
            }
            return appoint(userId, "1".equals(p.get("operateType")) ? order : null, p);
        default:  // cancelVisitorAppoint
            if (!"2".equals(p.get("operateType"))) {
                return reply(202, "不支持的操作类型", null);
            }
            if (order == null || !open(order)) {
                return reply(202, order == null ? "预约不存在" : "该预约已失效", null);
            }
            order.addProperty("cancelled", true);
            return reply(200, "取消预约成功", null);
        }
    }

    /** New appointment (order null, operateType 0) or edit of an open one (operateType 1). */
    private Object appoint(String userId, JsonObject order, Map<String, String> p) throws IOException {
        if (!"0".equals(p.get("operateType")) && order == null) {
            return reply(202, "不支持的操作类型", null);
        }
        String name = p.getOrDefault("visitorName", "").trim();
        if (name.isEmpty()) {
            return reply(202, "访客姓名不能为空", null);
        }
        LocalDateTime start, end;
        try {
            start = LocalDateTime.parse(p.getOrDefault("startTime", ""), TIME);
            end = LocalDateTime.parse(p.getOrDefault("endTime", ""), TIME);
        } catch (RuntimeException e) {
            return reply(202, "时间格式错误", null);
        }
        if (!end.isAfter(start)) {
            return reply(202, "结束时间必须晚于开始时间", null);
        }
        if (intParam(p, "visitorPopulation", 0) < 1) {
            return reply(202, "来访人数至少为1人", null);
        }
        String identityId = p.getOrDefault("visitorIdentityID", "");
        JsonObject identity = find(seed.getAsJsonArray("identities"), "identityId", identityId);
        if (!identityId.isEmpty() && identity == null) {
            return reply(202, "访客身份不存在", null);
        }
        if (order == null) {
            order = obj("orderID", String.valueOf(++seq), "userId", userId);
            orders.add(order);
        }
        String orderId = str(order, "orderID");
        String visitorId = p.getOrDefault("visitorID", "");
        String[] fields = {"visitorID", visitorId.isEmpty() ? "V" + orderId : visitorId, "visitorName", name,
                "sex", p.getOrDefault("visitorSex", "1"), "isVip", p.getOrDefault("isVip", "0"),
                "population", String.valueOf(intParam(p, "visitorPopulation", 1)),
                "phoneNumber", p.getOrDefault("phoneNumber", ""), "carNumber", p.getOrDefault("carNumber", ""),
                "identityId", identityId, "identityName", identity == null ? "" : str(identity, "name"),
                "purpose", p.getOrDefault("reason", ""), "startTime", TIME.format(start), "endTime", TIME.format(end),
                "credentials", p.getOrDefault("credentials", ""), "credentialsType", p.getOrDefault("credentialstype", "0"),
                "barCodeUrl", "qrcode/" + orderId + "-" + (++seq) + ".png"};
        pictures.remove(str(order, "barCodeUrl"));   // each save has its own address: the app caches by address
        for (int i = 0; i < fields.length; i += 2) {
            order.addProperty(fields[i], fields[i + 1]);
        }
        pictures.put(str(order, "barCodeUrl"), qrCode("orderID=" + orderId + "&visitorID=" + str(order, "visitorID")
                + "&start=" + TIME.format(start) + "&end=" + TIME.format(end)));
        return reply(200, "预约成功", view(order));
    }

    /** "1" upcoming, "2" in its time window, "3" ended, "4" cancelled. */
    private static String status(JsonObject order) {
        if (order.has("cancelled")) {
            return "4";
        }
        String now = TIME.format(LocalDateTime.now());
        return now.compareTo(str(order, "endTime")) > 0 ? "3" : now.compareTo(str(order, "startTime")) >= 0 ? "2" : "1";
    }

    private static boolean open(JsonObject order) {
        String s = status(order);
        return "1".equals(s) || "2".equals(s);
    }

    private static JsonObject view(JsonObject order) {
        JsonObject v = order.deepCopy();
        v.remove("userId");
        v.remove("cancelled");
        v.addProperty("visitorStatus", status(order));
        return v;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int per = Math.max(1, intParam(p, "numPerPage", 10));
        int from = (Math.max(1, intParam(p, "curPage", 1)) - 1) * per;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + per));
    }

    // ---------------------------------------------------------------- parking

    private Object beacons(String parkId) {
        JsonObject park = find(seed.getAsJsonArray("parks"), "parkId", parkId);
        if (park == null) {
            return reply(202, "停车场不存在", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : park.getAsJsonArray("beacons")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.add("parkID", park.get("parkId"));
            list.add(b);
        }
        return reply(200, "", list);
    }

    private Object qrCodeInfo(String qrCodeId, String recordSyscode) {
        JsonObject code = find(seed.getAsJsonArray("qrCodes"), "qrCodeId", qrCodeId);
        JsonObject record = find(seed.getAsJsonArray("records"), "recordSyscode", recordSyscode);
        if (code == null) {
            return reply(202, "无效的二维码", null);
        }
        if (record == null) {
            return reply(202, "停车记录不存在", null);
        }
        if (!str(code, "parkId").equals(str(record, "parkId"))) {
            return reply(202, "二维码不属于该停车场", null);
        }
        return reply(200, "", route(record, code.get("floorId").getAsInt(), code.get("latitude").getAsDouble(),
                code.get("longitude").getAsDouble()));
    }

    private Object searchRoutes(Map<String, String> p) {
        JsonObject record = find(seed.getAsJsonArray("records"), "recordSyscode", p.get("recordSyscode"));
        if (record == null) {
            return reply(202, "停车记录不存在", null);
        }
        try {
            return reply(200, "", route(record, Integer.parseInt(p.get("sFloorId")), Double.parseDouble(p.get("startLat")),
                    Double.parseDouble(p.get("startLng"))));
        } catch (RuntimeException e) {
            return reply(202, "起点参数错误", null);
        }
    }

    /** A space reserved for the owner in the park (app_order_carport.html), while one is free. */
    private Object orderCarport(Map<String, String> p) {
        JsonObject park = find(seed.getAsJsonArray("parks"), "parkId", p.get("parkId"));
        if (park == null) {
            return reply(202, "停车场不存在", null);
        }
        int free = park.get("freeSpaces").getAsInt();
        if (free <= 0) {
            return reply(202, "暂无空余车位", null);
        }
        park.addProperty("freeSpaces", free - 1);
        reservations.add(obj("parkId", park.get("parkId"), "identificationCode", p.getOrDefault("identificationCode", ""),
                "owner", p.getOrDefault("owner", "")));
        return reply(200, "预约成功,剩余车位 " + (free - 1), null);
    }

    /** From the start along the floor's lane (nearest lane point to start, to nearest lane point to the car) to the car. */
    private JsonObject route(JsonObject record, int floor, double lat, double lng) {
        double[] car = {record.get("longitude").getAsDouble(), record.get("latitude").getAsDouble()};
        List<double[]> points = new ArrayList<>();
        points.add(new double[] {lng, lat});
        for (JsonElement e : seed.getAsJsonArray("routes")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "parkId").equals(str(record, "parkId")) && str(r, "floorId").equals(str(record, "floorId"))) {
                List<double[]> lane = new ArrayList<>();
                for (JsonElement pt : r.getAsJsonArray("lane")) {
                    lane.add(new double[] {pt.getAsJsonArray().get(0).getAsDouble(), pt.getAsJsonArray().get(1).getAsDouble()});
                }
                int from = nearest(lane, points.get(0)), to = nearest(lane, car), step = from <= to ? 1 : -1;
                for (int i = from; i != to + step; i += step) {
                    points.add(lane.get(i));
                }
            }
        }
        points.add(car);
        JsonArray line = new JsonArray();
        for (double[] pt : points) {
            JsonArray xy = new JsonArray();
            xy.add(pt[0]);
            xy.add(pt[1]);
            line.add(xy);
        }
        JsonObject o = obj("searchLat", String.valueOf(lat), "searchLong", String.valueOf(lng), "sFloorId", floor,
                "eFloorId", record.get("floorId"));
        o.add("route", line);
        return o;
    }

    private static int nearest(List<double[]> lane, double[] pt) {
        int best = 0;
        for (int i = 1; i < lane.size(); i++) {
            if (Math.hypot(lane.get(i)[0] - pt[0], lane.get(i)[1] - pt[1])
                    < Math.hypot(lane.get(best)[0] - pt[0], lane.get(best)[1] - pt[1])) {
                best = i;
            }
        }
        return best;
    }

    /** What the portal pages show: the parked cars, the parks and the bills with their signed pay orders. */
    private JsonObject portalData(String base) {
        JsonObject pay = seed.getAsJsonObject("pay");
        JsonArray records = new JsonArray(), parks = new JsonArray(), bills = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject rec = find(seed.getAsJsonArray("records"), "recordSyscode", str(b, "recordSyscode"));
            Map<String, String> wx = new TreeMap<>();
            wx.put("partnerid", str(pay, "partnerId"));
            // The prepay id is made up here from the bill code. WeChat Pay issues real prepay ids
            // through its unified order call, so this signed order would not be accepted by WeChat
            // Pay itself.
            wx.put("prepayid", "wx" + str(b, "billIndexCode"));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", hex(8));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            Map<String, String> ali = new TreeMap<>();
            String[] af = {"_input_charset", "utf-8", "body", "停车费 " + str(rec, "plateNo"), "notify_url", "",
                    "out_trade_no", str(b, "billIndexCode"), "partner", str(pay, "partnerId"), "payment_type", "1",
                    "seller_id", str(pay, "seller"), "service", "mobile.securitypay.pay", "subject", "停车缴费",
                    "total_fee", str(b, "fee")};
            for (int i = 0; i < af.length; i += 2) {
                ali.put(af[i], af[i + 1]);
            }
            JsonObject wxOrder = signed(wx, str(pay, "key"));
            wxOrder.addProperty("billIndexCode", str(b, "billIndexCode"));
            JsonObject aliOrder = signed(ali, str(pay, "key"));
            aliOrder.addProperty("sign_type", "MD5");
            JsonObject bill = b.deepCopy();
            bill.addProperty("plateNo", str(rec, "plateNo"));
            bill.add("wx", wxOrder);
            bill.add("ali", aliOrder);
            bills.add(bill);
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject park = find(seed.getAsJsonArray("parks"), "parkId", str(r, "parkId"));
            JsonObject bill = find(seed.getAsJsonArray("bills"), "recordSyscode", str(r, "recordSyscode"));
            boolean unpaid = bill != null && !bill.get("paid").getAsBoolean();
            records.add(obj("recordSyscode", str(r, "recordSyscode"), "plateNo", str(r, "plateNo"),
                    "ownerPhone", str(r, "ownerPhone"), "parkName", str(park, "name"), "parkingId", r.get("parkId"),
                    "parkID", r.get("parkId"), "floor", "B" + str(r, "floorId"), "spaceNo", str(r, "spaceNo"), "mapType", 2,
                    "img", base + "/msp/mobile/getPic?url=car/" + str(r, "recordSyscode") + ".png", "mapUrl", "",
                    "hasRecord", unpaid, "message", unpaid ? "待缴费 " + str(bill, "fee") + " 元" : "暂无待缴费用",
                    "url", base + "/portal/app_pay.html?record=" + str(r, "recordSyscode")));
        }
        for (JsonElement e : seed.getAsJsonArray("parks")) {
            JsonObject park = e.getAsJsonObject();
            parks.add(obj("parkId", park.get("parkId"), "name", str(park, "name"), "freeSpaces", park.get("freeSpaces")));
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.add("parks", parks);
        data.add("bills", bills);
        return data;
    }

    /** The fields plus sign = upper-case MD5 of "k1=v1&k2=v2...&key=<key>" over the sorted fields. */
    private static JsonObject signed(Map<String, String> sorted, String key) {
        StringBuilder text = new StringBuilder();
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> f : sorted.entrySet()) {
            text.append(f.getKey()).append('=').append(f.getValue()).append('&');
            o.addProperty(f.getKey(), f.getValue());
        }
        o.addProperty("sign", md5(text + "key=" + key).toUpperCase());
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> reply(int status, String description, Object params) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Status", status);
        r.put("Description", description);
        if (params != null) {
            r.put("Params", params);
        }
        return r;
    }

    private static Map<String, Object> expired() {
        return reply(206, "会话已过期,请重新登录", null);
    }

    /** The user of a known session; a given userID must be that user's. */
    private JsonObject sessionUser(Map<String, String> p) {
        String userId = sessions.get(p.getOrDefault("sessionID", ""));
        String claimed = p.getOrDefault("userID", "");
        return userId == null || !(claimed.isEmpty() || claimed.equals(userId)) ? null : findUser("userId", userId);
    }

    private JsonObject newCaptcha() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        String key = hex(8);
        captchas.put(key, text.toString());
        return obj("captcha", text.toString(), "captchaKey", key);
    }

    private JsonObject findUser(String key, String value) {
        for (JsonObject u : users) {
            if (u.has(key) && str(u, key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private String roomOf(JsonObject person) {
        JsonObject room = find(seed.getAsJsonArray("rooms"), "roomId", str(person, "roomId"));
        return room == null ? "" : str(room, "address");
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] qrCode(String content) throws IOException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240, hints);
            return png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0x000000 : 0xFFFFFF);
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }

    /** A 96x96 placeholder picture: a circle (user photo) or a block (car) of one colour on grey. */
    private static byte[] shape(int rgb, boolean circle) throws IOException {
        return png(96, 96, (x, y) -> (circle ? (x - 48) * (x - 48) + (y - 48) * (y - 48) < 40 * 40
                : x > 12 && x < 84 && y > 28 && y < 68) ? rgb : 0xE0E0E0);
    }

    private static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb.applyAsInt(x, y));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
