// The upload servers' replacement for the upload library com.peldatia.core.sos (a stand-in for its
// upload server with the GeoIP lookup and log intake, and for its video upload and video status
// servers): in memory, under /sos/ on the local server program. It answers the GeoIP lookup with
// the caller's address and the host it was reached at, gives out upload ids, stores normal uploads
// and ranges of chunked ones and joins them once every byte has come, keeps error logs, opens video
// sessions, stores their chunks (named as the session's file) and joins them, and answers the
// GraphQL status query: UPLOADING until every chunk is in, PROCESSING for a second, then DONE.
// Multipart string parts are read in the charset their part declares. GET /sos/files/ID,
// /sos/video/files/ID and /sos/logs give back what it holds.
package com.garririx.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadApi {
    private static final Gson GSON = new Gson();
    private static final Pattern VIDEO_ID = Pattern.compile("video\\(id : \"([^\"]+)\"");
    private static final long GEO_EXPIRY_MILLIS = 60 * 60 * 1000L;
    private static final long PROCESSING_MILLIS = 1000L;

    private static final Map<String, Upload> sUploads = new ConcurrentHashMap<>();
    private static final Map<String, Video> sVideos = new ConcurrentHashMap<>();
    private static final List<String> sLogs = new ArrayList<>();

    /** An upload: its owner, name and length, the ranges received so far, and the joined bytes. */
    private static class Upload {
        String serviceCode, userId, fileName;
        long length;
        final TreeMap<Long, byte[]> ranges = new TreeMap<>();
        byte[] data;
    }

    /** A video session: what its session request announced, the chunks received, the joined bytes. */
    private static class Video {
        String fileName;
        long fileSize, chunkSize;
        final Map<Integer, byte[]> chunks = new HashMap<>();
        byte[] data;
        long joinedAt;
    }

    static void register(HttpServer server) {
        server.createContext("/sos/", UploadApi::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/sos/".length());
            String[] p = path.split("/");
            boolean get = "GET".equals(exchange.getRequestMethod());
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (get && path.equals("geoip")) {
                geoIp(exchange);
            } else if (get && path.equals("logs")) {
                synchronized (sLogs) {
                    send(exchange, 200, "application/json", ("[" + String.join(",", sLogs) + "]").getBytes(StandardCharsets.UTF_8));
                }
            } else if (get && p.length == 2 && p[0].equals("files")) {
                Upload upload = sUploads.get(p[1]);
                sendData(exchange, upload == null ? null : upload.data);
            } else if (get && p.length == 3 && p[0].equals("video") && p[1].equals("files")) {
                Video video = sVideos.get(p[2]);
                sendData(exchange, video == null ? null : video.data);
            } else if (post && p.length == 2 && p[0].equals("log")) {
                JsonObject log = parseJson(exchange).getAsJsonObject();
                log.addProperty("logType", p[1]);
                synchronized (sLogs) {
                    sLogs.add(log.toString());
                }
                sos(exchange, 0, "OK", new JsonObject());
            } else if (post && p.length == 2 && p[1].equals("prepare")) {
                prepare(exchange);
            } else if (post && p.length == 2 && p[1].equals("upload")) {
                normalUpload(exchange);
            } else if (post && p.length == 2 && p[1].equals("chunk")) {
                chunkUpload(exchange);
            } else if (post && p.length == 3 && p[0].equals("video") && p[2].equals("session")) {
                videoSession(exchange);
            } else if (post && p.length == 3 && p[0].equals("video") && p[2].equals("chunk")) {
                videoChunk(exchange);
            } else if (post && path.equals("video/graphql")) {
                videoStatus(exchange);
            } else {
                sos(exchange, 404, "Not Found: " + exchange.getRequestMethod() + " " + path, null);
            }
        } catch (RuntimeException e) {
            sos(exchange, 400, "Bad Request: " + e.getMessage(), null);
        } finally {
            exchange.close();
        }
    }

    /** The caller's address, and the host it reached this server at as its upload server. */
    private static void geoIp(HttpExchange exchange) throws IOException {
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject object = new JsonObject();
        object.addProperty("ipAddr", caller.getHostAddress());
        // no GeoIP database here: every address is of an unknown region
        object.addProperty("countryCode", "ZZ");
        object.addProperty("udServer", host.replaceFirst(":\\d+$", ""));
        object.addProperty("expiryTimeInMillis", GEO_EXPIRY_MILLIS);
        sos(exchange, 0, "OK", object);
    }

    private static void prepare(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Upload upload = new Upload();
        upload.serviceCode = required(form, "serviceCode");
        upload.userId = required(form, "userId");
        upload.fileName = required(form, "filename");
        upload.length = Long.parseLong(required(form, "length"));
        if (upload.length <= 0) throw new IllegalArgumentException("length " + upload.length);
        String id = newId();
        sUploads.put(id, upload);
        sos(exchange, 0, "OK", state(id, upload));
    }

    private static void normalUpload(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = parseMultipart(exchange);
        Upload upload = new Upload();
        upload.serviceCode = required(parts, "serviceCode").text();
        upload.userId = required(parts, "userId").text();
        Part file = required(parts, "file");
        upload.fileName = file.fileName;
        upload.data = file.data;
        upload.length = file.data.length;
        String id = newId();
        sUploads.put(id, upload);
        sos(exchange, 0, "OK", state(id, upload));
    }

    private static void chunkUpload(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = parseMultipart(exchange);
        String id = required(parts, "id").text();
        Upload upload = sUploads.get(id);
        if (upload == null || !upload.serviceCode.equals(required(parts, "serviceCode").text())) {
            sos(exchange, 404, "No Upload " + id, null);
            return;
        }
        String[] range = required(parts, "range").text().split("-");
        long start = Long.parseLong(range[0]), end = Long.parseLong(range[1]);
        byte[] data = required(parts, "file").data;
        if (start < 0 || end >= upload.length || data.length != end - start + 1) {
            throw new IllegalArgumentException("range " + start + "-" + end + " with " + data.length + " bytes");
        }
        synchronized (upload) {
            upload.ranges.put(start, data);
            long covered = 0;
            for (Map.Entry<Long, byte[]> r : upload.ranges.entrySet()) {
                if (r.getKey() > covered) break;
                covered = Math.max(covered, r.getKey() + r.getValue().length);
            }
            if (covered == upload.length && upload.data == null) {
                byte[] joined = new byte[(int) upload.length];
                for (Map.Entry<Long, byte[]> r : upload.ranges.entrySet()) {
                    System.arraycopy(r.getValue(), 0, joined, (int) (long) r.getKey(), r.getValue().length);
                }
                upload.data = joined;
            }
            sos(exchange, 0, "OK", state(id, upload));
        }
    }

    private static JsonObject state(String id, Upload upload) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("url", "/sos/files/" + id);
        long received = 0;
        for (byte[] range : upload.ranges.values()) received += range.length;
        object.addProperty("length", upload.data != null ? upload.data.length : received);
        object.addProperty("complete", upload.data != null);
        return object;
    }

    private static void videoSession(HttpExchange exchange) throws IOException {
        JsonObject request = parseJson(exchange).getAsJsonObject();
        if (!request.has("token") || request.get("token").getAsString().isEmpty()) {
            send(exchange, 403, "application/json", "{\"error\":\"token required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Video video = new Video();
        video.fileName = request.get("fileName").getAsString();
        video.fileSize = request.get("fileSize").getAsLong();
        video.chunkSize = request.get("chunkSize").getAsLong();
        if (video.fileSize <= 0 || video.chunkSize <= 0) throw new IllegalArgumentException("sizes");
        String key = newId();
        sVideos.put(key, video);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void videoChunk(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = parseMultipart(exchange);
        Video video = sVideos.get(required(parts, "key").text());
        int index = Integer.parseInt(required(parts, "chunkIndex").text());
        byte[] data = required(parts, "file").data;
        int count = (int) ((video == null ? 0 : video.fileSize + video.chunkSize - 1) / (video == null ? 1 : video.chunkSize));
        boolean stored = video != null && index >= 1 && index <= count && video.fileName.equals(required(parts, "fileName").text())
                && data.length == Long.parseLong(required(parts, "currentChunkSize").text())
                && data.length == Math.min(video.chunkSize, video.fileSize - (index - 1) * video.chunkSize);
        if (stored) {
            synchronized (video) {
                video.chunks.put(index, data);
                if (video.chunks.size() == count && video.data == null) {
                    ByteArrayOutputStream joined = new ByteArrayOutputStream();
                    for (int i = 1; i <= count; i++) joined.write(video.chunks.get(i));
                    video.data = joined.toByteArray();
                    video.joinedAt = System.currentTimeMillis();
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", stored);
        answer.addProperty("chunkIndex", index);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void videoStatus(HttpExchange exchange) throws IOException {
        String query = parseJson(exchange).getAsJsonObject().get("query").getAsString();
        Matcher m = VIDEO_ID.matcher(query);
        Video video = m.find() ? sVideos.get(m.group(1)) : null;
        JsonObject answer = new JsonObject();
        if (video == null) {
            answer.add("errors", GSON.toJsonTree(List.of(Map.of("code", "NOT_FOUND", "message", "no such video"))));
        } else {
            JsonObject item = new JsonObject();
            item.addProperty("type", "Thumbnails");
            synchronized (video) {
                String status = video.data == null ? "UPLOADING"
                        : System.currentTimeMillis() - video.joinedAt < PROCESSING_MILLIS ? "PROCESSING" : "DONE";
                item.addProperty("status", status);
                if (status.equals("DONE")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("videoId", m.group(1));
                    data.addProperty("type", "Thumbnails");
                    data.addProperty("path", "/sos/video/files/" + m.group(1));
                    data.addProperty("timeMark", 0);
                    item.add("data", data);
                }
            }
            item.add("errors", GSON.toJsonTree(List.of()));
            JsonObject data = new JsonObject();
            data.add("video", GSON.toJsonTree(List.of(item)));
            answer.add("data", data);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static <T> T required(Map<String, T> values, String name) {
        T value = values.get(name);
        if (value == null) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    /** The body as one strict JSON value: anything after it is an error. */
    private static JsonElement parseJson(HttpExchange exchange) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(new String(readBody(exchange), StandardCharsets.UTF_8)));
        JsonElement element = GSON.getAdapter(JsonElement.class).read(reader);
        if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException("text after the JSON value");
        return element;
    }

    /** One part of a multipart body: its file name (for a file part), its declared charset and its bytes. */
    private static class Part {
        String fileName, charset;
        byte[] data;

        String text() {
            return new String(data, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
        }
    }

    private static Map<String, Part> parseMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=(.+)$").matcher(type == null ? "" : type);
        if (!b.find()) throw new IllegalArgumentException("no multipart boundary");
        byte[] body = readBody(exchange);
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) throw new IllegalArgumentException("broken multipart body");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher charset = Pattern.compile("charset=([^;\\s]+)").matcher(headers);
            if (!name.find()) throw new IllegalArgumentException("part without a name");
            Part part = new Part();
            part.fileName = fileName.find() ? new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
            part.charset = charset.find() ? charset.group(1) : null;
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.put(name.group(1), part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void sendData(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            sos(exchange, 404, "Not Found", null);
        } else {
            send(exchange, 200, "application/octet-stream", data);
        }
    }

    /** An upload server answer: a code (0 for success), a message, the "sos" flag and an object. */
    private static void sos(HttpExchange exchange, int code, String message, JsonObject object) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("sos", false);
        if (object != null) answer.add("object", object);
        send(exchange, code == 0 ? 200 : code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + ("application/json".equals(contentType) ? "; charset=UTF-8" : ""));
        // the library asks for "Connection: Close", a header the JDK's client leaves out
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
