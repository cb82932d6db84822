// Stand-in for the app's server (the real one can't be reached here): the JDK's HTTP server and Gson on
// 127.0.0.1. It serves every api.ApiService call under /app-api/, the raw token refresh, the speech clip
// index and audio, the listening audio, avatars and the update APK, from its state in memory and the
// data files in stubs/server/data (papers, VIP plans, update info, and update.apk: a manifest-only
// package of that version made with aapt, so that the app's package check passes). Nothing is canned:
// users, SMS codes, tokens, study data, feedback and orders are kept per server; audio is generated.
// Paths under /stub/ are stand-in-only (tests read SMS codes, mark orders paid, expire tokens); tests
// may also age orders (expireOrders). Tests call start(0), which also sets the system property
// kaoyan.api that the app reads; `main [port]` runs it as a process.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdalix.kaoyan.bean.AppUpdateInfo;
import com.ixdalix.kaoyan.bean.CetStudyData;
import com.ixdalix.kaoyan.bean.FeedbackCreateRequest;
import com.ixdalix.kaoyan.bean.LoginData;
import com.ixdalix.kaoyan.bean.LoginRequest;
import com.ixdalix.kaoyan.bean.OneClickLoginRequest;
import com.ixdalix.kaoyan.bean.PayOrderStatusData;
import com.ixdalix.kaoyan.bean.PayOrderSubmitData;
import com.ixdalix.kaoyan.bean.PayOrderSubmitRequest;
import com.ixdalix.kaoyan.bean.ResetPasswordRequest;
import com.ixdalix.kaoyan.bean.SmsLoginRequest;
import com.ixdalix.kaoyan.bean.SmsSendCodeRequest;
import com.ixdalix.kaoyan.bean.UpdatePasswordRequest;
import com.ixdalix.kaoyan.bean.UserData;
import com.ixdalix.kaoyan.bean.UserUpdateRequest;
import com.ixdalix.kaoyan.bean.VipOrderCreateData;
import com.ixdalix.kaoyan.bean.VipOrderCreateRequest;
import com.ixdalix.kaoyan.bean.VipOrderItem;
import com.ixdalix.kaoyan.bean.VipOrderPageData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer implements HttpHandler {
    static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
    static final long ACCESS_TTL = 30 * MINUTE, REFRESH_TTL = 30 * DAY, CODE_TTL = 5 * MINUTE, PAY_TTL = 30 * MINUTE;
    /** The voices of the app's SpeechSettings.VOICES. */
    static final String[] VOICES = {"bf_emma", "bm_george", "af_heart", "am_michael"};
    static final String APP_ID = System.getProperty("kaoyan.stub.alipayAppId", "2021000000000000");

    private static StubServer running;

    private final HttpServer http;
    private final String root;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final List<JsonObject> papers = new ArrayList<>();
    private final Map<String, JsonObject> units = new HashMap<>();
    private final JsonArray plans = load("vip-plans.json").getAsJsonArray();
    private final JsonObject update = load("update.json").getAsJsonObject();
    private final byte[] apk;

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Set<String> usedOneTapTokens = new HashSet<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<FeedbackCreateRequest> feedback = new ArrayList<>();
    private final List<byte[]> avatars = new ArrayList<>();
    private long nextId = 1;

    static final class User {
        long id, vipUntil;
        String mobile, password, nickname, avatar = "";
        Integer sex;
        CetStudyData study;
        final List<String> texts = new ArrayList<>();
    }

    static final class Code {
        String code;
        int scene;
        long until;
    }

    static final class Session {
        User user;
        String access, refresh;
        long accessUntil, refreshUntil;
    }

    static final class Order {
        long id, payOrderId, created, paidAt;
        User user;
        JsonObject plan;
        int status;
        String channel;
    }

    static final class ApiError extends Exception {
        final int http, code;

        ApiError(int http, int code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    private StubServer(int port) throws IOException {
        for (int i = 1; ; i++) {
            JsonElement paper = loadOrNull("paper" + i + ".json");
            if (paper == null) break;
            papers.add(paper.getAsJsonObject());
            for (JsonElement u : paper.getAsJsonObject().getAsJsonArray("units")) {
                units.put(u.getAsJsonObject().get("passageId").getAsString(), u.getAsJsonObject());
                u.getAsJsonObject().addProperty("paperId", paper.getAsJsonObject().get("paperId").getAsString());
            }
        }
        try (InputStream in = StubServer.class.getResourceAsStream("data/update.apk")) {
            apk = in.readAllBytes();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ── Java API for tests and the start command ──

    /** Starts the server once per class loader; answers the base URL (…/app-api/) and sets kaoyan.api to it. */
    public static synchronized String start(int port) throws IOException {
        if (running == null) running = new StubServer(port);
        String base = running.root + "app-api/";
        System.setProperty("kaoyan.api", base);
        return base;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The last SMS code sent to this number (also GET /stub/sms-code?mobile=). */
    public static String smsCode(String mobile) {
        StubServer s = running;
        synchronized (s) {
            return s.stub("sms-code", Map.of("mobile", mobile));
        }
    }

    /** Marks a pay order paid, as the payment service would (also POST /stub/order-paid out_trade_no=). */
    public static boolean markPaid(long payOrderId) {
        StubServer s = running;
        synchronized (s) {
            return s.paid(payOrderId);
        }
    }

    /** Ages the user's orders past their 30 minutes: those still unpaid are closed (status 30) at the next look. */
    public static void expireOrders(String mobile) {
        StubServer s = running;
        synchronized (s) {
            for (Order o : s.orders.values()) {
                if (o.user.mobile.equals(mobile)) o.created -= PAY_TTL + 1;
            }
        }
    }

    /** Expires the user's access tokens, and the refresh tokens too if asked (also GET /stub/expire-tokens). */
    public static void expireTokens(String mobile, boolean refreshToo) {
        StubServer s = running;
        synchronized (s) {
            s.stub("expire-tokens", Map.of("mobile", mobile, "refresh", String.valueOf(refreshToo)));
        }
    }

    /** The feedback received so far. */
    public static List<FeedbackCreateRequest> feedback() {
        StubServer s = running;
        synchronized (s) {
            return new ArrayList<>(s.feedback);
        }
    }

    public static void main(String[] args) throws IOException {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening at " + base);
    }

    // ── HTTP ──

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/stub/")) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
                String text;
                synchronized (this) {
                    text = stub(path.substring(6), q);
                }
                send(ex, text == null ? 404 : 200, "text/plain; charset=UTF-8", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/app-api/")) throw new ApiError(404, 404, "Not found: " + path);
            String p = path.substring(9);
            if (media(ex, p, q)) return;
            if (!"1".equals(ex.getRequestHeaders().getFirst("tenant-id"))) throw new ApiError(200, 400, "请求的租户标识未传递");
            Object data;
            synchronized (this) {
                data = api(ex, ex.getRequestMethod() + " " + p, q, body);
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            out.addProperty("msg", "");
            out.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            sendJson(ex, 200, out);
        } catch (ApiError e) {
            JsonObject out = new JsonObject();
            out.addProperty("code", e.code);
            out.addProperty("msg", e.getMessage());
            sendJson(ex, e.http, out);
        } catch (RuntimeException e) {
            JsonObject out = new JsonObject();
            out.addProperty("code", 500);
            out.addProperty("msg", "系统异常：" + e);
            sendJson(ex, 500, out);
        }
    }

    private Object api(HttpExchange ex, String route, Map<String, String> q, byte[] body) throws ApiError {
        switch (route) {
            case "POST member/auth/send-sms-code": return sendCode(parse(body, SmsSendCodeRequest.class));
            case "POST member/auth/sms-login": {
                SmsLoginRequest r = parse(body, SmsLoginRequest.class);
                useCode(r.getMobile(), 1, r.getCode());
                return login(userFor(r.getMobile(), true));
            }
            case "POST member/auth/login": {
                LoginRequest r = parse(body, LoginRequest.class);
                User u = users.get(r.getMobile());
                if (u == null || u.password == null || !u.password.equals(r.getPassword())) throw fail("手机号或密码不正确");
                return login(u);
            }
            case "POST member/auth/one-click-login": {
                String token = parse(body, OneClickLoginRequest.class).getToken();
                String[] parts = token == null ? new String[0] : token.split(":");
                if (parts.length != 3 || !parts[0].equals("onetap") || !validMobile(parts[1]) || !usedOneTapTokens.add(token)) {
                    throw fail("一键登录失败，请使用验证码登录");
                }
                return login(userFor(parts[1], true));
            }
            case "POST member/auth/refresh-token": {
                Session s = byRefresh.get(q.get("refreshToken"));
                if (s == null || s.refreshUntil <= now()) throw new ApiError(401, 401, "刷新令牌已过期");
                byRefresh.remove(s.refresh);
                byAccess.remove(s.access);
                return login(s.user);
            }
            case "POST member/auth/reset-password": {
                ResetPasswordRequest r = parse(body, ResetPasswordRequest.class);
                checkPassword(r.getPassword());
                useCode(r.getMobile(), 4, r.getCode());
                userFor(r.getMobile(), false).password = r.getPassword();
                return true;
            }
            case "POST member/auth/logout": {
                // The app calls it to delete the account: the user, all its tokens, study data, VIP and orders go.
                User u = session(ex).user;
                users.remove(u.mobile);
                byAccess.values().removeIf(s -> s.user == u);
                byRefresh.values().removeIf(s -> s.user == u);
                orders.values().removeIf(o -> o.user == u);
                return true;
            }
            case "GET member/user/get":
            case "GET cet/vip/status":
                return userData(session(ex).user);
            case "GET member/user/get-by-token": {
                Session s = byAccess.get(q.get("token"));
                if (s == null || s.accessUntil <= now()) throw fail("令牌无效");
                return userData(s.user);
            }
            case "PUT member/user/update": {
                User u = session(ex).user;
                UserUpdateRequest r = parse(body, UserUpdateRequest.class);
                if (r.getNickname() != null) u.nickname = r.getNickname();
                if (r.getAvatar() != null) u.avatar = r.getAvatar();
                if (r.getSex() != null) u.sex = r.getSex();
                return true;
            }
            case "PUT member/user/update-password": {
                User u = session(ex).user;
                String password = parse(body, UpdatePasswordRequest.class).getPassword();
                checkPassword(password);
                u.password = password;
                return true;
            }
            case "POST member/user/upload-avatar": {
                session(ex);
                byte[] image = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (image == null || image.length == 0) throw new ApiError(200, 400, "请选择图片");
                avatars.add(image);
                return root + "app-api/member/user/avatar/" + avatars.size() + ".jpg";
            }
            case "GET cet/paper/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject paper : papers) list.add(summary(paper));
                return list;
            }
            case "GET cet/paper/get": {
                for (JsonObject paper : papers) {
                    if (paper.get("paperId").getAsString().equals(q.get("paperId"))) return paperData(paper);
                }
                throw fail("套卷不存在");
            }
            case "GET cet/reading/get": return content(q.get("passageId"), "reading");
            case "GET cet/listening/get": return content(q.get("passageId"), "listening");
            case "GET cet/matching/get": return content(q.get("passageId"), "matching");
            case "GET cet/banked/get": return content(q.get("passageId"), "banked");
            case "GET cet/translation/get": return content(q.get("passageId"), "translation");
            case "GET cet/writing/get": return content(q.get("passageId"), "writing");
            case "GET cet/speech": {
                JsonObject unit = units.get(q.get("passageId"));
                if (unit == null) throw fail("内容不存在");
                return speech(unit);
            }
            case "GET cet/study-data/get": return session(ex).user.study;
            case "POST cet/study-data/save":
                session(ex).user.study = parse(body, CetStudyData.class);
                return true;
            case "POST cet/text/save":
                session(ex).user.texts.add(parse(body, String.class));
                return true;
            case "GET system/time": return now();
            case "GET cet/vip/plans": return plans;
            case "POST cet/vip/order/create": {
                User u = session(ex).user;
                long planId = parse(body, VipOrderCreateRequest.class).getPlanId();
                for (JsonElement plan : plans) {
                    if (plan.getAsJsonObject().get("id").getAsLong() == planId) {
                        Order o = new Order();
                        o.id = nextId++;
                        o.payOrderId = nextId++;
                        o.user = u;
                        o.plan = plan.getAsJsonObject();
                        o.created = now();
                        orders.put(o.payOrderId, o);
                        return new VipOrderCreateData(o.id, o.payOrderId, price(o));
                    }
                }
                throw fail("会员套餐不存在");
            }
            case "GET cet/vip/order/page": {
                User u = session(ex).user;
                List<VipOrderItem> list = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.user == u) list.add(0, orderItem(o));
                }
                int size = Math.max(1, parseInt(q.get("pageSize"), 10));
                int from = Math.min(list.size(), (Math.max(1, parseInt(q.get("pageNo"), 1)) - 1) * size);
                return new VipOrderPageData(new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))), list.size());
            }
            case "POST pay/order/submit": {
                User u = session(ex).user;
                PayOrderSubmitRequest r = parse(body, PayOrderSubmitRequest.class);
                Order o = order(u, r.getId());
                if (!"alipay_app".equals(r.getChannelCode())) throw fail("暂不支持该支付渠道");
                if (o.status == 10) throw fail("订单已支付");
                if (o.status != 0) throw fail("订单已关闭");
                o.channel = r.getChannelCode();
                return new PayOrderSubmitData(0, "app", alipayOrder(o));
            }
            case "GET pay/order/get": {
                Order o = order(session(ex).user, parseInt(q.get("id"), -1));
                return new PayOrderStatusData(o.payOrderId, o.status);
            }
            case "POST cet/feedback/create": {
                session(ex);
                FeedbackCreateRequest r = parse(body, FeedbackCreateRequest.class);
                if (r.getType() == null || r.getContent() == null || r.getContent().isBlank()) throw new ApiError(200, 400, "反馈内容不能为空");
                feedback.add(r);
                return true;
            }
            case "GET app/update/check": {
                int code = update.get("versionCode").getAsInt(), asked = parseInt(q.get("versionCode"), 0);
                // Forced for every version below the oldest one still supported.
                boolean force = update.get("forceUpdate").getAsBoolean() || asked < update.get("minVersionCode").getAsInt();
                return new AppUpdateInfo(code > asked, force, code,
                        update.get("versionName").getAsString(), update.get("title").getAsString(), update.get("content").getAsString(),
                        root + "app-api/app/update/apk?versionCode=" + code, (long) apk.length, hex(sha256(apk)));
            }
            default:
                throw new ApiError(404, 404, "Not found: " + route);
        }
    }

    /** Files that clients fetch without the API envelope (no tenant header): audio, avatars, the APK. */
    private boolean media(HttpExchange ex, String p, Map<String, String> q) throws IOException {
        if (p.equals("cet/speech-audio") || p.equals("cet/listening-audio")) {
            send(ex, 200, "audio/wav", wav(Math.min(parseInt(q.get("ms"), 1000), 120_000)));
        } else if (p.startsWith("member/user/avatar/")) {
            int i = parseInt(p.substring(19).replace(".jpg", ""), 0);
            byte[] image;
            synchronized (this) {
                image = i >= 1 && i <= avatars.size() ? avatars.get(i - 1) : null;
            }
            if (image == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/jpeg", image);
        } else if (p.equals("app/update/apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else {
            return false;
        }
        return true;
    }

    private String stub(String path, Map<String, String> q) {
        switch (path) {
            case "sms-code": {
                Code c = codes.get(q.get("mobile"));
                return c == null ? null : c.code;
            }
            // Only out_trade_no is read: trade_status, app_id and any sign are ignored. A receiver
            // of Alipay's notify is expected to verify its sign and trade status before treating
            // the order as paid.
            case "order-paid":
                return paid(parseInt(q.get("out_trade_no"), -1)) ? "success" : "fail";
            case "expire-tokens":
                for (Session session : byAccess.values()) {
                    if (session.user.mobile.equals(q.get("mobile"))) {
                        session.accessUntil = 0;
                        if ("true".equals(q.get("refresh"))) session.refreshUntil = 0;
                    }
                }
                return "ok";
            default:
                return null;
        }
    }

    // ── accounts ──

    private Object sendCode(SmsSendCodeRequest r) throws ApiError {
        if (!validMobile(r.getMobile())) throw new ApiError(200, 400, "手机号格式不正确");
        if (r.getScene() == 4 && !users.containsKey(r.getMobile())) throw fail("该手机号未注册");
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.scene = r.getScene();
        c.until = now() + CODE_TTL;
        codes.put(r.getMobile(), c);
        System.out.println("[stub-server] SMS code for " + r.getMobile() + " (scene " + c.scene + "): " + c.code);
        return true;
    }

    private void useCode(String mobile, int scene, String code) throws ApiError {
        Code c = codes.get(mobile);
        if (c == null || c.scene != scene || c.until <= now() || !c.code.equals(code)) throw fail("验证码不正确或已过期");
        codes.remove(mobile);
    }

    private User userFor(String mobile, boolean create) throws ApiError {
        User u = users.get(mobile);
        if (u == null && create) {
            u = new User();
            u.id = nextId++;
            u.mobile = mobile;
            u.nickname = "用户" + mobile.substring(mobile.length() - 4);
            users.put(mobile, u);
        }
        if (u == null) throw fail("该手机号未注册");
        return u;
    }

    private LoginData login(User u) {
        Session s = new Session();
        s.user = u;
        s.access = token();
        s.refresh = token();
        s.accessUntil = now() + ACCESS_TTL;
        s.refreshUntil = now() + REFRESH_TTL;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return new LoginData(u.id, s.access, s.refresh, String.valueOf(s.accessUntil));
    }

    /** The session of the request's bearer token; HTTP 401 when it is missing, unknown or expired. */
    private Session session(HttpExchange ex) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Session s = auth != null && auth.startsWith("Bearer ") ? byAccess.get(auth.substring(7).trim()) : null;
        if (s == null || s.accessUntil <= now()) throw new ApiError(401, 401, "账号未登录或登录已过期");
        return s;
    }

    private UserData userData(User u) {
        boolean vip = u.vipUntil > now();
        return new UserData(u.id, u.nickname, u.avatar, u.mobile, u.sex, vip, u.vipUntil > 0 ? String.valueOf(u.vipUntil) : null);
    }

    private static void checkPassword(String password) throws ApiError {
        if (password == null || password.length() < 4 || password.length() > 16) throw new ApiError(200, 400, "密码长度应为4-16位");
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    // ── catalogue ──

    private JsonObject summary(JsonObject paper) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"paperId", "title", "examType", "examDate", "paperSet", "defaultAccess", "accessMode"}) {
            if (paper.has(key)) s.add(key, paper.get(key));
        }
        int questions = 0;
        JsonArray units = paper.getAsJsonArray("units");
        for (JsonElement u : units) {
            JsonObject content = u.getAsJsonObject().getAsJsonObject("content");
            questions += content.has("questions") ? content.getAsJsonArray("questions").size()
                    : content.has("blanks") ? content.getAsJsonArray("blanks").size() : 1;
        }
        s.addProperty("unitCount", units.size());
        s.addProperty("questionCount", questions);
        return s;
    }

    private JsonObject paperData(JsonObject paper) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"paperId", "title", "examType", "defaultAccess"}) d.add(key, paper.get(key));
        JsonArray list = new JsonArray();
        for (JsonElement u : paper.getAsJsonArray("units")) {
            JsonObject unit = u.getAsJsonObject().deepCopy();
            unit.remove("content");
            unit.remove("paperId");
            list.add(unit);
        }
        d.add("units", list);
        return d;
    }

    /** A unit's content in the shape of its bean, with its ids, timings, audio URL and speech index filled in. */
    private JsonObject content(String passageId, String kind) throws ApiError {
        JsonObject unit = units.get(passageId);
        if (unit == null || !kind.equals(unit.get("kind").getAsString())) throw fail("内容不存在");
        JsonObject c = unit.getAsJsonObject("content").deepCopy();
        String paperId = unit.get("paperId").getAsString();
        switch (kind) {
            case "reading":
                c.addProperty("paperId", paperId);
                c.addProperty("passageId", passageId);
                break;
            case "listening": {
                c.addProperty("paperId", paperId);
                long at = 0;
                int no = 1;
                for (JsonElement e : c.getAsJsonArray("subtitles")) {
                    JsonObject sub = e.getAsJsonObject();
                    long ms = spokenMs(sub.get("englishText").getAsString());
                    sub.addProperty("sentenceNo", no++);
                    sub.addProperty("startTime", at / 1000.0);
                    sub.addProperty("endTime", (at + ms) / 1000.0);
                    at += ms + 300;
                }
                c.addProperty("duration", at / 1000.0);
                c.addProperty("sectionStartTime", 0.0);
                c.addProperty("sectionEndTime", at / 1000.0);
                c.addProperty("audioUrl", root + "app-api/cet/listening-audio?audioId=" + enc(c.get("audioId").getAsString()) + "&ms=" + at);
                return c;
            }
            case "translation":
                c.addProperty("translationId", passageId);
                break;
            case "writing":
                c.addProperty("writingId", passageId);
                break;
            default:
                c.addProperty("passageId", passageId);
        }
        c.add("speech", speech(unit));
        return c;
    }

    /** Clip index for every voice: each English sentence and word of the unit, timed one after another. */
    private JsonObject speech(JsonObject unit) {
        Set<String> texts = new LinkedHashSet<>();
        collectTexts(unit.get("content"), null, texts);
        JsonArray clips = new JsonArray();
        long at = 0;
        for (String t : texts) {
            long ms = spokenMs(t);
            JsonObject clip = new JsonObject();
            clip.addProperty("t", t);
            clip.addProperty("s", at);
            clip.addProperty("e", at + ms);
            clips.add(clip);
            at += ms + 300;
        }
        JsonObject voices = new JsonObject();
        for (String voice : VOICES) {
            JsonObject track = new JsonObject();
            track.addProperty("url", "cet/speech-audio?passageId=" + enc(unit.get("passageId").getAsString()) + "&voice=" + voice + "&ms=" + at);
            track.add("clips", clips);
            voices.add(voice, track);
        }
        JsonObject speech = new JsonObject();
        speech.add("voices", voices);
        return speech;
    }

    private static void collectTexts(JsonElement e, String key, Set<String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) collectTexts(entry.getValue(), entry.getKey(), out);
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) collectTexts(item, key, out);
        } else if (e.isJsonPrimitive() && key != null
                && Set.of("englishText", "en", "text", "referenceEnglish", "word").contains(key)) {
            out.add(e.getAsString().trim());
        }
    }

    /** Length of a text read aloud: 320 ms a word plus a lead-in. */
    private static long spokenMs(String text) {
        return 400 + 320L * text.trim().split("\\s+").length;
    }

    // ── VIP and pay ──

    private Order order(User u, long payOrderId) throws ApiError {
        Order o = orders.get(payOrderId);
        if (o == null || o.user != u) throw fail("支付订单不存在");
        if (o.status == 0 && now() > o.created + PAY_TTL) o.status = 30;
        return o;
    }

    private boolean paid(long payOrderId) {
        Order o = orders.get(payOrderId);
        if (o == null) return false;
        if (o.status == 0 && now() > o.created + PAY_TTL) o.status = 30;
        if (o.status == 10) return true;
        if (o.status != 0) return false;
        o.status = 10;
        o.paidAt = now();
        o.user.vipUntil = Math.max(o.user.vipUntil, now()) + o.plan.get("months").getAsInt() * 30 * DAY;
        return true;
    }

    private static int price(Order o) {
        return o.plan.get("price").getAsInt();
    }

    private VipOrderItem orderItem(Order o) {
        if (o.status == 0 && now() > o.created + PAY_TTL) o.status = 30;
        return new VipOrderItem(o.id, "V" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + o.id, o.payOrderId,
                o.plan.get("name").getAsString(), o.plan.get("months").getAsInt(), price(o), o.status, o.channel, time(o.created),
                o.paidAt > 0 ? time(o.paidAt) : null, time(o.created + PAY_TTL), o.status == 30, o.status == 0, o.status == 10);
    }

    /** An Alipay app-pay order string (key=value&…, values URL-encoded) naming the app id kaoyan.stub.alipayAppId gives now (APP_ID by default). */
    private String alipayOrder(Order o) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", String.valueOf(o.payOrderId));
        biz.addProperty("total_amount", String.format("%d.%02d", price(o) / 100, price(o) % 100));
        biz.addProperty("subject", o.plan.get("name").getAsString());
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        biz.addProperty("timeout_express", "30m");
        String content = "app_id=" + System.getProperty("kaoyan.stub.alipayAppId", APP_ID) + "&biz_content=" + enc(biz.toString()) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&notify_url=" + enc(root + "stub/order-paid") + "&sign_type=RSA2&timestamp=" + enc(time(now())) + "&version=1.0";
        // The sign is a Base64 SHA-256 digest of the content, made with no key, not the
        // SHA256withRSA signature that sign_type=RSA2 names in Alipay's order string format.
        return content + "&sign=" + enc(Base64.getEncoder().encodeToString(sha256(content.getBytes(StandardCharsets.UTF_8))));
    }

    // ── helpers ──

    private ApiError fail(String msg) {
        return new ApiError(200, 1004, msg);
    }

    private <T> T parse(byte[] body, Class<T> type) throws ApiError {
        try {
            T value = gson.fromJson(new String(body, StandardCharsets.UTF_8), type);
            if (value == null) throw new ApiError(200, 400, "请求参数不正确");
            return value;
        } catch (RuntimeException e) {
            throw new ApiError(200, 400, "请求参数不正确");
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The content of the first part with a filename in a multipart/form-data body. */
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = s.indexOf(boundary); at >= 0; at = s.indexOf(boundary, at + boundary.length())) {
            int headEnd = s.indexOf("\r\n\r\n", at);
            int next = s.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) return null;
            if (s.substring(at, headEnd).contains("filename=")) return s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** A WAV file (8 kHz, 16-bit mono) of the given length: a soft tone that rises and falls. */
    static byte[] wav(int ms) {
        int samples = Math.max(1, ms) * 8;
        ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double envelope = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / 4000.0);
            buf.putShort((short) (3000 * envelope * Math.sin(2 * Math.PI * 220 * i / 8000.0)));
        }
        return buf.array();
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonElement loadOrNull(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("data/" + name)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement load(String name) {
        JsonElement e = loadOrNull(name);
        if (e == null) throw new IllegalStateException("Missing data file " + name);
        return e;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
