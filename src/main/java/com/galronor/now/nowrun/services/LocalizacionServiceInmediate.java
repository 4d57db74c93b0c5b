/*
 * Foreground service that connects a fused-location client on start and posts the participant's
 * position for the event in progress. onStartCommand reads the event and sets frequency, which
 * onConnected uses as the update interval in milliseconds. onLocationChanged posts fixes and keeps
 * lastLocation as the most accurate fix seen so far. When frequency is 0, inaccurate fixes among
 * the first five are held back; the first fix that passes posts the best location, removes updates
 * and stops the service.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.Random;

public class LocalizacionServiceInmediate extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	/**
	 * Number of fixes received, incremented at the end of every call to onLocationChanged.
	 */
	private int updateCount = 0;
    private int eventId = 0;
    private Evento currentEvent;
	private GoogleApiClient apiClient;
	/**
	 * Most accurate fix seen so far; used for the posted values when frequency is 0.
	 */
	private Location lastLocation = null;
	private long frequency = 0;
	
	
	@Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotificationHelper.buildNotification(this, LocalizacionServiceInmediate.class.getSimpleName() + "Id", LocalizacionServiceInmediate.class.getSimpleName() + "Name");
        // The notification keeps the service in the foreground while it waits for fixes.
        startForeground(new Random().nextInt(), notification);

        Log.d("Localizacion", "onCreate");
        apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }
 
    @Override
    public void onDestroy() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }
        Log.d("Localizacion", "onDestroy");
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    								
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("Localizacion", "onStartCommand");
        currentEvent = Evento.getEventoEnCurso(this);
        eventId = currentEvent == null ? 0 : currentEvent.getId();
        // Used by onConnected as both intervals, so updates are requested every 10 ms.
        frequency = 10;
        
        Log.d("Localizacion", "onStartCommand, frecuncia loc: " + frequency);
        
        // When the client is already connected, no new location request is made for this start.
        if (!apiClient.isConnected()) {
        	Log.d("Localizacion", " mGoogleApiClient.connect()");
            apiClient.connect();
        }
        return START_STICKY;
    }
 
    
    
    @Override
	public void onConnected(Bundle connectionHint) {
    	
    	Log.d("Localizacion", "onConnected, frecuncia loc: " + frequency);
    	
    	LocationRequest locationRequest = LocationRequest.create();
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        locationRequest.setInterval(frequency);
        locationRequest.setFastestInterval(frequency);
        		
        // The loop body returns on its first pass: with neither fine nor coarse permission, no
        // updates are requested.
        while ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
  		      (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) 
        {
        	return;
        }
        
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}
    
    
    
	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("Localizacion", "LOCALIZACIONES:" + location.getAccuracy());
		// Holds back a fix only if all three hold; with frequency set to 10 in onStartCommand the
		// test is false, so each fix is posted using its own values.
		if (updateCount < 5 && location.getAccuracy() >= (float) 100 && frequency == 0) {
			
		} else {
			// A fix under 100 m replaces lastLocation before posting even if it is less accurate
			// than the current one.
			if (location.getAccuracy() < (float) 100) {
				lastLocation = location;
			}
			
			int porcentajeBateria = Utility.getBatteryLevel(this);

            com.galronor.now.nowrun.g.GsonRequest<ResponseBase<Object>> myReq = new com.galronor.now.nowrun.g.GsonRequest<>(
                    Constants.Endpoints.UpdateParticipantGeolocation.url,
                    new String[]{
                            "dni_participante",
                            "id_modalidad",
                            "id_participante",
                            "id_evento",
                            "latitud",
                            "longitud",
                            "velocidad",
                            "precision",
                            "bateria"

                    },
                    new String[]{
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
                            currentEvent == null ? "0" : String.valueOf(currentEvent.getIdModalidad()),
                            PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
                            String.valueOf(eventId),
                            String.valueOf(frequency == 0 ? lastLocation.getLatitude() : location.getLatitude()),
                            String.valueOf(frequency == 0 ? lastLocation.getLongitude() : location.getLongitude()),
                            String.valueOf(Utility.roundFloat(frequency == 0 ? lastLocation.getSpeed() : location.getSpeed(), 2)),
                            String.valueOf(frequency == 0 ? lastLocation.getAccuracy() : location.getAccuracy()),
                            String.valueOf(porcentajeBateria)
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType());

            // Each posted fix is sent through RequestManager.addRequest with no response callback.
            RequestManager.addRequest(this, myReq);
            
            // Only the frequency 0 path removes updates and stops here; otherwise updates continue
            // until onDestroy.
            if (frequency == 0 && apiClient != null && apiClient.isConnected()) {
            	LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
                stopSelf();
            }

		}
		// Keeps the best accuracy; for example, a stored 30 m fix is replaced by a 20 m fix but
		// kept against a 40 m fix.
		if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
			lastLocation = location;
		}
		updateCount++;
	}
}
