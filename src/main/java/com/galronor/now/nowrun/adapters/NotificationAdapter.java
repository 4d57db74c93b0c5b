/*
 * Binds each ResponseNotificacion to a row that shows its timestamp as day/month and 24-hour time
 * above its message text, reusing a TextPairHolder kept on the view tag for recycled rows.
 */
package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.response.ResponseNotificacion;
import com.galronor.now.nowrun.holders.TextPairHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class NotificationAdapter extends ArrayAdapter<ResponseNotificacion> {
    // Constructor
    public NotificationAdapter(Context context, List<ResponseNotificacion> entries) {
        super(context, R.layout.item_notificacion, entries);
    }

    // ArrayAdapter

    // Rellena los datos de un item
    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        TextPairHolder item;

        // Crear el holder
        if (v == null) {
            // Obtener el layout del item
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_notificacion, parent, false);
            // Instanciar el holder
            item = new TextPairHolder();
            item.primary = (TextView) v.findViewById(R.id.textViewFechaHora);
            item.secondary = (TextView) v.findViewById(R.id.textViewMensaje);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (TextPairHolder)v.getTag();
        }

        // Obtener los valores a mostrar
        ResponseNotificacion entry = getItem(position);

        // Establecer los valores
        // - fecha
        DateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
        // fechaHora is read as epoch milliseconds and rendered in the device's default time zone
        // with the "dd/MM HH:mm" pattern, e.g. 14:05 on 3 March shows as "03/03 14:05". The
        // pattern has no year, so entries exactly a year apart read the same, and a new formatter
        // is built for every row.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(entry.fechaHora);
        item.primary.setText(dateFormat.format(date.getTime()));
        // - mensaje
        item.secondary.setText(entry.mensaje);

        return v;
    }
}
