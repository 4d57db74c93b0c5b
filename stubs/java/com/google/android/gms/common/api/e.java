// Stand-in for Play services' GoogleApiClient under the name the code uses: the stand-in APIs
// need no connection, so connecting only tells the callbacks, on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import com.google.android.gms.common.ConnectionResult;
import java.util.List;

public abstract class e {

    /** Hears the connection. */
    public interface b_2 {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** Hears a failed connection. */
    public interface c_2 {
        void a(ConnectionResult result);
    }

    public interface c {
        void a(ConnectionResult result);
    }

    final Context context;
    final List<Runnable> onConnected = new ArrayList<>();
    String accountName;
    private boolean connected;

    e(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getAccountName() {
        return accountName;
    }

    /** Connects. */
    public void b() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) for (Runnable callback : new ArrayList<>(onConnected)) callback.run();
        });
    }

    /** Disconnects. */
    public void c() {
        connected = false;
    }

    /** Whether it is connected. */
    public boolean d() {
        return connected;
    }

    /** Builds a client. */
    public static class a_2 {
        private final GoogleApiClient client;

        public a_2(Context context) {
            client = new GoogleApiClient(context);
        }

        public a_2 a(Api api) {
            return this;
        }

        public a_2 a(b_2 callbacks) {
            client.onConnected.add(() -> callbacks.a((Bundle) null));
            return this;
        }

        public a_2 a(c_2 listener) {
            return this;
        }

        public e b() {
            return client;
        }
    }

    /** Builds a client. */
    public static class a {
        private final GoogleApiClient client;

        public a(Context context) {
            client = new GoogleApiClient(context);
        }

        public a a(FragmentActivity activity, c listener) {
            return this;
        }

        public a a(Api api) {
            return this;
        }

        public a a(Scope scope) {
            return this;
        }

        public a a(String accountName) {
            client.accountName = accountName;
            return this;
        }

        public e b() {
            return client;
        }
    }
}
