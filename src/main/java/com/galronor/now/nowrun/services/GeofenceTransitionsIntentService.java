/*
 * Reacts to geofence transitions only while Evento reports an event of its own in progress. It
 * rebuilds a GeofencingEvent by hand from the intent's raw extras: the error code, the transition,
 * the geofences serialized as byte arrays and the triggering location. On entry it starts
 * LocalizacionServiceGeofences and logs the ids of the geofences entered; on exit it stops that
 * service and logs the exit.
 */
package com.galronor.now.nowrun.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.ParcelableGeofence;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.data.usedinresponse.Evento;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for geofence transition changes.
 * <p>
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = this;

        // With no event of its own in progress, the whole intent is ignored, exits included.
        if (!Evento.algunEventoPropioEnCurso(context)) {
            return;
        }

        // Build the geofencing event from the intent extras.
        GeofencingEvent geofencingEvent = null;
        if (intent != null) {
            // -1 is the default when the extra is absent, and the check below reads it as no
            // error.
            int errorCode = intent.getIntExtra("gms_error_code", -1);
            int transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // Only enter (1), exit (2) and dwell (4) are kept; any other value becomes -1, which
            // matches neither branch below, so nothing happens.
            if (transition != 1 && transition != 2 && transition != 4) {
                transition = -1;
            }
            ArrayList<Geofence> geofences = null;
            ArrayList<?> serializedGeofences = (ArrayList<?>) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            if (serializedGeofences != null) {
                geofences = new ArrayList<>(serializedGeofences.size());
                for (Object serialized : serializedGeofences) {
                    // Each element must be a byte array, which ParcelableGeofence.fromBytes turns
                    // back into a Geofence; any other element type throws ClassCastException.
                    geofences.add(ParcelableGeofence.fromBytes((byte[]) serialized));
                }
            }
            Location triggeringLocation = intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            geofencingEvent = new GeofencingEvent(errorCode, transition, geofences, triggeringLocation);
        }

        // Any error code other than -1 ends handling without starting or stopping anything.
        if (geofencingEvent != null && geofencingEvent.errorCode != -1) {
            String errorMessage = "ERROR de geofence: " + geofencingEvent.errorCode;
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.geofenceTransition;

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            context.startService(new Intent(context, LocalizacionServiceGeofences.class));
            List<Geofence> triggeringGeofences = geofencingEvent.triggeringGeofences;

            // Log the transition details.
            String auxText = "";
            // Builds a space-separated list of request ids, so geofences "A" and "B" give "A B "
            // with a trailing space.
            for (Geofence g : triggeringGeofences) {
                auxText = auxText + g.getRequestId() + " ";
            }
            new LogEntry("ENTRADA GEOFENCE: " + auxText).save(context);
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Exit only stops the location service; a dwell transition (4) matches neither branch
            // and is ignored.
            context.stopService(new Intent(context, LocalizacionServiceGeofences.class));
            new LogEntry("SALIDA GEOFENCE").save(this);
        }

    }
}
