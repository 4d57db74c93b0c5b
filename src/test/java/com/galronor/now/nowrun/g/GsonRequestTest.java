/*
 * Drives GsonRequest end to end against a small HTTP server that runs in the test's own JVM. The
 * server records the body each request posts and answers with whatever the current test placed in
 * body. send posts version and sistema form fields through the app's RequestManager queue and
 * waits until the ResultCallback fills in either result or error. The first test checks that the
 * form fields reach the server and that the JSON envelope is parsed into ResponseBase. The second
 * checks that an answer which is not JSON reaches onError instead.
 */
package com.galronor.now.nowrun.g;

import com.galronor.now.nowrun.AppReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseVersion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    @Rule
    public final AppReset appReset = new AppReset();

    /**
     * Each test gets a fresh server; startServer and stopServer bracket every test, so the port
     * differs from one test to the next.
     */
    private HttpServer server;
    /**
     * Must be set by the test before send, because the handler reads it on every request.
     */
    private String body;
    private String requestBody;
    /**
     * Exactly one of result or error is expected to be filled in; send keeps polling while both
     * are still null.
     */
    private ResponseBase<ResponseVersion> result;
    private VolleyError error;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which send reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole request body is read before answering, so postsTheFormAndParsesTheEnvelope
            // can search it for the encoded form fields.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The length sent in the header is the exact byte count of the UTF-8 answer, so the
            // client reads a complete, fixed-length body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send() throws InterruptedException {
        // The two arrays are paired by position: "version" gets "207" and "sistema" gets
        // "android".
        GsonRequest<ResponseBase<ResponseVersion>> request = new GsonRequest<>(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/cv/version.php",
                new String[]{"version", "sistema"}, new String[]{"207", "android"},
                new com.google.gson.reflect.TypeToken<ResponseBase<ResponseVersion>>() {}.getType());
        request.setListener(new ResultCallback<ResponseBase<ResponseVersion>>() {
            @Override
            public void onError(VolleyError e) {
                error = e;
            }

            @Override
            public void onSuccess(ResponseBase<ResponseVersion> r) {
                result = r;
            }
        });
        RequestManager.getRequestQueue(RuntimeEnvironment.getApplication()).add(request);
        // Waits at most 100 rounds of 50 ms, about 5 s, and stops early once either callback has
        // fired.
        for (int i = 0; i < 100 && result == null && error == null; i++) {
            Thread.sleep(50);
            // Volley delivers its callbacks on the main looper, which Robolectric runs only when
            // the test idles it, so without this call neither callback would ever run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsTheFormAndParsesTheEnvelope() throws Exception {
        // The envelope's own codigo is 0, and the nested data has codigo 1; the assertions check
        // each level separately.
        body = "{\"codigo\":0,\"descripcion\":\"ok\",\"data\":{\"codigo\":1,\"url\":\"http://x/app\",\"mensaje\":\"Actualiza\"}}";
        send();
        assertNull(error);
        assertEquals(0, result.codigo);
        assertEquals(1, result.data.codigo);
        assertEquals("Actualiza", result.data.mensaje);
        // The fields arrive form-encoded in the request body, as version=207 and sistema=android.
        assertEquals(true, requestBody.contains("version=207"));
        assertEquals(true, requestBody.contains("sistema=android"));
    }

    @Test
    public void anAnswerThatIsNotJsonReachesOnError() throws Exception {
        // The server still answers with status 200, so it is the failed parse, not the status,
        // that sends the request to onError.
        body = "<html>not json</html>";
        send();
        assertNull(result);
        assertNotNull(error);
    }
}
