package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.f;
import com.network.request.RequestError;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

/**
 * Fully deletes a participant through DeleteParticipant, after a warning that the participation is
 * also removed.
 */
final class DeleteParticipantWithRecordAction implements f.j {
    final int participantId;
    final Context context;

    DeleteParticipantWithRecordAction(int participantId, Context context) {
        this.participantId = participantId;
        this.context = context;
    }

    @Override
    public void a(f dialog) {
        GsonRequest request = new GsonRequest<>(Constants.Endpoints.DeleteParticipant.url, new String[]{"id_participante"}, new String[]{String.valueOf(this.participantId)}, new com.google.gson.b.a_2<ResponseBase<Object>>() {
        }.b);
        request.listener = new ResultCallback() {

            @Override
            public final void onSuccess(Object obj) {
                Context context;
                String str;
                // codigo 0 is the only success value, as in the other participant actions.
                if (((ResponseBase) obj).codigo == 0) {
                    context = DeleteParticipantWithRecordAction.this.context;
                    str = "Participante BORRADO";
                } else {
                    context = DeleteParticipantWithRecordAction.this.context;
                    str = "Ha habido un error";
                }
                Toast.makeText(context, str, 1).show();
            }

            @Override
            public final void onError(RequestError requestError) {
                // Here `context` resolves to the outer field, because this callback declares no
                // local of that name.
                Toast.makeText(context, "Ha habido un error", 1).show();
            }
        };
        RequestManager.getRequestQueue(context).add(request);
    }
}
