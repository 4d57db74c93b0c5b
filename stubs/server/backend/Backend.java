// Stand-in for the app's backend, which can't be had: one program on the JDK's HTTP server, bound
// to 127.0.0.1, holding its state in memory, seeded from a JSON data file. Each endpoint that the
// app calls takes its form POST and answers {"codigo", "descripcion", "data"} with HTTP 200, from
// what the data file and the earlier calls left in the state.
//
//   java backend.Backend PORT DATA_FILE
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class Backend {
    /** An endpoint's answer other than success: its codigo and the data that goes with it. */
    static final class Refusal extends RuntimeException {
        final int codigo;
        final JsonElement data;

        Refusal(int codigo, JsonElement data) {
            super("codigo " + codigo);
            this.codigo = codigo;
            this.data = data;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Function<Map<String, String>, JsonElement>> endpoints = new HashMap<>();
    final String baseUrl;
    JsonObject state = new JsonObject();
    private Path images;
    private final java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        Endpoints.register(this);
        server.start();
    }

    /** Starts a backend on the port (0 for a free one) with the data file's state. */
    public static Backend start(int port, Path dataFile) throws IOException {
        Backend backend = new Backend(port);
        backend.load(dataFile);
        return backend;
    }

    /**
     * Replaces the whole state with the data file's, where "{base}" stands for this backend's
     * base URL. The folder img beside the data file is served under /img/.
     */
    public synchronized void load(Path dataFile) throws IOException {
        state = GSON.fromJson(Files.readString(dataFile).replace("{base}", baseUrl), JsonObject.class);
        images = dataFile.toAbsolutePath().getParent().resolve("img");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The state, for what a run or test wants to look at. */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    /** How many calls the backend has answered. */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }

    void on(String path, Function<Map<String, String>, JsonElement> endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The array of the state under the name, made when missing. */
    JsonArray list(String name) {
        if (!state.has(name) || !state.get(name).isJsonArray()) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        Function<Map<String, String>, JsonElement> endpoint = endpoints.get(path);
        if (endpoint == null) {
            Path root = path.startsWith("/img/") ? images : files();
            Path file = root.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                status = 404;
                body = new byte[0];
            }
        } else {
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject answer = new JsonObject();
            synchronized (this) {
                try {
                    // A backend in maintenance refuses every call.
                    if (state.has("mantenimiento") && state.get("mantenimiento").getAsBoolean()) throw new Refusal(99, null);
                    answer.addProperty("codigo", 0);
                    answer.addProperty("descripcion", "OK");
                    JsonElement data = endpoint.apply(params);
                    answer.add("data", data == null ? JsonNull.INSTANCE : data);
                } catch (Refusal refusal) {
                    answer.addProperty("codigo", refusal.codigo);
                    answer.addProperty("descripcion", "Error " + refusal.codigo);
                    answer.add("data", refusal.data);
                }
            }
            body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        answered.incrementAndGet();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Where the files uploaded to the backend live; they are served under /ficheros/. */
    Path files() {
        return Paths.get(System.getProperty("java.io.tmpdir"), "nowrun-backend-" + port()).toAbsolutePath().normalize();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Backend PORT DATA_FILE");
            System.exit(2);
        }
        Backend backend = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Backend on " + backend.baseUrl());
    }
}
