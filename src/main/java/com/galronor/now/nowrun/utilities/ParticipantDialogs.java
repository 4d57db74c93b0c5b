package com.galronor.now.nowrun.utilities;

import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.f;
import com.google.android.gms.maps.model.LatLng;
import com.proyecto.atoquedepito.R;

import java.util.List;

public final class ParticipantDialogs {

    /**
     * Builds the advanced participant menu. Each choice opens its own confirmation dialog, and no
     * request is sent until that second dialog is accepted.
     */
    public static void showParticipantOptions(final android.support.v7.app.e activity, final int option, final int participantId,final List<LatLng> points) {
        f.a_2 builder=new f.a_2(activity)
                .a("Opciones avanzadas")
                .b("¿Que quieres hacer?")
                .d("Borrar participante (EXTREMA)")
                .c("Borrar Participante (0,0)")
                .e("Cambiar (Vel,Pos)");
        // The label is set again only when route points are given, since relocation reads its
        // position from that list.
        if(points!=null){
            builder.e("Loc/Velocidad Participante");
        }
        builder.a(new f.j() {

            // This choice calls the soft-delete endpoint. The third choice calls the full delete
            // endpoint, and its warning text says the participation is removed too.
            @Override
            public void a(f dialog) {
                (new f.a_2(activity))
                        .a("Borrar Participante")
                        .b("¿Estas seguro que quieres borrar a este participante?")
                        .c("Borrar")
                        .e("Cancelar")
                        .a(false)
                        .a(new DeleteParticipantAction(participantId, activity))
                        .b(new DeleteConfirmDismiss())
                        .d();
            }
        }).b(new f.j() {
            @Override
            public void a(f dialog) {
                // The action keeps these EditText references and reads their text only when the
                // dialog is confirmed, not when it is built.
                View optionsView=View.inflate(activity, R.layout.advanced_option, null);
                final EditText percentageField = (EditText) optionsView.findViewById(R.id.editTextPorcentaje);
                final EditText speedField = (EditText) optionsView.findViewById(R.id.editTextVel);
                (new f.a_2(activity))
                        .a(optionsView, false).a("Situar participante")
                        .c("Aceptar").e("Cancelar")
                        .a(false).a(new RelocateParticipantAction(percentageField, points, participantId, speedField, activity))
                        .b(new RelocateDismiss())
                        .d();
            }
        }).c(new f.j() {
            @Override
            public void a(f dialog) {
                (new f.a_2(activity))
                        .a("Borrar Participante")
                        .b("¿Estas seguro que quieres borrar a este participante (SE ELIMINARÁ SU PARTICIPACIÓN)?")
                        .c("Borrar").e("Cancelar")
                        .a(false)
                        .a(new DeleteParticipantWithRecordAction(participantId, activity))
                        .b(new DeleteWarningDismiss())
                        .d();
            }
        });
        // Nothing is shown before this call; the handlers above are only attached to the builder.
        builder.d();

    }
}
