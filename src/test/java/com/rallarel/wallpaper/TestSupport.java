/*
 * Runs one JDK HttpServer for the whole JVM, created on the first serve() call, and answers every
 * path from the files under stubs/server. Each call then writes that server's URL into the app's
 * server preference. waitFor lets background work and main-looper work alternate until a condition
 * holds.
 */
package com.rallarel.wallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.wallpaper.AppPrefs;

/**
 * Serves stubs/server on this machine, points the app's server setting at it, and waits for work
 * that the main looper finishes.
 */
public class TestSupport {
    private static HttpServer server;

    public static Context serve() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port; the real port is read back when the URL
            // is built below.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                // The request path is appended as is; for example, /media/ocean.jpg maps to
                // stubs/server/media/ocean.jpg.
                File file = new File("stubs/server" + exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    // A length of -1 sends a 404 with no body. Folders and missing files both land
                    // here.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                exchange.close();
            });
            server.start();
        }
        Context context = RuntimeEnvironment.getApplication();
        // Written on every call rather than once, because Robolectric gives each test a fresh
        // application with empty preferences while the server object survives.
        AppPrefs.getPrefs(context).edit()
                .putString("server", "http://localhost:" + server.getAddress().getPort() + "/").commit();
        return context;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, before the test fails. The sleep gives
        // background threads time, and each idle runs whatever they posted back to the main
        // looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
