/*
 * Sends one SMS with the device position to the number in the start intent's "tel" extra. Each
 * start holds a non-counted wake lock and connects the fused-location client; onConnected requests
 * high-accuracy updates with interval 0. onLocationChanged waits for a fix under 100 m, or for the
 * twelfth fix at any accuracy, then texts the coordinates, removes updates, disconnects and stops.
 * A failed connection or a missing location permission also stops the service.
 */
package com.galronor.now.nowrun.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocalizacionServiceSos extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	private int updateCount = 0;
	private GoogleApiClient apiClient;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

    private LocationRequest locationRequest;

	/**
	 * Replaced on each start with the "tel" extra of the delivered intent.
	 */
	private String phoneNumber = "";
	
	@Override
    public void onCreate() {
        super.onCreate();
        Log.d("Localizacion", "onCreate");
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My wakelook");
        // One release in onDestroy frees it however many starts acquired it.
        wakeLock.setReferenceCounted(false);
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
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    								
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("Localizacion", "onStartCommand");
        // Acquired without a timeout, so the CPU stays awake until onDestroy releases the lock.
        wakeLock.acquire();

        phoneNumber = intent.getStringExtra("tel");
        
        if (!apiClient.isConnected()) {
        	Log.d("Localizacion", " mGoogleApiClient.connect()");
            apiClient.connect();
        }
        // A restart after the system killed the service gets its intent, and so the number, again.
        return START_REDELIVER_INTENT;
    }

	@Override
	public void onConnected(Bundle connectionHint) {
    	Log.d("Localizacion", "onConnected, frecuncia loc: " + 0);

        locationRequest = LocationRequest.create();
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        // An interval of 0 asks for fixes as fast as the provider can deliver them.
        locationRequest.setInterval(0);

        while ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
  		      (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) 
        {
        	// Without the permission no fix comes, so the service ends and lets the CPU sleep.
        	stopSelf();
        	return;
        }
        
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}
    

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a connection no fix can arrive, so the service ends and onDestroy releases the
		// wake lock.
		stopSelf();
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("Localizacion", "LOCALIZACIONES:" + location.getAccuracy());
		// Inaccurate fixes are skipped while updateCount is 0 through 10, so the twelfth fix is
		// sent whatever its accuracy.
		if (location.getAccuracy() >= (float) 100 && updateCount <= 10) {
			
		} else {

			// The message text is latitude and longitude separated by a comma, followed by the
			// accuracy in metres.
			String posicion = location.getLatitude() + "," + location.getLongitude() + " Precisión: " + location.getAccuracy();
			SmsManager smsManager = SmsManager.getDefault();
			// No sent or delivery intents are passed, so the service never learns whether the SMS
			// went through.
			smsManager.sendTextMessage(phoneNumber, null, posicion, null, null);
            // After one message the updates are removed and the service stops, so each start sends
            // at most one SMS.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			apiClient.disconnect();
			stopSelf();
		}
		updateCount++;
	}
}
