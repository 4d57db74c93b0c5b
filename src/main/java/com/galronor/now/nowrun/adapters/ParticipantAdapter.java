/*
 * Lists event participants with a status icon or spinner, a photo, an activity badge and either
 * their dorsal or full name, and filters them by a typed query. The constructor keeps a private
 * copy of the initial entries as the full set, while the caller's list itself backs the
 * ArrayAdapter. ParticipantFilter searches the copy and rewrites the backing list in place, then
 * notifies the list view, so that list has to be mutable. The dorsalSearch flag decides both what
 * each row shows and what the query is matched against.
 */
package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.holders.ActivityItemHolder;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public final class ParticipantAdapter extends ArrayAdapter<Participante> {
    // DATOS

    private List<Participante> allItems;
    /**
     * The same list object handed to super, so clearing or refilling it changes what getCount and
     * getItem return.
     */
    private List<Participante> visibleItems;
    private ParticipantFilter filter = null;
    private Context context;
    // Indicar si se filtran por los dorsales o por nombre y apellidos
    private boolean dorsalSearch = false;

    // Constructor
    public ParticipantAdapter(Context context, List<Participante> entries) {
        super(context, R.layout.item_participante, entries);
        this.context = context;
        // A separate copy is required: publishResults clears visibleItems, and if both fields
        // referred to one list a single filter pass would erase the full set.
        this.allItems = new ArrayList<>(entries);
        this.visibleItems = entries;
    }

    // Filter

    // Devuelve el filtro
    @Override
    public final Filter getFilter() {
        // Created once on demand and reused, so every filter request goes through the same
        // instance.
        if (filter == null) {
            filter = new ParticipantFilter();
        }

        return filter;
    }

    // ArrayAdapter

    // Rellena los datos de un item
    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        ActivityItemHolder item;
        // Crear el holder
        if (v == null) {
            // Obtener el layout del item
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_participante_entreno_publico, parent, false);
            // Crear el holder
            item = new ActivityItemHolder();
            item.icon = (ImageView) v.findViewById(R.id.imageViewParticipanteVisible);
            item.title = (TextView) v.findViewById(R.id.textViewIdentificadorParticipante);
            item.progress = (ProgressBar) v.findViewById(R.id.progressBar);
            // The badge later gets presence_away when the participant hacePoco and is entrenando,
            // presence_online when only entrenando, and presence_busy otherwise.
            item.badge = (ImageView) v.findViewById(R.id.imageViewEntrenando);
            // The thumbnail is handed to ImageLoader on every bind, so a recycled row is
            // re-pointed at this entry's photo with the application-wide display options and
            // listener.
            item.thumbnail = (ImageView) v.findViewById(R.id.imageViewPhoto);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (ActivityItemHolder)v.getTag();
        }

        // Obtener los valores a mostrar
        Participante entry = getItem(position);

        // Establecer los valores
        // - estado
        item.progress.setVisibility(entry.buscando ? View.VISIBLE : View.GONE);
        // Spinner and status icon are mutually exclusive: while buscando is true only the spinner
        // shows; the icon image is still chosen by isVisible so it is correct once it reappears.
        item.icon.setVisibility(entry.buscando ? View.GONE : View.VISIBLE);
        item.icon.setImageResource(entry.isVisible() ? R.drawable.ic_participante_visible : R.drawable.ic_participante_visible_off);
        // - identificador
        item.title.setText(this.dorsalSearch ? entry.generateDorsal(this.context, Participante.getMayorDorsal(this.context, entry.idEvento)) : entry.getNombreYApellidos(this.context));
        // - foto
        ImageLoader.getInstance().displayImage(entry.photo, item.thumbnail, ApplicationApp.displayOptions, ApplicationApp.loadingListener);
        // - insignia
        item.badge.setImageResource(entry.hacePoco && entry.entrenando ? android.R.drawable.presence_away : entry.entrenando ? android.R.drawable.presence_online : android.R.drawable.presence_busy);

        return v;
    }

    // Filtro de la lista por dorsal o por nombre y apellidos
    final class ParticipantFilter extends Filter {

        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            // Runs off the UI thread under the Filter contract and only reads allItems, leaving
            // the shared backing list to publishResults.
            FilterResults result = new FilterResults();
            // A null or empty query returns the whole copy, which restores the unfiltered list.
            if (constraint != null && constraint.length() != 0) {
                List<Participante> items = new ArrayList<>();
                for (Participante item : allItems) {
                    if (ParticipantAdapter.this.dorsalSearch) {
                        // Dorsal matching is a substring test on the number's text, so the query
                        // "12" matches dorsals 12, 112 and 120.
                        if (String.valueOf(item.getDorsal()).toUpperCase().contains(constraint.toString().toUpperCase()))
                            items.add(item);
                    } else {
                        // First name and surname are joined with a space, and both that string and
                        // the query are uppercased and passed through removeDiacritics before a
                        // substring test, so "garcia" and "García" compare alike.
                        String name = Utility.removeDiacritics(item.getNombre().toUpperCase() + " " +item.apellidos.toUpperCase());
                        // Permitir introducir palabras con o sin diacriticos
                        if (name.contains(Utility.removeDiacritics(constraint.toString().toUpperCase())))
                            items.add(item);
                    }
                }
                result.values = items;
                result.count = items.size();
            } else {
                result.values = allItems;
                result.count = allItems.size();
            }

            return result;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // No match empties the backing list and calls notifyDataSetInvalidated rather than
            // notifyDataSetChanged.
            if (results.count == 0) {
                visibleItems.clear();
                notifyDataSetInvalidated();
            } else {
                visibleItems.clear();
                // The cast holds because both branches of performFiltering store an ArrayList;
                // when values is allItems it is copied into the cleared backing list, which stays
                // a distinct object.
                visibleItems.addAll((ArrayList<Participante>) results.values);

                notifyDataSetChanged();
            }
        }
    }
}
