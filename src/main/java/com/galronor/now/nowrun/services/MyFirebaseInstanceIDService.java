/*
 * On each FCM token refresh, stores the new token in preferences and, when the user is registered,
 * sends it with the participant's id and dni to the token endpoint; the session tracker is updated
 * afterwards in every case.
 */
package com.galronor.now.nowrun.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.SessionTracker;
import com.galronor.now.nowrun.utilities.Utility;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("push", "Refreshed token");

        // commit writes synchronously, so the token is persisted before the request is built, even
        // when the user is not registered yet.
        PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.fcm_id", refreshedToken).commit();

        // Send the token to the server
        if(Utility.isRegistered(this)){
            // No listener is assigned, unlike the location requests, so the reply is not inspected
            // here.
            GsonRequest<Object> request = new GsonRequest<>(
                    Constants.Endpoints.UpdateFirebaseToken.url,
                    new String[]{
                            "id_participante",
                            "dni_participante",
                            "firebase_token"
                    },
                    new String[]{
                            PreferencesManager.getPreferences(this).getString("preferences.nowrun.id_participante", ""),
                            PreferencesManager.getPreferences(this).getString("preferences.nowrun.dni_participante", ""),
                            refreshedToken
                    },
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType()
            );
            RequestManager.getRequestQueue(this).add(request);
        }

        // Runs whether or not the token was sent.
        SessionTracker.update(this);
    }
}
