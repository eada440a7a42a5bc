// Stand-in for the community's media servers, on the local server program: the article pictures and
// videos held in stubs/server/media (GET /plug/media/FILE), the lounge API's video play keys
// (GET /moot/video/playKey?videoId=ID, answered {"data":KEY}) and the video files themselves, given
// only with a key issued for that video (GET /moot/video/play?videoId=ID&key=KEY, the file ID.mp4).
// The English channel's Tips board holds an article that shows a picture and a video of these files.
package com.garririx.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MediaApi {
    static final File DIR = new File("stubs/server/media");
    private static final Map<String, String> sKeys = new HashMap<>();

    static void register(HttpServer server) {
        String files = "http://127.0.0.1:" + LocalServer.PORT + "/plug/media/";
        for (CommunityApi.Board board : CommunityApi.BOARDS) {
            if (board.channelId == 1 && board.menuName.equals("Tips")) {
                CommunityApi.addPost(board, "Raid screenshot and clip", new Gson().toJson(List.of(
                        Map.of("type", "text", "content", "Last night's raid."),
                        Map.of("type", "photo", "thumbnail", files + "photo1.png?type=f1", "width", 320, "height", 240),
                        Map.of("type", "video", "vId", "clip1", "logoImage", files + "clip1.png"))),
                        "Hero", System.currentTimeMillis() - 2 * 86400_000L);
            }
        }
        server.createContext("/plug/media/", exchange -> file(exchange, new File(DIR, exchange.getRequestURI().getPath().substring("/plug/media/".length()))));
        server.createContext("/moot/video/playKey", exchange -> {
            String id = query(exchange).get("videoId");
            if (id == null || !new File(DIR, id + ".mp4").isFile()) {
                answer(exchange, 404, "application/json", "{\"errorCode\":\"404\",\"errorMessage\":\"no video " + id + "\"}");
                return;
            }
            String key = UUID.randomUUID().toString();
            synchronized (sKeys) {
                sKeys.put(key, id);
            }
            answer(exchange, 200, "application/json", "{\"data\":\"" + key + "\"}");
        });
        server.createContext("/moot/video/play", exchange -> {
            Map<String, String> query = query(exchange);
            String id;
            synchronized (sKeys) {
                id = sKeys.get(query.get("key"));
            }
            if (id == null || !id.equals(query.get("videoId"))) {
                answer(exchange, 403, "text/plain", "no play key for this video");
                return;
            }
            file(exchange, new File(DIR, id + ".mp4"));
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getParentFile().equals(DIR)) {
            answer(exchange, 404, "text/plain", "no file");
            return;
        }
        String name = file.getName();
        send(exchange, 200, name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
