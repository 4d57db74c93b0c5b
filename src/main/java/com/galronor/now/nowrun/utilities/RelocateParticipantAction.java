/*
 * Moves a participant to a point on a route. When the relocate form is accepted, it reads the
 * entered percentage and speed, maps the percentage to an index into the route point list, and
 * sends the participant id, that index, the speed and the point's coordinates to the move
 * endpoint. A listener reports the server's result in a toast.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

import java.util.List;

/**
 * Holds the form fields themselves rather than their text, so the values read are those present
 * when the button is pressed.
 */
final class RelocateParticipantAction implements MaterialDialog.ButtonCallback {
    final EditText percentageField;
    final List<LatLng> routePoints;
    final int participantId;
    final EditText speedField;
    final Context context;

    RelocateParticipantAction(EditText percentageField, List<LatLng> routePoints, int participantId, EditText speedField, Context context) {
        this.percentageField = percentageField;
        this.routePoints = routePoints;
        this.participantId = participantId;
        this.speedField = speedField;
        this.context = context;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog) {
        // An empty field is replaced with "0" so parsing cannot fail on empty text, which places
        // the participant at the first route point.
        if (this.percentageField.getText().toString().length() == 0) {
            this.percentageField.setText("0");
        }
        // Index of the route point at the entered percentage of the route
        int index = Math.min((this.routePoints.size() * Integer.valueOf(this.percentageField.getText().toString())) / 100, this.routePoints.size() - 1);
        // With 200 points and 25%, index is 200 * 25 / 100 = 50, and point 50's latitude and
        // longitude are sent; 100% is the last point. The speed text is sent exactly as typed.
        GsonRequest request = new GsonRequest<>(Constants.Endpoints.MoveParticipant.url, new String[]{"id_participante", "index", "velocidad", "latitud", "longitud"}, new String[]{String.valueOf(this.participantId), String.valueOf(index), this.speedField.getText().toString(), String.valueOf(this.routePoints.get(index).latitude), String.valueOf(this.routePoints.get(index).longitude)}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
        }.getType());
        // The listener is assigned before the request is queued, so it is in place when the
        // response is delivered.
        request.listener = new ResultCallback() {

            @Override
            public final void onSuccess(Object obj) {
                // Only codigo 0 is reported as a successful move.
                String message = ((ResponseBase) obj).codigo == 0 ? "Participante movido" : "Ha habido un error";
                Toast.makeText(RelocateParticipantAction.this.context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public final void onError(VolleyError error) {
                Toast.makeText(RelocateParticipantAction.this.context, "Ha habido un error", Toast.LENGTH_LONG).show();
            }
        };
        RequestManager.getRequestQueue(this.context).add(request);
    }
}
