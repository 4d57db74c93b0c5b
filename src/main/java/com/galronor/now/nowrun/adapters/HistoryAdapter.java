package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.Training;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * History of trainings grouped under sticky month headers.
 */
public final class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<Training>      entries;
    private LayoutInflater      inflater;
    private Context             context;
    private SharedPreferences   preferences;

    // Constructor
    public HistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Entries are loaded once here; later changes to stored trainings appear only in a new
        // adapter.
        this.entries = Training.getAll(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Cabecera del item (StickyListHeadersAdapter)

    // Genera el id de la cabecera del item indicado
    @Override
    public final long getHeaderId(int position) {
        // Obtener el entrenamiento que pertenece al item
        Training currentTraining = entries.get(position);
        // Obtener la fecha de la cabecera
        Calendar currentDate = Calendar.getInstance();
        // Items with the same year and month get the same id and share one header. The library
        // groups only consecutive items, so entries should be ordered by date. MONTH is
        // zero-based, so March 2015 gives 2015 * 100 + 2 = 201502.
        currentDate.setTimeInMillis(currentTraining.startTime);
        // Transformar la fecha en un id de cabecera (año * 100 + mes)
        return currentDate.get(Calendar.YEAR) * 100 + currentDate.get(Calendar.MONTH);
    }

    // Rellena los datos de la cabecera del item
    @Override
    public final View getHeaderView(int position, View v, ViewGroup parent) {
        HistoryHeaderHolder item;

        // Crear el holder
        if (v == null) {
            // Instanciar el holder
            item = new HistoryHeaderHolder();
            // Obtener el layout del header
            v = inflater.inflate(R.layout.item_header_historial, parent, false);
            // Obtener los campos del holder
            item.headerText = (TextView) v.findViewById(R.id.textViewHeader);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (HistoryHeaderHolder) v.getTag();
        }

        // Establecer los valores
        final TextView headerText = item.headerText;
        Training training = entries.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(training.startTime);
        // getMonths() is also zero-based, so indexing it with Calendar.MONTH gives the matching
        // name in the device locale.
        String month = new DateFormatSymbols(Locale.getDefault()).getMonths()[cal.get(Calendar.MONTH)];
        headerText.setText(month + " " + cal.get(Calendar.YEAR));

        return v;
    }

    // BaseAdapter

    // Obtiene el recuento de items
    @Override
    public final int getCount() {
        return entries.size();
    }

    // Obtiene un item por su posición
    @Override
    public final Object getItem(int index) {
        return entries.get(index);
    }

    // Obtiene el id de un item por su posición
    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it does not follow a training if the list order changes.
        return position;
    }

    // Rellena los datos del item
    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        HistoryItemHolder item;

        // Crear el holder
        if (v == null) {
            // Instanciar el holder
            item = new HistoryItemHolder();
            // Obtener el layout del item
            v = inflater.inflate(R.layout.item_historial, parent, false);
            // Obtener los campos del holder
            item.dayText = (TextView) v.findViewById(R.id.textViewDia);
            item.distanceText = (TextView) v.findViewById(R.id.textViewDistancia);
            item.timeText = (TextView) v.findViewById(R.id.textViewTiempo);
            item.totalTimeText = (TextView) v.findViewById(R.id.textViewTiempoTotal);
            item.nameText = (TextView) v.findViewById(R.id.textViewNombreEntreno);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (HistoryItemHolder) v.getTag();
        }

        // Seleccionar el entrenamiento del item
        Training training = entries.get(position);
        // Only the exact value "km" is metric. Any other stored value, or none, with the default
        // "km" aside, shows miles.
        boolean metric = preferences.getString("key_unidades_seguimiento", "km").equals("km");

        // Establecer los valores
        // - lugar o nombre del entreno
        item.nameText.setText(training.location);
        // - dia del entreno
        final TextView dayText = item.dayText;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(training.startTime);
        dayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        // - distancia
        final TextView distanceText = item.distanceText;
        // Dividing by 1000 gives km and by 1609.3472 gives miles, so 5000 shows "5.0 km" or "3.1
        // mi". The decimal separator follows the default locale.
        float divisor = metric ? 1000f : 1609.3472f;
        distanceText.setText(String.format("%.1f", training.distance / divisor) + " " + (metric ? "km" : "mi"));
        // - tiempo (HH:mm de inicio y fin)
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(training.startTime);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(training.endTime);
        int startMinute = start.get(Calendar.MINUTE);
        int startHour = start.get(Calendar.HOUR_OF_DAY);
        // Hours and minutes are zero-padded to two digits, so 9:05 becomes "09:05".
        String startText = (startHour < 10 ? "0".concat(String.valueOf(startHour)) : String.valueOf(startHour))
                + ":" + (startMinute < 10 ? "0".concat(String.valueOf(startMinute)) : String.valueOf(startMinute));
        int endMinute = end.get(Calendar.MINUTE);
        int endHour = end.get(Calendar.HOUR_OF_DAY);
        String endText = (endHour < 10 ? "0".concat(String.valueOf(endHour)) : String.valueOf(endHour))
                + ":" + (endMinute < 10 ? "0".concat(String.valueOf(endMinute)) : String.valueOf(endMinute));
        item.timeText.setText(String.format(context.getString(R.string.desde_hasta), startText, endText));
        // - tiempo total
        long time = training.endTime - training.startTime;
        // The minute remainder always gets one added. For example, 3,725,000 ms gives 62 whole
        // minutes, so minutes = 2 + 1 = 3 and hours = 1. A zero-length training shows 1 minute.
        int totalMinutes = (int) ((time / (1000 * 60)) % 60) + 1;
        int hours = (int) (time / (1000 * 60 * 60));
        String timeTotal;
        // Formato del tiempo de entrenamiento
        if (hours == 0) {
            timeTotal = String.format(context.getString(R.string.en_tanto), String.valueOf(totalMinutes));
        } else {
            timeTotal = String.format(context.getString(R.string.en_tanto2), String.valueOf(hours), String.valueOf(totalMinutes));
        }
        // Establecer el valor
        item.totalTimeText.setText(timeTotal);

        return v;
    }

    // VIEWHOLDER

    final class HistoryItemHolder {
        TextView    nameText;
        TextView    dayText;
        TextView    distanceText;
        TextView    timeText;
        TextView    totalTimeText;
    }

    final class HistoryHeaderHolder {
        TextView    headerText;
    }
}
