/*
 * Gives Robolectric tests a loopback HTTP server that answers with byte bodies keyed by request
 * path, a polling wait that keeps draining the main looper, and a way to launch the activity
 * another activity requested. Tests fill the server's map before any request and close the server
 * afterward.
 */
package com.lanbezo.iloveyoga.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helpers: a small HTTP server on 127.0.0.1 and waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Serves the registered bodies; any other path answers 404. */
    public static final class LocalServer implements AutoCloseable {
        private final HttpServer server;
        public final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();

        public LocalServer() throws IOException {
            // Port 0 lets the system pick a free port, which url reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = bodies.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    // A length of -1 tells the exchange that no response body follows.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                // Closing the exchange ends it in both branches.
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Once the deadline passes this assertion fails, so a condition that never holds fails
            // the test instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling runs the tasks queued on the main looper, such as results that background
            // work posts back.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The message is the intent's text, or "null" when nothing was started.
        assertTrue(next + "", next != null && expected.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
