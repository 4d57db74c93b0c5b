/*
 * Button callback that asks the server to fully delete one participant, record included, through
 * the hard-delete endpoint rather than the soft-delete one. On click it builds a request with the
 * participant id, assigns a listener, then queues it. The listener shows a long toast for the
 * outcome. The flow matches the soft-delete action step for step, with a different success text.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

final class DeleteParticipantWithRecordAction implements MaterialDialog.ButtonCallback {
    final int participantId;
    final Context context;

    DeleteParticipantWithRecordAction(int participantId, Context context) {
        this.participantId = participantId;
        this.context = context;
    }

    @Override
    public void onClick(MaterialDialog dialog) {
        // The only parameter is the participant id; the reply is parsed as ResponseBase<Object>.
        GsonRequest request = new GsonRequest<>(Constants.Endpoints.DeleteParticipant.url, new String[]{"id_participante"}, new String[]{String.valueOf(this.participantId)}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
        }.getType());
        request.listener = new ResultCallback() {

            @Override
            public final void onSuccess(Object obj) {
                // A codigo of 0 is success, and any other value is reported like a failed request.
                String message = ((ResponseBase) obj).codigo == 0 ? "Participante BORRADO" : "Ha habido un error";
                Toast.makeText(DeleteParticipantWithRecordAction.this.context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public final void onError(VolleyError error) {
                Toast.makeText(context, "Ha habido un error", Toast.LENGTH_LONG).show();
            }
        };
        RequestManager.getRequestQueue(context).add(request);
    }
}
