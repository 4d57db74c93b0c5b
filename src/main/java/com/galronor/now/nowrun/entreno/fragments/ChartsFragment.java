/*
 * Builds two line charts, speed and altitude, from the track data of the host
 * EntrenoHistorialItemActivity, and logs how many milliseconds each chart took to set up. onAttach
 * keeps the host activity and onCreateView inflates the layout. onViewCreated is the BaseFragment
 * variant that takes only a Bundle and reads the inherited rootView. It asks Track for each point
 * list, styles both data sets the same way and hands each one to its chart.
 */
package com.galronor.now.nowrun.entreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.EntrenoHistorialItemActivity;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.tracking.BaseFragment;

/**
 * Muestra los gráficos de velocidad y altitud del entreno
 */
public final class ChartsFragment extends BaseFragment
{
    /**
     * Host activity captured in onAttach. It stays null for any other context, and onViewCreated
     * reads tracks, summary, workout and preferences from it, so the fragment has to be attached
     * to an EntrenoHistorialItemActivity.
     */
    private EntrenoHistorialItemActivity activity;

    public static ChartsFragment newInstance()
    {
        return new ChartsFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
    { return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_entreno_graficos, container, false); }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Get the activity this fragment is attached to.
        if(context instanceof EntrenoHistorialItemActivity)
            activity = (EntrenoHistorialItemActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("xxx", "onCreate");
    }


    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        // Start of the timing for the speed chart; the elapsed time is logged under the tag xxx.
        long ti = System.currentTimeMillis();

        // Obtener gráfico
        LineChart speedChart = rootView.findViewById(com.proyecto.atoquedepito.R.id.chartSpeed);

        // Obtener datos
        LineDataSet speedDataSet = new LineDataSet(Track.valuesVelocidad(activity.tracks, activity.summary, activity, activity.workout.trainingId, activity.preferences.getString("key_unidades", "km").equals("km")));
        // The last argument to valuesVelocidad is true when the key_unidades preference is "km" or
        // unset, since "km" is the default. The altitude query below takes no unit flag.
        speedDataSet.setColor(activity.getResources().getColor(com.proyecto.atoquedepito.R.color.colorPrimaryDark));
        speedDataSet.setFillColor(activity.getResources().getColor(com.proyecto.atoquedepito.R.color.colorAccent));
        // The line is drawn with a filled area under it, no point markers and no value labels; the
        // altitude set repeats these settings.
        speedDataSet.setDrawFilled(true);
        speedDataSet.drawCircles = false;
        speedDataSet.setDrawValues(false);
        speedDataSet.mode = LineDataSet.Mode.c;

        // Configurar eje X
        XAxis xAxis = speedChart.getXAxis();
        xAxis.position = XAxis.XAxisPosition.b;
        xAxis.setDrawGridLines(false);

        // Cambiar parámetros
        speedChart.getLegend().setEnabled(false);

        // Mostrar datos
        LineData dataSet = new LineData(speedDataSet);
        speedChart.setData(dataSet);
        // invalidate asks the chart to redraw with the data just set.
        speedChart.invalidate();
        speedChart.setDescription(null);

        // tf ends the speed timing and also starts the altitude timing that is logged at the end.
        long tf = System.currentTimeMillis();

        Log.d("xxx", "configurar velocidad: " + (tf - ti));

        // Obtener gráfico
        LineChart altitudeChart = rootView.findViewById(com.proyecto.atoquedepito.R.id.chartAltitude);

        // Obtener datos
        LineDataSet altitudeDataSet = new LineDataSet(Track.valuesAltitud(activity.tracks, activity, activity.workout.trainingId));
        altitudeDataSet.setColor(activity.getResources().getColor(com.proyecto.atoquedepito.R.color.colorPrimaryDark));
        altitudeDataSet.setFillColor(activity.getResources().getColor(com.proyecto.atoquedepito.R.color.colorAccent));
        altitudeDataSet.setDrawFilled(true);
        altitudeDataSet.drawCircles = false;
        altitudeDataSet.setDrawValues(false);
        altitudeDataSet.mode = LineDataSet.Mode.c;

        // Configurar eje X
        xAxis = altitudeChart.getXAxis();
        xAxis.position = XAxis.XAxisPosition.b;
        xAxis.setDrawGridLines(false);

        // Cambiar parámetros
        altitudeChart.getLegend().setEnabled(false);

        // Mostrar datos
        dataSet = new LineData(altitudeDataSet);
        altitudeChart.setData(dataSet);
        altitudeChart.invalidate();
        altitudeChart.setDescription(null);

        Log.d("xxx", "configurar altitud: " + (System.currentTimeMillis() - tf));
    }
}
