// Stand-in for the maps library's GoogleMap (no registry serves it; the map is a renderer): keeps
// the markers, lines and circles added to it and the camera, and hands a tapped marker to its
// click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Hears the map loaded. */
    public interface d {
        void g_();
    }

    /** Hears a marker tapped. */
    public interface e {
        boolean b(Marker marker);
    }

    /** Takes the camera and info window listeners. */
    public class Delegate {
        public void a(com.google.android.gms.maps.a.aa listener) throws RemoteException {
            cameraListener = listener;
        }

        public void a(com.google.android.gms.maps.a.h listener) throws RemoteException {
            infoWindowListener = listener;
        }
    }

    public final Delegate a = new Delegate();
    final MapCamera camera = new MapCamera();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private e markerListener;
    private com.google.android.gms.maps.a.aa cameraListener;
    private com.google.android.gms.maps.a.h infoWindowListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Marker a(MarkerOptions options) {
        return addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    public Polyline a(PolylineOptions options) {
        return addPolyline(options);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        camera.position = update.apply(camera.position);
        if (cameraListener != null) cameraListener.a(camera.position);
    }

    public CameraPosition getCameraPosition() {
        return camera.position;
    }

    /** Tells the listener once the map has loaded. */
    public void a(d callback) {
        new Handler(Looper.getMainLooper()).post(callback::g_);
    }

    public void a(e listener) {
        markerListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public int getMapType() {
        return camera.mapType;
    }

    public void setMapType(int type) {
        camera.mapType = type;
    }

    public int c() {
        return getMapType();
    }

    /** Removes everything added. */
    public void b() {
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** Bottom padding. */
    public void b(int bottom) {
        camera.bottomPadding = bottom;
    }

    public UiSettings d() {
        return uiSettings;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) if (!marker.isRemoved()) shown.add(marker);
        return shown;
    }

    public List<Polyline> getPolylines() {
        List<Polyline> shown = new ArrayList<>();
        for (Polyline line : polylines) if (!line.isRemoved()) shown.add(line);
        return shown;
    }

    public List<Circle> getCircles() {
        List<Circle> shown = new ArrayList<>();
        for (Circle circle : circles) if (!circle.isRemoved()) shown.add(circle);
        return shown;
    }

    /** A tap on the marker: its listeners decide, else its info window shows. */
    public boolean click(Marker marker) {
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled && markerListener != null) handled = markerListener.b(marker);
        if (!handled) marker.c();
        return handled;
    }

    /** The marker drawn at the pixel of a view of the given size, if any. */
    public Marker markerAt(float x, float y, int width, int height) {
        for (Marker marker : getMarkers()) {
            android.graphics.PointF at = camera.toScreen(marker.getPosition(), width, height);
            if (Math.hypot(at.x - x, at.y - y) < 48) return marker;
        }
        return null;
    }
}
