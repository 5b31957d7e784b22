/*
 * Stand-in for the app's own server, which can't be had: one small HTTP server (com.sun.net.httpserver + Gson)
 * that serves every path the app's services, the tracker and its web pages call, on 127.0.0.1.
 * It does the work for real: its own 1024-bit RSA key pair (kept in stateDir, public half behind
 * /api/common/rsa/fpb), captcha challenges, SMS codes "sent" by printing them, users with tokens named by the
 * RSA-encrypted requestId header, profiles, avatar uploads, study progress, homework answers and the report page,
 * guest tokens, tracking uploads and the client IP. The catalogue and placeholder media are files under data/
 * (system property stubserver.data, default stubs/server/data); state (key pair, users, uploads, tracking
 * events) lives in stateDir. Every lesson answers unbought until a test calls recordPurchase.
 * Start: java stubserver.StubServer [port] [stateDir] (8090, target/stub-state).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final String AUTH = "app_non_authentication";

    /** A user (parent account with its one child) and what the server knows of their study. */
    static class User {
        String userId, mobile, token, childId = "", name = "", birthday = "", avatar = "";
        int sex = -1;
        Set<String> studied = new HashSet<>();                       // lessons whose video passed the unlock point
        Set<String> worked = new HashSet<>();                        // lessons whose homework was finished
        Map<String, Map<String, Integer>> answers = new HashMap<>(); // lesson id -> question id -> result
        Set<String> bought = new HashSet<>();                        // modules bought (recorded by recordPurchase only)
    }

    static class State {
        int nextUserId = 100001;
        Map<String, User> users = new LinkedHashMap<>();
        Set<String> guests = new HashSet<>();
    }

    /** A refusal: answered as the envelope {code, message}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File stateDir, dataDir;
    private final KeyPair keys;
    private final JsonObject catalogue, homework, home, pages;
    private final State state;
    private final SecureRandom random = new SecureRandom();
    /**
     * The gt captcha id is drawn afresh each time this stub starts, so it changes between runs,
     * while Geetest gives a site one fixed id.
     */
    private final String gt = randomString(32, "0123456789abcdef");
    private final Set<String> challenges = new HashSet<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, sent at}

    public static StubServer start(int port, File stateDir) throws IOException {
        return new StubServer(port, stateDir);
    }

    private StubServer(int port, File stateDir) throws IOException {
        this.stateDir = stateDir;
        new File(stateDir, "uploads").mkdirs();
        File data = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        dataDir = data.isDirectory() ? data : new File("data");
        catalogue = readJson(new File(dataDir, "catalogue.json")).getAsJsonObject();
        homework = readJson(new File(dataDir, "homework.json")).getAsJsonObject();
        home = readJson(new File(dataDir, "home.json")).getAsJsonObject();
        pages = readJson(new File(dataDir, "pages.json")).getAsJsonObject();
        keys = loadKeys(new File(stateDir, "rsa-key.json"));
        File stateFile = new File(stateDir, "state.json");
        state = stateFile.exists() ? GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class) : new State();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
        log("listening on " + baseUrl() + ", state in " + stateDir.getAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The state folder (a test may put its own upgrade.json there). */
    public File stateDir() {
        return stateDir;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to a phone (also printed), for tests that log in. */
    public synchronized String lastSmsCode(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** Records that the user of a phone bought a module; called by tests only (no HTTP path sets a purchase). */
    public synchronized void recordPurchase(String phone, String moduleId) throws IOException {
        if (findModule(moduleId) == null) throw new IllegalArgumentException("no module " + moduleId);
        User u = userByPhone(phone);
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        u.bought.add(moduleId);
        save();
        log("user " + u.userId + " bought module " + moduleId);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port, new File(args.length > 1 ? args[1] : "target/stub-state"));
    }

    // ---------------------------------------------------------------------------------------------- dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Object reply;
        try {
            synchronized (this) {
                reply = route(ex, path, query(ex.getRequestURI().getRawQuery()), body);
            }
        } catch (Fail f) {
            reply = envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            reply = envelope("500", "服务器错误：" + e, null);
        }
        if (reply instanceof File) {
            File f = (File) reply;
            send(ex, f.isFile() ? 200 : 404, contentType(f.getName()), f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            log(ex.getRequestMethod() + " " + path + " -> " + (f.isFile() ? f.length() + " bytes" : "404"));
        } else if (reply instanceof String) {
            send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            log(ex.getRequestMethod() + " " + path + " -> page");
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            log(ex.getRequestMethod() + " " + path + " -> " + ((Map<?, ?>) reply).get("code"));
        }
    }

    private Object route(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? baseUrl() : "http://" + host + "/";
        JsonObject json = parseObject(body);
        if (path.startsWith("/media/")) return safeFile(dataDir, "media", path.substring(7));
        if (path.startsWith("/uploads/")) return safeFile(stateDir, "uploads", path.substring(9));
        if (path.startsWith("/track")) return tracking(path, body, ex.getRequestMethod());
        switch (path) {
            // ---- keys, captcha, login, guest token
            case "/api/common/rsa/fpb":
                log("public key fetched");
                return ok(b64(keys.getPublic().getEncoded()));
            case "/api/user/geetest/init": {
                // This init always answers success 1 with a challenge made here, while Geetest's
                // own init can answer success 0 when its service cannot be reached, a case this
                // stub never produces.
                String challenge = randomString(32, "0123456789abcdef");
                challenges.add(challenge);
                return ok(map("success", 1, "challenge", challenge, "gt", gt));
            }
            case "/api/user/verificationCode/sendVerificationCodeApp": {
                String challenge = str(json, "challenge"), validate = str(json, "validate");
                // The captcha check runs entirely here. The validate value must be the challenge
                // reversed, seccode must be validate followed by "|seccode", and each challenge is
                // accepted only once. Geetest instead checks a solved puzzle against its own
                // service.
                if (!challenges.remove(challenge) || !validate.equals(new StringBuilder(challenge).reverse().toString())
                        || !str(json, "seccode").equals(validate + "|seccode")) {
                    throw new Fail("1", "人机验证未通过，请重试");
                }
                String phone = checkPhone(rsaDecrypt(str(json, "mobile")));
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
                log("SMS code for " + phone + ": " + code);
                return ok(true);
            }
            case "/api/user/app/user/bind": {
                String phone = checkPhone(str(json, "mobile"));
                String[] sent = smsCodes.get(phone);
                if (sent == null || !sent[0].equals(str(json, "code"))) throw new Fail("1", "验证码错误");
                smsCodes.remove(phone);
                if (System.currentTimeMillis() - Long.parseLong(sent[1]) > 5 * 60 * 1000) throw new Fail("1", "验证码已过期，请重新获取");
                User u = userByPhone(phone);
                boolean first = u == null;
                if (first) {
                    u = new User();
                    u.userId = String.valueOf(state.nextUserId++);
                    u.mobile = phone;
                    state.users.put(u.userId, u);
                }
                u.token = randomString(32, null); // a new login makes the previous token stale
                save();
                String accessToken = aes(u.token, pad(u.userId));
                log("login " + phone + " -> user " + u.userId + (first ? " (new)" : ""));
                return ok(map("accessToken", accessToken, "firstLogin", first ? "0" : "1", "userInfo", userInfo(u, accessToken, null)));
            }
            case "/login/fttk": {
                String plain = rsaDecrypt(str(json, "encryptedType"));
                String[] parts = plain == null ? new String[0] : plain.split(":");
                if (parts.length != 3 || !"guest_common".equals(parts[0])) throw new Fail("1", "游客凭证请求无效");
                String token = randomString(32, null);
                state.guests.add(token);
                save();
                log("guest token issued");
                return ok(aes(token, pad(parts[2])));
            }
            // ---- account
            case "/api/user/app/user/saveUserInfo": {
                User u = user(ex, true);
                String name = str(json, "name").trim(), birthday = str(json, "birthday");
                int sex = json.has("sex") ? json.get("sex").getAsInt() : -1;
                if (name.isEmpty() || (sex != 0 && sex != 1) || age(birthday) == null) throw new Fail("1", "请填写完整的宝宝信息");
                boolean first = u.childId.isEmpty();
                if (first) u.childId = "C" + u.userId;
                u.name = name;
                u.sex = sex;
                u.birthday = birthday;
                if (!str(json, "avatar").isEmpty()) u.avatar = str(json, "avatar");
                save();
                return ok(map("userInfo", userInfo(u, u.token, first ? "0" : "1")));
            }
            case "/api/user/file/updateAvatar": {
                User u = user(ex, true);
                String[] part = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                String ext = part[0].replaceAll("^.*\\.", "").replaceAll("[^A-Za-z0-9]", "");
                String name = u.userId + "_" + System.currentTimeMillis() + "." + (ext.isEmpty() ? "jpg" : ext);
                byte[] bytes = part[1].getBytes(StandardCharsets.ISO_8859_1);
                Files.write(new File(new File(stateDir, "uploads"), name).toPath(), bytes);
                log("avatar stored: uploads/" + name + " (" + bytes.length + " bytes)");
                return ok(map("url", base + "uploads/" + name));
            }
            case "/api/user/app/user/getUserInfo": {
                User u = user(ex, true);
                return ok(userInfo(u, u.token, null));
            }
            // ---- catalogue and study progress
            case "/api/market/homeConfig/enterHomePage": {
                user(ex, false);
                JsonObject page = home.deepCopy();
                for (String list : new String[]{"bannerConfig", "videoconfig"}) {
                    for (JsonElement e : page.getAsJsonArray(list)) {
                        JsonObject item = e.getAsJsonObject();
                        item.addProperty("fileUrl", base + str(item, "fileUrl"));
                        item.addProperty("jumpUrl", base + str(item, "jumpUrl"));
                    }
                }
                return ok(page);
            }
            case "/api/product/appOutLine/getOutLineList": {
                user(ex, false);
                String ages = str(json, "ageRange");
                List<Object> levels = new ArrayList<>();
                for (JsonElement e : catalogue.getAsJsonArray("levels")) {
                    JsonObject level = e.getAsJsonObject();
                    if (!ages.isEmpty() && !ages.equals(str(level, "ageRange"))) continue;
                    List<Object> modules = new ArrayList<>();
                    for (JsonElement m : level.getAsJsonArray("modules")) {
                        JsonObject module = m.getAsJsonObject();
                        modules.add(map("id", str(module, "id"), "cId", str(level, "id"), "ageRange", str(level, "ageRange"),
                                "moduleName", str(module, "moduleName"), "sort", str(module, "sort"),
                                "lock", module.get("lock").getAsBoolean(), "introduction", str(module, "introduction"),
                                "moduleImg", base + str(module, "moduleImg")));
                    }
                    levels.add(map("id", str(level, "id"), "courseType", str(level, "courseType"), "ageRange", level.get("ageRange").getAsInt(),
                            "typeId", str(level, "typeId"), "deleteFlag", 0, "ageRangeName", str(level, "ageRangeName"), "moduleDTOList", modules));
                }
                return ok(levels);
            }
            case "/api/product/appModuleManage/getCourseList": {
                User u = user(ex, true);
                JsonObject[] found = findModule(str(json, "courseId"));
                if (found == null) throw new Fail("1", "没有找到这个单元");
                JsonObject level = found[0], module = found[1];
                return ok(java.util.Collections.singletonList(map("id", str(module, "id"), "cId", str(level, "id"),
                        "moduleName", str(module, "moduleName"), "sort", str(module, "sort"), "ageRange", str(level, "ageRange"),
                        "courseDTOS", lessons(u, module, base))));
            }
            case "/api/product/productDetail/getCourse": {
                User u = user(ex, true);
                JsonObject[] found = findLesson(q.get("id"));
                if (lockState(u, found) != 0) throw new Fail("1", "这节课还没有解锁");
                JsonObject lesson = found[2];
                return ok(map("name", str(lesson, "name"), "videoUrl", base + str(lesson, "video"),
                        "lvlName", str(found[0], "ageRangeName") + " " + str(found[1], "moduleName"), "category", str(lesson, "category")));
            }
            case "/api/course/studyprogress/querycourseislock": {
                User u = user(ex, true);
                findLesson(q.get("prdId"));
                return ok(map("unLockWork", u.studied.contains(q.get("prdId"))));
            }
            case "/api/course/studyprogress/unlockcourse": {
                User u = user(ex, true);
                JsonObject[] found = findLesson(str(json, "courseId"));
                if (lockState(u, found) != 0) throw new Fail("1", "这节课还没有解锁");
                if (u.studied.add(str(found[2], "id"))) log("user " + u.userId + " unlocked the work of lesson " + str(found[2], "id"));
                save();
                return ok(true);
            }
            case "/api/product/productDetail/progressForHome":
                return ok(currentCourse(user(ex, true), base));
            case "/api/statistics/log/app/frontinfo": {
                String line = System.currentTimeMillis() + " " + new String(body, StandardCharsets.UTF_8) + "\n";
                Files.write(new File(stateDir, "frontinfo.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                log("video failure reported: " + line.trim());
                return ok(true);
            }
            // ---- homework and report
            case "/api/product/appwork/getworklist": {
                User u = user(ex, true);
                String lessonId = str(findLesson(q.get("courseId"))[2], "id");
                List<Object> questions = new ArrayList<>();
                for (JsonElement e : questionsOf(lessonId)) {
                    JsonObject item = e.getAsJsonObject();
                    JsonArray options = item.getAsJsonArray("options");
                    boolean images = item.get("answerType").getAsInt() == 2;
                    Map<String, Object> bean = map("id", str(item, "id"), "title", str(item, "title"),
                            "picFlag", item.has("pic") ? 1 : 0, "picUrl", item.has("pic") ? base + str(item, "pic") : "",
                            "answerType", item.get("answerType").getAsInt(), "answer", str(item, "answer"),
                            "audioUrl", item.has("audio") ? base + str(item, "audio") : "");
                    for (int i = 0; i < 4; i++) bean.put("option" + "ABCD".charAt(i), (images ? base : "") + options.get(i).getAsString());
                    questions.add(bean);
                }
                // the audio guide shows until the child has answered any homework
                return ok(map("isAudioGuide", u.answers.isEmpty(), "questions", questions));
            }
            case "/api/course/appworkresult/getworkresult": {
                User u = user(ex, true);
                String lessonId = str(findLesson(str(json, "courseId"))[2], "id"), questionId = str(json, "questionId");
                boolean known = false;
                for (JsonElement e : questionsOf(lessonId)) known |= questionId.equals(str(e.getAsJsonObject(), "id"));
                if (!known) throw new Fail("1", "没有这道题");
                if (!u.answers.containsKey(lessonId)) u.answers.put(lessonId, new LinkedHashMap<String, Integer>());
                u.answers.get(lessonId).put(questionId, json.get("result").getAsInt());
                save();
                return ok(true);
            }
            case "/api/course/appworkresult/sendworkmessage": {
                User u = user(ex, true);
                JsonObject lesson = findLesson(q.get("courseId"))[2];
                u.worked.add(str(lesson, "id"));
                save();
                log("work message to " + u.mobile + ": " + (u.name.isEmpty() ? "宝宝" : u.name) + "完成了《" + str(lesson, "name") + "》的课后练习");
                return ok(true);
            }
            case "/api/course/appworkresult/iscompletework": {
                User u = user(ex, true);
                findLesson(q.get("courseId"));
                return ok(u.worked.contains(q.get("courseId")));
            }
            case "/api/user/app/checkUpdate/android":
                return upgrade(json, base);
            case "/zmGateway/client/ip":
                return envelope("0", "", map("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            // ---- pages
            case "/agreement":
            case "/courseinfo": {
                JsonObject p = pages.getAsJsonObject(path.substring(1));
                return page(str(p, "title"), "<p>" + esc(str(p, "body")) + "</p>");
            }
            case "/introduction":
                return introduction(q.get("type"));
            case "/reportforapp":
                return report(q);
            default:
                throw new Fail("404", "没有这个接口：" + path);
        }
    }

    // ---------------------------------------------------------------------------------------------- users

    /** The user the requestId header names; required calls refuse none, guests and stale ids. */
    private User user(HttpExchange ex, boolean required) {
        String requestId = ex.getRequestHeaders().getFirst("requestId");
        if (requestId == null || requestId.isEmpty()) {
            if (required) throw new Fail(AUTH, "请先登录");
            return null;
        }
        String plain = rsaDecrypt(requestId);
        String token = plain == null ? "" : plain.split(":")[0];
        for (User u : state.users.values()) if (token.equals(u.token)) return u;
        if (!required && state.guests.contains(token)) return null;
        throw new Fail(AUTH, "登录已过期，请重新登录");
    }

    private User userByPhone(String phone) {
        for (User u : state.users.values()) if (u.mobile.equals(phone)) return u;
        return null;
    }

    /** The user's fields as the app reads them: mobile, childId and userId AES-encrypted with key. */
    private Map<String, Object> userInfo(User u, String key, String firstLogin) {
        Map<String, Object> info = map("userId", aes(u.userId, key), "mobile", aes(u.mobile, key), "childId", aes(u.childId, key),
                "name", u.name, "sex", u.sex, "birthday", u.birthday, "birthdayFormat", age(u.birthday), "avatar", u.avatar);
        if (firstLogin != null) info.put("firstLogin", firstLogin);
        return info;
    }

    private static String checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("1", "请输入正确的手机号");
        return phone;
    }

    /** "3岁2个月" for a yyyy-MM-dd birthday, null when it does not parse or lies ahead. */
    private static String age(String birthday) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
            born.setTime(format.parse(birthday));
            if (born.after(now)) return null;
            int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH)
                    - (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
            return months < 12 ? months + "个月" : months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月");
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------- catalogue

    private JsonObject[] findModule(String moduleId) {
        for (JsonElement l : catalogue.getAsJsonArray("levels")) {
            for (JsonElement m : l.getAsJsonObject().getAsJsonArray("modules")) {
                if (str(m.getAsJsonObject(), "id").equals(moduleId)) return new JsonObject[]{l.getAsJsonObject(), m.getAsJsonObject()};
            }
        }
        return null;
    }

    /** {level, module, lesson} of a lesson id, or a refusal. */
    private JsonObject[] findLesson(String lessonId) {
        for (JsonElement l : catalogue.getAsJsonArray("levels")) {
            for (JsonElement m : l.getAsJsonObject().getAsJsonArray("modules")) {
                for (JsonElement c : m.getAsJsonObject().getAsJsonArray("lessons")) {
                    if (str(c.getAsJsonObject(), "id").equals(lessonId)) {
                        return new JsonObject[]{l.getAsJsonObject(), m.getAsJsonObject(), c.getAsJsonObject()};
                    }
                }
            }
        }
        throw new Fail("1", "没有找到这节课");
    }

    private JsonArray questionsOf(String lessonId) {
        return homework.has(lessonId) ? homework.getAsJsonArray(lessonId) : new JsonArray();
    }

    /** 0 open; 1 not bought; 2 not on the shelf yet; 3 the previous lesson's video not watched yet. */
    private int lockState(User u, JsonObject[] found) {
        String previous = null;
        for (JsonElement c : found[1].getAsJsonArray("lessons")) {
            JsonObject lesson = c.getAsJsonObject();
            if (lesson == found[2]) {
                if (!u.bought.contains(str(found[1], "id"))) return 1;
                if (shelfTime(lesson) > System.currentTimeMillis()) return 2;
                return previous == null || u.studied.contains(previous) ? 0 : 3;
            }
            previous = str(lesson, "id");
        }
        return 0;
    }

    private static long shelfTime(JsonObject lesson) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(str(lesson, "shelfTime")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private List<Object> lessons(User u, JsonObject module, String base) {
        List<Object> list = new ArrayList<>();
        for (JsonElement c : module.getAsJsonArray("lessons")) {
            JsonObject lesson = c.getAsJsonObject();
            int lock = lockState(u, new JsonObject[]{null, module, lesson});
            list.add(map("id", str(lesson, "id"), "name", str(lesson, "name"), "icon", base + str(lesson, "icon"),
                    "lock", lock != 0, "lockState", lock, "buy", u.bought.contains(str(module, "id")),
                    "shelfTime", String.valueOf(shelfTime(lesson))));
        }
        return list;
    }

    /** The lesson to learn next: in the level of the child's age, the first open lesson whose video is not watched. */
    private List<Object> currentCourse(User u, String base) {
        String age = age(u.birthday);
        String ageRange = age == null ? "" : (age.contains("岁") && Integer.parseInt(age.split("岁")[0]) >= 6 ? "3" : "2");
        List<Object> result = new ArrayList<>();
        for (JsonElement l : catalogue.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            if (!ageRange.isEmpty() && !ageRange.equals(str(level, "ageRange"))) continue;
            Map<String, Object> last = null;
            for (JsonElement m : level.getAsJsonArray("modules")) {
                JsonObject module = m.getAsJsonObject();
                for (JsonElement c : module.getAsJsonArray("lessons")) {
                    JsonObject lesson = c.getAsJsonObject();
                    if (lockState(u, new JsonObject[]{level, module, lesson}) != 0) continue;
                    last = map("name", str(lesson, "name"), "icon", base + str(lesson, "icon"),
                            "outlineId", str(level, "id"), "moduleId", str(module, "id"), "lvl", str(module, "sort"),
                            "ageRange", str(level, "ageRange"));
                    if (!u.studied.contains(str(lesson, "id"))) {
                        result.add(last);
                        return result;
                    }
                }
            }
            if (last != null) result.add(last);
            return result;
        }
        return result;
    }

    private Object upgrade(JsonObject json, String base) throws IOException {
        if (!"BRAINTRAIN_AM".equals(str(json, "platform"))) throw new Fail("1", "未知的平台");
        File own = new File(stateDir, "upgrade.json"); // a state folder may carry its own answer
        JsonObject info = readJson(own.exists() ? own : new File(dataDir, "upgrade.json")).getAsJsonObject();
        String[] latest = str(info, "latestVersion").split("\\."), current = str(json, "appVersion").split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(latest.length, current.length); i++) {
            cmp = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < current.length && !current[i].isEmpty() ? Integer.parseInt(current[i]) : 0);
        }
        return ok(map("apkUrl", cmp > 0 ? base + str(info, "apkUrl") : "",
                "minForceUpdate", info.get("minForceUpdate").getAsInt(), "updateLogs", info.get("updateLogs")));
    }

    // ---------------------------------------------------------------------------------------------- tracking

    private Object tracking(String path, byte[] body, String method) throws IOException {
        File file = new File(stateDir, "tracking.json");
        JsonArray events = file.exists() ? readJson(file).getAsJsonArray() : new JsonArray();
        if (!"POST".equals(method)) return ok(events);
        JsonElement posted = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (posted.isJsonArray()) events.addAll(posted.getAsJsonArray()); else events.add(posted);
        Files.write(file.toPath(), GSON.toJson(events).getBytes(StandardCharsets.UTF_8));
        log("tracking " + path + ": " + (posted.isJsonArray() ? posted.getAsJsonArray().size() : 1) + " event(s) stored, " + events.size() + " in all");
        return ok(true);
    }

    // ---------------------------------------------------------------------------------------------- pages

    private String introduction(String type) {
        JsonArray levels = catalogue.getAsJsonArray("levels");
        int index = 0;
        try {
            index = Math.max(0, Math.min(levels.size() - 1, Integer.parseInt(type)));
        } catch (Exception ignored) {
        }
        JsonObject level = levels.get(index).getAsJsonObject();
        StringBuilder html = new StringBuilder("<p>" + esc(str(level, "introduction")) + "</p><ul>");
        for (JsonElement m : level.getAsJsonArray("modules")) {
            JsonObject module = m.getAsJsonObject();
            html.append("<li>Unit").append(esc(str(module, "sort"))).append(" ").append(esc(str(module, "moduleName")))
                    .append("：").append(esc(str(module, "introduction"))).append("</li>");
        }
        return page(str(level, "ageRangeName") + "课程介绍", html + "</ul>");
    }

    private String report(Map<String, String> q) {
        String token = aesDecrypt(q.get("token"), pad(""));
        User u = null;
        for (User each : state.users.values()) if (each.token != null && each.token.equals(token)) u = each;
        if (u == null) return page("学习报告", "<p>登录已失效，请重新登录后查看报告。</p>");
        String lessonId = q.get("courseId");
        Map<String, Integer> answers = u.answers.containsKey(lessonId) ? u.answers.get(lessonId) : new HashMap<String, Integer>();
        StringBuilder rows = new StringBuilder();
        int right = 0, total = 0;
        for (JsonElement e : questionsOf(lessonId)) {
            JsonObject item = e.getAsJsonObject();
            Integer result = answers.get(str(item, "id"));
            total++;
            if (result != null && result == 1) right++;
            rows.append("<li>").append(esc(str(item, "title"))).append(" ")
                    .append(result == null ? "未作答" : result == 1 ? "✔ 答对了" : "✘ 再想想").append("</li>");
        }
        String who = u.name.isEmpty() ? "宝宝" : u.name;
        return page(q.get("courseName") + " 学习报告", "<p>" + esc(q.get("courseTag")) + "</p><p>" + esc(who) + "答对了 "
                + right + " / " + total + " 题</p><ol>" + rows + "</ol>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------------------------------------- crypto

    private KeyPair loadKeys(File file) throws IOException {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            if (file.exists()) {
                JsonObject saved = readJson(file).getAsJsonObject();
                return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(str(saved, "public")))),
                        factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(str(saved, "private")))));
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            KeyPair pair = generator.generateKeyPair();
            Files.write(file.toPath(), GSON.toJson(map("public", b64(pair.getPublic().getEncoded()),
                    "private", b64(pair.getPrivate().getEncoded()))).getBytes(StandardCharsets.UTF_8));
            log("new RSA key pair written to " + file);
            return pair;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Undoes EncryptUtils.encrypt: Base64, then RSA/PKCS#1 in 128-byte blocks. Null when it is not ours. */
    private String rsaDecrypt(String text) {
        try {
            byte[] in = Base64.getMimeDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < in.length; i += 128) out.write(cipher.doFinal(in, i, Math.min(128, in.length - i)));
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** As AesCipher.encryptWithKey: AES/CBC/PKCS5, the key's first 16 characters, IV "randominitvector". */
    private static String aes(String text, String key) {
        return b64(aesRun(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    private static String aesDecrypt(String text, String key) {
        try {
            return new String(aesRun(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(text), key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] aesRun(int mode, byte[] in, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("randominitvector".getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(in);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As TokenUtils.padToKeyLength. */
    private static String pad(String key) {
        return (key + "ABCDEFGHIJKLMNOP").substring(0, 16);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    // ---------------------------------------------------------------------------------------------- plumbing

    private static Map<String, Object> envelope(String code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> ok(Object data) {
        return envelope("0", "成功", data);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (Exception ignored) {
        }
        return new JsonObject();
    }

    private static JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void save() throws IOException {
        File tmp = new File(stateDir, "state.json.tmp");
        Files.write(tmp.toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(stateDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** {filename, bytes as ISO-8859-1} of the multipart part named "file". */
    private static String[] filePart(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + (contentType == null ? "" : contentType.replaceAll("^.*boundary=\"?([^\";]+).*$", "$1"));
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"file\"")) continue;
            String header = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (content.isEmpty()) break;
            return new String[]{header.contains("filename=\"") ? header.replaceAll("(?s)^.*filename=\"([^\"]*)\".*$", "$1") : "", content};
        }
        throw new Fail("1", "没有收到头像文件");
    }

    private static Object safeFile(File root, String dir, String name) {
        return name.isEmpty() || name.contains("/") || name.contains("..") ? new File("") : new File(new File(root, dir), name);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String randomString(int length, String alphabet) {
        String chars = alphabet == null ? "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" : alphabet;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }
}
