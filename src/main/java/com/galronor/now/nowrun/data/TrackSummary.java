package com.galronor.now.nowrun.data;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para guardar un resumen con la información
 * de los posicionamientos que componen la ruta de un entrenamiento.
 */
public final class TrackSummary {

	// Lista de puntos localizados
    public List<LatLng> points;
    // Número de puntos localizados
    public int pointCount;
    // Número de posicionamientos con velocidad > 0
    public int movingCount = 0;
    // Distancia total (metros)
    public float distance;
    // Tiempo total incluyendo paradas (milisegundos)
    public long elapsedTime;
    // Tiempo total excluyendo paradas (milisegundos)
    public long movingTime;
    // Velocidad máxima alcanzada
    public float maxSpeed;
    // Velocidad mínima alcanzada
    public float minSpeed;
    // Velocidad media total, incluyendo paradas
    public float avgSpeed;
    // Velocidad media excluyendo paradas
    public float avgMovingSpeed;
    // Máxima altitud alcanzada
    public double maxAltitude;
    // Mínima altitud alcanzada
    public double minAltitude;
    // Latitud del último posicionamiento
    public double lastLatitude;
    // Longitud del último posicionamiento
    public double lastLongitude;
    // Coordenadas para determinar la zona que abarca el entreno
    public LatLng northEast, southWest;
    // Momento de la última actualización del entreno
    public long lastUpdate;
    // Contiene varios puntos. Sirve para determinar si el corredor se ha movido
    public List<LatLng> endPoints;

    /** Constructor por defecto. */
    public TrackSummary() {
        // Empty summary. minSpeed 10000 and minAltitude 99999 are sentinels. The -1 coordinates
        // make getLastPoint return null. The 0,0 corners make both bounds methods return null.
        // movingTime, lastUpdate and endPoints keep their defaults.
        points = new ArrayList<LatLng>();
        pointCount = 0;
        distance = 0;
        elapsedTime = 0;
        maxSpeed = 0;
        minSpeed = 10000;
        avgSpeed = 0;
        avgMovingSpeed = 0;
        maxAltitude = 0;
        minAltitude = 99999;
        lastLatitude = -1;
        lastLongitude= -1;
        northEast = new LatLng(0, 0);
        southWest = new LatLng(0, 0);
    }

    /** Constructor por parámetros. */
    public TrackSummary(List<LatLng> points,
                        int pointCount,
                        int movingCount,
                        float distance,
                        long elapsedTime,
                        long movingTime,
                        float maxSpeed,
                        float minSpeed,
                        float avgSpeed,
                        float avgMovingSpeed,
                        double maxAltitude,
                        double minAltitude,
                        double lastLatitude,
                        double lastLongitude,
                        LatLng northEast,
                        LatLng southWest,
                        long lastUpdate) {
        this.points = points;
        this.pointCount = pointCount;
        this.movingCount = movingCount;
        this.distance = distance;
        this.elapsedTime = elapsedTime;
        this.movingTime = movingTime;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.avgSpeed = avgSpeed;
        this.avgMovingSpeed = avgMovingSpeed;
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.lastLatitude = lastLatitude;
        this.lastLongitude = lastLongitude;
        this.northEast = northEast;
        this.southWest = southWest;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Devuelve los límites del área del entreno si sus esquinas
     * distan más de 100 metros.
     */
    public final LatLngBounds getBounds() {
        // A corner coordinate of exactly 0 counts as unset.
        if (northEast == null || southWest == null ||
                northEast.latitude == 0 || northEast.longitude == 0 || southWest.latitude == 0 || southWest.longitude == 0) return null;
        // distanceBetween writes meters to d[0] and the bearings to d[1] and d[2].
        final float d[] = new float[3];
        Location.distanceBetween(northEast.latitude, northEast.longitude, southWest.latitude, southWest.longitude, d);

        // Corners 100 m apart or less give null, so callers must handle null.
        if (d[0] > 100) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northEast);
            builder.include(southWest);
            return builder.build();
        }
        return null;
    }

    /**
     * Añade un punto al TrackSummary y actualiza los valores.
     */
    public final void addLocation(Location location) {
        // The point is added first, so size already counts it.
        points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        final float d[] = new float[3];
        if (points != null && points.size() >= 2) {
            LatLng last = points.get(points.size() - 1);
            LatLng previous = points.get(points.size() - 2);
            Location.distanceBetween(last.latitude, last.longitude, previous.latitude, previous.longitude, d);
            distance += d[0];
            // Running mean: new = old*(n-1)/n + v/n. Example: an average of 2 over 3 points plus a
            // speed of 6 at n=4 gives 1.5 + 1.5 = 3.
            float avg = avgSpeed*(points.size() - 1) / points.size();
            avg += location.getSpeed()/points.size();
            // A result of 0 or below leaves the previous average in place.
            if (avg > 0)
                avgSpeed = avg;

            if (location.getSpeed() > 0) {
                movingCount++;
                // The same running mean, over movingCount points with speed above 0 only.
                avg = avgMovingSpeed*(movingCount - 1)/(movingCount);
                avg += location.getSpeed()/movingCount;
                avgMovingSpeed = avg;
            }
        }
        else {
            // The first point sets the averages directly.
            if (points != null && points.size() == 1) {
                avgSpeed = location.getSpeed();
                if(location.getSpeed() > 0) {
                    avgMovingSpeed = location.getSpeed();
                }
            }
        }
    }

    /**
     * Igual que getBounds, pero sin exigir una distancia mínima
     * entre las esquinas.
     */
    public final LatLngBounds computeBounds() {
        // The same rule as getBounds that 0 means unset, but any corner distance is accepted.
        if (northEast == null || southWest == null ||
                northEast.latitude == 0 || northEast.longitude == 0 || southWest.latitude == 0 || southWest.longitude == 0) return null;
        final float d[] = new float[3];
        Location.distanceBetween(northEast.latitude, northEast.longitude, southWest.latitude, southWest.longitude, d);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(northEast);
        builder.include(southWest);
        return builder.build();
    }

    /**
     * Devuelve el último punto localizado.
     */
    public final LatLng getLastPoint() {
        // -1 in either coordinate means there is no last point.
        return lastLongitude != -1 && lastLatitude != -1 ? new LatLng(lastLatitude, lastLongitude) : null;
    }

    /**
     * Comprueba la ubicación del usuario.
     * @return true si el corredor se ha movido más de 4 metros.
     */
    public final boolean hasMoved() {
        // Anything other than exactly two end points counts as moved.
        if (endPoints == null || endPoints.size() != 2) return true;
        final float[] d = new float[3];
        Location.distanceBetween(endPoints.get(0).latitude, endPoints.get(0).longitude, endPoints.get(1).latitude, endPoints.get(1).longitude, d);
        // The threshold is strict: exactly 4 m counts as not moved.
        return d[0] > 4;
    }
}
