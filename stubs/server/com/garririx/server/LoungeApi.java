// The local replacement of the lounge ("moot") API, under /moot/ on LocalServer (base URL: MootApiUrl in
// assets/android.cfg). In memory: a store keyed by path holds the lounge, its boards (with what members may
// do there), posts, comments and reports; a POST to a collection adds an item with the next number, a GET
// gives an item or a collection's items, PUT and DELETE change an item of its author. Beside it: likes,
// poll votes, read counts and sessions: /auth/token gives a session to the member signed in at the account
// service stand-in (LoungeAccountApi, its session cookie).
// The refresh token arrives encrypted with the public half of this file's RSA key pair (MootRsaPublicKey).
package com.garririx.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class LoungeApi {
    private static final String RSA_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDg3NBymiW6AACZxWThgY9GrMlKqfjIJPqj5KzkPGJ4mnIOwQMRKCXeHvxi4OVlX2IvY9Xp0j3cEqtjmQ8Eg1hpy76hp47SwRTe6LFxsObbPjNX5KDCUmkmYLlqO/d7p0kvbFRpktYH2Tg+J1WMwKsEYWJdf2oaGYdn7N1yLqgxYKie/IHK5J4kIQc8g55YsDR498yWmCYFV0Oi+Xq+OPryK8xiRSnzb8h7hWUtIID3WRzEbmk9YejpAIHQ1WLPUBWJsC2ukXXNcCksUHn9aaz7j6EuIIrWspGWM3Gnt5FIjsg/hlyZWIggpstMOFZ8SWAY0BZ9gAwAV1fFt22+SOdDAgMBAAECggEAGKMI8a2C+aybZD207mJAHPm8ekJCQEeQ8JkS+lTFYzpkycoK+HvCHmKdu4WxjJhVTSTuoJZI8c5X2etAsnljm//XTKXrp5rBGyU6n97GhHn9rSEfHftiivJpDkMwu+sZwSjo3MJaUfTSTTkJDglkE3BKEz1tFhv68n+IycRj6Dje0vZ3bzpMcqtoUpj4D+qARnhHWeaxl7s/vgcufGel0tPVXoYTfGO3rceZxuWy6sFB/N9xfN+OMcJ1KvEfpMQ9RIE3myutyezQCodAIrEMuzuVn67+AgWiIhJS/RhniuSEjpVEXuzYosbrFx+Z/dig+2UdmgHanPg+wuzTh9q3iQKBgQD5k4U22Q2qrD89iY31z8QIedg4oUQpFe+konOU9CTcVf4Ib4d4fOL3tVNBQ3uYX9SU64X3o2ZFm+3ZiWbGGpALlBVyMuN74gXfYM7jSn6cgrngbOWNE9LbcGXMWzw69L78dm5+tWzC+rL65F5wqPUTDhVZttBx8VDXXemXgV0WKQKBgQDmpnQENDcwCthbsbyuObgYWnG+oKKHpHOsJdXvpON/8PQytOLzB07nN6GD9aRYQYTA9RNbJa8pZS+lJS2Gsd3TNPVx+PNyIoMMw6JvrgJrUkQVYiRhiH0OfH4xXGd97SGns7VO4gF/djignM43s9OMqYnOFLHBI8McYJ31KOTHiwKBgGiOpQCVbmRSRSxCtHaG1Fm4sh0HcsbDqeIPLNz6a3bjj8l48AhKScv86yQsYVs0ypqZEUbt7aq76Kl6JtRXzIENSO7O4v7DcjJjHEmcq+5l1flvpbu00mGcdQloL5ODdX/PHft3hlkpLlJt2iLYpdOV0twC+tDBiFyxu2r9h0IBAoGBAITnFuSxPbeWGDNFyAXQRm7p9q60GtL0BJ8GMi7jIR/AtMVfC4KkDGgY2x2RdoBQSHFzBhM4NKUyo/CR6pi5dqtT0bY5j/WNQ1wggkG9z7ENdyOnKHV20zB8ta41o4ChGgpq96cbfWd3tIt/ryfTm6tqqXgw3nf+5lc8qOfyB1mfAoGAAQvE8G3WcrNrv3dE3tkVUa3Xgd/uLN5fJsx2E1yFSTUDVhti14z236iqpn9DN3XZlLWlidwwl+cfBM50qAf/Y3HU9RY5uaBbRB2Tq6ll6ozgeLipF+6pTn5Lh84A7Z8skf/shX4jLzSpfDfYy8+d9/2xJ/wgoS/WTtFDzePlBvA=";
    private static final Pattern POST = Pattern.compile("(/lounges/(\\d+)/boards/(\\d+)/posts/\\d+)(/.*)?");
    private static final Pattern VOTE = Pattern.compile("/poll/(\\d+)/subjects/(\\d+)/vote");
    private static final Pattern USER = Pattern.compile("/lounges/(\\d+)/users/(\\d+)(/permissions)?");
    private static final Gson GSON = new Gson();

    private static final Map<String, JsonElement> STORE = new TreeMap<>();
    private static final Map<String, Set<Integer>> LIKES = new HashMap<>();  // post path -> members
    private static final Map<String, Set<Integer>> VOTES = new HashMap<>();  // subject path -> members
    private static final Map<Integer, JsonObject> USERS = new HashMap<>();
    private static final Map<String, String[]> SESSIONS = new HashMap<>();   // token -> member, refresh token
    private static long sNext = 100;

    static {
        JsonObject seed = JsonParser.parseString("""
            {"/lounges/101": {"loungeNo": 101, "langCode": "en", "loungeName": "Garririx English",
               "memberPermissions": ["READ", "WRITE_POST", "WRITE_COMMENT", "LIKE", "VOTE"]},
             "/lounges/101/boards/1": {"boardNo": 1, "boardName": "Free talk",
               "memberPermissions": ["READ", "WRITE_POST", "WRITE_COMMENT", "LIKE", "VOTE"]},
             "/lounges/101/boards/2": {"boardNo": 2, "boardName": "Notice", "memberPermissions": ["READ", "LIKE"]},
             "/lounges/101/boards/1/posts/11": {"title": "Welcome to the lounge", "createdAt": 1765800000000,
               "contents": [{"contentNo": 1, "contentType": "TEXT", "content": {"text": "Say hello below!", "hashtags": ["hello"]}},
                 {"contentNo": 2, "contentType": "POLL", "content": {"title": "Favourite class?", "multiSelectAllowed": false,
                   "subjects": [{"subjectNo": 1, "subject": "Warrior"}, {"subjectNo": 2, "subject": "Mage"}, {"subjectNo": 3, "subject": "Archer"}]}}]},
             "/lounges/101/boards/1/posts/12": {"title": "New sticker pack", "createdAt": 1765810000000,
               "contents": [{"contentNo": 1, "contentType": "TEXT", "content": {"text": "Cats are here."}},
                 {"contentNo": 2, "contentType": "STICKER", "content": {"stickerId": "cat-01", "pack": "cats"}}]},
             "/lounges/101/boards/2/posts/13": {"title": "Maintenance on Friday", "createdAt": 1765820000000,
               "contents": [{"contentNo": 1, "contentType": "TEXT", "content": {"text": "Servers are down 02:00-04:00 UTC."}}]}}
            """).getAsJsonObject();
        JsonObject staff = member(1, "Garririx Staff");
        staff.addProperty("staff", true);
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            Matcher m = POST.matcher(e.getKey());
            if (m.matches()) {
                stamp(e.getValue().getAsJsonObject(), m, staff);
            }
            STORE.put(e.getKey(), e.getValue());
        }
        JsonArray writable = new JsonArray();
        writable.add(STORE.get("/lounges/101/boards/1"));
        STORE.put("/lounges/101/writableBoards", writable);
    }

    static void register(HttpServer server) {
        server.createContext("/moot/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                CommunityApi.send(exchange, 500, CommunityApi.error("server", String.valueOf(e)));
            }
        });
    }

    /** The member whose session token an Authorization header carries: number and nickname, or null. */
    static synchronized Object[] member(String authorization) {
        String[] session = authorization == null ? null : SESSIONS.get(authorization.replaceFirst("^Bearer ", ""));
        return session == null ? null : new Object[]{Integer.valueOf(session[0]), USERS.get(Integer.valueOf(session[0])).get("nickname").getAsString()};
    }

    /** A member's new nickname (a cafe join or profile change), shown with the member's posts too. */
    static synchronized void rename(int userNo, String nickname) {
        if (USERS.containsKey(userNo)) {
            USERS.get(userNo).addProperty("nickname", nickname);
        }
    }

    private static JsonObject member(int userNo, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("userNo", userNo);
        user.addProperty("nickname", nickname);
        USERS.put(userNo, user);
        return user;
    }

    /** Server fields of a new post or comment: its number, place, author and time. */
    private static void stamp(JsonObject item, Matcher post, JsonObject author) {
        String path = post.group(0);
        item.addProperty(path.matches(".*/comments/\\d+") ? "commentNo" : "postNo", Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
        item.add("author", author);
        if (!item.has("createdAt") || item.get("createdAt").getAsLong() == 0) {
            item.addProperty("createdAt", System.currentTimeMillis());
        }
        if (post.group(4) == null) {
            item.addProperty("loungeNo", Long.parseLong(post.group(2)));
            item.addProperty("boardNo", Long.parseLong(post.group(3)));
            if (!item.has("contents")) {
                item.add("contents", new JsonArray());
            }
            item.addProperty("boardName", ((JsonObject) STORE.get("/lounges/" + post.group(2) + "/boards/" + post.group(3))).get("boardName").getAsString());
            for (JsonElement content : item.getAsJsonArray("contents")) {
                JsonObject c = content.getAsJsonObject();
                if (c.get("contentNo") == null || c.get("contentNo").getAsLong() == 0) {
                    c.addProperty("contentNo", ++sNext);
                }
                JsonElement subjects = "POLL".equals(c.get("contentType").getAsString()) ? c.getAsJsonObject("content").get("subjects") : null;
                for (int i = 0; subjects != null && i < subjects.getAsJsonArray().size(); i++) {
                    subjects.getAsJsonArray().get(i).getAsJsonObject().addProperty("subjectNo", i + 1);
                }
            }
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/moot".length()).replaceAll("/+$", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] session = auth == null ? null : SESSIONS.get(auth.replaceFirst("^Bearer ", ""));
        Integer user = session == null ? null : Integer.valueOf(session[0]);
        Matcher post = POST.matcher(path);
        Matcher userPath = USER.matcher(path);

        if (method.equals("GET") && path.equals("/auth/token")) {
            Object[] account = LoungeAccountApi.signedIn(exchange);
            if (account == null) {
                CommunityApi.send(exchange, 401, CommunityApi.error("login_required", "Sign in first."));
                return;
            }
            // a member signing in again keeps the nickname they chose
            if (!USERS.containsKey((Integer) account[0])) member((Integer) account[0], (String) account[1]);
            CommunityApi.send(exchange, 200, data(newSession((Integer) account[0])));
        } else if (method.equals("PUT") && path.equals("/auth/authToken")) {
            String[] old = SESSIONS.get(body.get("token").getAsString());
            if (old == null || !old[1].equals(decrypt(body.get("refreshToken").getAsString()))) {
                CommunityApi.send(exchange, 401, CommunityApi.error("session_expired", "The session has expired. Log in again."));
                return;
            }
            SESSIONS.remove(body.get("token").getAsString());
            CommunityApi.send(exchange, 200, data(newSession(Integer.parseInt(old[0]))));
        } else if (method.equals("DELETE") && path.equals("/session")) {
            SESSIONS.values().removeIf(s -> s == session);
            CommunityApi.send(exchange, 200, new JsonObject());
        } else if (method.equals("GET") && path.matches("/posts/\\d+")) {
            for (String key : STORE.keySet()) {
                if (key.endsWith(path) && isPost(key)) {
                    CommunityApi.send(exchange, 200, data(view(key, user)));
                    return;
                }
            }
            CommunityApi.send(exchange, 404, CommunityApi.error("not_found", "No such post."));
        } else if (method.equals("GET") && userPath.matches()) {
            JsonObject member = USERS.get(Integer.valueOf(userPath.group(2)));
            if (member == null || !STORE.containsKey("/lounges/" + userPath.group(1))) {
                CommunityApi.send(exchange, 404, CommunityApi.error("not_found", "No such member."));
            } else {
                CommunityApi.send(exchange, 200, data(userPath.group(3) == null ? member : permissions(userPath.group(1), member)));
            }
        } else if (post.matches() && post.group(4) != null && !post.group(4).startsWith("/comments")) {
            postAction(exchange, method, post, user);
        } else {
            generic(exchange, method, path, query, body, user);
        }
    }

    /** What a member may do in the lounge and on each board; the staff may do all and manage. */
    private static JsonObject permissions(String loungeNo, JsonObject member) {
        boolean staff = member.has("staff");
        JsonObject answer = new JsonObject();
        answer.add("loungePermissions", allowed(STORE.get("/lounges/" + loungeNo), staff));
        JsonObject boards = new JsonObject();
        for (Map.Entry<String, JsonElement> e : STORE.entrySet()) {
            if (e.getKey().matches("/lounges/" + loungeNo + "/boards/\\d+")) {
                boards.add(e.getValue().getAsJsonObject().get("boardNo").getAsString(), allowed(e.getValue(), staff));
            }
        }
        answer.add("boardPermissions", boards);
        return answer;
    }

    private static JsonArray allowed(JsonElement place, boolean staff) {
        JsonArray permissions = place.getAsJsonObject().getAsJsonArray("memberPermissions").deepCopy();
        if (staff) {
            permissions = GSON.toJsonTree(List.of("READ", "WRITE_POST", "WRITE_COMMENT", "LIKE", "VOTE", "MANAGE")).getAsJsonArray();
        }
        return permissions;
    }

    private static boolean may(Integer user, String place, String permission) {
        JsonObject member = user == null ? null : USERS.get(user);
        return member != null && STORE.get(place) != null && allowed(STORE.get(place), member.has("staff")).contains(GSON.toJsonTree(permission));
    }

    private static boolean isPost(String path) {
        Matcher m = POST.matcher(path);
        return m.matches() && m.group(4) == null;
    }

    private static String board(Matcher post) {
        return "/lounges/" + post.group(2) + "/boards/" + post.group(3);
    }

    /** Read mark, like, poll vote and poll close of a stored post. */
    private static void postAction(HttpExchange exchange, String method, Matcher post, Integer user) throws IOException {
        JsonObject stored = (JsonObject) STORE.get(post.group(1));
        String action = post.group(4);
        Matcher vote = VOTE.matcher(action);
        JsonObject poll = stored == null || !action.startsWith("/poll/") ? null : poll(stored, action.split("/")[2]);
        if (stored == null || (action.startsWith("/poll/") && poll == null)) {
            CommunityApi.send(exchange, 404, CommunityApi.error("not_found", "No such post or poll."));
        } else if (action.equals("/read") && method.equals("POST")) {
            stored.addProperty("readCount", (stored.has("readCount") ? stored.get("readCount").getAsInt() : 0) + 1);
            CommunityApi.send(exchange, 200, new JsonObject());
        } else if (action.equals("/like") && may(user, board(post), "LIKE")) {
            Set<Integer> likers = LIKES.computeIfAbsent(post.group(1), k -> new HashSet<>());
            if (method.equals("POST")) likers.add(user); else likers.remove(user);
            CommunityApi.send(exchange, 200, new JsonObject());
        } else if (vote.matches() && may(user, board(post), "VOTE")) {
            if (poll.has("closed") && poll.get("closed").getAsBoolean()) {
                CommunityApi.send(exchange, 400, CommunityApi.error("poll_closed", "The poll is closed."));
                return;
            }
            String subject = post.group(1) + action.replaceFirst("/vote$", "");
            if (method.equals("POST") && !(poll.has("multiSelectAllowed") && poll.get("multiSelectAllowed").getAsBoolean())) {
                VOTES.forEach((key, voters) -> {
                    if (key.startsWith(post.group(1) + "/poll/" + vote.group(1) + "/")) voters.remove(user);
                });
            }
            Set<Integer> voters = VOTES.computeIfAbsent(subject, k -> new HashSet<>());
            if (method.equals("POST")) voters.add(user); else voters.remove(user);
            CommunityApi.send(exchange, 200, new JsonObject());
        } else if (action.matches("/poll/\\d+/close") && method.equals("PUT") && isAuthor(stored, user)) {
            poll.addProperty("closed", true);
            CommunityApi.send(exchange, 200, new JsonObject());
        } else {
            CommunityApi.send(exchange, user == null ? 401 : 403, user == null ? CommunityApi.error("login_required", "Log in to the lounge first.")
                    : CommunityApi.error("no_permission", "You may not do that here."));
        }
    }

    private static JsonObject poll(JsonObject post, String contentNo) {
        for (JsonElement content : post.getAsJsonArray("contents")) {
            JsonObject c = content.getAsJsonObject();
            if (c.get("contentNo").getAsString().equals(contentNo) && "POLL".equals(c.get("contentType").getAsString())) {
                return c.getAsJsonObject("content");
            }
        }
        return null;
    }

    private static boolean isAuthor(JsonObject item, Integer user) {
        return user != null && item.getAsJsonObject("author").get("userNo").getAsInt() == user;
    }

    /** The store: an item by its path, the items of a collection, a new item, an author's change or removal. */
    private static void generic(HttpExchange exchange, String method, String path, Map<String, String> query, JsonObject body, Integer user) throws IOException {
        JsonElement stored = STORE.get(path);
        boolean collection = path.matches(".*/(posts|comments|reports)");
        if (method.equals("GET") && stored != null) {
            CommunityApi.send(exchange, 200, data(isPost(path) ? view(path, user) : stored));
        } else if (method.equals("GET") && collection) {
            list(exchange, path, query, user);
        } else if (method.equals("POST") && collection) {
            String child = path + "/" + (++sNext);
            Matcher item = POST.matcher(child);
            boolean newPost = path.endsWith("/posts");
            if (path.equals("/reports") ? user == null : !item.matches() || !may(user, board(item), newPost ? "WRITE_POST" : "WRITE_COMMENT")
                    || !(newPost || STORE.containsKey(item.group(1)))) {
                CommunityApi.send(exchange, user == null ? 401 : 403, user == null ? CommunityApi.error("login_required", "Log in to the lounge first.")
                        : CommunityApi.error("no_permission", "You may not write here."));
                return;
            }
            if (item.matches()) {
                stamp(body, item, USERS.get(user));
            }
            STORE.put(child, body);
            CommunityApi.send(exchange, 200, data(newPost ? view(child, user) : body));
        } else if ((method.equals("PUT") || method.equals("DELETE")) && stored instanceof JsonObject && ((JsonObject) stored).has("author")) {
            if (!isAuthor((JsonObject) stored, user)) {
                CommunityApi.send(exchange, 403, CommunityApi.error("no_permission", "Only its author may change it."));
                return;
            }
            if (method.equals("DELETE")) {
                STORE.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/"));
            } else {
                for (String field : List.of("title", "contents", "content")) {
                    if (body.has(field)) ((JsonObject) stored).add(field, body.get(field));
                }
            }
            CommunityApi.send(exchange, 200, data(isPost(path) && method.equals("PUT") ? view(path, user) : stored));
        } else {
            CommunityApi.send(exchange, 404, CommunityApi.error("not_found", "No such API: " + method + " " + path));
        }
    }

    /** A page (query page, size) of a collection's items that hold the query's keywords, newest first. */
    private static void list(HttpExchange exchange, String path, Map<String, String> query, Integer user) throws IOException {
        List<String> keys = new ArrayList<>();
        for (String key : STORE.keySet()) {
            if (key.startsWith(path + "/") && key.substring(path.length() + 1).matches("\\d+")
                    && STORE.get(key).toString().toLowerCase().contains(query.getOrDefault("keywords", "").toLowerCase())) keys.add(key);
        }
        keys.sort((a, b) -> Long.compare(number(b), number(a)));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(keys.size(), page * size); i++) {
            items.add(isPost(keys.get(i)) ? view(keys.get(i), user) : STORE.get(keys.get(i)));
        }
        JsonObject answer = data(items);
        answer.add("paging", GSON.toJsonTree(Map.of("page", page, "size", size, "hasNext", keys.size() > page * size)));
        CommunityApi.send(exchange, 200, answer);
    }

    private static long number(String path) {
        return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
    }

    /** A stored post as a member sees it: counts of comments, likes and votes, the member's like and votes. */
    private static JsonObject view(String path, Integer user) {
        JsonObject post = STORE.get(path).getAsJsonObject().deepCopy();
        Set<Integer> likers = LIKES.getOrDefault(path, Collections.emptySet());
        post.addProperty("likeCount", likers.size());
        if (likers.contains(user)) {
            post.add("viewer", GSON.toJsonTree(Map.of("emotion", "LIKE")));
        }
        post.addProperty("commentCount", STORE.keySet().stream().filter(k -> k.startsWith(path + "/comments/") && k.matches(".*/\\d+")).count());
        for (JsonElement content : post.getAsJsonArray("contents")) {
            JsonObject c = content.getAsJsonObject();
            if (!"POLL".equals(c.get("contentType").getAsString())) continue;
            int total = 0;
            JsonArray mine = new JsonArray();
            for (JsonElement subject : c.getAsJsonObject("content").getAsJsonArray("subjects")) {
                JsonObject s = subject.getAsJsonObject();
                Set<Integer> voters = VOTES.getOrDefault(path + "/poll/" + c.get("contentNo").getAsString() + "/subjects/" + s.get("subjectNo").getAsString(), Collections.emptySet());
                s.addProperty("voteCount", voters.size());
                total += voters.size();
                if (voters.contains(user)) mine.add(s.get("subjectNo"));
            }
            c.getAsJsonObject("content").addProperty("voteCount", total);
            c.getAsJsonObject("content").add("myVotes", mine);
        }
        return post;
    }

    private static JsonObject newSession(int user) {
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        SESSIONS.put(token, new String[]{String.valueOf(user), refresh});
        return GSON.toJsonTree(Map.of("token", token, "refreshToken", refresh, "userNo", user)).getAsJsonObject();
    }

    private static String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
