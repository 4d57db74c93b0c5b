// Stand-in for the maps library's GoogleMap under the name the code uses (the map is a renderer):
// keeps the markers, lines, polygons and circles added to it and the camera, and hands a tapped
// marker to its click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    /** Hears the camera move. */
    public interface a_2 {
        void a(CameraPosition position);
    }

    /** Hears the map loaded. */
    public interface d {
        void g_();
    }

    /** Hears a marker tapped. */
    public interface e {
        boolean b(com.google.android.gms.maps.model.g marker);
    }

    /** Takes the camera listener. */
    public class Delegate {
        public void a(com.google.android.gms.maps.a.aa listener) throws RemoteException {
            cameraListener = listener;
        }
    }

    public final Delegate a = new Delegate();
    final MapCamera camera = new MapCamera();
    private final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private e markerListener;
    private com.google.android.gms.maps.a.aa cameraListener;

    /** Adds a marker. */
    public com.google.android.gms.maps.model.g a(com.google.android.gms.maps.model.h options) {
        return add(new com.google.android.gms.maps.model.g(options));
    }

    /** Adds a line. */
    public com.google.android.gms.maps.model.l a(com.google.android.gms.maps.model.m options) {
        return add(new com.google.android.gms.maps.model.l(options));
    }

    /** Adds a polygon. */
    public Polygon a(PolygonOptions options) {
        return add(new Polygon(options));
    }

    /** Adds a circle. */
    public com.google.android.gms.maps.model.e a(com.google.android.gms.maps.model.f options) {
        return add(new com.google.android.gms.maps.model.e(options));
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        return overlay;
    }

    /** Map type. */
    public void a(int type) {
        camera.mapType = type;
    }

    public int c() {
        return camera.mapType;
    }

    /** Removes everything added. */
    public void b() {
        overlays.clear();
    }

    /** Bottom padding. */
    public void b(int bottom) {
        camera.bottomPadding = bottom;
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        camera.position = update.apply(camera.position);
        if (cameraListener != null) cameraListener.a(camera.position);
    }

    public void a(d callback) {
        new Handler(Looper.getMainLooper()).post(callback::g_);
    }

    public void a(e listener) {
        markerListener = listener;
    }

    public UiSettings d() {
        return uiSettings;
    }

    /** The camera. */
    public CameraPosition a() {
        return camera.position;
    }

    /** What is on the map of the given kind. */
    public <T> List<T> shown(Class<T> kind) {
        List<T> shown = new ArrayList<>();
        for (Object overlay : overlays) {
            if (kind.isInstance(overlay) && !((com.google.android.gms.maps.model.Overlay) overlay).isRemoved()) shown.add(kind.cast(overlay));
        }
        return shown;
    }

    /** A tap on the marker: its listener decides, else its info window shows. */
    public boolean click(com.google.android.gms.maps.model.g marker) {
        boolean handled = markerListener != null && markerListener.b(marker);
        if (!handled) marker.c();
        return handled;
    }

    /** The marker drawn at the pixel of a view of the given size, if any. */
    public com.google.android.gms.maps.model.g markerAt(float x, float y, int width, int height) {
        for (com.google.android.gms.maps.model.g marker : shown(com.google.android.gms.maps.model.g.class)) {
            if (!marker.isVisible()) continue;
            android.graphics.PointF at = camera.toScreen(marker.j(), width, height);
            if (Math.hypot(at.x - x, at.y - y) < 48) return marker;
        }
        return null;
    }
}
