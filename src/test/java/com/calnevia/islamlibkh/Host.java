package com.calnevia.islamlibkh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * What the device and the network give the app: Picasso's provider, which Android creates from the
 * manifest before any screen, and a server on 127.0.0.1:8765, where the pom's firebase.url points
 * the Firebase stand-in, serving the files of stubs/: the "books" node, its covers and its PDFs.
 */
public class Host extends ExternalResource {
    private HttpServer server;
    private volatile CountDownLatch slow = new CountDownLatch(0);

    @Override
    public void before() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.calnevia.islamlibkh.com.squareup.picasso");
        // Each test is a new process with its own external storage, so FileProvider's roots,
        // which it keeps for the life of the process, are read anew.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @Override
    public void after() {
        server.stop(0);
    }

    /** From now on the server answers only after {@link #answer()}, as over a slow network. */
    public void holdAnswers() {
        slow = new CountDownLatch(1);
    }

    public void answer() {
        slow.countDown();
    }

    /** Lets time pass, as it does on the device, until the condition holds or ten seconds pass. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
