// Stand-in for the HY sign-in, SMS, order and notice server and the mid token server, under /hy on
// the local server program. In memory: the accounts it was told about (the system property
// hy.accounts, "name:password:phone,...", and the Facebook and Google users it saw), the login codes and tokens it gave out,
// the SMS codes it "sent" (printed, as the SMS gateway), the order ids it made, one notice.
package com.garririx.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class HyApi {
    private static final Map<String, String[]> sAccounts = new HashMap<>(); // name -> password, phone, uid
    private static final Map<String, String> sAuthCodes = new HashMap<>();  // uid -> auth code
    private static final Map<String, String> sTokens = new HashMap<>();     // token -> account name
    private static final Map<String, String> sSmsCodes = new HashMap<>();   // name -> code
    private static final Map<String, String> sOrders = new HashMap<>();     // HY order id -> game order id
    private static final SecureRandom sRandom = new SecureRandom();
    private static int sNextUid = 10001;
    private static final String sNotice = "Welcome! Server maintenance every Thursday 04:00-06:00.";

    static {
        for (String account : System.getProperty("hy.accounts", "player1:secret1:01000000001,player2:secret2:01000000002").split(",")) {
            String[] a = account.split(":");
            if (a.length == 3) addAccount(a[0], a[1], a[2]);
        }
    }

    private static void addAccount(String name, String password, String phone) {
        sAccounts.put(name, new String[] {password, phone, String.valueOf(sNextUid++)});
    }

    static void register(HttpServer server) {
        server.createContext("/hy/login", json(p -> {
            String[] a = sAccounts.get(p.get("account"));
            if (a == null) return fail(1, "账号不存在");
            if (!a[0].equals(p.get("password"))) return fail(2, "密码错误");
            return loginData(p.get("account"), false);
        }));
        server.createContext("/hy/sendcode", json(p -> {
            String[] a = sAccounts.get(p.get("account"));
            if (a == null) return fail(1, "账号不存在");
            String code = String.valueOf(100000 + sRandom.nextInt(900000));
            sSmsCodes.put(p.get("account"), code);
            System.out.println("HyApi SMS to " + a[1] + ": code " + code);
            return ok("验证码已发送", null);
        }));
        server.createContext("/hy/changepass", json(p -> {
            String[] a = sAccounts.get(p.get("account"));
            if (a == null) return fail(1, "账号不存在");
            String code = sSmsCodes.get(p.get("account"));
            if (code == null || !code.equals(p.get("code"))) return fail(3, "验证码错误");
            if (p.getOrDefault("password", "").length() < 6) return fail(4, "密码至少6位");
            sSmsCodes.remove(p.get("account"));
            a[0] = p.get("password");
            return ok("密码已修改", null);
        }));
        server.createContext("/hy/thirdlogin", json(p -> {
            String type = p.getOrDefault("type", "");
            if (!type.matches("fb|gg") || p.getOrDefault("id", "").isEmpty() || p.getOrDefault("token", "").isEmpty()) {
                return fail(1, "登录失败");
            }
            String name = type + "_" + p.get("id");
            boolean isNew = !sAccounts.containsKey(name);
            if (isNew) addAccount(name, UUID.randomUUID().toString(), "");
            return loginData(name, isNew);
        }));
        server.createContext("/hy/mid/token", json(p -> {
            String code = sAuthCodes.remove(p.getOrDefault("uid", ""));
            if (code == null || !code.equals(p.get("auth_code"))) return fail(1, "登录已失效");
            String token = UUID.randomUUID().toString().replace("-", "");
            for (Map.Entry<String, String[]> e : sAccounts.entrySet()) {
                if (e.getValue()[2].equals(p.get("uid"))) sTokens.put(token, e.getKey());
            }
            Map<String, Object> answer = ok("", null);
            answer.put("token", token);
            return answer;
        }));
        server.createContext("/hy/order", json(p -> {
            for (String key : new String[] {"uid", "appid", "ooid", "pid", "signature"}) {
                if (p.getOrDefault(key, "").isEmpty()) return fail(1, "参数错误: " + key);
            }
            String id = "HY" + (100000 + sOrders.size() + 1);
            sOrders.put(id, p.get("ooid"));
            return ok("", id);
        }));
        server.createContext("/hy/notice", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/hy/notice/page")) {
                send(exchange, "text/html", "<html><body><h3>公告</h3><p>" + sNotice + "</p></body></html>");
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("QQGroup", "123456789");
            data.put("QQNum", "10001");
            data.put("Show", sNotice.isEmpty() ? "0" : "1");
            data.put("Url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/hy/notice/page");
            send(exchange, "application/json", new Gson().toJson(ok("", data)));
        });
        server.createContext("/hy/center", exchange -> {
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            String name = sTokens.get(p.getOrDefault("token", ""));
            StringBuilder html = new StringBuilder("<html><body>");
            if (name == null) {
                html.append("<p>登录已失效</p><a href=\"javascript:HYJs.call('close')\">关闭</a>");
            } else {
                html.append("<h3>用户中心: ").append(name).append("</h3>");
                String[][] links = {{"changepass", "修改密码"}, {"changeaccount", "切换账号"}, {"qqcopy", "复制QQ群"},
                        {"qqcontact", "联系客服"}, {"close", "关闭"}};
                for (String[] l : links) {
                    html.append("<p><a href=\"javascript:HYJs.call('").append(l[0]).append("')\">").append(l[1]).append("</a></p>");
                }
            }
            send(exchange, "text/html", html.append("</body></html>").toString());
        });
    }

    private static Map<String, Object> loginData(String name, boolean isNew) {
        String[] a = sAccounts.get(name);
        String code = UUID.randomUUID().toString().replace("-", "");
        sAuthCodes.put(a[2], code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", a[2]);
        data.put("auth_code", code);
        data.put("id_auth", "0");
        data.put("phone", a[1].length() > 4 ? "*******" + a[1].substring(a[1].length() - 4) : a[1]);
        data.put("isnew", isNew ? "1" : "0");
        data.put("id_auth_time", String.valueOf(System.currentTimeMillis() / 1000));
        return ok("", data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", msg);
        if (data != null) answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private interface Api {
        Map<String, Object> answer(Map<String, String> params);
    }

    /** A form-posted call answering JSON. */
    private static HttpHandler json(Api api) {
        return exchange -> {
            Map<String, String> params;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                params = form(body.toString(StandardCharsets.UTF_8));
            }
            Map<String, Object> answer;
            synchronized (HyApi.class) {
                answer = api.answer(params);
            }
            send(exchange, "application/json", new Gson().toJson(answer));
        };
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
