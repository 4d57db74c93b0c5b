// Stand-in for the maps library's GoogleMap (no registry serves it; the map is a renderer): keeps
// the markers, lines, polygons and circles added to it and the camera, and hands a tapped marker
// to its click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.IOnCameraChangeListener;
import com.google.android.gms.maps.internal.IOnInfoWindowClickListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /** Hears the camera move. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Hears the map loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Hears a marker tapped. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Takes the camera and info window listeners. */
    public class Delegate {
        public void setOnCameraChangeListener(IOnCameraChangeListener listener) throws RemoteException {
            cameraListener = listener;
        }

        public void setOnInfoWindowClickListener(IOnInfoWindowClickListener listener) throws RemoteException {
            infoWindowListener = listener;
        }
    }

    public final Delegate delegate = new Delegate();
    final MapCamera camera = new MapCamera();
    private final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerListener;
    private IOnCameraChangeListener cameraListener;
    private IOnInfoWindowClickListener infoWindowListener;

    public Marker addMarker(MarkerOptions options) {
        // A marker with no position is accepted here; the real map throws
        // IllegalArgumentException.
        return add(new Marker(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options));
    }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        return overlay;
    }

    public void setMapType(int type) {
        camera.mapType = type;
    }

    public int getMapType() {
        return camera.mapType;
    }

    /** Removes everything added. */
    public void clear() {
        overlays.clear();
    }

    /** The camera keeps only the bottom padding; the app pads no other edge. */
    public void setPadding(int left, int top, int right, int bottom) {
        camera.bottomPadding = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        camera.position = update.apply(camera.position);
        if (cameraListener != null) cameraListener.onCameraChange(camera.position);
    }

    /** Tells the callback once the map has loaded. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Posted to the main looper at once with nothing drawn, whereas the real map waits until
        // it has finished rendering.
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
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

    public List<Marker> getMarkers() {
        return shown(Marker.class);
    }

    public List<Polyline> getPolylines() {
        return shown(Polyline.class);
    }

    /** A tap on the marker: its listener decides, else its info window shows. */
    public boolean click(Marker marker) {
        boolean handled = markerListener != null && markerListener.onMarkerClick(marker);
        // Only the info window shows; when the listener returns false, the real map also moves the
        // camera to the marker.
        if (!handled) marker.showInfoWindow();
        return handled;
    }

    /** The marker drawn at the pixel of a view of the given size, if any. */
    public Marker markerAt(float x, float y, int width, int height) {
        for (Marker marker : getMarkers()) {
            if (!marker.isVisible()) continue;
            android.graphics.PointF at = camera.toScreen(marker.getPosition(), width, height);
            if (Math.hypot(at.x - x, at.y - y) < 48) return marker;
        }
        return null;
    }
}
