// Stand-in for Play services' GoogleApiClient (no registry serves it).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GoogleApiClient extends e {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    GoogleApiClient(Context context) {
        super(context);
    }

    public void connect() {
        b();
    }

    public void disconnect() {
        c();
    }

    public boolean isConnected() {
        return d();
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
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
            client.b();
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

        public GoogleApiClient b() {
            return build();
        }
    }
}
