// Stand-in for the maps library's SupportMapFragment under the name the code uses.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends android.support.v4.app.h {
    private final MapHolder holder = new MapHolder();

    public static g c() {
        return new g();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return holder.view(inflater.getContext());
    }

    /** Hands the map to the callback. */
    public void a(e callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(holder.map()));
    }
}
