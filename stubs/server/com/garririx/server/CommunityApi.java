// The local replacement of the community ("plug") API: in memory, under /plug/ on LocalServer.
// It keeps the language channels (one lounge each, plus the Korean cafe), the channel shown, each
// channel's notice and event boards with the time of their newest post, and game user links.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunityApi {
    private static final Gson GSON = new Gson();

    static class Channel {
        final String language;
        final String langCode;
        final int channelId;
        final long loungeNo;
        final int noticeMenuId;
        final int eventMenuId;
        long noticeUpdateTimestamp;
        long eventUpdateTimestamp;

        Channel(String language, String langCode, int channelId, long loungeNo, int noticeMenuId, int eventMenuId) {
            this.language = language;
            this.langCode = langCode;
            this.channelId = channelId;
            this.loungeNo = loungeNo;
            this.noticeMenuId = noticeMenuId;
            this.eventMenuId = eventMenuId;
            long now = System.currentTimeMillis();
            this.noticeUpdateTimestamp = noticeMenuId < 0 ? 0 : now;
            this.eventUpdateTimestamp = eventMenuId < 0 ? 0 : now;
        }
    }

    private static final List<Channel> CHANNELS = new ArrayList<>();
    private static final Map<String, String> GAME_USERS = new LinkedHashMap<>();
    private static Channel current;

    static {
        CHANNELS.add(new Channel("English", "en", 1, 101, 11, 12));
        CHANNELS.add(new Channel("日本語", "ja", 2, 102, 21, -1));
        CHANNELS.add(new Channel("ภาษาไทย", "th", 3, 103, -1, -1));
        CHANNELS.add(new Channel("한국어", "ko", 4, -1, 41, 42));
        current = CHANNELS.get(0);
    }

    static void register(HttpServer server) {
        server.createContext("/plug/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error("server", String.valueOf(e)));
            }
        });
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/plug/".length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject body = post ? GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class) : null;
        switch (post + " " + path) {
            case "false cafe":
                send(exchange, 200, cafeInfo());
                return;
            case "false lounges":
                send(exchange, 200, lounges());
                return;
            case "true channel":
                changeChannel(exchange, body);
                return;
            case "true notices":
                current.noticeUpdateTimestamp = System.currentTimeMillis();
                send(exchange, 200, success());
                return;
            case "true members/game-user":
                GAME_USERS.put(body.get("gameUserId").getAsString(), current.langCode);
                send(exchange, 200, success());
                return;
            default:
                send(exchange, 404, error("not_found", "No such API: " + exchange.getRequestMethod() + " " + path));
        }
    }

    private static Map<String, Object> cafeInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("cafeId", 1000 + current.channelId);
        info.put("cafeName", "Garririx Community");
        info.put("desc", "The game's community (" + current.language + ")");
        info.put("noticeMenuId", current.noticeMenuId);
        info.put("eventMenuId", current.eventMenuId);
        info.put("noticeUpdateTimestamp", current.noticeUpdateTimestamp);
        info.put("eventUpdateTimestamp", current.eventUpdateTimestamp);
        info.put("channelId", current.channelId);
        List<Map<String, Object>> channels = new ArrayList<>();
        for (Channel channel : CHANNELS) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("language", channel.language);
            c.put("channelId", channel.channelId);
            c.put("langCode", channel.langCode);
            channels.add(c);
        }
        info.put("channels", channels);
        return info;
    }

    private static Map<String, Object> lounges() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Channel channel : CHANNELS) {
            if (channel.loungeNo >= 0) {
                Map<String, Object> lounge = new LinkedHashMap<>();
                lounge.put("loungeNo", channel.loungeNo);
                lounge.put("langCode", channel.langCode);
                data.add(lounge);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        return answer;
    }

    /** The lounge number chooses the channel; -1 with "ko" is the Korean cafe. */
    private static void changeChannel(HttpExchange exchange, JsonObject body) throws IOException {
        long loungeNo = body.get("loungeNo").getAsLong();
        String langCode = body.get("langCode").getAsString();
        for (Channel channel : CHANNELS) {
            if (channel.loungeNo == loungeNo && channel.langCode.equals(langCode)) {
                current = channel;
                send(exchange, 200, cafeInfo());
                return;
            }
        }
        send(exchange, 400, error("no_channel", "No channel " + langCode + " / " + loungeNo));
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        return answer;
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return answer;
    }

    static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
