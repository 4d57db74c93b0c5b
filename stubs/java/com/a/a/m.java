// Stand-in for the HTTP library's request queue under the name the code uses (no registry serves
// these names): each request runs on a worker thread over HttpURLConnection, and its answer or
// error is delivered on the main looper.
package com.a.a;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class m {
    /** The cache of answers. */
    public final b a = new b();
    private final Set<l<?>> current = ConcurrentHashMap.newKeySet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "request-queue");
        thread.setDaemon(true);
        return thread;
    });

    /** Adds a request to the queue. */
    public <T> l<T> a(l<T> request) {
        current.add(request);
        workers.execute(() -> perform(request));
        return request;
    }

    public <T> l<T> add(l<T> request) {
        return a(request);
    }

    /** Cancels every request in the queue that has this tag. */
    public void a(Object tag) {
        for (l<?> request : current) {
            if (tag != null && tag.equals(request.tag)) request.canceled = true;
        }
    }

    private <T> void perform(l<T> request) {
        n<T> result;
        try {
            i response = execute(request);
            if (response.a < 200 || response.a > 299) {
                result = n.a(new s(response));
            } else {
                result = request.a(response);
                if (request.f && result.isSuccess()) a.put(request.url, result.b);
            }
        } catch (IOException | RuntimeException e) {
            result = n.a(new s(e));
        }
        final n<T> delivered = result;
        mainHandler.post(() -> {
            current.remove(request);
            if (request.canceled) return;
            if (delivered.isSuccess()) request.a(delivered.a);
            else request.b(delivered.c);
        });
    }

    private i execute(l<?> request) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return connect(request, request.i.timeoutFor(attempt));
            } catch (SocketTimeoutException e) {
                if (attempt >= request.i.getMaxRetries() || request.canceled) throw e;
            }
        }
    }

    private i connect(l<?> request, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.a().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.method == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] body = encode(request.c());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) headers.put(header.getKey(), header.getValue().get(0));
            }
            return new i(status, data, headers);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] encode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
            }
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = stream.read(buffer)) != -1; ) out.write(buffer, 0, read);
            return out.toByteArray();
        }
    }
}
