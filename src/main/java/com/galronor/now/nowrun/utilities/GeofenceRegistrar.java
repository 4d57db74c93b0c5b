/*
 * Registers location geofences for a training's control points. addGeofences builds one
 * enter-and-exit geofence per point and logs each one to both logcat and a saved LogEntry. It
 * keeps the geofences in a request builder and connects a location client. onConnected then adds
 * them, with transitions delivered to GeofenceTransitionsIntentService. The context and builder
 * are fields shared between these two steps, so addGeofences must run first. Connection failure,
 * suspension and the registration result are all ignored.
 */
package com.galronor.now.nowrun.utilities;

import android.content.pm.PackageManager;
import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.data.usedinresponse.PuntoControl;
import com.galronor.now.nowrun.services.GeofenceTransitionsIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds one geofence per control point and connects a client with this object as its callbacks.
 * The geofences are registered only later, in onConnected, once that callback runs.
 */
public final class GeofenceRegistrar implements
		ConnectionCallbacks,
		OnConnectionFailedListener,
		ResultCallback {

	/**
	 * Built in addGeofences and reused in onConnected as the client the geofences are added
	 * through.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Holds the geofences from addGeofences until onConnected builds the request from them.
	 */
	private GeofencingRequest.Builder geofenceBuilder;
	private Context context;

	/**
	 * A null or empty list returns before any client is built, so onConnected never runs. The
	 * context is stored first because the callback reads it.
	 */
	public final void addGeofences(Context context, int trainingId, List<PuntoControl> puntosControl) {
		this.context = context;
		if (puntosControl != null && puntosControl.size() > 0) {
			List geofenceList = new ArrayList(puntosControl.size());
			// controlId is the point's position in the list, so geofence ids depend on list order.
			for (int controlId = 0; controlId < puntosControl.size(); controlId++) {
				PuntoControl punto = (PuntoControl) puntosControl.get(controlId);
				// For example, trainingId 7 and the third point (controlId 2) give "7-2" in the
				// log line and in the request id.
				Log.d("xxx", "añado geofence: " + String.format(Locale.getDefault(), "%d-%d", new Object[]{Integer.valueOf(trainingId), Integer.valueOf(controlId)}) + " latitud: " + punto.latitud + " longitud: " + punto.longitud + " radio: " + punto.radio + " expired: " + punto.expira + " refresco: " + punto.getResponsiveness());
				new LogEntry("añado geofence: " + String.format(Locale.getDefault(), "%d-%d", new Object[]{Integer.valueOf(trainingId), Integer.valueOf(controlId)}) + " latitud: " + punto.latitud + " longitud: " + punto.longitud + " radio: " + punto.radio + " expired: " + punto.expira + " refresco: " + punto.getResponsiveness()).save(this.context);
				com.google.android.gms.location.Geofence.Builder geofence = new com.google.android.gms.location.Geofence.Builder();
				// request id in the form "<trainingId>-<controlId>"
				geofence.requestId = String.format(Locale.getDefault(), "%d-%d", new Object[]{Integer.valueOf(trainingId), Integer.valueOf(controlId)});
				// The circle uses the point's latitude, longitude and radius. expira is passed as
				// the expiration duration, so each geofence lapses by itself after that time.
				com.google.android.gms.location.Geofence.Builder configuredGeofence = geofence.setCircularRegion(punto.latitud, punto.longitud, punto.radio).setExpirationDuration(punto.expira);
				// transition types: enter and exit
				configuredGeofence.transitionTypes = 3;
				geofenceList.add(configuredGeofence.build());
			}

			this.geofenceBuilder = new GeofencingRequest.Builder();
			this.geofenceBuilder.addGeofences(geofenceList);
			// This object is registered for both connection callbacks, so onConnected runs on it
			// once the connection succeeds.
			this.apiClient = (new GoogleApiClient.Builder(this.context)).addApi((Api) LocationServices.API).addConnectionCallbacks((ConnectionCallbacks) this).addOnConnectionFailedListener((OnConnectionFailedListener) this).build();
			this.apiClient.connect();
		}
	}

	@Override
	public final void onConnected(Bundle bundle) {
		Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the service across
		// registrations and updates it rather than creating another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Log.d("xxx", "onConnected");
		// Without fine location permission, nothing is registered and nothing is reported.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			GeofencingRequest.Builder builder = this.geofenceBuilder;
			// The list is not empty here, because the client is built only after at least one
			// geofence has been added. An empty list would throw IllegalArgumentException.
			Preconditions.checkArgument(!builder.geofences.isEmpty(), "No geofence has been added to this request.");
			// The request is built straight from the builder's fields. Its result goes to
			// onResult, which does nothing with it.
			LocationServices.GeofencingApi.addGeofences(this.apiClient, new GeofencingRequest(builder.geofences, builder.initialTrigger, builder.tag), pendingIntent).setResultCallback(this);
			Log.d("xxx", "añado geofences");
		}
	}

	@Override
	public final void onConnectionSuspended(int i) {
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public final void onResult(Result result) {
	}
}
