/*
 * When its broadcast arrives, tells the server a participant's training has stopped by sending its
 * training geolocation with every numeric field as "0". It acts only if the user is a participant
 * and a training is in progress; otherwise nothing is sent. The dni and participant id are read
 * from preferences and default to empty strings when not stored.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //ESTO SOLO SI ESTA ENTRENANDO
        if (Utility.isParticipant(context)) {
            if (TrainingUtils.isTrainingInProgress(context)) {
                //Actualizamos la latitud y longitud a 0; ya no estamos entrenando
                GsonRequest<ResponseBase<Object>> UpdateTrainingGeolocation =
                        new GsonRequest<ResponseBase<Object>>(
                                Constants.Endpoints.UpdateTrainingGeolocation.url,
                                new String[]{
                                        "dni_participante",
                                        "id_participante",
                                        "latitud",
                                        "longitud",
                                        "precision",
                                        "velocidad_media",
                                        "distancia_recorrida"
                                },
                                new String[]{
                                        PreferencesManager.getInstance(context).preferences
                                                .getString("preferences.nowrun.dni_participante", ""),
                                        PreferencesManager.getInstance(context).preferences
                                                .getString("preferences.nowrun.id_participante", ""),
                                        "0",  //latitud
                                        "0", //longitud
                                        "0", //precision
                                        "0", //velocidad media
                                        "0"    //distancia recorrida
                                },
                                new TypeToken<ResponseBase<Object>>() {
                                }.getType()
                        );
                // Added straight to the request queue rather than through
                // RequestManager.addRequest, and no listener is attached here, so the result is
                // not examined by this receiver.
                RequestManager.getRequestQueue(context).add(UpdateTrainingGeolocation);
            }
        }
    }

}
