// Part of the maps stand-in: the camera, padding and type that the map keeps, and the
// Web Mercator projection that turns a point into a pixel of the map's view.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

final class MapCamera {
    CameraPosition position = new CameraPosition(new LatLng(40.4, -3.7), 5f);
    int mapType = 1;
    int bottomPadding;

    /** The pixel of the point, in a view of the given size. */
    PointF toScreen(LatLng point, int width, int height) {
        double scale = 256 * Math.pow(2, position.zoom);
        PointF target = world(position.target, scale);
        PointF at = world(point, scale);
        return new PointF(at.x - target.x + width / 2f, at.y - target.y + (height - bottomPadding) / 2f);
    }

    private static PointF world(LatLng point, double scale) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * scale;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new PointF((float) x, (float) y);
    }
}
