/*
 * Holds a modality's id, its list of control point names and one CronoParticipante per entry. It
 * can sort that list in place, either by participant name or by the time at one control point.
 * Both sort methods reorder the cronos field itself through Collections.sort, which is stable, so
 * entries that compare equal keep their earlier order. Name sorting looks up each participant
 * through Participante.getItem with the given Context on every comparison. Time sorting reads one
 * index from each entry's getTiempos list.
 */
package com.galronor.now.nowrun.data.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.galronor.now.nowrun.data.usedinresponse.CronoParticipante;
import com.galronor.now.nowrun.data.usedinresponse.Participante;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class ResponseCronoModalidad implements Serializable {

    /**
     * Both order methods sort this list in place; Collections.sort throws NullPointerException if
     * it is null.
     */
    private List<CronoParticipante> cronos;

    @SerializedName("id_modalidad")
    private int idModalidad;

    @SerializedName("puntos_control")
    private List<String> puntosControl;


    public final List<CronoParticipante> getCronos() {
        return this.cronos;
    }

    public final int getIdModalidad() {
        return this.idModalidad;
    }

    public final List<String> getPuntosControl() {
        return this.puntosControl;
    }

    /**
     * A null list means false; any non-null list counts as having a crono, even an empty one.
     */
    public final boolean hasCrono() {
        return this.puntosControl != null;
    }

    /**
     * Sorts cronos in place by participant name. The collator's PRIMARY strength ignores case and
     * accents. Each comparison looks up both participants, and getItem must return
     * non-null for every id in the list.
     */
    public final void orderCronosByName(final Context context, final boolean ascend) {
        final Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(this.cronos, new Comparator<CronoParticipante>() {
            @Override
            public final int compare(CronoParticipante cronoParticipante, CronoParticipante cronoParticipante2) {
                String nombre1 = Participante.getItem(context, cronoParticipante.getIdParticipante()).getNombre();
                String nombre2 = Participante.getItem(context, cronoParticipante2.getIdParticipante()).getNombre();
                if (ascend) {
                    return collator.compare(nombre1, nombre2);
                }
                return collator.compare(nombre2, nombre1);
            }
        });
    }

    /**
     * index must be valid in every participant's getTiempos list, or get throws
     * IndexOutOfBoundsException partway through the sort.
     */
    public final void orderCronosByPC(final int index, final boolean ascend) {
        Collections.sort(cronos, new Comparator<CronoParticipante>() {
            @Override
            public final int compare(CronoParticipante cronoParticipante, CronoParticipante cronoParticipante2) {
                long n1 = cronoParticipante.getTiempos().get(index);
                long n2 = cronoParticipante2.getTiempos().get(index);
                // A time of 0 means no time yet: it goes last when ascending
                if (n1 == 0L) {
                    if (ascend) {
                        n1 = Long.MAX_VALUE;
                    } else {
                        n1 = 0L;
                    }
                }
                if (n2 == 0L) {
                    if (ascend) {
                        n2 = Long.MAX_VALUE;
                    } else {
                        n2 = 0L;
                    }
                }
                // Comparing directly instead of subtracting keeps Long.MAX_VALUE from overflowing
                // the result.
                if (ascend) {
                    if (n1 < n2)
                        return -1;
                    if (n1 == n2)
                        return 0;
                    return 1;
                } else {
                    if (n2 < n1)
                        return -1;
                    if (n2 == n1)
                        return 0;
                    return 1;
                }
            }
        });
    }


     /**
      * Both lists are printed through their own toString, so the output depends on how
      * CronoParticipante prints itself.
      */
     @Override
     public final String toString() {

        StringBuilder sb = new StringBuilder();
         sb.append("Id modalidad: ");
         sb.append(idModalidad);
         sb.append(", Puntos Control: ");
         sb.append(puntosControl);
         sb.append(", Cronos: ");
         sb.append(cronos);

        return sb.toString();
    }
}
