/*
 * Builds the advanced-options dialog for one participant, with three buttons that each open a
 * second dialog. Positive asks to confirm a soft delete, neutral asks to confirm a full delete
 * that removes the participation, and negative opens a form to place the participant at a route
 * percentage with a speed. Each second dialog gets a package-private action callback for its
 * accept button and a dismiss callback for Cancel. The participant id, activity and route points
 * are captured by the anonymous callbacks and passed into those actions.
 */
package com.galronor.now.nowrun.utilities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.proyecto.atoquedepito.R;

import java.util.List;

public final class ParticipantDialogs {

    public static void showParticipantOptions(final AppCompatActivity activity, final int option, final int participantId,final List<LatLng> points) {
        MaterialDialog.Builder builder=new MaterialDialog.Builder(activity)
                .title("Opciones avanzadas")
                .content("¿Que quieres hacer?")
                .neutralText("Borrar participante (EXTREMA)")
                .positiveText("Borrar Participante (0,0)")
                .negativeText("Cambiar (Vel,Pos)");
        // With route points present, only the negative button's label changes; the relocate dialog
        // is wired the same way either way.
        if(points!=null){
            builder.negativeText("Loc/Velocidad Participante");
        }
        // The delete confirmation is not cancelable, so it closes only through its buttons; Cancel
        // uses DeleteConfirmDismiss.
        builder.onPositive(new MaterialDialog.ButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog) {
                (new MaterialDialog.Builder(activity))
                        .title("Borrar Participante")
                        .content("¿Estas seguro que quieres borrar a este participante?")
                        .positiveText("Borrar")
                        .negativeText("Cancelar")
                        .cancelable(false)
                        .onPositive(new DeleteParticipantAction(participantId, activity))
                        .onNegative(new DeleteConfirmDismiss())
                        .show();
            }
        }).onNegative(new MaterialDialog.ButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog) {
                // The inflated layout supplies the percentage and speed fields. They are passed to
                // the action, which reads their text only when Aceptar is pressed.
                View optionsView=View.inflate(activity, R.layout.advanced_option, null);
                final EditText percentageField = (EditText) optionsView.findViewById(R.id.editTextPorcentaje);
                final EditText speedField = (EditText) optionsView.findViewById(R.id.editTextVel);
                (new MaterialDialog.Builder(activity))
                        .customView(optionsView, false).title("Situar participante")
                        .positiveText("Aceptar").negativeText("Cancelar")
                        .cancelable(false).onPositive(new RelocateParticipantAction(percentageField, points, participantId, speedField, activity))
                        .onNegative(new RelocateDismiss())
                        .show();
            }
        }).onNeutral(new MaterialDialog.ButtonCallback() {
            // Same confirmation pattern as the soft delete, but wired to the action that calls the
            // full-delete endpoint.
            @Override
            public void onClick(MaterialDialog dialog) {
                (new MaterialDialog.Builder(activity))
                        .title("Borrar Participante")
                        .content("¿Estas seguro que quieres borrar a este participante (SE ELIMINARÁ SU PARTICIPACIÓN)?")
                        .positiveText("Borrar").negativeText("Cancelar")
                        .cancelable(false)
                        .onPositive(new DeleteParticipantWithRecordAction(participantId, activity))
                        .onNegative(new DeleteWarningDismiss())
                        .show();
            }
        });
        // The builder is shown only after all three callbacks are attached.
        builder.show();

    }
}
