// Stand-in for Play services' GoogleApiClient (no registry serves it): the stand-in APIs need no
// connection, so connecting only tells the callbacks, on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    final Context context;
    final List<Runnable> onConnected = new ArrayList<>();
    String accountName;
    private boolean connected;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getAccountName() {
        return accountName;
    }

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only onConnected is ever called here; suspension and the failure listener never
            // fire, unlike the library's client.
            if (connected) for (Runnable callback : new ArrayList<>(onConnected)) callback.run();
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing in this stub, so the client stays connected; the library's version disconnects
     * it.
     */
    public void stopAutoManage(FragmentActivity activity) {
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        // A callback added after the posted connect ran is never told, while the library's calls
        // onConnected at once when already connected.
        onConnected.add(() -> callbacks.onConnected(null));
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.registerConnectionCallbacks(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** The activity's client connects by itself, as it does once the activity has started. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            client.connect();
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            client.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
