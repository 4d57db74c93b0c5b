/*
 * Runs the live training screen: a map showing the route being recorded, plus distance, speed and
 * altitude panels fed by location broadcasts from a background location service. The start, pause,
 * stop and SOS buttons change training state kept in shared preferences. They also start or stop
 * one of two location services, chosen by the stored frequency, and post a notification, a restart
 * alarm and tracking requests to the server. onMapReady only keeps the map. onMapLoaded and later
 * onResume redraw the stored route, a saved circuit and a saved GPX file, because onPause clears
 * every overlay. A Drive client is connected in onCreate to register an account, upload unsaved
 * trainings and fetch earlier ones.
 */
package com.galronor.now.nowrun.activities;

import app.gpx.parser.GpxParser;
import app.gpx.model.Gpx;
import app.gpx.model.Track;
import app.gpx.model.TrackPoint;
import app.gpx.model.TrackSegment;

import net.danlew.android.joda.JodaTimeAndroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.activities.settings.AjustesEntrenoActivity;
import com.galronor.now.nowrun.callbacks.LoadingListener;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.TrainingStats;
import com.galronor.now.nowrun.data.TrackSummary;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.receivers.RestartServiceEntrenoReceiver;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientos;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientosMas;
import com.galronor.now.nowrun.utilities.BatteryUtils;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.DriveEntrenoListCallback;
import com.google.android.gms.drive.DriveId;
import com.galronor.now.nowrun.utilities.DriveHelper;
import com.galronor.now.nowrun.utilities.ElevationHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the click, chronometer tick, Drive connection failure, map load, marker click and
 * loading callbacks itself, so each of those APIs calls back into this one instance. The listeners
 * are wired up in onCreate, onMapReady and initDistanceStatsViews.
 */
