/*
 * Stand-in for the account (passport) server that UserApiClient talks to: a sign-in service. It
 * keeps accounts in memory and answers send code, captcha, register, password and SMS login,
 * set/change/reset password, bind, profile sync, me, countries and freeze/unfreeze from what it
 * is sent (it never asks for a captcha). Replies are {errno, errmsg, data}. The SMS code it "sends" is kept per phone number and
 * can be read with sentCode(mobile). start() also points ServerHosts' passport host at it.
 */
package standin;

import com.qihoo.usershare.user.manager.ServerHosts;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class AccountService {

    private static final class Account {
        String uid, mobile, password, nickname = "", signature = "", source = "mobile", token;
        boolean frozen, weak;
    }

    private static final Map<String, Account> byMobile = new HashMap<>();
    private static final Map<String, Account> byThirdParty = new HashMap<>();
    private static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 10001;

    private AccountService() {
    }

    /** Registers the account paths and points the app's passport host at this stand-in. */
    public static synchronized void start() throws IOException {
        String[] paths = {"/user/getCode", "/user/getCaptcha", "/user/captchaImage", "/user/register",
                "/user/passwordLogin", "/user/login", "/user/fastLogin", "/user/me", "/profile/sync",
                "/user/setPassword", "/user/modPassword", "/user/resetPassword", "/safe/verifyMobile",
                "/user/activeBind", "/user/bind", "/user/changeMobile", "/user/getCountriesAndRegions",
                "/user/freeze", "/user/unfreeze"};
        for (String path : paths) {
            StandInServer.handle(path, AccountService::serve);
        }
        ServerHosts.passportScheme = "http://";
        ServerHosts.passportHost = StandInServer.host();
    }

    /** The last SMS code "sent" to this phone number, or null. */
    public static synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery(), "&");
        Map<String, String> cookies = StandInServer.params(exchange.getRequestHeaders().getFirst("Cookie"), ";");
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/user/captchaImage")) {
                body = captchaImage();
                type = "image/png";
            } else {
                synchronized (AccountService.class) {
                    body = answer(path, params, byToken.get(cookies.get("token"))).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            StandInServer.reply(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, type, body);
    }

    private static JSONObject answer(String path, Map<String, String> p, Account session) throws Exception {
        String mobile = p.get("mobile");
        switch (path) {
            case "/user/getCode": {
                if ("reg".equals(p.get("type")) && byMobile.containsKey(mobile)) {
                    return reply(1112, "该手机号已注册", null);
                }
                codes.put(mobile, String.format("%04d", random.nextInt(10000)));
                return reply(0, "", new JSONObject());
            }
            case "/user/getCaptcha": {
                // This server never asks for a captcha, so the image it points at is a plain one.
                return reply(0, "", new JSONObject().put("captcha", StandInServer.baseUrl() + "/user/captchaImage"));
            }
            case "/user/register": {
                if (!codeMatches(mobile, p.get("code"))) {
                    return reply(1109, "验证码错误", null);
                }
                if (byMobile.containsKey(mobile)) {
                    return reply(1112, "该手机号已注册", null);
                }
                Account account = newAccount();
                account.mobile = mobile;
                setPassword(account, p.get("password"), p.get("weak"));
                byMobile.put(mobile, account);
                return login(account, true);
            }
            case "/user/passwordLogin": {
                Account account = byMobile.get(mobile);
                if (account == null) {
                    return reply(1113, "该手机号未注册", null);
                }
                if (account.frozen) {
                    return reply(1147, "账号已冻结", null);
                }
                if (account.password == null || !account.password.equals(p.get("password"))) {
                    return reply(1114, "密码错误", null);
                }
                return login(account, false);
            }
            case "/user/login": {
                String source = p.get("source");
                String rid = p.get("rid");
                Account account;
                if ("mobile".equals(source)) {
                    if (!codeMatches(rid, p.get("code"))) {
                        return reply(1109, "验证码错误", null);
                    }
                    account = byMobile.get(rid);
                    if (account == null) {
                        account = newAccount();
                        account.mobile = rid;
                        byMobile.put(rid, account);
                    }
                } else {
                    account = byThirdParty.get(source + ":" + rid);
                    if (account == null) {
                        account = newAccount();
                        account.source = source;
                        byThirdParty.put(source + ":" + rid, account);
                    }
                }
                if (account.frozen) {
                    return reply(1147, "账号已冻结", null);
                }
                return login(account, false);
            }
            case "/user/fastLogin":
            case "/user/me":
                return session == null ? reply(1104, "登录已失效", null) : reply(0, "", profile(session));
            case "/profile/sync": {
                if (session == null) {
                    return reply(1104, "登录已失效", null);
                }
                JSONObject profiles = new JSONObject(p.get("profiles"));
                session.nickname = profiles.optString("nickname", session.nickname);
                session.signature = profiles.optString("signature", session.signature);
                // The client reads the stored profile fields from the top level of this reply.
                return reply(0, "", null).put("nickname", session.nickname).put("signature", session.signature);
            }
            case "/user/setPassword": {
                if (session == null) {
                    return reply(1104, "登录已失效", null);
                }
                setPassword(session, p.get("password"), p.get("weak"));
                return reply(0, "", new JSONObject());
            }
            case "/user/modPassword": {
                if (session == null) {
                    return reply(1104, "登录已失效", null);
                }
                if (session.password == null || !session.password.equals(p.get("old_pass"))) {
                    return reply(1114, "密码错误", null);
                }
                setPassword(session, p.get("new_pass"), p.get("weak"));
                return reply(0, "", newToken(session));
            }
            case "/user/resetPassword": {
                Account account = byMobile.get(mobile);
                if (!codeMatches(mobile, p.get("code"))) {
                    return reply(1109, "验证码错误", null);
                }
                if (account == null) {
                    return reply(1113, "该手机号未注册", null);
                }
                setPassword(account, p.get("password"), p.get("weak"));
                return reply(0, "", newToken(account));
            }
            case "/safe/verifyMobile":
                return codeMatches(mobile, p.get("code")) ? reply(0, "", new JSONObject()) : reply(1109, "验证码错误", null);
            case "/user/activeBind": {
                String bindMobile = p.get("bindmobile");
                if (!codeMatches(bindMobile, p.get("bindcode"))) {
                    return reply(1109, "验证码错误", null);
                }
                Account account = byThirdParty.get(p.get("source") + ":" + p.get("rid"));
                if (account == null) {
                    account = newAccount();
                    account.source = p.get("source");
                    byThirdParty.put(p.get("source") + ":" + p.get("rid"), account);
                }
                account.mobile = bindMobile;
                byMobile.put(bindMobile, account);
                return login(account, false);
            }
            case "/user/bind": {
                if (session == null) {
                    return reply(1104, "登录已失效", null);
                }
                if ("mobile".equals(p.get("source"))) {
                    if (!codeMatches(p.get("rid"), p.get("code"))) {
                        return reply(1109, "验证码错误", null);
                    }
                    if (byMobile.containsKey(p.get("rid"))) {
                        return reply(1112, "该手机号已注册", null);
                    }
                    session.mobile = p.get("rid");
                    byMobile.put(session.mobile, session);
                    if (p.get("password") != null) {
                        setPassword(session, p.get("password"), p.get("weak"));
                    }
                } else {
                    byThirdParty.put(p.get("source") + ":" + p.get("rid"), session);
                }
                return reply(0, "", new JSONObject());
            }
            case "/user/changeMobile": {
                if (session == null) {
                    return reply(1104, "登录已失效", null);
                }
                if (!codeMatches(mobile, p.get("code"))) {
                    return reply(1109, "验证码错误", null);
                }
                if (byMobile.containsKey(mobile)) {
                    return reply(1112, "该手机号已注册", null);
                }
                byMobile.remove(session.mobile);
                session.mobile = mobile;
                byMobile.put(mobile, session);
                return reply(0, "", new JSONObject());
            }
            case "/user/getCountriesAndRegions": {
                JSONArray list = new JSONArray();
                String[][] countries = {{"Japan", "日本", "JP", "+81"}, {"Korea", "韩国", "KR", "+82"},
                        {"Singapore", "新加坡", "SG", "+65"}, {"Germany", "德国", "DE", "+49"}};
                for (String[] country : countries) {
                    list.put(new JSONObject().put("en", country[0]).put("zh", country[1]).put("short", country[2]).put("code", country[3]));
                }
                return reply(0, "", new JSONObject().put("version", 1).put("list", list));
            }
            case "/user/freeze":
            case "/user/unfreeze": {
                Account account = byMobile.get(mobile);
                if (!codeMatches(mobile, p.get("code"))) {
                    return reply(1109, "验证码错误", null);
                }
                if (account == null) {
                    return reply(1145, "不是用户绑定的手机", null);
                }
                if (path.equals("/user/freeze")) {
                    account.frozen = true;
                    byToken.remove(account.token);
                    account.token = null;
                    return reply(0, "", new JSONObject());
                }
                if (account.password == null || !account.password.equals(p.get("password"))) {
                    return reply(1114, "密码错误", null);
                }
                account.frozen = false;
                return login(account, false);
            }
            default:
                return reply(404, "no such call", null);
        }
    }

    private static boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(codes.get(mobile));
    }

    /** Keeps a new password with the strength flag sent beside it ("Y" for a weak one). */
    private static void setPassword(Account account, String password, String weak) {
        account.password = password;
        account.weak = "Y".equals(weak);
    }

    private static Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        return account;
    }

    /** Starts a new session for the account and answers with its profile. */
    private static JSONObject login(Account account, boolean isNew) throws Exception {
        newToken(account);
        return reply(0, "", profile(account).put("isnew", isNew));
    }

    private static JSONObject newToken(Account account) throws Exception {
        if (account.token != null) {
            byToken.remove(account.token);
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(account.token, account);
        return new JSONObject().put("token", account.token).put("sign", account.uid + "." + account.token.substring(0, 8));
    }

    private static JSONObject profile(Account account) throws Exception {
        return new JSONObject().put("uid", account.uid).put("token", account.token)
                .put("nickname", account.nickname).put("signature", account.signature)
                .put("source", account.source).put("hasmb", account.mobile != null)
                .put("haspass", account.password != null).put("weak", account.weak);
    }

    private static JSONObject reply(int errno, String errmsg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("errno", errno).put("errmsg", errmsg)
                .put("time", System.currentTimeMillis() / 1000).put("consume", 0).put("md5", "");
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    private static byte[] captchaImage() throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 80, 30);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
