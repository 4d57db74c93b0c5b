package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.holders.SingleTextHolder;

import java.util.List;

/**
 * One row per log entry.
 */
public final class LogAdapter extends ArrayAdapter<LogEntry> {
    // CONSTRUCTOR

    // Constructor
    public LogAdapter(Context context, List<LogEntry> entries) {
        super(context, R.layout.item_log, entries);
    }

    // ArrayAdapter

    // Rellena los datos de un item
    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        // The whole row text comes from LogEntry.toString(), so changing that method changes what
        // is listed here. Rows are recycled via the tag.
        SingleTextHolder item;

        // Crear el holder
        if (v == null) {
            // Obtener el layout del item
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_log, parent, false);
            // Instanciar el holder
            item = new SingleTextHolder();
            // Obtener los subcomponentes del holder
            item.label = (TextView) v.findViewById(R.id.textViewLog);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (SingleTextHolder)v.getTag();
        }

        // Obtener los valores a mostrar
        LogEntry entry = getItem(position);

        // Establecer los valores
        // - etiqueta con el valor del log
        item.label.setText(entry.toString());

        return v;
    }
}
