/*
 * Binds participants to list rows and provides a filter that narrows the shown rows by bib number
 * or by name. The constructor copies the starting list as the filter's source, and the list passed
 * in is the one the adapter displays, which the filter clears and refills. The public showDorsal
 * flag controls both what the filter matches and what each row's title shows. For users that
 * Utility.isSpecialUser accepts, rows use a larger layout with last position, battery and an
 * optional switch that posts a change to the server and updates the participant on success.
 */
package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.CronoIndividualActivity;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.holders.ActivityItemHolder;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.LocationTracker;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public final class ParticipanteAdapter extends ArrayAdapter<Participante> {
    private Context context;
    /**
     * Same list object handed to the ArrayAdapter superclass, so clearing and refilling it in
     * publishResults changes what the list shows.
     */
    public List<Participante> participantes;
    /**
     * Snapshot taken in the constructor and never changed afterwards; filtering always reads from
     * it, so a narrow query followed by a wider one still finds entries that were cleared from
     * participantes.
     */
    private List<Participante> originalParticipantes;
    private ParticipanteFilter filter = null;
    public boolean showDorsal = false;
    private LocationTracker tracker;
    private SharedPreferences preferences;

    public ParticipanteAdapter(Context context, List<Participante> participantes) {
        super(context, R.layout.item_participante, participantes);
        this.context = context;
        originalParticipantes = new ArrayList<>(participantes);
        this.participantes = participantes;
        tracker = new LocationTracker(context);
        tracker.configure(LocationTracker.TrackerPriority.MEDIUM, 100.0);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public final Filter getFilter() {
        // Created on first request and reused afterwards, so every caller shares one filter
        // instance.
        if (filter == null) {
            filter = new ParticipanteFilter();
        }
        return filter;
    }

    //region ParticipanteFilter

    /**
     * Filters participants by bib number or by full name.
     */
    final class ParticipanteFilter extends Filter {
        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            int count;
            // A null or empty query skips matching and returns the whole snapshot.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<Participante> filteredResults = new ArrayList<>();
                for (Participante p : originalParticipantes) {
                    // With showDorsal the bib number as text must contain the query, so "12"
                    // matches bibs 12, 112 and 120. Otherwise "nombre apellidos", upper-cased and
                    // passed through Utility.removeDiacritics, must contain the query treated the
                    // same way; "na ru" matches Ana Ruiz because "ANA RUIZ" contains "NA RU".
                    if (showDorsal
                            ? String.valueOf(p.getDorsal()).toUpperCase().contains(constraint.toString().toUpperCase())
                            : Utility.removeDiacritics(
                            p.getNombre().toUpperCase() + " " + p.apellidos.toUpperCase())
                            .contains(Utility.removeDiacritics(constraint.toString().toUpperCase())))
                        filteredResults.add(p);
                }
                results.values = filteredResults;
                count = filteredResults.size();
            } else {
                // Returns the snapshot itself, but publishResults only copies its elements into
                // participantes, so the two lists stay separate objects.
                results.values = originalParticipantes;
                count = originalParticipantes.size();
            }
            results.count = count;
            return results;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // Also reached when the query matches nobody or the snapshot is empty; the displayed
            // list is left empty and the data set is marked invalid.
            if (results.count == 0) {
                participantes.clear();
                notifyDataSetInvalidated();
            } else {
                participantes.clear();
                // The cast holds in both branches because values is either the new filtered
                // ArrayList or the snapshot, which the constructor built as an ArrayList.
                participantes.addAll((ArrayList<Participante>) results.values);
                notifyDataSetChanged();
            }
        }
    }
    //endregion

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // The layout and the extra views are chosen only when a row is first inflated; recycled
        // rows reuse the holder stored in the view tag.
        ActivityItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(Utility.isSpecialUser(context) ? R.layout.item_participante_extra : R.layout.item_participante, parent, false);
            holder = new ActivityItemHolder();
            holder.icon = convertView.findViewById(R.id.imageViewParticipanteVisible);
            holder.title = convertView.findViewById(R.id.textViewIdentificadorParticipante);
            holder.progress = convertView.findViewById(R.id.progressBar);
            holder.photo = convertView.findViewById(R.id.cronoParticular);
            if (Utility.isSpecialUser(context)) {
                holder.container = convertView.findViewById(R.id.linearLayoutExtra);
                holder.date = convertView.findViewById(R.id.textViewUltimaLocalizacion);
                holder.summary = convertView.findViewById(R.id.textViewModeloBateria);
                holder.toggle = convertView.findViewById(R.id.switchEstima);
            }
            convertView.setTag(holder);
        } else holder = (ActivityItemHolder) convertView.getTag();

        final Participante participante = getItem(position);
        // While buscando is true the progress bar replaces the visibility icon.
        holder.progress.setVisibility(participante.buscando ? View.VISIBLE : View.GONE);
        holder.icon.setVisibility(participante.buscando ? View.GONE : View.VISIBLE);
        holder.icon.setImageResource(participante.isVisible() ? R.drawable.ic_participante_visible : R.drawable.ic_participante_visible_off);
        // In bib mode the bib text comes from generateDorsal, given the highest bib of the
        // participant's event.
        holder.title.setText(showDorsal ? participante.generateDorsal(context, Participante.getMayorDorsal(context, participante.idEvento)) : participante.getNombreYApellidos(context));
        // The listener is set again on every bind, so a recycled row opens the participant now at
        // this position, passing its modality id and participant id as extras.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(context, CronoIndividualActivity.class);
                intent.putExtra(CronoIndividualActivity.getModalidadKey(), participante.idModalidad);
                intent.putExtra(CronoIndividualActivity.getParticipanteKey(), participante.id);
                context.startActivity(intent);
            }
        });
        if (Utility.isSpecialUser(context)) {
            String notFound = "Sin Posición";
            long ultimo = participante.ultimaLocalizacion;
            // Whole minutes since the last fix, using integer division; a fix 150000 ms old gives
            // 2, and anything under a minute gives 0, which shows the now_fecha text instead of a
            // count.
            long minutos = (System.currentTimeMillis() - ultimo) / 60000;
            // 7200000 marks a participant without a known position
            String ultimaLocalizacionText = ultimo != 7200000 ? Utility.formatShortTime(ultimo) + ", " + (minutos == 0 ? context.getString(R.string.now_fecha) : context.getString(R.string.desde_fecha) + " " + minutos + " " + context.getString(R.string.min_fecha)) : notFound;
            // Battery colour bands: 30 or more keeps _11, 15 to 29 uses _06, and below 15 uses
            // _01; a reading of 20 gives _06.
            int bateriaColor = R.color._11;
            if (participante.bateria < 30 && participante.bateria >= 15) bateriaColor = R.color._06;
            else if (participante.bateria < 15) bateriaColor = R.color._01;
            holder.summary.setBackgroundColor(context.getResources().getColor(bateriaColor));
            holder.date.setText(ultimaLocalizacionText);
            // Rows whose participant reports seParo get a purple background, and all others get
            // white.
            holder.container.setBackgroundColor(participante.seParo() ? context.getResources().getColor(android.R.color.holo_purple) : context.getResources().getColor(android.R.color.white));
            holder.summary.setText(participante.deviceModel + " " + participante.bateria + "%");
            // The estima switch appears only when the preference key_estimas_inidividuales is
            // true, which defaults to false.
            if (preferences.getBoolean("key_estimas_inidividuales", false)) {
                holder.toggle.setVisibility(View.VISIBLE);
                holder.toggle.setChecked(participante.isEstima());
                holder.toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Read before the request is built: the server is sent the opposite value
                        // as "0" or "1", and on success the same flipped value is stored locally
                        // and saved with update.
                        final boolean estima = participante.isEstima();
                        GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(Constants.Endpoints.AdvantageEs.url, new String[]{"id_participante", "estima"}, new String[]{String.valueOf(participante.id), estima ? "0" : "1"}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                        }.getType());
                        request.listener = new ResultCallback() {
                            @Override
                            public final void onSuccess(Object response) {
                                Toast.makeText(context, "Actualizado", Toast.LENGTH_SHORT).show();
                                participante.estima = estima ? 0 : 1;
                                participante.update(context);
                            }

                            @Override
                            public final void onError(VolleyError error) {
                                // the switch has already toggled, so restore the previous state
                                holder.toggle.setChecked(estima);
                                Toast.makeText(context, "ERROR", Toast.LENGTH_SHORT).show();
                            }
                        };
                        // Queued directly, without a network check; a failure reaches onError,
                        // which resets the switch.
                        RequestManager.getRequestQueue(context).add(request);
                    }
                });
            } else holder.toggle.setVisibility(View.GONE);
        }
        return convertView;
    }
}
