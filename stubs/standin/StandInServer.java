package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the servers the app talks to (the hot-update file server, the APK download, the
 * SDK's backend, the pay page). It listens on 127.0.0.1 only, on a free port, and serves the files of a folder
 * that a run fills; each request it received is kept in {@link #received}. Under /ysdk/ it
 * answers as the SDK's backend, computing each answer from the request (see {@link #sdkBackend}).
 */
public class StandInServer {
    public final HttpServer server;
    public final File root;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The settings the SDK backend hands out per app id ("appid/KEY" to value); a run fills it. */
    public final Map<String, String> sdkConfig = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The icon's feature list the SDK backend hands out (each feature's JSON); a run fills it. */
    public final List<String> iconFeatures = Collections.synchronizedList(new ArrayList<String>());

    /** The open ids a run marks as having no real-name registration; the real-name page registers them. */
    public final Set<String> unregistered = Collections.synchronizedSet(new HashSet<String>());
    /** How long a guest may play after its login before the judge asks for a login. */
    public volatile long guestSeconds = 3600;

    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsInbox = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> captchaTickets = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<String> smsSessions = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> smsSent = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    private final Map<String, Long> smsSentAt = new LinkedHashMap<>();
    private final List<String> gwMessages = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> gwTokens = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    private final SecureRandom random = new SecureRandom();

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/ysdk/", this::sdkBackend);
        server.createContext("/pay/", this::payPage);
        server.start();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        reply(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /**
     * The SDK backend: checks the signed common parameters (sig = MD5 of appid, openid and
     * timestamp), then answers per path from the request's own values and what a run filled in.
     * The stat report (w.cgi) takes a posted batch and answers with the number of items in it.
     */
    private void sdkBackend(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ysdk".length());
        String body = body(exchange);
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String answer;
        if (path.equals("/w.cgi")) {
            int items = 0;
            Map<String, String> batch = query(body);
            while (batch.containsKey(items + "_3")) {
                items++;
            }
            answer = items == 0 ? "{\"ret\":1,\"msg\":\"no items\"}" : "{\"ret\":0,\"msg\":\"" + items + " items\"}";
        } else if (path.equals("/conf/get_conf")) {
            StringBuilder configs = new StringBuilder();
            String prefix = q.get("openappid") + "/";
            for (Map.Entry<String, String> e : sdkConfig.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    configs.append(configs.length() == 0 ? "" : ",").append('"').append(e.getKey().substring(prefix.length()))
                            .append("\":\"").append(e.getValue()).append('"');
                }
            }
            answer = "{\"ret\":0,\"configs\":{" + configs + "}}";
        } else if (path.equals("/phone/captcha_ticket")) {
            String randStr = Long.toHexString(random.nextLong());
            String ticket = md5(randStr + random.nextLong());
            captchaTickets.put(randStr, ticket);
            answer = "ticket=" + ticket + "&randstr=" + randStr;
        } else if (path.equals("/phone/gw_token")) {
            if (!gwMessages.contains(q.get("msgId")) || q.get("phone") == null) {
                reply(exchange, 403, new byte[0]);
                return;
            }
            String token = md5(q.get("msgId") + random.nextLong());
            gwTokens.put(token, new String[]{q.get("phone"), q.get("msgId")});
            answer = token;
        } else if (path.equals("/page/realname")) {
            realNamePage(exchange, body.isEmpty() ? q : query(body));
            return;
        } else if (!md5(q.get("appid") + q.get("openid") + q.get("timestamp")).equals(q.get("sig"))) {
            answer = "{\"ret\":1,\"flag\":-10,\"msg\":\"bad sig\"}";
        } else if (path.equals("/relation/qq_userinfo") || path.equals("/relation/wx_userinfo")) {
            String token = path.startsWith("/relation/qq") ? q.get("openkey") : q.get("atk");
            String openId = q.get("openid");
            answer = token == null || token.isEmpty() ? "{\"ret\":1,\"flag\":100105,\"msg\":\"no token\"}"
                    : "{\"ret\":0,\"flag\":0,\"msg\":\"\",\"openid\":\"" + openId + "\",\"nickname\":\"user_" + openId
                    + "\",\"picture_small\":\"/pic/" + openId + "/40\"}";
        } else if (path.equals("/icon/myapp_game_assist_menu")) {
            String tag = q.get("menu_tag");
            answer = !"get_menu".equals(q.get("cmd")) || q.get("access_token") == null || q.get("access_token").isEmpty()
                    ? "{\"ret\":1,\"flag\":100105,\"msg\":\"no token\"}"
                    : "{\"ret\":0,\"menus\":[{\"tag\":\"" + tag + "_1\",\"url\":\"/menu/" + tag + "/1?openid=" + q.get("openid") + "\"}]}";
        } else if (path.equals("/hope/queryCertification")) {
            String openId = q.get("openid");
            answer = q.get("atk") == null || q.get("atk").isEmpty() ? "{\"ret\":1,\"flag\":100105,\"msg\":\"no token\"}"
                    : "{\"ret\":0,\"realname_status\":1,\"adult_type\":" + (openId.hashCode() & 1) + "}";
        } else if (path.equals("/icon/feature_list")) {
            answer = q.get("atk") == null || q.get("atk").isEmpty() ? "{\"ret\":1,\"flag\":100105,\"msg\":\"no token\"}"
                    : "{\"ret\":0,\"icons\":[" + String.join(",", iconFeatures.toArray(new String[0])) + "]}";
        } else if (path.equals("/auth/wx_scan_code_login")) {
            String timestamp = q.get("timestamp");
            answer = "{\"ret\":0,\"timestamp\":\"" + timestamp + "\",\"signature\":\""
                    + md5(q.get("openappid") + q.get("noncestr") + q.get("scope") + timestamp) + "\"}";
        } else if (path.equals("/phone/captcha_verify")) {
            String ticket = captchaTickets.remove(q.get("randstr"));
            if (ticket != null && ticket.equals(q.get("ticket"))) {
                String smsSeq = md5(ticket);
                smsSessions.add(smsSeq);
                answer = "{\"ret\":0,\"response\":1,\"evilLevel\":0,\"errMsg\":\"\",\"smsSeq\":\"" + smsSeq + "\"}";
            } else {
                answer = "{\"ret\":0,\"response\":0,\"evilLevel\":100,\"errMsg\":\"bad ticket\"}";
            }
        } else if (path.equals("/phone/get_gw_url")) {
            String msgId = Long.toHexString(random.nextLong());
            gwMessages.add(msgId);
            answer = "{\"ret\":0,\"msgId\":\"" + msgId + "\",\"urlList\":[\"" + baseUrl() + "ysdk/phone/gw_token?msgId=" + msgId + "\"]}";
        } else if (path.equals("/phone/gw_login")) {
            String[] issued = gwTokens.remove(q.get("token"));
            answer = issued == null || !issued[1].equals(q.get("msgId")) ? "{\"ret\":1,\"flag\":-1,\"msg\":\"bad token\"}"
                    : "{\"ret\":0,\"openid\":\"" + md5("phone" + issued[0]).substring(0, 16) + "\",\"phone\":\""
                    + issued[0].substring(0, 3) + "****" + issued[0].substring(7) + "\"}";
        } else if (path.equals("/phone/send_sms")) {
            answer = sendSms(q.get("phone"), q.get("smsSeq"));
        } else if (path.equals("/phone/check_sms_code")) {
            String[] sent = smsSent.get(q.get("verifyId"));
            if (sent == null || !md5(q.get("verifyId") + sent[0]).equals(q.get("verifyKey")) || !sent[0].equals(q.get("phone"))) {
                answer = "{\"ret\":1,\"flag\":104011,\"msg\":\"no sms sent\"}";
            } else if (!sent[1].equals(q.get("code"))) {
                answer = "{\"ret\":1,\"flag\":104003,\"msg\":\"wrong code\"}";
            } else {
                smsSent.remove(q.get("verifyId"));
                answer = "{\"ret\":0,\"openid\":\"" + md5("phone" + sent[0]).substring(0, 16) + "\"}";
            }
        } else if (path.startsWith("/auth/guest_login") || path.startsWith("/auth/wx_") && !path.contains("scan")
                || path.equals("/hope/judge_timing")) {
            answer = loginBackend(path, q);
        } else {
            reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The SDK's login backend. A guest without an open id gets a new account; a WeChat code
     * "account.n" (what the WeChat stand-in hands out) stands for the WeChat account "wx_account".
     * Tokens are "issued-at.signature", so a check needs no memory: an access token lasts 2 hours,
     * a refresh token 30 days. The anti-addiction judge: a guest is sent to register a real name
     * (web page) at login; a minor (open id hash even, as in queryCertification) gets a tip at
     * login and a logout alert once the game runs; an adult nothing. An account in
     * {@link #unregistered} fails a real-name check (realname=1, 3101) and, once the game runs, is
     * sent to register (3103); a guest's game is asked for a login (3100) {@link #guestSeconds}
     * after its login.
     */
    private String loginBackend(String path, Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000;
        String openId = q.get("openid");
        if (path.equals("/auth/guest_login")) {
            boolean first = openId.isEmpty();
            String id = first ? "G" + md5(q.get("traceid")).substring(0, 15) : openId;
            return "{\"ret\":0,\"flag\":0,\"msg\":\"\",\"openid\":\"" + id + "\",\"token\":\"" + token("guest", id, now)
                    + "\",\"regChannel\":\"" + q.get("regChannel") + "\",\"first\":" + (first ? 1 : 0)
                    + ",\"pf\":\"desktop_m_guest-00000000-android\",\"pfKey\":\"" + md5("pf" + id) + "\"}";
        }
        if (path.equals("/hope/judge_timing")) {
            boolean check = q.get("realname").equals("1");
            if (unregistered.contains(openId) && (check || q.get("scene").equals("timing"))) {
                return check ? "{\"ret\":1,\"flag\":3101,\"msg\":\"user not register realname\"}"
                        : "{\"ret\":1,\"flag\":3103,\"msg\":\"user need register realname\"}";
            }
            if (q.get("platform").equals("7") && q.get("scene").equals("timing") && !valid(q.get("atk"), "guest", openId, now, guestSeconds)) {
                return "{\"ret\":1,\"flag\":3100,\"msg\":\"guest time is up\"}";
            }
            boolean minor = (openId.hashCode() & 1) == 0;
            String instruction = null;
            if (q.get("platform").equals("7") && q.get("scene").equals("login")) {
                instruction = "{\"type\":3,\"title\":\"实名登记\",\"msg\":\"\",\"url\":\"" + baseUrl()
                        + "ysdk/page/realname?openid=" + openId + "\",\"modal\":0,\"ruleName\":\"guest_realname\",\"ruleFamily\":\"xg_guset\"}";
            } else if (minor && q.get("scene").equals("login")) {
                instruction = "{\"type\":1,\"title\":\"健康游戏提示\",\"msg\":\"未成年人每日游戏时间受限\",\"url\":\"\",\"modal\":0,"
                        + "\"ruleName\":\"minor_tip\",\"ruleFamily\":\"xg_work_tip\"}";
            } else if (minor) {
                instruction = "{\"type\":2,\"title\":\"健康游戏提示\",\"msg\":\"今日游戏时间已用完\",\"url\":\"\",\"modal\":1,"
                        + "\"ruleName\":\"minor_time_up\",\"ruleFamily\":\"xg_work_noplay\"}";
            }
            return "{\"ret\":0,\"traceId\":\"" + q.get("traceid") + "\",\"duration\":" + (minor ? 60 : 0)
                    + (instruction == null ? "" : ",\"instructions\":[" + instruction + "]") + "}";
        }
        String id;
        if (path.equals("/auth/wx_first_login")) {
            String code = q.get("code");
            if (code.indexOf('.') <= 0) {
                return "{\"ret\":1,\"flag\":100105,\"msg\":\"bad code\"}";
            }
            id = "wx_" + code.substring(0, code.indexOf('.'));
        } else if (q.get("checkOnly").equals("1") ? !valid(q.get("atk"), "atk", openId, now, 7200)
                : !valid(q.get("rtk"), "rtk", openId, now, 30 * 86400)) {
            return "{\"ret\":1,\"flag\":" + (q.get("checkOnly").equals("1") ? 100101 : 100102) + ",\"msg\":\"token expired\",\"openid\":\"" + openId + "\"}";
        } else {
            id = openId;
        }
        boolean keep = path.equals("/auth/wx_check_token") && q.get("checkOnly").equals("1");
        String atk = keep ? q.get("atk") : token("atk", id, now);
        String rtk = keep ? q.get("rtk") : token("rtk", id, now);
        return "{\"ret\":0,\"flag\":0,\"msg\":\"\",\"openid\":\"" + id + "\",\"userid\":\"" + id
                + "\",\"usertoken\":\"" + md5("ut" + atk) + "\",\"atk\":\"" + atk + "\",\"rtk\":\"" + rtk
                + "\",\"atk_expire\":" + (issued(atk) + 7200) + ",\"rtk_expire\":" + (issued(rtk) + 30 * 86400)
                + ",\"regChannel\":\"00000000\",\"first\":" + (path.equals("/auth/wx_first_login") ? 1 : 0)
                + ",\"pf\":\"desktop_m_wx-00000000-android\",\"pfKey\":\"" + md5("pf" + id) + "\"}";
    }

    /**
     * The real-name registration page: a form for the account's name and ID number; its post
     * registers the account.
     */
    private void realNamePage(HttpExchange exchange, Map<String, String> form) throws IOException {
        String openId = form.get("openid");
        String page;
        if (!isEmpty(form.get("name")) && form.get("idcard") != null && form.get("idcard").matches("\\d{17}[\\dX]")) {
            unregistered.remove(openId);
            page = "<html><body><p>" + openId + " registered</p></body></html>";
        } else {
            page = "<html><body><form method=\"post\"><input type=\"hidden\" name=\"openid\" value=\"" + openId
                    + "\"><input name=\"name\"><input name=\"idcard\"><button>OK</button></form></body></html>";
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        reply(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    private static String token(String kind, String openId, long issuedAt) {
        return issuedAt + "." + md5(kind + openId + issuedAt);
    }

    private static long issued(String token) {
        return Long.parseLong(token.substring(0, token.indexOf('.')));
    }

    private static boolean valid(String token, String kind, String openId, long now, long lifetime) {
        int dot = token == null ? -1 : token.indexOf('.');
        return dot > 0 && token.equals(token(kind, openId, issued(token))) && issued(token) + lifetime > now;
    }

    /**
     * The pay page, a billing service: checks the order and the buyer's session the pay dialog
     * opens it with, and answers with the calls the page makes through its bridge, one "type data"
     * a line. Nothing is paid here: the page shows (status 0), then the buyer closes it (status
     * 1002). A page opened without the order or the session fails to load (400).
     */
    private void payPage(HttpExchange exchange) throws IOException {
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        boolean order = "buy".equals(q.get("m")) && !isEmpty(q.get("appid"))
                && ("recharge".equals(q.get("ysdkPayType")) ? !isEmpty(q.get("zoneid")) && !isEmpty(q.get("n"))
                : "buyGoods".equals(q.get("ysdkPayType")) && !isEmpty(q.get("params")) && !isEmpty(q.get("prodcutId")));
        boolean session = "phone_no".equals(q.get("user_type")) || !isEmpty(q.get("openid")) && !isEmpty(q.get("openkey"));
        if (!order || !session) {
            reply(exchange, 400, new byte[0]);
            return;
        }
        String status = "com.tencent.ysdk.YSDK_H5_PAY_STATUS_TYPE";
        reply(exchange, 200, (status + " ret=0\n" + status + " ret=1002\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The SMS gateway: a captcha-checked session may ask for a code for a mainland mobile number
     * once every 30 s; the code goes to {@link #smsInbox} (the phone), the verify id and key back.
     */
    private synchronized String sendSms(String phone, String smsSeq) {
        if (!smsSessions.contains(smsSeq)) {
            return "{\"ret\":1,\"flag\":-1,\"msg\":\"no captcha session\"}";
        }
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return "{\"ret\":1,\"flag\":104001,\"msg\":\"bad phone\"}";
        }
        Long last = smsSentAt.get(phone);
        if (last != null && System.currentTimeMillis() - last < 30000L) {
            return "{\"ret\":1,\"flag\":104002,\"msg\":\"busy\"}";
        }
        smsSentAt.put(phone, System.currentTimeMillis());
        String code = String.format("%06d", random.nextInt(1000000));
        String verifyId = Long.toHexString(random.nextLong());
        smsSent.put(verifyId, new String[]{phone, code});
        smsInbox.put(phone, code);
        return "{\"ret\":0,\"verifyId\":\"" + verifyId + "\",\"verifyKey\":\"" + md5(verifyId + phone) + "\"}";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static Map<String, String> query(String query) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
