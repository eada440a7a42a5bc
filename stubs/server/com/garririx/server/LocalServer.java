// The local replacement of the servers the app and its libraries talk to (stand-ins for the game's
// sign-in and order server, the community API and the upload server): one in-memory HTTP program on
// 127.0.0.1. The app reaches it through its settings (assets/android.cfg, manifest meta-data).
// Started by the start command and by the tests; `main` runs it alone.
package com.garririx.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class LocalServer {
    public static final int PORT = Integer.getInteger("local.server.port", 18080);
    private static HttpServer sServer;

    /** Starts the server once; where the port is already served (another run), that one is used. */
    public static synchronized void start() throws IOException {
        if (sServer != null) return;
        try {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        sServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "LocalServer");
            thread.setDaemon(true);
            return thread;
        }));
        UploadApi.register(sServer);
        LoungeAccountApi.register(sServer);
        CommunityApi.register(sServer);
        LoungeApi.register(sServer);
        MemberApi.register(sServer);
        HyApi.register(sServer);
        CrashApi.register(sServer);
        MediaApi.register(sServer);
        sServer.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("LocalServer on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