public class EntrenoActivity extends ProgressDialogActivity implements
        View.OnClickListener, Chronometer.OnChronometerTickListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, LoadingListener
{

    /**
     * Action values sent to the server by sendTrackingAction. Only the start value also carries
     * the battery level. The pause value is sent both when a training is finished and when a
     * finished one is deleted.
     */
    private static final String TRACKING_ACTION_INICIO = "inicio";
    private static final String TRACKING_ACTION_PAUSA = "pausa";

    /**
     * Start flag marker drawn at the first fix of a session. It is nulled when a training starts
     * and in onPause, so that after map.clear() the receiver places a fresh one.
     */
    private Marker startMarker = null;

    TextView speedText;
    TextView altitudeText;

    /**
     * Live position marker and accuracy circle. The receiver creates them lazily on the first fix
     * and then only moves them. clearLivePosition nulls them so the next fix creates new ones.
     */
    Marker positionMarker;
    Circle accuracyCircle;
    /**
     * Milliseconds shown on the elapsed chronometer, refreshed on every tick by onChronometerTick.
     * updateButtons rebases the chronometer from this value when the training resumes, so the
     * count continues instead of restarting.
     */
    private long elapsedTime = 0;

    GoogleMap map;
    /**
     * Summary of the current training. It is reloaded from storage in onResume and after a finish,
     * replaced by a fresh instance on delete, and updated fix by fix by the receiver.
     */
    TrackSummary trackStats;
    /**
     * True for kilometres, read from key_unidades. It picks the divisor used for distance (1000 or
     * 1609.3472) and the multiplier used for speeds (3.6 or 2.2369363), and the unit labels set by
     * the panel initialisers.
     */
    private boolean useKm = true;
    /**
     * Pixel height of the distance panel. It is 150 until the first layout pass measures the real
     * height, and autoZoom subtracts it when sizing the camera viewport.
     */
    private int distanceStatsHeight = 150;
    /**
     * Set once the account dialog has been shown in this instance. onConnectionFailed uses it to
     * tell a freshly typed account that failed apart from a stored account that no longer
     * connects.
     */
    private boolean driveAccountDialogShown = false;
    private TextView startButton;
    private TextView pauseButton;
    private TextView stopButton;
    private TextView sosButton;
    private ImageView shareButton;
    /**
     * True from the moment connection callbacks are registered until their onConnected runs.
     */
    boolean registering = false;

    /**
     * Lines and markers drawn from the loaded GPX file, removed together by clearGpxOverlays
     * before another file is drawn or when the file is dropped from the menu.
     */
    private ArrayList<Polyline> circuitLines = new ArrayList<>();
    private ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Set by onMapLoaded. onResume redraws the map only when this flag is set and the map exists,
     * leaving the very first drawing to onMapLoaded.
     */
    private boolean trackLoadPending = false;
    /**
     * Start and end markers of the stored circuit drawn by loadCircuitTrack, removed by
     * deleteCircuit together with circuitLine.
     */
    private ArrayList<Marker> circuitMarkers = new ArrayList<>();
    ProgressBar mapProgress;

    private SharedPreferences preferences;

    /**
     * Receives the location service broadcasts. A bundle with a location extra is a new fix,
     * folded into trackStats and drawn on the map. A bundle without one carries an action number
     * that drives the menu or the moving chronometer.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Location location = bundle.getParcelable("location");
                if (location != null)
                {
                    // Accuracy is in metres. A fix worse than 500 m still counts toward the
                    // statistics, but it warns the user. The previous toast is cancelled first so
                    // that repeated warnings replace each other instead of queueing.
                    if (location.getAccuracy() > 500)
                    {
                        if (toast != null)
                            toast.cancel();
                        toast = Toast.makeText(EntrenoActivity.this, R.string.entreno_baja_precision_gps,
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    if (location != null)
                    {
                        // The progress bar shown on start or resume is hidden as soon as any fix
                        // arrives.
                        if (mapProgress.getVisibility() == View.VISIBLE)
                            mapProgress.setVisibility(View.GONE);

                        // The camera follows the fix at zoom 15, and the marker, circle and start
                        // flag are drawn, only once the summary reports movement. The statistics
                        // below are updated either way.
                        if (trackStats.hasMoved())
                        {
                            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0F));

                            if (positionMarker == null)
                                positionMarker = map.addMarker(new MarkerOptions()
                                        .position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_entreno)));
                            positionMarker.setPosition(position);

                            // The circle radius is the reported accuracy in metres, so a 20 m fix
                            // draws a 20 m circle centred on the marker. Later fixes only update
                            // its radius and centre.
                            if (accuracyCircle == null)
                                accuracyCircle = map.addCircle(new CircleOptions()
                                        .radius(location.getAccuracy()).center(position).strokeWidth(3.0F)
                                        .strokeColor(getResources().getColor(R.color.colorAccent))
                                        .fillColor(getResources().getColor(R.color.colorPrimaryTransparent)));

                            accuracyCircle.setRadius(location.getAccuracy());
                            accuracyCircle.setCenter(position);

                            // Only the first drawn fix of a session gets the start flag. Later
                            // fixes leave it where it is until start or onPause nulls it.
                            if (startMarker == null)
                                startMarker = map.addMarker(new MarkerOptions().position(position)
                                .anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio)));
                        }

                        // Location speed is in metres per second. Multiplying by 3.6 gives km/h
                        // and by 2.2369363 gives mph, so 5 m/s shows 18.0 or 11.2.
                        speedText.setText(String.format("%.1f", location.getSpeed()
                                * (useKm ? 3.6F : 2.2369363F)));
                        // An altitude of exactly 0 is taken as no altitude. The current reading
                        // then keeps its last value, and neither the minimum nor the maximum
                        // changes.
                        if (location.getAltitude() != 0.0)
                            altitudeText.setText("" + (int) location.getAltitude());

                        // pointCount must grow before the mean below, because the formula divides
                        // by the new count.
                        trackStats.pointCount++;

                        if (location.getSpeed() > trackStats.maxSpeed)
                            trackStats.maxSpeed = location.getSpeed();
                        if (location.getSpeed() < trackStats.minSpeed)
                            trackStats.minSpeed = location.getSpeed();
                        if (location.getAltitude() > trackStats.maxAltitude && location.getAltitude() != 0.0)
                            trackStats.maxAltitude = (int) location.getAltitude();
                        if (location.getAltitude() < trackStats.minAltitude && location.getAltitude() != 0.0)
                            trackStats.minAltitude = (int) location.getAltitude();

                        // Running mean kept without storing every speed. With 2 points averaging 2
                        // m/s and a third arriving at 5 m/s, the result is 2·2/3 + 5/3 = 3 m/s.
                        trackStats.avgSpeed = trackStats.avgSpeed * (trackStats.pointCount - 1) / (trackStats.pointCount)
                                + location.getSpeed() / (trackStats.pointCount);

                        // Only fixes with positive speed enter the moving average, so standing
                        // still lowers avgSpeed but leaves avgMovingSpeed unchanged.
                        if (location.getSpeed() > 0.0F)
                        {
                            trackStats.movingCount++;

                            trackStats.avgMovingSpeed = trackStats.avgMovingSpeed * (trackStats.movingCount - 1) / (trackStats.movingCount)
                                    + location.getSpeed() / (trackStats.movingCount);
                        }

                        // A last longitude of -1 marks that no position has been kept yet. The
                        // first fix only seeds the kept position: it adds no distance and no
                        // segment, and it clears endPoints.
                        if ((trackStats.lastLongitude == -1.0D) && (trackStats.lastLongitude == -1.0D))
                        {
                            trackStats.endPoints = null;
                            trackStats.lastLatitude = location.getLatitude();
                            trackStats.lastLongitude = location.getLongitude();
                        }
                        else
                        {
                            float[] distanceResult = new float[3];
                            Location.distanceBetween(trackStats.lastLatitude, trackStats.lastLongitude,
                                    location.getLatitude(), location.getLongitude(), distanceResult);

                            // distanceBetween writes the metres between the kept position and the
                            // new fix into element 0. Every step is added to the distance,
                            // including short ones that are not drawn as their own segment.
                            trackStats.distance += distanceResult[0];
                            // Movements of 4 m or less only stretch the last drawn segment
                            if (distanceResult[0] > 4.0F)
                            {
                                // A step over 4 m becomes a two-point segment from the kept
                                // position to the new fix, and the kept position moves forward.
                                // The first short step after that is inserted between the
                                // segment's two ends. Once the list holds three points, the size
                                // check stops any further inserts.
                                trackStats.endPoints = new ArrayList<>();
                                trackStats.endPoints.add(new LatLng(trackStats.lastLatitude, trackStats.lastLongitude));
                                trackStats.endPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));

                                trackStats.lastLatitude = location.getLatitude();
                                trackStats.lastLongitude = location.getLongitude();
                            }
                            else if (trackStats.endPoints != null && trackStats.endPoints.size() == 2)
                                trackStats.endPoints.add(1, new LatLng(location.getLatitude(),
                                            location.getLongitude()));
                        }

                        // The bounding box starts from the stored corners. A corner coordinate of
                        // exactly 0 counts as unset and is replaced by the kept position.
                        double northEastLat = trackStats.northEast.latitude, northEastLng = trackStats.northEast.longitude;
                        double southWestLat = trackStats.southWest.latitude, southWestLng = trackStats.southWest.longitude;

                        // Example: with both corners at (0,0), a first kept point (40.1, -3.5)
                        // becomes both corners. A later point at latitude 40.2 then raises only
                        // the north-east latitude.
                        if ((trackStats.lastLatitude > trackStats.northEast.latitude) || (trackStats.northEast.latitude == 0.0D))
                            northEastLat = trackStats.lastLatitude;

                        if ((trackStats.lastLongitude > trackStats.northEast.longitude) || (trackStats.northEast.longitude == 0.0D))
                            northEastLng = trackStats.lastLongitude;

                        if ((trackStats.lastLatitude < trackStats.southWest.latitude) || (trackStats.southWest.latitude == 0.0D))
                            southWestLat = trackStats.lastLatitude;

                        if ((trackStats.lastLongitude < trackStats.southWest.longitude) || (trackStats.southWest.longitude == 0.0D))
                            southWestLng = trackStats.lastLongitude;

                        // LatLng fields are final, so both corners are rebuilt rather than edited.
                        trackStats.northEast = new LatLng(northEastLat, northEastLng);
                        trackStats.southWest = new LatLng(southWestLat, southWestLng);

                        // The kept position is appended, not the raw fix. Short steps therefore
                        // repeat the previous point in points.
                        trackStats.points.add(new LatLng(trackStats.lastLatitude, trackStats.lastLongitude));

                        // Refreshes the panels, draws the newest segment and reapplies auto-zoom
                        // after every fix.
                        updateStatsViews();
                    }

                }
                else
                {
                    // The action extra means: 1 rebuilds the menu, 2 restarts the moving
                    // chronometer from the stored moving time, 3 stops it. A missing extra reads
                    // as 0 and, like any other value, does nothing.
                    switch (bundle.getInt("action"))
                    {
                        case 1:
                            invalidateOptionsMenu();
                            break;
                        case 2:
                            // Setting the base to now minus the stored total makes the chronometer
                            // continue from that total. For example, 90000 ms stored shows 01:30
                            // and keeps counting.
                            movingChronometer.setBase(SystemClock.elapsedRealtime()
                                    - PreferencesManager.getPreferences(EntrenoActivity.this)
                                    .getLong("preferences.nowrun.entreno.tiempo_movimiento", 0));
                            movingChronometer.start();
                            break;
                        case 3:
                            movingChronometer.stop();
                            break;
                    }
                }
            }
        }
    };
    /**
     * Shared between the accuracy warning and the visibility notice, so the receiver can cancel
     * the last one before showing a new one.
     */
    private Toast toast;
    private TextView altitudeTitleText;
    private TextView altitudeUnitsText;
    private TextView altitudeMinText;
    private TextView altitudeMaxText;
    private TextView ascentText;
    private TextView descentText;
    private View altitudeStatsView;
    private TextView speedUnitsText;
    private TextView speedTitleText;
    private TextView avgSpeedText;
    private TextView movingAvgSpeedText;
    private TextView maxSpeedText;
    private TextView paceText;
    private View speedStatsView;
    private Chronometer movingChronometer;
    private Chronometer elapsedChronometer;
    private TextView distanceUnitsText;
    private TextView distanceText;
    private TextView distanceTitleText;
    private View distanceStatsView;
    /**
     * Display size in pixels, read in onCreate and used by autoZoom as the camera viewport.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Drive client built by createApiClient for driveAccount. It is released in onDestroy.
     */
    GoogleApiClient apiClient;
    /**
     * Account name the client is built for. It comes from drive_account or drive_account_aux in
     * onCreate, or from the account dialog.
     */
    String driveAccount;
    /**
     * Drive folder id. It is loaded from preferences in onCreate or set from the server's answer
     * in registerDriveAccount, and decoded in connectDrive to list earlier trainings.
     */
    String driveFolder;
    private ImageView orientationButton;
    /**
     * Line of the stored circuit. It stays null when no circuit was drawn.
     */
    private Polyline circuitLine;


    /**
     * Parses a GPX document from a content URI and draws each track segment as a line with its own
     * start and end markers, then fits the camera to all the points. On success the URI is saved,
     * so restoreMapState redraws the file later. On a read, parse or permission failure the saved
     * URI is cleared and the menu rebuilt, so the file is not retried on every redraw.
     */
    private void loadGpxFile(Uri uri)
    {
        GpxParser gpxParser = new GpxParser();
        Gpx parsedGpx = null;

        // Initialises Joda-Time's Android time-zone data before parsing. It runs on every load.
        JodaTimeAndroid.init(this);
        try
        {
            parsedGpx = gpxParser.parse(getContentResolver().openInputStream(uri));
        }
        catch (IOException | XmlPullParserException | SecurityException e)
        {
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.entreno.uri_gpx_file", null).commit();
            invalidateOptionsMenu();
            e.printStackTrace();
        }

        if (parsedGpx==null)
            Toast.makeText(this, R.string.entreno_cargar_fichero, Toast.LENGTH_LONG).show();
        else
        {
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.entreno.uri_gpx_file", uri.toString()).commit();

            List<Track> tracks = parsedGpx.tracks;
            LatLngBounds.Builder includeBounds = new LatLngBounds.Builder();
            boolean hasZoomBounds = false;

            // Earlier GPX overlays are removed before drawing, so a second file replaces the first
            // instead of stacking on top of it.
            clearGpxOverlays();

            for (int i = 0; i < tracks.size(); i++)
            {
                List<TrackSegment> trackSegments = tracks.get(i).segments;
                for (int j = 0; j < trackSegments.size(); j++)
                {
                    TrackSegment trackSegment = trackSegments.get(j);
                    ArrayList<LatLng> points = new ArrayList<>();
                    for (TrackPoint point : trackSegment.points)
                    {
                        LatLng latLng = new LatLng(point.latitude, point.longitude);
                        points.add(latLng);
                        includeBounds.include(latLng);
                        hasZoomBounds = true;
                    }
                    // Each segment gets its own pair of markers, so a file with two segments shows
                    // two start flags and two end flags.
                    TrackPoint firstPoint = trackSegment.points.get(0);
                    TrackPoint finalPoint = trackSegment.points.get(trackSegment.points.size() - 1);

                    markers.add(map.addMarker(new MarkerOptions()
                            .position(new LatLng(finalPoint.latitude , finalPoint.longitude))
                            .anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_final))));
                    markers.add(map.addMarker(new MarkerOptions()
                            .position(new LatLng(firstPoint.latitude , firstPoint.longitude))
                            .anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio))));

                    circuitLines.add(map.addPolyline(new PolylineOptions().width(ApplicationApp.POLYLINE_WIDTH)
                    .color(getResources().getColor(R.color.morado_A100)).addAll(points)));
                }
            }

            // hasZoomBounds is true only if at least one point was included; building an empty
            // LatLngBounds.Builder throws. The camera fit uses 40 px of padding.
            if (hasZoomBounds)
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(includeBounds.build(), 40));
            else
                Toast.makeText(this, "Error al cargar .gpx", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues a request carrying the participant id, the stored dni_participante under the email
     * field, the battery level for the start action (0 otherwise), and the action. No listener is
     * set, so the answer is ignored.
     */
    private void sendTrackingAction(final String accion)
    {
        GsonRequest<ResponseBase<Object>> request = new GsonRequest<ResponseBase<Object>>
        (Constants.Endpoints.TrainingAction.url,
        new String[]{"id_participante", "email_participante", "bateria_inicial", "accion"},
        new String[]{PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
        PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
        String.valueOf(accion.equals(TRACKING_ACTION_INICIO) ? Utility.getBatteryLevel(this) : 0), accion},
        new TypeToken<ResponseBase<Object>>()
        {
        }
        .getType());
        RequestManager.getRequestQueue(this).add(request);
    }

    /**
     * Builds or reuses the Drive client and registers what happens on connection. With registrer
     * true, the account typed in the dialog is promoted from drive_account_aux to drive_account,
     * the pending value is cleared, and the server is told. Otherwise the checking progress shown
     * here is dismissed and unsaved trainings are uploaded. The progress is shown only on the
     * non-register path, matching the dismiss in that branch.
     */
    private void connectDrive(final boolean registrer)
    {
        Log.d("movidote", "registrer: " + String.valueOf(registrer));
        if (!registrer)
            showCheckingProgress();
        createApiClient();
        this.registering = true;
        this.apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected(Bundle bundle)
            {
                registering = false;
                if (registrer)
                {
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_account", driveAccount).commit();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_account_aux", null).commit();
                    Toast.makeText(EntrenoActivity.this, R.string.entreno_cuenta_registrada, Toast.LENGTH_SHORT).show();
                    registerDriveAccount();
                }
                else
                {
                    dismissProgress();
                    uploadPendingTrainings();
                }
                // Trainings backed up from another install come back once, then the flag is set.
                if (!PreferencesManager.getPreferences(EntrenoActivity.this).getBoolean("preferences.nowrun.drive_entrenos_descargados", false))
                    DriveId.decodeFromString(driveFolder).asDriveFolder().listChildren(apiClient)
                            .setResultCallback(new DriveEntrenoListCallback(EntrenoActivity.this, EntrenoActivity.this, apiClient));
            }

            @Override
            public void onConnectionSuspended(int cause)
            {
            }
        });
    }

    /** The typed account reaches the server, which answers the folder of its trainings; they upload then. */
    private void registerDriveAccount()
    {
        // Sends the participant id and the new account. Only codigo 0 is acted on: data is taken
        // as the folder id. Any other code leaves driveFolder and pending uploads untouched.
        GsonRequest<ResponseBase<String>> request = new GsonRequest<ResponseBase<String>>
        (Constants.Endpoints.RegisterDriveAccount.url,
        new String[]{"id_participante", "drive_account"},
        new String[]{PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""), driveAccount},
        new TypeToken<ResponseBase<String>>()
        {
        }
        .getType());
        request.listener = new ResultCallback<ResponseBase<String>>()
        {
            @Override
            public void onSuccess(ResponseBase<String> response)
            {
                if (response.codigo == 0)
                {
                    // The folder id is saved before uploading, so the next onCreate reads the same
                    // folder back from drive_folder.
                    driveFolder = response.data;
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_folder", driveFolder).commit();
                    uploadPendingTrainings();
                }
            }
        };
        RequestManager.getRequestQueue(this).add(request);
    }

    /**
     * Asks for a Drive account in a dialog that cannot be dismissed by tapping outside. A blank
     * entry reopens the dialog. A non-blank one is kept as drive_account_aux and starts
     * registration through connectDrive(true). The download flag is set first, so a freshly typed
     * account does not trigger the listing of earlier trainings. With descargandoEntrenos true,
     * choosing later still opens the history screen.
     */
    private void showDriveAccountDialog(final boolean descargandoEntrenos)
    {
        final View view = View.inflate(this, R.layout.view_drive_account, null);
        final EditText editTextAccount = (EditText) view.findViewById(R.id.editTextAccount);
        this.driveAccountDialogShown = true;
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this).cancelable(false).title(R.string.entreno_historial2)
                .customView(view, true).positiveText(R.string.aceptar).negativeText(R.string.mas_tarde).onPositive(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog)
            {
                if (editTextAccount.getText().toString().trim().length() != 0)
                {
                    EntrenoActivity.this.driveAccount = editTextAccount.getText().toString();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_account_aux",
                                    EntrenoActivity.this.driveAccount).commit();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putBoolean("preferences.nowrun.drive_entrenos_descargados", true).commit();
                    try
                    {
                        // An IllegalStateException while connecting is only logged. The dialog has
                        // already closed, and the pending account stays stored for the next
                        // onCreate.
                        EntrenoActivity.this.connectDrive(true);
                    }
                    catch (IllegalStateException e)
                    {
                        Log.d("movidote", "movidote al iniciar google drive");
                    }
                }
                else
                    EntrenoActivity.this.showDriveAccountDialog(descargandoEntrenos);
            }
        })
        .onNegative(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog)
            {
                dialog.dismiss();
                if (descargandoEntrenos)
                    EntrenoActivity.this.startActivity(new Intent(EntrenoActivity.this, EntrenoHistorialActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * Uploads every training that Training.getUnsaved returns, one upload per training through the
     * current client; a null or empty list does nothing. It runs only after a connection or a
     * successful registration.
     */
    private void uploadPendingTrainings()
    {
        List<Training> pendingTrainings = Training.getUnsaved(this);
        if (pendingTrainings != null && pendingTrainings.size() > 0)
        {
            for (int i = 0; i < pendingTrainings.size(); i++)
                DriveHelper.uploadToDrive(this, apiClient, pendingTrainings.get(i));
        }
    }

    /**
     * Redraws what onPause cleared: the saved circuit, then the recorded route with its
     * chronometers, then the map type from settings, then the saved GPX file. It runs from
     * onMapLoaded and from onResume once the map has loaded.
     */
    private void restoreMapState()
    {
        loadCircuitTrack();
        restoreTrackView();
        int currentMapType = map.getMapType();
        String tipoMapa = this.preferences.getString("key_tipo_mapa_entreno",
                getString(R.string.preference_tipo_mapa_normal));
        // The numbers are GoogleMap's map type constants: 1 normal, 2 satellite, 3 terrain, 4
        // hybrid. An unrecognised setting falls back to normal, and the type is only set when it
        // differs from the current one.
        int mapType = 1;
        if (!tipoMapa.equals(getString(R.string.preference_tipo_mapa_normal)))
        {
            if (tipoMapa.equals(getString(R.string.preference_tipo_mapa_satelite)))
                mapType = 2;
            else if (tipoMapa.equals(getString(R.string.preference_tipo_mapa_hibrido)))
                mapType = 4;
            else if (tipoMapa.equals(getString(R.string.preference_tipo_mapa_terreno)))
                mapType = 3;
        }
        if (currentMapType != mapType)
            map.setMapType(mapType);
        String gpxUri = PreferencesManager.getPreferences(this).
                getString("preferences.nowrun.entreno.uri_gpx_file", null);
        if (gpxUri != null)
            loadGpxFile(Uri.parse(gpxUri));
    }

    /**
     * Writes trackStats into the three panels and draws the newest segment, then applies
     * auto-zoom. It does nothing while trackStats is null. It is called after each fix, after a
     * delete with a fresh summary, and from restoreTrackView.
     */
    private void updateStatsViews()
    {
        if (trackStats != null)
        {
            // Metres to kilometres or miles, with two decimals. 5250 m shows 5.25 km or 3.26 mi.
            distanceText.setText(String.format("%.2f", trackStats.distance
                    / (useKm ? 1000F : 1609.3472F)));
            avgSpeedText.setText(String.format("%.1f", trackStats.avgSpeed
                    * (useKm ? 3.6F : 2.2369363F)));
            movingAvgSpeedText.setText(String.format("%.1f", trackStats.avgMovingSpeed
                    * (useKm ? 3.6F : 2.2369363F)));
            maxSpeedText.setText(String.format("%.1f", trackStats.maxSpeed
                    *   (useKm ? 3.6F : 2.2369363F)));
            // Whole minutes since the elapsed chronometer's base, truncated: 125000 ms gives 2.
            // The pace is therefore computed from whole minutes.
            long elapsed = (SystemClock.elapsedRealtime() - elapsedChronometer.getBase()) / 60000L;
            paceText.setText(TrainingUtils.formatPace(useKm, elapsed, trackStats.distance));
            // 99999 is the unset minimum, shown as 0 until a non-zero altitude arrives. Ascent and
            // descent come from ElevationHelper, which is reset when a training starts.
            altitudeMinText.setText("" + (int) (trackStats.minAltitude != 99999.0 ? trackStats.minAltitude : 0));
            altitudeMaxText.setText("" + (int) trackStats.maxAltitude);
            ascentText.setText("" + (int) ElevationHelper.getPositiveElevation(this));
            descentText.setText("" + (int) ElevationHelper.getNegativeElevation(this));
            if (trackStats.hasMoved())
            {
                // endPoints holds only the newest segment, so each call adds one short line
                // instead of redrawing the whole route. It is null before the first step over 4 m.
                List<LatLng> routePoints = trackStats.endPoints;

                if (routePoints != null)
                    map.addPolyline(new PolylineOptions().width(ApplicationApp.POLYLINE_WIDTH)
                            .color(getResources().getColor(R.color.colorPrimaryDark)).addAll(routePoints));
            }
            autoZoom();
        }
    }

    /**
     * Moves the camera according to key_autozoom_entreno. The track mode fits the route bounds, or
     * centres on the last point at zoom 15 when there are no bounds. The "me" mode centres on the
     * last point. Any other setting leaves the camera alone. Exceptions are swallowed, so a failed
     * camera move never interrupts fix handling.
     */
    private void autoZoom()
    {
        try
        {
            String autoZoomMode = this.preferences.getString("key_autozoom_entreno",
                    getString(R.string.preference_auto_zoom_track));
            if (autoZoomMode.equals(getString(R.string.preference_auto_zoom_track)))
            {
                LatLngBounds bounds = trackStats.getBounds();
                // The bounds are fitted into a viewport of screenWidth by screenHeight minus the
                // distance panel minus 230 px, with 60 px padding. On a 1080×1920 screen with the
                // 150 px default, that is 1080×1540.
                if (bounds != null)
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                            screenWidth, screenHeight - distanceStatsHeight - 230, 60));
                else if (trackStats.getLastPoint() != null)
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(trackStats.getLastPoint(), 15.0F));
            }
            else if ((autoZoomMode.equals(getString(R.string.preference_auto_zoom_me))) && (trackStats.getLastPoint() != null))
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(trackStats.getLastPoint(), 15.0F));
        }
        catch (Exception e) {}
    }

    /**
     * Derives button visibility, labels and chronometer state from stored training state: running,
     * paused, finished but not cleared, or idle. In the finished state the stop button becomes a
     * delete button. trackStats must be loaded first, because the running branch reads its moving
     * time.
     */
    final void updateButtons()
    {
        if (TrainingUtils.isTrainingInProgress(this))
        {
            stopButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            stopButton.setText(R.string.entreno_botton_finalizar);
            if (TrainingUtils.isPaused(this))
            {
                elapsedChronometer.stop();
                movingChronometer.stop();
                pauseButton.setText(R.string.entreno_botton_reanudar);
                speedText.setText(String.format("%.1f", 0.0F));
            }
            else
            {
                // Resuming continues from the last ticked value. With elapsedTime at 300000 ms the
                // base becomes now minus five minutes, so the chronometer shows 05:00 and counts
                // on.
                elapsedChronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
                elapsedChronometer.start();
                // The moving chronometer runs only while tiempo_positivo is set. The pause handler
                // clears that flag after folding the running interval into the stored total.
                if (PreferencesManager.getPreferences(this).
                        getBoolean("preferences.nowrun.entreno.tiempo_positivo", false))
                {
                    movingChronometer.setBase(SystemClock.elapsedRealtime() - trackStats.movingTime);
                    movingChronometer.start();
                }
                pauseButton.setText(R.string.entreno_botton_pausar);
            }
        }
        else
        {
            pauseButton.setVisibility(View.GONE);
            // A finished training that is not yet cleared keeps both chronometers frozen and
            // zeroes the speed reading.
            if (TrainingUtils.isResetRequested(this))
            {
                elapsedChronometer.stop();
                movingChronometer.stop();
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                stopButton.setText(R.string.entreno_botton_borrar);
                speedText.setText(String.format("%.1f", 0.0F));
            }
            else
            {
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }

        }
    }

    private void initStatsViews()
    {
        initDistanceStatsViews();
        initSpeedStatsViews();
        initAltitudeStatsViews();
    }

    /**
     * Lists the sampling choices, each with an estimated battery duration, and shows the battery
     * temperature and level in the text. Stored values map to positions 1→0, 30→1, 60→2, 180→3 and
     * 300→4; any other stored value preselects position 1. The choice is saved at once and is read
     * when the next training starts.
     */
    private void showFrequencyDialog()
    {
        String[] frequencies = getResources().getStringArray(R.array.frecuencia);
        int selectedIndex = 1;
        // The resource array must hold at least five entries. The duration helper receives the
        // one-based position of each entry.
        frequencies[0] = frequencies[0] + " / ~" + BatteryUtils.getEstimatedDuration(this, 1);
        frequencies[1] = frequencies[1] + " / ~" + BatteryUtils.getEstimatedDuration(this, 2);
        frequencies[2] = frequencies[2] + " / ~" + BatteryUtils.getEstimatedDuration(this, 3);
        frequencies[3] = frequencies[3] + " / ~" + BatteryUtils.getEstimatedDuration(this, 4);
        frequencies[4] = frequencies[4] + " / ~" + BatteryUtils.getEstimatedDuration(this, 5);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).cancelable(false)
                .content(String.format(getString(R.string.entreno_estado_bateria),
                        Integer.valueOf((int) Utility.getBatteryTemperature(this)),
                        Integer.valueOf(Utility.getBatteryLevel(this))))
                .items(frequencies);
        int frequency = (int) PreferencesManager.getPreferences(this)
                .getLong("preferences.nowrun.entreno.frecuencia", 1L);
        if (frequency == 1)
            selectedIndex = 0;
        else if (frequency == 60)
            selectedIndex = 2;
        else if (frequency == 180)
            selectedIndex = 3;
        else if (frequency == 300)
            selectedIndex = 4;
        builder.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice()
        {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
            {
                long selectedFrequency;
                switch (which)
                {
                    case 0:
                        selectedFrequency = 1L;
                        break;
                    case 2:
                        selectedFrequency = 60L;
                        break;
                    case 3:
                        selectedFrequency = 180L;
                        break;
                    case 4:
                        selectedFrequency = 300L;
                        break;
                    default:
                        // Position 1 and any unexpected position store 30, which matches the
                        // default preselection above.
                        selectedFrequency = 30L;
                        break;
                }
                PreferencesManager.getInstance(EntrenoActivity.this).editor
                        .putLong("preferences.nowrun.entreno.frecuencia", selectedFrequency).commit();
                return true;
            }
        }).positiveText(R.string.aceptar).show();
    }

    /**
     * Binds the distance panel, which also holds both chronometers. Only the elapsed chronometer
     * reports ticks to onChronometerTick.
     */
    private void initDistanceStatsViews()
    {
        this.distanceTitleText = ((TextView) this.distanceStatsView.findViewById(R.id.textViewTitulo));
        this.distanceText = ((TextView) this.distanceStatsView.findViewById(R.id.textViewValorActual));
        this.distanceUnitsText = ((TextView) this.distanceStatsView.findViewById(R.id.textViewUnidades));
        this.elapsedChronometer = ((Chronometer) this.distanceStatsView.findViewById(R.id.chronometer));
        this.movingChronometer = ((Chronometer) this.distanceStatsView.findViewById(R.id.chronometer_movimiento));
        this.elapsedChronometer.setOnChronometerTickListener(this);
        this.distanceTitleText.setText(R.string.entreno_distancia);
        this.distanceText.setText(String.format("%.2f", 0.0F));
        this.distanceUnitsText.setText(this.useKm ? "km" : "mi");
    }

    /**
     * Cancels the repeating restart alarm. The PendingIntent must match the one scheduled on
     * start, with the same request code -69 and the same receiver intent, or cancel finds nothing
     * to cancel.
     */
    private void cancelRestartAlarm()
    {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getBroadcast(this, -69,
                        new Intent(this, RestartServiceEntrenoReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Binds the speed panel and resets its readings to zero. The unit label follows useKm, so this
     * must run after useKm is read.
     */
    private void initSpeedStatsViews()
    {
        this.speedTitleText = ((TextView) this.speedStatsView.findViewById(R.id.textViewTitulo));
        this.speedText = ((TextView) this.speedStatsView.findViewById(R.id.textViewValorActual));
        this.speedUnitsText = ((TextView) this.speedStatsView.findViewById(R.id.textViewUnidades));
        this.avgSpeedText = ((TextView) this.speedStatsView.findViewById(R.id.textViewValor1));
        this.movingAvgSpeedText = ((TextView) this.speedStatsView.findViewById(R.id.textViewValor11));
        this.maxSpeedText = ((TextView) this.speedStatsView.findViewById(R.id.textViewValor2));
        this.paceText = ((TextView) this.speedStatsView.findViewById(R.id.textViewValor22));

        this.speedTitleText.setText(R.string.entreno_veloc);
        this.speedText.setText(String.format("%.1f", 0.0F));
        this.speedUnitsText.setText(this.useKm ? "km/h" : "mi/h");
        this.avgSpeedText.setText("0.0");
        this.movingAvgSpeedText.setText("0.0");
        this.maxSpeedText.setText("0.0");
        this.paceText.setText("0.0");
    }

    /**
     * Binds the altitude panel and resets its readings. Altitude is always shown in metres,
     * whatever useKm says.
     */
    private void initAltitudeStatsViews()
    {
        this.altitudeTitleText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewTitulo));
        this.altitudeText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewValorActual));
        this.altitudeUnitsText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewUnidades));
        this.altitudeMinText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewValor1));
        this.altitudeMaxText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewValor2));
        this.ascentText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewValor11));
        this.descentText = ((TextView) this.altitudeStatsView.findViewById(R.id.textViewValor22));

        this.altitudeTitleText.setText(R.string.entreno_altitudM);
        this.altitudeText.setText("0");
        this.altitudeUnitsText.setText("m");
        this.altitudeMinText.setText("0");
        this.altitudeMaxText.setText("0");
        this.ascentText.setText("0");
        this.descentText.setText("0");
    }

    /**
     * Builds or reuses the client and registers callbacks that only clear registering on
     * connection, with no registration, upload or download.
     */
    private void reconnectDrive()
    {
        createApiClient();
        this.registering = true;
        this.apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected(Bundle bundle)
            {
                registering = false;
            }

            @Override
            public void onConnectionSuspended(int cause)
            {
            }
        });
    }

    /**
     * Creates a new client only when there is none or the current one is not connected.
     * enableAutoManage ties the connection to this activity's lifecycle and routes failures to
     * onConnectionFailed. The account comes from driveAccount, so that field must be set before
     * this runs. A build error is printed and leaves the previous client in place.
     */
    final void createApiClient()
    {
        Log.d("movidote", "apiClient: " + this.apiClient);
        try
        {
            if ((this.apiClient == null) || (!this.apiClient.isConnected()))
                this.apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE).setAccountName(this.driveAccount).build();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Drops the position overlays and resets the shared live position on the server
    private void clearLivePosition()
    {
        positionMarker = null;
        accuracyCircle = null;
        // Sends the participant's dni and id with every position and speed field set to 0. No
        // listener is set, so the reply is ignored.
        GsonRequest<ResponseBase<Object>> request = new GsonRequest<ResponseBase<Object>>
        (Constants.Endpoints.UpdatePosition.url,
        new String[]{"dni_participante", "id_participante", "latitud", "longitud", "precision", "velocidad",
                "distancia_recorrida", "velocidad_media"},
        new String[]{PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", ""),
        PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""),
        "0", "0", "0", "0", "0", "0"},
        new TypeToken<ResponseBase<Object>>()
        {
        }
        .getType());
        RequestManager.getRequestQueue(this).add(request);
    }

    /**
     * Shares a text built from the saved key_pass code through the system chooser, using the same
     * text as the chooser title.
     */
    private void shareTrainingCode()
    {
        String texto = String.format(getString(R.string.entreno_voy_entrenar),
                    preferences.getString("key_pass", ""));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
        startActivity(Intent.createChooser(sendIntent, texto));
    }

    /**
     * Prompts for a code of up to 20 characters and registers it with the server, showing
     * mapProgress while the request runs. Cancelling only closes the prompt.
     */
    private void askTrainingCode()
    {
        new MaterialDialog.Builder(this).content(R.string.entreno_necesitas)
                .inputType(0).inputMaxLength(20).positiveText(R.string.aceptar).negativeText(R.string.cancelar).input(getString(R.string.entreno_escribe_codigo),
                new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(final CharSequence input)
                    {
                        GsonRequest<ResponseBase<Object>>
                                request = new GsonRequest<ResponseBase<Object>>
                                (Constants.Endpoints.SetTrainingPassword.url,
                                        new String[]{"dni_participante", "id_participante",
                                        "pass"},
                                        new String[]{PreferencesManager.getPreferences(EntrenoActivity.this)
                                        .getString("preferences.nowrun.dni_participante", ""),
                                        PreferencesManager.getPreferences(EntrenoActivity.this)
                                                .getString("preferences.nowrun.id_participante", ""),
                                        input.toString()},
                                        new TypeToken<ResponseBase<Object>>()
                                        {
                                        }
                                        .getType());
                        request.listener = new ResultCallback()
                        {
                            @Override
                            public void onError(VolleyError error)
                            {
                                mapProgress.setVisibility(View.GONE);
                                Toast.makeText(EntrenoActivity.this,
                                        R.string.entreno_no_guardado, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(Object object)
                            {
                                ResponseBase<Object> response = (ResponseBase<Object>) object;
                                mapProgress.setVisibility(View.GONE);
                                // codigo 0 stores the code and shares it. Code 90 means the code
                                // is already taken, so the user is told and asked again. Any other
                                // code only shows the not-saved message, as a network error does.
                                if (response.codigo == 0)
                                {
                                    preferences.edit().putString("key_pass",
                                            input.toString()).apply();
                                    shareTrainingCode();
                                }
                                else if (response.codigo == 90)
                                {
                                    Toast.makeText(EntrenoActivity.this,
                                            R.string.entreno_codigo_ya_registrado,
                                            Toast.LENGTH_LONG).show();
                                    askTrainingCode();
                                }
                                else
                                    Toast.makeText(EntrenoActivity.this,
                                            R.string.entreno_no_guardado, Toast.LENGTH_LONG).show();
                            }
                        };
                        RequestManager.addRequestWithProgress(EntrenoActivity.this, request, mapProgress);
                    }
                }).onNegative(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Removes every GPX line and marker from the map. The null checks guard the two lists, which
     * are initialised at construction.
     */
    private void clearGpxOverlays()
    {
        if (circuitLines != null)
        {
            for (Polyline line : circuitLines)
                line.remove();
        }
        if (markers != null)
        {
            for (Marker marker : markers)
                marker.remove();
        }
    }

    /**
     * Draws the circuit whose id is stored, with -1 meaning none, together with its end and start
     * markers. It then fits the camera to the circuit with 40 px padding.
     */
    private void loadCircuitTrack()
    {
        int idCircuitoCargado = PreferencesManager.getPreferences(this).
                getInt("preferences.nowrun.entreno.id_circuito_cargado_entreno", -1);

        if (idCircuitoCargado != -1)
        {
            List<LatLng> recorrido = Recorrido.getRecorridoCircuito(this, idCircuitoCargado);

            // A route that is no longer stored comes back empty and draws nothing.
            if (recorrido != null && !recorrido.isEmpty())
            {
                circuitLine = map.addPolyline(new PolylineOptions()
                        .color(getResources().getColor(R.color.morado_A100)).addAll(recorrido));

                LatLng finalPosition = recorrido.get(recorrido.size() - 1);
                LatLng startPosition = recorrido.get(0);
                circuitMarkers.add(map.addMarker(new MarkerOptions()
                        .position(new LatLng(finalPosition.latitude , finalPosition.longitude))
                        .anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_final))));
                circuitMarkers.add(map.addMarker(new MarkerOptions()
                        .position(new LatLng(startPosition.latitude , startPosition.longitude))
                        .anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio))));
                map.moveCamera(CameraUpdateFactory.newLatLngBounds
                        (Utility.boundsOf(recorrido) , 40));
            }
        }
    }

    /**
     * Stores -1 so the circuit is not redrawn on the next restore, then removes its line and
     * markers from the map.
     */
    private void deleteCircuit()
    {
        PreferencesManager.getInstance(this).editor.
                putInt("preferences.nowrun.entreno.id_circuito_cargado_entreno", -1).commit();
        // No line is drawn when the route was not found or the map had not loaded.
        if (circuitLine != null)
            circuitLine.remove();
        for (Marker marker : circuitMarkers)
            marker.remove();
    }

    /**
     * Request code 42 is the one used by the GPX picker. A cancelled pick or a result without data
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == 42) && (resultCode == Activity.RESULT_OK) && (data != null))
        {
            loadGpxFile(data.getData());
            invalidateOptionsMenu();
        }
    }

    /**
     * Called by the auto-managed client when Drive cannot connect. The pending account is always
     * dropped. If the account was typed in this instance, the user is told and the screen
     * restarts. Otherwise a dialog reports that the stored account does not match and offers to
     * start over.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result)
    {
        dismissProgress();
        PreferencesManager.getInstance(this).editor.
                putString("preferences.nowrun.drive_account_aux", null).commit();
        if (this.driveAccountDialogShown)
        {
            Toast.makeText(this, String.format(getString(R.string.entreno_cuenta_no_registrada),
                    this.driveAccount), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, EntrenoActivity.class));
            finish();
        }
        else
        {
            // This local holds the stored drive_account value, which is inserted twice into the
            // mismatch message.
            final String driveFolder = PreferencesManager.getPreferences(this)
                    .getString("preferences.nowrun.drive_account", "");
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(this).cancelable(false).title(R.string.entreno_historial).content(String.format(getString(R.string.entreno_cuenta_no_coincide), driveFolder, driveFolder)).positiveText(R.string.aceptar)
                    .onPositive(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onClick(MaterialDialog dialog)
                {
                    // Confirming wipes the account, the pending account, the folder and the
                    // download flag, then asks for an account again. The cleared download flag
                    // lets a newly registered account fetch earlier trainings.
                    dialog.dismiss();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_account_aux", null).commit();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_account", null).commit();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putString("preferences.nowrun.drive_folder", null).commit();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor.
                            putBoolean("preferences.nowrun.drive_entrenos_descargados", false).commit();
                    showDriveAccountDialog(false);
                }
            });
            dialog.show();
        }
    }

    /**
     * Keeps the map and routes its load and marker events here; content is drawn only later, in
     * onMapLoaded. The 130 px bottom padding keeps the map controls and camera targets above that
     * strip.
     */
    @Override
    public final void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        map.setOnMapLoadedCallback((GoogleMap.OnMapLoadedCallback) this);
        map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) this);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setPadding(0, 0, 0, 130);
    }

    /**
     * When the screen was opened with entro_por_entreno set, back clears the flag and opens
     * MainActivity without calling the default back handling. Otherwise back behaves normally.
     */
    @Override
    public void onBackPressed()
    {
        if (PreferencesManager.getPreferences(this)
                .getBoolean("preferences.nowrun.entro_por_entreno", false))
        {
            PreferencesManager.getInstance(this).editor
                    .putBoolean("preferences.nowrun.entro_por_entreno", false).commit();
            startActivity(new Intent(this, MainActivity.class));
        }
        else
            super.onBackPressed();
    }

    /**
     * Records the elapsed milliseconds on every tick, so updateButtons can resume the chronometer
     * from the same value.
     */
    @Override
    public void onChronometerTick(Chronometer paramChronometer)
    {
        this.elapsedTime = (SystemClock.elapsedRealtime() - paramChronometer.getBase());
    }

    /**
     * Returning false keeps the map's default behaviour for marker taps.
     */
    @Override
    public final boolean onMarkerClick(Marker marker)
    {
        return false;
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        switch (viewId)
        {
            case R.id.imageViewCompartir:
                // With no saved code, the user must register one first; askTrainingCode shares it
                // once the server accepts it.
                if (preferences.getString("key_pass", "").equals(""))
                    askTrainingCode();
                else
                    shareTrainingCode();
                break;

            case R.id.imageViewOrientation:
                // Flips between portrait and landscape and saves the new choice. Because the
                // default is true, the first tap switches to landscape.
                boolean isPortrait = PreferencesManager.getPreferences(this).
                        getBoolean("preferences.nowrun.entreno.orientation_portrait", true);
                setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                PreferencesManager.getInstance(this).editor
                        .putBoolean("preferences.nowrun.entreno.orientation_portrait", !isPortrait).commit();
                break;

            case R.id.textViewComenzar:
                // Starting needs either fine or coarse location permission and GPS switched on. If
                // either is missing, a dialog explains and nothing starts.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                    Utility.showGpsDialog(this);
                else if (!Utility.isGpsEnabled(this))
                    new MaterialDialog.Builder(EntrenoActivity.this).cancelable(false).title(R.string.gps_desactivado).content(R.string.entreno_activar_gps)
                            .positiveText(R.string.ir_activar).onPositive(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog)
                        {
                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            EntrenoActivity.this.startActivity(settingsIntent);
                        }
                    }).show();
                else
                {
                    // Start sequence: ongoing notification, training record with the chosen
                    // frequency, state flags, tracking request, location service, restart alarm,
                    // then the UI. The service choice and the alarm are undone in the same way
                    // when the training is stopped.
                    startMarker = null;
                    Intent intent = new Intent(this, EntrenoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // A request code taken from the current time gives each start its own
                    // PendingIntent. FLAG_ACTIVITY_SINGLE_TOP reuses this screen when it is
                    // already on top.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                                    intent, 0);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setContentTitle("Entrenamiento en curso...").setContentText("Pulsa para abrir")
                            .setSmallIcon(R.mipmap.ic_launcher);
                    builder.mContentIntent = pendingIntent;

                    Notification notification = builder.build();
                    // FLAG_NO_CLEAR keeps the notification from being cleared by the user. Id 9696
                    // is the same one cancelled on finish or delete.
                    notification.flags = Notification.FLAG_NO_CLEAR;
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(9696, notification);

                    // A 0,0 location is saved as the last point before the training record is
                    // created, and cleared again after the state flags are written.
                    Location temporalLocation = new Location("");
                    temporalLocation.setLatitude(0);
                    temporalLocation.setLongitude(0);
                    TrainingUtils.saveLastPoint(this, temporalLocation);

                    Training.startTraining(this, TrainingUtils.getTrainingNumber(this),
                            TrainingUtils.getTrainingName(this),
                            PreferencesManager.getInstance(this).preferences.getLong("preferences.nowrun.entreno.frecuencia", 1));
                    PreferencesManager.getInstance(this).editor
                            .putLong("preferences.nowrun.entreno.pausa", 0).commit();
                    PreferencesManager.getInstance(this).editor
                            .putLong("preferences.nowrun.entreno.index", 1).commit();
                    PreferencesManager.getInstance(this).editor
                            .putBoolean("preferences.nowrun.entreno.en_curso", true).commit();
                    TrainingUtils.clearLastPoint(this);
                    ElevationHelper.resetElevation(this);
                    sendTrackingAction(TRACKING_ACTION_INICIO);
                    // Frequency 1 uses LocalizacionServiceEntrenamientos and any other value uses
                    // LocalizacionServiceEntrenamientosMas. Both stop paths and onCreate apply the
                    // same test to pick the service.
                    startService(PreferencesManager.getInstance(this).preferences.getLong("preferences.nowrun.entreno.frecuencia", 1) == 1
                            ? new Intent(this, LocalizacionServiceEntrenamientos.class)
                            : new Intent(this, LocalizacionServiceEntrenamientosMas.class));

                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    PendingIntent servicePintent =
                            PendingIntent.getBroadcast(this, -69, new Intent(this, RestartServiceEntrenoReceiver.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    // The restart receiver fires first one minute after start and then every
                    // 300000 ms (five minutes), waking the device when needed.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 60000 + System.currentTimeMillis(), 300000, servicePintent);
                    invalidateOptionsMenu();
                    updateButtons();
                    TrainingStats.recordStats(this);
                    mapProgress.setVisibility(View.VISIBLE);
                    Toast.makeText(this, R.string.entreno_iniciado, Toast.LENGTH_LONG).show();
                    TrainingUtils.sendTrainingState(this, true);
                }
                break;
            case R.id.textViewParar:
                // With a finished training still shown, stop deletes it. The notification and
                // alarm are cancelled, the training is cleared, a fresh summary and zeroed
                // chronometers are shown, the map is emptied, the live position is reset, the
                // flags return to idle, and the service is stopped.
                if (TrainingUtils.isResetRequested(this))
                    new MaterialDialog.Builder(EntrenoActivity.this).cancelable(false).content(R.string.entreno_quieres_borrar)
                            .positiveText(R.string.si).negativeText(R.string.no).onPositive(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog)
                        {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(9696);
                            cancelRestartAlarm();
                            TrainingUtils.clearTraining(EntrenoActivity.this);
                            invalidateOptionsMenu();
                            trackStats = new TrackSummary();
                            updateStatsViews();
                            elapsedChronometer.setBase(SystemClock.elapsedRealtime());
                            movingChronometer.setBase(SystemClock.elapsedRealtime());
                            speedText.setText(String.format("%.1f", 0.0F));
                            altitudeText.setText("0");
                            updateButtons();
                            map.clear();
                            clearLivePosition();
                            PreferencesManager.getInstance(EntrenoActivity.this).editor.
                                    putBoolean("preferences.nowrun.entreno.visible", false).commit();
                            PreferencesManager.getInstance(EntrenoActivity.this).editor
                                    .putLong("preferences.nowrun.entreno.pausa", 0).commit();
                            PreferencesManager.getInstance(EntrenoActivity.this).editor
                                    .putLong("preferences.nowrun.entreno.index", 1).commit();
                            PreferencesManager.getInstance(EntrenoActivity.this).editor
                                    .putBoolean("preferences.nowrun.entreno.en_curso", false).commit();

                            sendTrackingAction(TRACKING_ACTION_PAUSA);
                            dialog.dismiss();
                            Intent serviceIntent = PreferencesManager.getInstance(EntrenoActivity.this).preferences.
                                    getLong("preferences.nowrun.entreno.frecuencia", 1) == 1 ?
                                new Intent(EntrenoActivity.this, LocalizacionServiceEntrenamientos.class) :
                                new Intent(EntrenoActivity.this, LocalizacionServiceEntrenamientosMas.class);
                            stopService(serviceIntent);
                        }
                    }).show();
                else
                    new MaterialDialog.Builder(EntrenoActivity.this).cancelable(false).content(R.string.entreno_quieres_finalizar)
                            .positiveText(R.string.si).negativeText(R.string.no).onPositive(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog)
                        {
                            dialog.dismiss();
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(9696);

                            cancelRestartAlarm();
                            TrainingUtils.resetTraining(EntrenoActivity.this);
                            // While moving time is running, the interval since movimiento_ is
                            // added to it. For example, 600000 ms stored plus 120000 ms running
                            // saves 720000 ms.
                            long tiempoMovimiento = PreferencesManager.getInstance(EntrenoActivity.this)
                                    .preferences.getBoolean("preferences.nowrun.entreno.tiempo_positivo", false)
                                    ? PreferencesManager.getInstance(EntrenoActivity.this).preferences.
                                    getLong("preferences.nowrun.entreno.tiempo_movimiento", 0) +
                                    (System.currentTimeMillis()
                                            - PreferencesManager.getInstance(EntrenoActivity.this).
                                            preferences.getLong("preferences.nowrun.entreno.movimiento_", 0))
                                    : PreferencesManager.getInstance(EntrenoActivity.this).preferences.
                                    getLong("preferences.nowrun.entreno.tiempo_movimiento", 0);

                            PreferencesManager.getInstance(EntrenoActivity.this).editor.
                                    putLong("preferences.nowrun.entreno.tiempo_movimiento", tiempoMovimiento).commit();

                            Intent serviceIntent = PreferencesManager.getInstance(EntrenoActivity.this).preferences.
                                    getLong("preferences.nowrun.entreno.frecuencia", 1) == 1 ?
                                new Intent(EntrenoActivity.this, LocalizacionServiceEntrenamientos.class) :
                                new Intent(EntrenoActivity.this, LocalizacionServiceEntrenamientosMas.class);
                            stopService(serviceIntent);

                            updateButtons();
                            mapProgress.setVisibility(View.GONE);
                            // The summary is reloaded from the finished training before it is sent
                            // to the server, so the panels show the stored totals.
                            trackStats = Training.loadSummary(EntrenoActivity.this,
                                    TrainingUtils.getTrainingNumber(EntrenoActivity.this));
                            Training.saveTrackRemote(EntrenoActivity.this,
                                    TrainingUtils.getTrainingNumber(EntrenoActivity.this));
                            invalidateOptionsMenu();
                            sendTrackingAction(TRACKING_ACTION_PAUSA);
                        }
                    }).show();
                break;
            case R.id.textViewSos:
                if (TrainingUtils.isTrainingInProgress(this))
                {
                    // Without SEND_SMS permission, the permission request is shown and this tap
                    // ends; the SOS screen opens on a later tap.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
                        return;
                    }
                    Intent intent = new Intent(this, SosActivity.class);
                    intent.putExtra("entreno", true);
                    startActivity(intent);
                }
                else
                    Toast.makeText(this, R.string.entreno_sin_comenzar, Toast.LENGTH_LONG).show();
                break;

            case R.id.textViewPausar:
                // isPaused is the new state after toggling the stored flag.
                boolean isPaused = !TrainingUtils.isPaused(this);
                PreferencesManager.getInstance(this).editor
                        .putBoolean("preferences.nowrun.entreno.pausado", isPaused).commit();
                if (isPaused)
                {
                    PreferencesManager.getInstance(this).editor
                            .putLong("preferences.nowrun.entreno.pausa_inicio", System.currentTimeMillis()).commit();
                    if (PreferencesManager.getPreferences(this)
                            .getBoolean("preferences.nowrun.entreno.tiempo_positivo", false))
                    {
                        // The running interval since movimiento_ is added to the stored total. A
                        // missing start time defaults to now, which adds 0.
                        long movingTime = PreferencesManager.getPreferences(this)
                                .getLong("preferences.nowrun.entreno.tiempo_movimiento", 0)
                                + (System.currentTimeMillis() -
                                PreferencesManager.getPreferences(this)
                                        .getLong("preferences.nowrun.entreno.movimiento_", System.currentTimeMillis()));
                        PreferencesManager.getInstance(this).editor
                                .putLong("preferences.nowrun.entreno.tiempo_movimiento", movingTime).commit();
                        PreferencesManager.getInstance(this).editor
                                .putBoolean("preferences.nowrun.entreno.tiempo_positivo", false).commit();
                    }
                }
                else
                    TrainingUtils.updatePausedTime(this);
                mapProgress.setVisibility(isPaused ? View.GONE : View.VISIBLE);
                // Tells the location service the new state through a broadcast, using the same
                // string as both the action and the extra key.
                Intent trackStatusIntent = new Intent("com.nowrunapp.android.service.receiver.pausar");
                trackStatusIntent.putExtra("com.nowrunapp.android.service.receiver.pausar", isPaused);
                sendBroadcast(trackStatusIntent);

                updateButtons();

                Toast.makeText(this,
                        isPaused ? R.string.entreno_pausado : R.string.entreno_reanudado,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Binds the views, requests the map and location permission, and shows the first-run dialogs.
     * Drive setup reads the stored accounts before connecting. If a training is in progress but
     * its location service is not running, that service is started again.
     */
    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_entreno);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().show();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.useKm = this.preferences.getString("key_unidades", "km").equals("km");
        this.distanceStatsView = findViewById(R.id.estatisticas_distancia);
        this.speedStatsView = findViewById(R.id.estatisticas_velocidad);
        this.altitudeStatsView = findViewById(R.id.estatisticas_altitud);

        // The panel height is known only after layout, so a one-shot layout listener records it
        // and then removes itself.
        this.distanceStatsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                distanceStatsHeight = distanceStatsView.getHeight();
                ViewTreeObserver localViewTreeObserver = distanceStatsView.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older versions use the earlier
                // method name.
                if (Build.VERSION.SDK_INT >= 16)
                    localViewTreeObserver.removeOnGlobalLayoutListener(this);
                else
                    localViewTreeObserver.removeGlobalOnLayoutListener(this);
            }
        });
        this.startButton = ((TextView) findViewById(R.id.textViewComenzar));
        this.pauseButton = ((TextView) findViewById(R.id.textViewPausar));
        this.stopButton = ((TextView) findViewById(R.id.textViewParar));
        this.sosButton = ((TextView) findViewById(R.id.textViewSos));
        this.orientationButton = (ImageView) findViewById(R.id.imageViewOrientation);
        this.shareButton = (ImageView) findViewById(R.id.imageViewCompartir);
        this.startButton.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.sosButton.setOnClickListener(this);
        this.orientationButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.mapProgress = ((ProgressBar) findViewById(R.id.progressBarMap));

        getDelegate().getSupportActionBar().setSubtitle(TrainingUtils.getTrainingName(this));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;

        // Only fine location is requested here, while the start button also accepts coarse
        // location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        // Shown while no SOS phone is set and the prompt has not been declined. Both decline
        // buttons store the same flag. Going to settings leaves the flag unset, so the prompt
        // returns until a phone is saved.
        if (preferences.getString("key_telefono_sos", "").length() == 0
                && !PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.telefono_emergencia", false))
            new MaterialDialog.Builder(this).cancelable(false)
                .title(R.string.dialog_emerencia_title).content(R.string.dialog_emerencia_content)
                .positiveText(R.string.dialog_emerencia_positivo).negativeText(R.string.dialog_emerencia_negativo)
                .neutralText(R.string.dialog_emerencia_neutral).onPositive(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog)
            {
                startActivity(new Intent(EntrenoActivity.this, AjustesEntrenoActivity.class));
            }
        }).onNegative(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog)
            {
                PreferencesManager.getInstance(EntrenoActivity.this).editor.
                        putBoolean("preferences.nowrun.entreno.telefono_emergencia", true).commit();
            }
        }).onNeutral(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog dialog)
            {
                PreferencesManager.getInstance(EntrenoActivity.this).editor.
                        putBoolean("preferences.nowrun.entreno.telefono_emergencia", true).commit();
            }
        }).show();

        // With no stored or pending account, the user is asked for one. Otherwise the client is
        // connected for the account found.
        if ((!DriveHelper.hasDriveAccount(this)) && (!DriveHelper.hasDriveAccountAux(this)))
            showDriveAccountDialog(false);
        else
        {
            this.driveAccount = PreferencesManager.getPreferences(this)
                    .getString("preferences.nowrun.drive_account", "");
            this.driveFolder = PreferencesManager.getPreferences(this)
                    .getString("preferences.nowrun.drive_folder", "");

            try
            {
                // A pending account typed earlier takes precedence over the stored one, and its
                // presence selects the registration path.
                if (DriveHelper.hasDriveAccountAux(this))
                    this.driveAccount = PreferencesManager.getPreferences(this)
                            .getString("preferences.nowrun.drive_account_aux", "");
                connectDrive(DriveHelper.hasDriveAccountAux(this));
            }
            catch (IllegalStateException e)
            {
                Log.d("movidote", "movidote al iniciar google drive");
            }
        }

        Intent intent;

        // The service class is chosen by the same frequency test as on start.
        if (PreferencesManager.getInstance(this).preferences.
                getLong("preferences.nowrun.entreno.frecuencia", 1) == 1)
        {
            if ((TrainingUtils.isTrainingInProgress(this))
            && (!Utility.isServiceRunning(this, LocalizacionServiceEntrenamientos.class)))
            {
                intent = new Intent(this, LocalizacionServiceEntrenamientos.class);
                startService(intent);
            }
        }
        else if ((TrainingUtils.isTrainingInProgress(this))
        && (!Utility.isServiceRunning(this, LocalizacionServiceEntrenamientosMas.class)))
        {
            intent = new Intent(this, LocalizacionServiceEntrenamientosMas.class);
            startService(intent);
        }
        // After more than five trainings, the rating prompt appears until the user rates or
        // submits through its input callback; both clear preferences.nowrun.valoracion. Choosing
        // later leaves the flag set.
        if ((Training.getAll(this).size() > 5)
        && (PreferencesManager.getPreferences(this).
                getBoolean("preferences.nowrun.valoracion", true)))
            new MaterialDialog.Builder(this).cancelable(false).content(R.string.text_valorar)
                    .input(getString(R.string.no_mostrar_mas), new MaterialDialog.InputCallback()
            {
                @Override
                public void onInput(CharSequence text)
                {
                    PreferencesManager.getInstance(EntrenoActivity.this).editor
                            .putBoolean("preferences.nowrun.valoracion", false).commit();
                }
            }).positiveText(R.string.puntuar)
                    .negativeText(R.string.mas_tarde).onPositive(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onClick(MaterialDialog paramAnonymousInt)
                {
                    Intent annonimousIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(annonimousIntent);
                    paramAnonymousInt.dismiss();
                    PreferencesManager.getInstance(EntrenoActivity.this).editor
                            .putBoolean("preferences.nowrun.valoracion", false).commit();
                }
            }).show();

        // Suggests choosing a sampling frequency only while no training is running. The neutral
        // button stops the suggestion for good.
        if ((PreferencesManager.getPreferences(this).
                getBoolean("preferences.nowrun.entreno.mostrar_sugerencia_frecuencia", true))
        && (!TrainingUtils.isTrainingInProgress(this)))
            new MaterialDialog.Builder(this).cancelable(false)
                    .title(R.string.entreno_frecuencia2).content(R.string.entreno_sugerencia_frecuencia).positiveText(R.string.si)
                    .negativeText(R.string.no).neutralText(R.string.no_mostrar_mas).onPositive(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onClick(MaterialDialog paramAnonymousInt)
                {
                    paramAnonymousInt.dismiss();
                    showFrequencyDialog();
                }
            }).onNegative(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onClick(MaterialDialog paramAnonymousInt)
                {
                    paramAnonymousInt.dismiss();
                }
            }).onNeutral(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onClick(MaterialDialog paramAnonymousInt)
                {
                    PreferencesManager.getInstance(EntrenoActivity.this).editor
                            .putBoolean("preferences.nowrun.entreno.mostrar_sugerencia_frecuencia", false).commit();
                }
            }).show();
    }


    /**
     * Item 69 is the delete-circuit entry handled in onOptionsItemSelected. The menu file depends
     * on the reset state, the visibility flag, and whether a training is running or a GPX file is
     * saved; callers invalidate the menu after each of those changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (Utility.hasLoadedCircuit(this))
            menu.add(Menu.NONE, 69, Menu.NONE, "Borrar track");

        int menuId = -1;

        if (TrainingUtils.isResetRequested(this))
            menuId = R.menu.menu_entreno_reset;
        else if (!PreferencesManager.getPreferences(this)
                .getBoolean("preferences.nowrun.entreno.visible", false))
        {
            if (TrainingUtils.isTrainingInProgress(this))
                menuId = R.menu.menu_entreno_visible_en_curso;
            else if (TrainingUtils.hasGpxFile(this))
                menuId = R.menu.menu_entreno_visible_gpx;
            else
                menuId = R.menu.menu_entreno_visible;
        }
        else if (TrainingUtils.isTrainingInProgress(this))
            menuId = R.menu.menu_entreno_visible_off_en_curso;
        else if (TrainingUtils.hasGpxFile(this))
            menuId = R.menu.menu_entreno_visible_off_gpx;
        else
            menuId = R.menu.menu_entreno_visible_off;
        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    /**
     * Auto-management is stopped before disconnecting, so the client is no longer bound to this
     * activity when it is destroyed.
     */
    @Override
    public void onDestroy()
    {
        if (this.apiClient != null)
        {
            this.apiClient.stopAutoManage(this);
            this.apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Handles menu items, then passes every item except home to the default handler. Home returns
     * true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        MaterialDialog.Builder dialog = null;
        switch (menuItem.getItemId())
        {
            case 69:
                deleteCircuit();
                invalidateOptionsMenu();
                break;

            case android.R.id.home:
                if (PreferencesManager.getPreferences(this)
                        .getBoolean("preferences.nowrun.entro_por_entreno", false))
                {
                    PreferencesManager.getInstance(this).editor
                            .putBoolean("preferences.nowrun.entro_por_entreno", false).commit();
                    startActivity(new Intent(this, MainActivity.class));
                }
                // finish runs whether or not MainActivity was opened.
                finish();
                return true;

            case R.id.action_visible:
                // Position 1 means visible. Choosing it saves the flag, shows a notice and
                // rebuilds the menu, whose file depends on visibility.
                dialog = new MaterialDialog.Builder(this).cancelable(false)
                        .title(R.string.entreno_visibilida)
                        .items(R.array.visibilidad)
                        .itemsCallbackSingleChoice(PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.visible", false) ?
                                1 : 0, new MaterialDialog.ListCallbackSingleChoice()
                {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View paramAnonymousView,
                                     int paramAnonymousInt, CharSequence text)
                    {
                        boolean visible = paramAnonymousInt == 1;
                        PreferencesManager.getInstance(EntrenoActivity.this).editor
                                .putBoolean("preferences.nowrun.entreno.visible", visible).commit();
                        if (visible)
                        {
                            toast = Toast.makeText(EntrenoActivity.this, R.string.entreno_visibilidad_descuento,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        invalidateOptionsMenu();
                        return true;
                    }
                }).positiveText(R.string.aceptar);
                dialog.show();
                break;

            case R.id.action_historial:
                if (!DriveHelper.hasDriveAccount(this)
                && !DriveHelper.hasDriveAccountAux(this))
                {
                    showDriveAccountDialog(true);
                }
                else
                {
                    Intent intent = new Intent(this, EntrenoHistorialActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.action_load_gpx:
                // Opens a picker for any openable document, so the parser can read it as a stream.
                // The result arrives in onActivityResult with request code 42.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, 42);
                break;

            case R.id.action_name:
                // The input starts with the current training name. Saving updates both the toolbar
                // subtitle and the stored name of the current training.
                dialog = new MaterialDialog.Builder(this).content(R.string.entreno_nombre2).inputType(0)
                        .inputMaxLength(30).positiveText(R.string.guardar).negativeText(R.string.cancelar).input(TrainingUtils.getTrainingName(this), new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(CharSequence text)
                    {
                        getDelegate().getSupportActionBar().setSubtitle(text.toString());

                        Training.adjustTrainingName(EntrenoActivity.this,
                                TrainingUtils.getTrainingNumber(EntrenoActivity.this), text.toString());
                    }
                }).onNegative(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog paramAnonymousInt)
                    {
                        paramAnonymousInt.dismiss();
                    }
                });
                dialog.show();
                break;
            case com.proyecto.atoquedepito.R.id.action_borrar_gpx:
                // Drops the GPX overlays and the saved URI, so restoreMapState no longer redraws
                // the file, then rebuilds the menu.
                clearGpxOverlays();
                PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.entreno.uri_gpx_file", null).commit();
                invalidateOptionsMenu();
                break;
            case R.id.action_frecuencia:
                dialog = new MaterialDialog.Builder(this).cancelable(false)
                        .title(R.string.entreno_frecuencia2)
                        .content(R.string.entreno_frecuencia_consejo)
                        .positiveText(R.string.aceptar).onPositive(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog)
                    {
                        showFrequencyDialog();
                    }
                });
                dialog.show();
                break;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(this, AjustesEntrenoActivity.class);
                startActivity(settingsIntent);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Unregisters the receiver registered in onResume and clears every overlay. restoreMapState
     * redraws the overlays on resume.
     */
    @Override
    public void onPause()
    {
        unregisterReceiver(this.actionReceiver);
        if (this.map != null)
            this.map.clear();
        this.startMarker = null;
        super.onPause();
    }

    /**
     * Called when the Drive listing of earlier trainings ends. It dismisses the progress and, when
     * loading is true, shows the download-finished message.
     */
    @Override
    public final void setLoading(boolean loading)
    {
        dismissProgress();

        if (loading)
            Toast.makeText(this, R.string.entreno_descarga_finalizada, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebases both chronometers from the summary's stored times, with zero meaning start from now.
     * It then draws the whole stored route and its markers and refreshes the panels.
     */
    public final void restoreTrackView()
    {
        if (trackStats.elapsedTime == 0L)
            elapsedChronometer.setBase(SystemClock.elapsedRealtime());
        else
            elapsedChronometer.setBase(SystemClock.elapsedRealtime() - this.trackStats.elapsedTime);
        if (this.trackStats.movingTime == 0L)
            movingChronometer.setBase(SystemClock.elapsedRealtime());
        else
            movingChronometer.setBase(SystemClock.elapsedRealtime() - this.trackStats.movingTime);
        // The stored route is drawn as one line. The last point gets the live icon while a
        // training runs and the finish flag otherwise.
        List<LatLng> points = Training.getRoute(this, TrainingUtils.getTrainingNumber(this));

        this.map.addPolyline(new PolylineOptions().width(ApplicationApp.POLYLINE_WIDTH)
                .color(getResources().getColor(R.color.colorPrimaryDark)).addAll(points));
        if (points.size() > 0)
        {
            positionMarker = this.map.addMarker(new MarkerOptions()
                    .position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(TrainingUtils.isTrainingInProgress(this) ?
                            R.drawable.ic_entreno : R.mipmap.ic_final)));
            startMarker = this.map.addMarker(new MarkerOptions().position(points.get(0))
                            .anchor(0.2F, 1.0F).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio)));
        }
        updateStatsViews();
    }

    /**
     * Marks the map as loaded, so later resumes redraw it, and draws the stored state for the
     * first time.
     */
    @Override
    public final void onMapLoaded()
    {
        this.trackLoadPending = true;
        restoreMapState();
    }

    /**
     * Shows the SOS button only when an emergency phone is set, asking for SMS permission then,
     * and applies the keep-screen-on setting.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if ((preferences.getString("key_telefono_sos", "").length() > 0)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
            sosButton.setVisibility(View.VISIBLE);
        }
        else
            sosButton.setVisibility(View.GONE);

        if (preferences.getBoolean("key_bloqueo_pantalla", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // trackStats is loaded before updateButtons, which reads its moving time, and before
        // restoreMapState redraws the route. A change of units rebinds the panels with the new
        // labels.
        trackStats = Training.loadSummary(this, TrainingUtils.getTrainingNumber(this));
        if ((useKm !=preferences.getString("key_unidades", "km").equals("km")))
        {
            useKm = preferences.getString("key_unidades", "km").equals("km");
            initStatsViews();
        }
        initStatsViews();

        updateButtons();
        if ((this.map != null) && (trackLoadPending))
            restoreMapState();

        // Registered last, after trackStats and the views are ready, so the first fix delivered
        // has everything it updates in place.
        this.registerReceiver(this.actionReceiver,
                new IntentFilter("com.nowrunapp.android.service.receiver"));
    }
}
