package com.galronor.now.nowrun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Test helper: one backend stand-in per test JVM, on a free port of 127.0.0.1, which each test
 * loads with its own data; the key settings point the app's endpoints at it.
 */
public final class TestBackend {
    private static Backend backend;

    public static synchronized Backend with(String dataJson) throws IOException {
        // Every call writes to a new temporary directory, which is never deleted.
        Path dir = Files.createTempDirectory("backend");
        Path data = Files.writeString(dir.resolve("datos.json"), dataJson);
        // The images the start's data serves, under img/ beside the data file.
        Files.createSymbolicLink(dir.resolve("img"), Path.of("stubs/server/img").toAbsolutePath());
        // The properties are set only once, because the URL of the running backend never changes
        // after that.
        if (backend == null) {
            // Port 0 lets the system pick a free port, which baseUrl() then reports.
            backend = Backend.start(0, data);
            String base = Base64.getEncoder().encodeToString(backend.baseUrl().getBytes(StandardCharsets.UTF_8));
            System.setProperty("nowrun.key.base", base);
            System.setProperty("nowrun.key.altbase", base);
            // The trailing slash lets relative image paths such as img/evento1.png be appended
            // directly.
            System.setProperty("nowrun.key.images", Base64.getEncoder().encodeToString((backend.baseUrl() + "/").getBytes(StandardCharsets.UTF_8)));
            System.setProperty("nowrun.key.special1", Base64.getEncoder().encodeToString("ADMIN-1".getBytes(StandardCharsets.UTF_8)));
            System.setProperty("nowrun.key.special2", Base64.getEncoder().encodeToString("ADMIN-2".getBytes(StandardCharsets.UTF_8)));
        } else {
            // Reloading swaps in the new data while the same server and URL stay in use.
            backend.load(data);
        }
        return backend;
    }

    /** Posts a form to the backend as another phone would, keys and values in turn. */
    public static void post(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        // The arguments alternate key and value. For example post(p, "a", "1", "b", "2 3") sends
        // a=1&b=2+3, since URLEncoder turns a space into "+". An odd count throws on the last key.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(form[i], StandardCharsets.UTF_8))
                    .append('=').append(java.net.URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the reply blocks until the backend has answered, and an error status surfaces as
        // an IOException.
        connection.getInputStream().readAllBytes();
    }

    /** Runs the main looper until no call to the backend has been answered for 300 ms. */
    public static void settle() throws InterruptedException {
        int seen = -1;
        // Stops after three polls in a row, 100 ms apart, with an unchanged answered() count, or
        // after 100 polls (about 10 s). For example, counts 2, 4, 4, 4, 4 stop on the fifth poll.
        // The first poll always resets, because seen starts at -1, so settle() takes at least
        // about 400 ms.
        for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            quiet = backend.answered() == seen ? quiet + 1 : 0;
            seen = backend.answered();
        }
        // One more pass runs callbacks that responses posted to the main thread after the last
        // poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with the network threads, until the condition holds or 5 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms make about 5 s; the condition is checked after each idle, so one
        // that already holds returns true on the first round.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
