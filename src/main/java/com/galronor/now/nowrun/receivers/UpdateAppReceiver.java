/*
 * When its broadcast arrives, reports last access to the server for a participant, sending the
 * stored participant id and a fixed app version string. Non-participants send nothing. The request
 * is queued without waiting, and both callbacks are empty, so neither success nor failure changes
 * anything locally.
 */
package com.galronor.now.nowrun.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

public class UpdateAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            if (Utility.isParticipant(context)) {
                // The participant id falls back to null when not stored, and the version sent is
                // always the literal "207".
                GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(Constants.Endpoints.UpdateLastAccess.url,  new String[]{"id_participante",
                        "app_version" },
                        new String[]{ PreferencesManager.getInstance(context).preferences.getString("preferences.nowrun.id_participante", null),
                                "207"},
                        new TypeToken<ResponseBase<Object>>(){}.getType());

                request.listener = new ResultCallback() {

                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                };

                // Added directly to the request queue returned by RequestManager.getRequestQueue.
                RequestManager.getRequestQueue(context).add(request);
        }
    }
}
