/*
 * Binds each PaceEntry to a lap row showing its label, either a speed or a pace, a horizontal bar
 * sized from that value, and two elevation figures in metres. Display mode, units and the
 * pixels-per-unit scale are fixed in the constructor and read on every getView call; there are no
 * setters, so changing them means building a new adapter. Each inflated row keeps its subviews in
 * a RouteItemHolder stored on the view tag, so recycled rows skip the lookups.
 */
package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.PaceEntry;
import com.galronor.now.nowrun.holders.RouteItemHolder;
import com.galronor.now.nowrun.utilities.Constants;

import java.util.List;

public final class LapSplitAdapter extends ArrayAdapter<PaceEntry> {
    private Context context;
    private int barWidth;
    private int barHeight;
    /**
     * Pixels per unit of the plotted value: with scale 15, a speed of 10 gives a 150 px bar; in
     * any other mode it multiplies the seconds from getPaceSeconds instead.
     */
    private float scale;
    private int displayMode;
    /**
     * Chooses only the km/h or mi/h suffix; the speed number itself is shown as stored in the
     * entry.
     */
    private boolean metric;

    // Constructor
    public LapSplitAdapter(Context context, List<PaceEntry> entries, int barWidth, int barHeight, int displayMode, boolean metric, float scale) {
        super(context, R.layout.item_lapso, entries);
        this.context = context;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        this.displayMode = displayMode;
        this.metric = metric;
        this.scale = scale;
    }

    // ArrayAdapter

    // Rellena los datos de un item
    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        RouteItemHolder item;
        // Crear el holder
        if (v == null) {
            // Obtener el layout del item
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_lapso, parent, false);
            // Instanciar el holder
            item = new RouteItemHolder();
            // Obtener los subcomponentes del holder
            item.name = (TextView) v.findViewById(R.id.textViewLapso);
            // distance receives the speed or pace text below, container is the bar whose width is
            // set per row, and duration and time receive the lowerBound and upperBound values.
            item.distance = (TextView)v.findViewById(R.id.textViewValor);
            item.container = v.findViewById(R.id.viewValor);
            item.duration = (TextView) v.findViewById(R.id.textViewValorDesnivelPos);
            item.time = (TextView) v.findViewById(R.id.textViewValorDesnivelNeg);
            // Asignar el holder
            v.setTag(item);
        } else {
            // Recibir el holder
            item = (RouteItemHolder)v.getTag();
        }

        // Obtener los valores a mostrar
        PaceEntry entry = getItem(position);

        // Establecer valores
        String speed;
        boolean deleteDecimal;
        // - marca
        String label = entry.label;
        item.name.setText(label);
        // - velocidad o ritmo
        if (displayMode == Constants.SortOrder.FIRST) {
            // One decimal in the default locale, so the separator may be a comma or a point; a
            // trailing zero decimal is then stripped, e.g. 12.04 becomes "12.0" and then "12",
            // while 12.34 stays "12.3".
            speed = String.format("%.1f", entry.speed);
            deleteDecimal = speed.contains(",0") || speed.contains(".0");
            if (deleteDecimal) {
                speed = speed.replace(",0", "").replace(".0", "");
            }
            item.distance.setText(speed + (metric ? " km/h" : " mi/h"));
        } else {
            // Any other display mode shows pace through its own string form, with no unit suffix.
            item.distance.setText(entry.pace + "");
        }
        // - barra proporcional al valor
        RelativeLayout.LayoutParams container = new RelativeLayout.LayoutParams((int)((displayMode == Constants.SortOrder.FIRST ? entry.speed : entry.getPaceSeconds()) * scale), barHeight);
        // Width is truncated to whole pixels and height is barHeight; new LayoutParams are set on
        // every bind so a recycled row never keeps the previous row's bar width.
        item.container.setLayoutParams(container);

        // - desnivel positivo
        item.duration.setText(entry.lowerBound + " m");
        // - desnivel negativo
        item.time.setText(entry.upperBound + " m");

        return v;
    }
}
