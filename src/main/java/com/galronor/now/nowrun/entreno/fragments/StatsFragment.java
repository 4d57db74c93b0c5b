/*
 * Fills the statistics text views once with whole-workout figures read from the host
 * EntrenoHistorialItemActivity: distance, accumulated and per-direction elevation, total and
 * moving duration, pace, average, moving-average and maximum speed, and the altitude range.
 * onAttach keeps the activity and onViewCreated does all the work. activity.useKilometers picks
 * the unit factors and labels throughout, and nothing refreshes after the view is built.
 */
package com.galronor.now.nowrun.entreno.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.EntrenoHistorialItemActivity;
import com.galronor.now.nowrun.tracking.BaseFragment;
import com.galronor.now.nowrun.utilities.TrainingUtils;

/**
 * Muestra los datos que comprenden todo el entreno
 */
public final class StatsFragment extends BaseFragment
{
    /**
     * Set in onAttach and read without a null check in onViewCreated, so the host must be an
     * EntrenoHistorialItemActivity.
     */
    private EntrenoHistorialItemActivity activity;
    // Otros
    private TextView distanceValueView, distanceUnitsView, durationView, movingDurationView, maxSpeedView,
            maxSpeedUnitsView, avgSpeedView, avgSpeedUnitsView, movingAvgSpeedView, unitsView, maxAltitudeView,
            minAltitudeView, positiveGainView, negativeGainView, paceView, paceUnitsView, elevationGainView;

    public static StatsFragment newInstance()
    {
        return new StatsFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
    { return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_entreno_estadisticas, container, false); }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Get the activity this fragment is attached to.
        if(context instanceof EntrenoHistorialItemActivity)
            activity = (EntrenoHistorialItemActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public void onViewCreated(Bundle savedInstanceState)
    {
        super.onViewCreated(savedInstanceState);

        // Distancia
        distanceValueView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorDistancia);
        // Accumulated elevation is shown as ascent plus descent from the workout record.
        elevationGainView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorDesnivelAcumulado);
        distanceUnitsView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUnidadesDistancia);
        // Distance is divided by 1000 or 1609.3472 and printed with two decimals in the default
        // locale, so the separator may be a comma; 5234 gives 5.23 in km.
        distanceValueView.setText(String.format("%.2f", (activity.summary.distance / ((activity.useKilometers) ? 1000f : 1609.3472f))));
        distanceUnitsView.setText(activity.useKilometers ? "km" : "mi");
        // Desnivel acumulado
        elevationGainView.setText("" + (activity.workout.ascent + activity.workout.descent));

        // Duracion total
        durationView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorDuracion);
        movingDurationView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorDuracionMov);
        // Total duration comes from the workout's own text, while the moving duration below is
        // formatted here from summary.movingTime.
        durationView.setText(activity.workout.getDurationText());
        // movingTime is split into seconds, minutes and uncapped hours: 3,725,000 gives 1 h, 2 min
        // and 5 s, shown as 01:02:05. Each part is zero-padded to two digits. Under one minute
        // only the seconds show, e.g. 45, and under one hour the hours part is dropped, e.g.
        // 02:05.
        long time = activity.summary.movingTime;
        int seconds = (int) (time / 1000L) % 60;
        int minutes = (int) ((time / 60000L) % 60L);
        int hours = (int) (time / 3600000L);
        // Formato segundos
        String formattedSeconds = (seconds < 10) ? ("0" + String.valueOf(seconds)) : String.valueOf(seconds);
        // Formato minutos
        String formattedMinutes = (minutes < 10) ? ("0" + String.valueOf(minutes)) : String.valueOf(minutes);
        // Formato horas
        String formattedHours = ((hours < 10) ? ("0" + String.valueOf(hours)) : String.valueOf(hours));
        // Duracion
        formattedSeconds = (minutes != 0 || hours != 0) ? (((hours == 0) ? "" : (formattedHours + ":")) + formattedMinutes + ":" + formattedSeconds) : formattedSeconds;
        // Mostrar
        movingDurationView.setText(formattedSeconds);

        // Ritmo
        paceView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorRitmo);
        paceUnitsView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUnidadesRitmo);
        // Pace uses the wall-clock minutes between start and end, not the moving time, over the
        // summary distance.
        paceView.setText(TrainingUtils.formatPace(activity.useKilometers, ((activity.workout.endTime - activity.workout.startTime) / 60000f), activity.summary.distance));
        paceUnitsView.setText(activity.useKilometers ? "km/min" : "mi/min");

        // Velocidad media
        avgSpeedView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorVelocidadMedia);
        avgSpeedUnitsView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUnidadesVelocidadMedia);
        // Speeds are multiplied by 3.6 or 2.2369363, by unit system, and shown with one decimal:
        // 2.5 gives 9.0 km/h.
        avgSpeedView.setText(String.format("%.1f", (activity.summary.avgSpeed * (activity.useKilometers ? 3.6f : 2.2369363f))));
        avgSpeedUnitsView.setText(activity.useKilometers ? "km/h" : "mi/h");
        // Velocidad media en movimiento
        movingAvgSpeedView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorVelocidadMediaMov);
        unitsView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUnidadesVelocidadMediaMov);
        // Moving-average speed uses the same factor and format as the average speed above.
        movingAvgSpeedView.setText(String.format("%.1f", (activity.summary.avgMovingSpeed * (activity.useKilometers ? 3.6f : 2.2369363f))));
        unitsView.setText(activity.useKilometers ? "km/h" : "mi/h");
        // Velocidad maxima
        maxSpeedView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorVelocidadMax);
        maxSpeedUnitsView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewUnidadesVelocidadMax);
        maxSpeedView.setText(String.format("%.1f", ((activity.summary.maxSpeed * ((activity.useKilometers) ? 3.6f : 2.2369363f)))));
        maxSpeedUnitsView.setText(activity.useKilometers ? "km/h" : "mi/h");

        // Desnivel
        maxAltitudeView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorAltitudMax);
        minAltitudeView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorAltitudMin);
        positiveGainView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorDesnivelPos);
        // The altitudes set below are truncated to int, and a minAltitude of exactly 99999 is
        // shown as 0.
        negativeGainView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValorDesnivelNeg);

        // Altitud //
                minAltitudeView.setText("" + (activity.summary.minAltitude != 99999 ? (int) activity.summary.minAltitude : 0));
        maxAltitudeView.setText("" + (int) activity.summary.maxAltitude);
        // Desnivel
        positiveGainView.setText("" + activity.workout.descent);
        negativeGainView.setText("" + activity.workout.ascent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
