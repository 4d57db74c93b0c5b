/*
 * Base activity that checks the device's location settings, gets fine location permission and then
 * sends high-accuracy fixes to the concrete subclass, which supplies onLocationChanged.
 * checkLocationSettings starts the flow: it tears down any earlier client, builds a new
 * auto-managed client and request, and asks the settings API whether location can be used. Success
 * leads to onRefresh. A setting the user can fix opens the system dialog, whose answer comes back
 * to onActivityResult under code 201. A missing permission is requested under code 101, and
 * granting it restarts the flow from checkLocationSettings. The handled failures end in
 * onLocationUnavailable, which stops updates, dismisses the progress dialog and shows a toast.
 */
package com.galronor.now.nowrun.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.proyecto.atoquedepito.R;

public abstract class LocationActivity extends ProgressDialogActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Replaced on every checkLocationSettings call; stopLocationUpdates is the only place the
     * previous client is released.
     */
    private GoogleApiClient apiClient;
    /**
     * Built by checkLocationSettings and reused by onRefresh when updates start, so onRefresh
     * relies on checkLocationSettings having run first.
     */
    private LocationRequest locationRequest;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Connecting only asks for the permission when it is missing; the answer arrives in
        // onRequestPermissionsResult under code 101.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    protected final void checkLocationSettings() {
        // Runs first so an earlier client and its updates are released before apiClient and
        // locationRequest are overwritten.
        stopLocationUpdates();
        locationRequest = new LocationRequest();

        // Both intervals are 1000 ms, so fixes are asked for about once per second and never
        // faster.
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        if (locationRequest != null) {
            builder.requests.add(locationRequest);
        }
        LocationSettingsRequest locationSettingsRequest =
                new LocationSettingsRequest(builder.requests, builder.alwaysShow, builder.needBle, null);

        // enableAutoManage ties the client's connection to this activity's lifecycle, so no
        // explicit connect call is made here.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addApi(LocationServices.API)
                .build();

        LocationServices.SettingsApi.checkLocationSettings(apiClient, locationSettingsRequest)
                .setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                final Status status = ((LocationSettingsResult) result).status;
                // SUCCESS starts updates, RESOLUTION_REQUIRED asks the user and
                // SETTINGS_CHANGE_UNAVAILABLE gives up.
                switch (status.statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        onRefresh();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Let the user turn on location from the system dialog
                            if (status.resolution != null) {
                                // Request code 201 is what onActivityResult matches to learn
                                // whether the user enabled location.
                                LocationActivity.this.startIntentSenderForResult(
                                        status.resolution.getIntentSender(), 201, null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            onLocationUnavailable();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        onLocationUnavailable();
                        break;
                    // Other status codes leave the state unchanged, with no updates and no toast.
                    default:
                        break;
                }
            }
        });
    }

    protected final void stopLocationUpdates() {
        // The progress dialog is dismissed even when there is no client to stop. A client that has
        // not connected yet is let go too, since an activity manages one client at a time.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            // The cast holds because ProgressDialogActivity extends AppCompatActivity, which is a
            // FragmentActivity.
            apiClient.stopAutoManage((FragmentActivity) this);
            apiClient.disconnect();
        }
        dismissProgress();
    }

    /**
     * Shared failure path for the settings check, the system dialog and the permission request.
     */
    protected final void onLocationUnavailable() {
        stopLocationUpdates();
        Toast.makeText(this, R.string.no_localizacion, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts updates only once the permission is held; otherwise it asks, and a grant goes back
     * through checkLocationSettings on a fresh client.
     */
    private void onRefresh() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);

        } else {
            // A new cancelable dialog is made for each attempt, so the user can dismiss the wait
            // while fixes are pending.
            createProgressDialog();
            progressDialog.setContent(getString(R.string.geolocalizando));
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Fixes are delivered to this activity as the LocationListener until
            // stopLocationUpdates removes it.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 201:
                switch (resultCode) {
                    case RESULT_OK:
                        onRefresh();
                        break;
                    case RESULT_CANCELED:
                        onLocationUnavailable();
                        break;
                    // Result codes other than OK and CANCELED are ignored.
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Only one permission is requested, so exactly one result is expected; an empty
                // array counts as a denial.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The flow starts again on a new client, since a second request made while
                    // the first was asked may have let the old one go.
                    checkLocationSettings();
                } else {
                    onLocationUnavailable();
                }
            }
        }
    }
}
