package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.usedinresponse.PuntoControlTiempo;
import com.galronor.now.nowrun.holders.TwoTextHolder;

import java.util.List;

/**
 * Lists checkpoints with their name and recorded time, one row per entry.
 */
public final class CheckpointTimeAdapter extends ArrayAdapter<PuntoControlTiempo> {
    // CONSTRUCTOR

    // Constructor
    public CheckpointTimeAdapter(Context context, List<PuntoControlTiempo> entries) {
        super(context, R.layout.item_crono_individual, entries);
    }

    // ArrayAdapter

    // Rellena los datos de un item
    @Override
    public final View getView(final int position, View v, ViewGroup parent) {
        // Obtener los valores a mostrar
        PuntoControlTiempo entry = getItem(position);
        // Rows are recycled through the view's tag, so every text must be set on every call or a
        // reused row keeps the previous checkpoint's values.
        TwoTextHolder item;

        // Crear el holder
        if (v == null) {
            // Obtener el layout del item
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_crono_individual, parent, false);
            // Instanciar el holder
            item = new TwoTextHolder();
            item.title = (TextView) v.findViewById(R.id.textViewNombre);
            item.subtitle = (TextView) v.findViewById(R.id.textViewTiempo);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (TwoTextHolder) v.getTag();
        }

        // Establecer los valores
        item.title.setText(entry.getNombre());
        // -1 indica que aún no hay tiempo registrado
        if (entry.getTiempo() == -1L) {
            // Both branches set the subtitle, so a recycled row never keeps an older time.
            item.subtitle.setText("--:--:--");
        } else {
            // Any value other than -1 is shown with the entry's own formatting.
            item.subtitle.setText(entry.getFormatTiempo());
        }

        return v;
    }
}
