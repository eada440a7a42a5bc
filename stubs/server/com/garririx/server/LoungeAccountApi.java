// Stand-in for the lounge's account sign-in service (not rebuilt here), under /moot-login/ on
// LocalServer: the accounts it knows come from the system property moot.accounts
// ("id:password,...": the account hero is lounge member 1001, the seeded member Hero; the others
// are numbered from 1002 in their order). A right password starts a sign-in session (a cookie)
// that the lounge API's /auth/token turns into a token.
package com.garririx.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LoungeAccountApi {
    static final String COOKIE = "MOOT_SES";
    private static final Gson GSON = new Gson();
    private static final Map<String, String> PASSWORDS = new LinkedHashMap<>();
    private static final Map<String, Integer> MEMBERS = new HashMap<>();
    private static final Map<String, String> SESSIONS = new HashMap<>();   // session -> account id

    static {
        int userNo = 1002;
        for (String account : System.getProperty("moot.accounts", "hero:secret1,friend:secret2").split(",")) {
            String[] a = account.split(":");
            PASSWORDS.put(a[0], a[1]);
            MEMBERS.put(a[0], "hero".equals(a[0]) ? 1001 : userNo++);
        }
    }

    static void register(HttpServer server) {
        server.createContext("/moot-login/signin", LoungeAccountApi::signIn);
    }

    private static synchronized void signIn(HttpExchange exchange) throws IOException {
        JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String id = body == null || !body.has("id") ? "" : body.get("id").getAsString();
        String password = body == null || !body.has("password") ? "" : body.get("password").getAsString();
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        if (password.equals(PASSWORDS.get(id))) {
            String session = UUID.randomUUID().toString();
            SESSIONS.put(session, id);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            answer.put("userNo", MEMBERS.get(id));
            answer.put("nickname", id);
        } else {
            status = 401;
            answer.put("errorCode", "wrong_password");
            answer.put("errorMessage", "The ID or the password is wrong.");
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The account signed in by the request's session cookie: its member number and nickname, or null. */
    static synchronized Object[] signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";")) {
            for (HttpCookie cookie : HttpCookie.parse(part.trim())) {
                String id = COOKIE.equals(cookie.getName()) ? SESSIONS.get(cookie.getValue()) : null;
                if (id != null) {
                    return new Object[]{MEMBERS.get(id), id};
                }
            }
        }
        return null;
    }
}
