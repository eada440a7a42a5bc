// The community's members, part of the local replacement of the community API (in memory): a signed-in
// lounge user joins the cafe under a free nickname (then has a member profile), nicknames are checked,
// a member's profile, image and article lists (written / commented on / liked, from CommunityApi's
// articles) are read, and the lounge API's /profile changes one's own nickname and image.
package com.garririx.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MemberApi {
    private static final Gson GSON = new Gson();
    private static final int PAGE_SIZE = 20;
    private static final String[] PROHIBITED = {"admin", "manager", "staff", "operator"};

    static class Member {
        final String memberId;
        String nickname;
        final String gameUserId;
        byte[] image;
        int visitCount;

        Member(String memberId, String nickname, String gameUserId) {
            this.memberId = memberId;
            this.nickname = nickname;
            this.gameUserId = gameUserId;
        }
    }

    /** By member id (the lounge member number). */
    static final Map<String, Member> MEMBERS = new LinkedHashMap<>();

    static {
        MEMBERS.put("1", new Member("1", "GM", ""));
        MEMBERS.put("1001", new Member("1001", "Hero", ""));
        // the seeded articles of these nicknames are theirs
        for (CommunityApi.Post post : CommunityApi.ARTICLES) {
            for (Member member : MEMBERS.values()) {
                post.writerNo = post.writerNo == 0 && member.nickname.equals(post.writerNickname) ? Integer.parseInt(member.memberId) : post.writerNo;
            }
        }
    }

    static void register(HttpServer server) {
        server.createContext("/plug/members/", exchange -> serve(exchange, false));
        server.createContext("/moot/profile", exchange -> serve(exchange, true));
    }

    private static void serve(HttpExchange exchange, boolean lounge) throws IOException {
        try {
            synchronized (CommunityApi.class) {
                handle(exchange, lounge);
            }
        } catch (RuntimeException e) {
            CommunityApi.send(exchange, 500, CommunityApi.error("server", String.valueOf(e)));
        }
    }

    private static void handle(HttpExchange exchange, boolean lounge) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = CommunityApi.query(exchange);
        JsonObject body = method.equals("GET") ? new JsonObject()
                : GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String caller = caller(exchange);
        Member me = caller == null ? null : MEMBERS.get(caller);
        String[] image = lounge ? new String[0] : path.substring("/plug/members/".length()).split("/");
        if (lounge && method.equals("PUT")) {
            modify(exchange, me, caller, body);
        } else if (path.equals("/plug/members/nickname")) {
            CommunityApi.send(exchange, 200, check(query.get("nickname"), me));
        } else if (path.equals("/plug/members/join") && method.equals("POST")) {
            join(exchange, caller, body);
        } else if (path.equals("/plug/members/profile") && method.equals("GET")) {
            String id = query.getOrDefault("memberId", "");
            Member member = id.isEmpty() ? me : MEMBERS.get(id);
            if (id.isEmpty() && caller == null) {
                CommunityApi.send(exchange, 401, CommunityApi.error("login_required", "Log in to the community first."));
            } else if (id.isEmpty() && me == null) {
                CommunityApi.send(exchange, 403, CommunityApi.error("agree_terms", "Join the community to have a profile."));
            } else if (member == null) {
                CommunityApi.send(exchange, 404, CommunityApi.error("no_member", "No such member."));
            } else {
                member.visitCount += member == me ? 0 : 1;
                CommunityApi.send(exchange, 200, profile(member));
            }
        } else if (path.equals("/plug/members/profile") && method.equals("POST")) {
            if (me == null || !me.memberId.equals(body.get("memberId").getAsString())) {
                CommunityApi.send(exchange, 403, CommunityApi.error("not_owner", "Only the member may change this profile."));
            } else {
                modify(exchange, me, caller, body);
            }
        } else if (path.equals("/plug/members/articles")) {
            CommunityApi.send(exchange, 200, page(query.get("memberId"), query.get("type"), Integer.parseInt(query.getOrDefault("offset", "0"))));
        } else if (image.length == 3 && image[1].equals("images") && MEMBERS.containsKey(image[0])
                && MEMBERS.get(image[0]).image != null) {
            byte[] bytes = MEMBERS.get(image[0]).image;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            CommunityApi.send(exchange, 404, CommunityApi.error("not_found", "No such API: " + method + " " + path));
        }
    }

    /** The signed-in lounge member that the request's session token names, or null. */
    private static String caller(HttpExchange exchange) {
        Object[] member = ArticleApi.member(exchange);
        return member == null ? null : String.valueOf(member[0]);
    }

    /** The articles of the channel shown that a member wrote ("W"), commented on ("C") or liked ("L"), newest first. */
    private static List<CommunityApi.Post> articles(String memberId, String type) {
        List<CommunityApi.Post> found = new ArrayList<>();
        for (int i = CommunityApi.ARTICLES.size() - 1; i >= 0; i--) {
            CommunityApi.Post post = CommunityApi.ARTICLES.get(i);
            boolean mine = "W".equals(type) ? String.valueOf(post.writerNo).equals(memberId)
                    : "L".equals(type) ? ArticleApi.LIKES.getOrDefault(post.articleId, Set.of()).contains(Integer.valueOf(memberId))
                    : ArticleApi.COMMENTS.stream().anyMatch(c -> post.articleId == (int) c.get("articleId")
                    && memberId.equals(c.get("userIdNo")) && !Boolean.TRUE.equals(c.get("deleted")));
            if (mine && CommunityApi.findBoard(post.menuId) != null) {
                found.add(post);
            }
        }
        return found;
    }

    private static Map<String, Object> page(String memberId, String type, int offset) {
        List<CommunityApi.Post> found = articles(memberId, type);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("isLastPage", offset + PAGE_SIZE >= found.size());
        metadata.put("totalCount", found.size());
        metadata.put("nextOffset", offset + PAGE_SIZE);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("articles", found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE_SIZE, found.size())));
        answer.put("metadata", metadata);
        return answer;
    }

    /** 200 free, 400 empty or too long, 401 another member's, 402 a prohibited word. */
    private static Map<String, Object> check(String nickname, Member me) {
        String name = nickname == null ? "" : nickname.trim();
        int code = name.isEmpty() || name.length() > 20 ? 400 : 200;
        for (String word : PROHIBITED) {
            code = code == 200 && name.toLowerCase(Locale.ROOT).contains(word) ? 402 : code;
        }
        for (Member member : MEMBERS.values()) {
            code = code == 200 && member != me && member.nickname.equalsIgnoreCase(name) ? 401 : code;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("nickname", name);
        answer.put("available", code == 200);
        answer.put("messageCode", code);
        return answer;
    }

    private static void join(HttpExchange exchange, String caller, JsonObject body) throws IOException {
        String nickname = body.get("nickname").getAsString().trim();
        if (caller == null) {
            CommunityApi.send(exchange, 401, CommunityApi.error("login_required", "Log in to the community first."));
        } else if (MEMBERS.containsKey(caller)) {
            CommunityApi.send(exchange, 409, CommunityApi.error("already_member", "You have already joined."));
        } else if (!body.get("agreeTerms").getAsBoolean()) {
            CommunityApi.send(exchange, 400, CommunityApi.error("agree_terms", "Agree to the community terms to join."));
        } else if ((int) check(nickname, null).get("messageCode") != 200) {
            CommunityApi.send(exchange, 409, CommunityApi.error("nickname", "This nickname cannot be used: " + nickname));
        } else {
            MEMBERS.put(caller, new Member(caller, nickname, body.has("gameUserId") ? body.get("gameUserId").getAsString() : ""));
            LoungeApi.rename(Integer.parseInt(caller), nickname);
            CommunityApi.send(exchange, 200, CommunityApi.success());
        }
    }

    /** One's own nickname (checked as for a join) and, when given, image. */
    private static void modify(HttpExchange exchange, Member me, String caller, JsonObject body) throws IOException {
        String nickname = body.has("nickname") ? body.get("nickname").getAsString().trim() : "";
        Map<String, Object> check = check(nickname, me);
        if (me == null) {
            CommunityApi.send(exchange, caller == null ? 401 : 403, caller == null ? CommunityApi.error("login_required", "Log in to the community first.")
                    : CommunityApi.error("agree_terms", "Join the community to have a profile."));
        } else if ((int) check.get("messageCode") != 200) {
            CommunityApi.send(exchange, 409, CommunityApi.error("nickname", (int) check.get("messageCode") == 401
                    ? "This nickname is already in use." : "This nickname cannot be used: " + nickname));
        } else {
            me.nickname = nickname;
            LoungeApi.rename(Integer.parseInt(me.memberId), nickname);
            if (body.has("profileImage") && !body.get("profileImage").isJsonNull()) {
                me.image = Base64.getDecoder().decode(body.get("profileImage").getAsString());
            }
            CommunityApi.send(exchange, 200, CommunityApi.success());
        }
    }

    private static Map<String, Object> profile(Member member) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("memberId", member.memberId);
        answer.put("nickname", member.nickname);
        answer.put("profileImage", member.image == null ? "" : "v" + java.util.Arrays.hashCode(member.image));
        answer.put("visitCount", member.visitCount);
        answer.put("count", Map.of("write", articles(member.memberId, "W").size(),
                "comment", articles(member.memberId, "C").size(), "like", articles(member.memberId, "L").size()));
        return answer;
    }
}
