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
            String id = CommunityApi.query(exchange).get("videoId");
            if (id == null || !new File(DIR, id + ".mp4").isFile()) {
                CommunityApi.send(exchange, 404, CommunityApi.error("404", "No video " + id));
                return;
            }
            String key = UUID.randomUUID().toString();
            synchronized (sKeys) {
                sKeys.put(key, id);
            }
            CommunityApi.send(exchange, 200, Map.of("data", key));
        });
        server.createContext("/moot/video/play", exchange -> {
            Map<String, String> query = CommunityApi.query(exchange);
            String id;
            synchronized (sKeys) {
                id = sKeys.get(query.get("key"));
            }
            if (id == null || !id.equals(query.get("videoId"))) {
                CommunityApi.send(exchange, 403, CommunityApi.error("403", "No play key for this video"));
                return;
            }
            file(exchange, new File(DIR, id + ".mp4"));
        });
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getParentFile().equals(DIR)) {
            CommunityApi.send(exchange, 404, CommunityApi.error("404", "No file"));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp4") ? "video/mp4" : "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
