// Stand-in for the studio's crash and step report server, under /api on the local server program:
// it keeps the JSON reports posted to it in memory, prints each one, and lists them on GET.
package com.garririx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CrashApi {
    private static final List<String> sReports = new ArrayList<>();
    private static final List<String> sSteps = new ArrayList<>();

    static void register(HttpServer server) {
        server.createContext("/api/report.ashx", exchange -> keep(exchange, sReports, "crash report"));
        server.createContext("/api/stepnew.ashx", exchange -> keep(exchange, sSteps, "crash step"));
    }

    /** POST adds the body (a JSON object) to the list; any other method answers the list as a JSON array. */
    private static void keep(HttpExchange exchange, List<String> list, String name) throws IOException {
        byte[] answer;
        synchronized (list) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                list.add(body);
                System.out.println(name + ": " + body);
                answer = "{\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = ("[" + String.join(",", list) + "]").getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
