/*
 * Lists the average speed or pace of each lap of the workout held by the host
 * EntrenoHistorialItemActivity, and LapSplitAdapter draws each row as a bar scaled to the width of
 * valueView. The first list is built in a one-shot global layout listener, because the bar scale
 * needs valueView's measured size, and it uses distance laps of 1000. Three spinners then change
 * the measure mode, the lap length and speed versus pace. Each listener rebuilds the lap list
 * through Track.getLapsos, patches a single-lap result from the stored summary, recomputes the
 * scale and sets a new adapter. The fields measureMode, lapsoLength and speedMode carry the
 * current choice between listeners. The Seen flags and reloadOnSelect decide which selection
 * callbacks are ignored.
 */
package com.galronor.now.nowrun.entreno.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.EntrenoHistorialItemActivity;
import com.galronor.now.nowrun.adapters.LapSplitAdapter;
import com.galronor.now.nowrun.data.PaceEntry;
import com.galronor.now.nowrun.data.Track;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.tracking.BaseFragment;
import com.galronor.now.nowrun.utilities.Constants.MeasureType;
import com.galronor.now.nowrun.utilities.Constants.SortOrder;
import com.galronor.now.nowrun.utilities.TrainingUtils;

import java.util.List;

/**
 * Muestra los datos de cada vuelta/lapso
 * La velocidad media en cada vuelta se muestra con una barra horizontal, formando un gráfico visual
 * El modo de cálculo (distancia/duración), la longitud de cada vuelta y si se muestra la velocidad o el ritmo, son configurables
 */
public final class LapsFragment extends BaseFragment
{
    /**
     * Replaced with a new LapSplitAdapter on every rebuild rather than updated in place.
     */
    private LapSplitAdapter lapsAdapter;
    /**
     * Measured size of valueView, taken in the layout listener. Both are 0 until that listener
     * runs, and any scale or adapter built before then would use width 0.
     */
    private int viewHeight, viewWidth;
    /**
     * The defaults match the first list built in the layout listener: distance laps of length
     * 1000, shown as speed (FIRST). SECOND selects pace.
     */
    private MeasureType measureMode = MeasureType.DISTANCIA;
    private int speedMode = SortOrder.FIRST;
    private long lapsoLength = 1000;
    /**
     * Each Seen flag starts false, so a spinner's first onItemSelected only records that it fired.
     * The distance listener clears reloadOnSelect when it swaps lapsoSpinner's adapter, so the
     * next lapso callback sets it back to true instead of reloading a second time.
     */
    private boolean distanceSpinnerSeen = false, lapsoSpinnerSeen = false, speedSpinnerSeen = false, reloadOnSelect = true;
    private Spinner lapsoSpinner;
    private ArrayAdapter<CharSequence> lapsoDistAdapter;
    private ListView listView;
    private TextView unitsView, valueView;
    // Actividad conectada al fragmento
    private EntrenoHistorialItemActivity activity;

    public static LapsFragment newInstance()
    {
        return new LapsFragment();
    }

    /**
     * Calcula la escala que se usará para el gráfico de barras, que muestra las velocidades/ritmos medios por cada vuelta
     * @param paceEntries velocidades/ritmos medios
     * @return escala
     */
    public float computeScale(List<PaceEntry> paceEntries)
    {
        // In speed mode the loop keeps the highest speed. In pace mode minPace keeps the highest
        // getPaceSeconds value.
        float maxSpeed = 0;
        int minPace = 0;
        for(int i = 0; i < paceEntries.size(); i++)
        {
            // Velocidad
            if(speedMode == SortOrder.FIRST)
            {
                if(paceEntries.get(i).speed > maxSpeed)
                    maxSpeed = paceEntries.get(i).speed;
            }
            // Ritmo
            else if(speedMode == SortOrder.SECOND)
            {
                if(paceEntries.get(i).getPaceSeconds() > minPace)
                    minPace = paceEntries.get(i).getPaceSeconds();
            }
        }

        // Copying viewWidth into a float makes the division below a float division, even when the
        // divisor is the int pace value.
        float tmp = viewWidth;

        // The width is divided by the largest value, so that value times the scale equals
        // viewWidth: a width of 600 and a top speed of 12 give 50. Any mode other than FIRST uses
        // the pace maximum. With an empty list or all-zero values the divisor is 0 and the result
        // is Infinity, or NaN when viewWidth is also 0.
        return tmp / (SortOrder.FIRST != speedMode ? minPace : maxSpeed);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_entreno_lapso, container, false);
    }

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
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        // Reset on every view creation, because the new spinners fire their initial selections
        // again and those must not trigger reloads.
        distanceSpinnerSeen = false;
        lapsoSpinnerSeen = false;
        speedSpinnerSeen = false;

        // Obtener componentes del layout
        unitsView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewLapso);
        valueView = rootView.findViewById(com.proyecto.atoquedepito.R.id.textViewValor);
        // The bar scale needs valueView's real width, which is 0 before layout, so the first list
        // is built in a layout listener rather than directly here.
        valueView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself only on API 16 and later. Below that it stays
                // registered and rebuilds the adapter on each layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    valueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                viewWidth = valueView.getWidth();
                viewHeight = valueView.getHeight();

                // Crear adaptador para el listview
                long ti = System.currentTimeMillis();

                // The first list always uses distance laps of 1000, whatever the spinner fields
                // hold, and unlike the listeners it does not patch a single-lap result.
                List<PaceEntry> paceEntries = Track.getLapsos(activity.tracks, activity, MeasureType.DISTANCIA, 1000, activity.workoutId, activity.useKilometers);

                long tf = System.currentTimeMillis();
                Log.d("xxx", "Total: " + (tf - ti));

                // listView is assigned only after this listener is registered, but the callback
                // runs on a later layout pass, and by then listView is set.
                lapsAdapter = new LapSplitAdapter(activity, paceEntries, viewWidth, viewHeight, speedMode, activity.useKilometers, computeScale(paceEntries));
                listView.setAdapter(lapsAdapter);
            }
        });

        listView = rootView.findViewById(com.proyecto.atoquedepito.R.id.listView);

        Spinner distanceSpinner = rootView.findViewById(com.proyecto.atoquedepito.R.id.spinnerDuracionDistancia);
        lapsoSpinner  = rootView.findViewById(com.proyecto.atoquedepito.R.id.spinnerLapso);
        Spinner speedSpinner = rootView.findViewById(com.proyecto.atoquedepito.R.id.spinnerVelocidadRitmo);

        ArrayAdapter<CharSequence> distanceAdapter = ArrayAdapter.createFromResource(activity, com.proyecto.atoquedepito.R.array.items_spinner_distancia_duracion, android.R.layout.simple_spinner_dropdown_item);
        // The lap-length options are picked by unit system, from the km or the mi array; the
        // distance listener repeats this choice when switching back to distance mode.
        lapsoDistAdapter = ArrayAdapter.createFromResource(activity, activity.useKilometers ? com.proyecto.atoquedepito.R.array.items_spinner_lapso_distancia_km : com.proyecto.atoquedepito.R.array.items_spinner_lapso_distancia_mi, android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(activity, com.proyecto.atoquedepito.R.array.items_spinner_velocidad_ritmo, android.R.layout.simple_spinner_dropdown_item);

        distanceSpinner.setAdapter(distanceAdapter);
        lapsoSpinner.setAdapter(lapsoDistAdapter);
        speedSpinner.setAdapter(speedAdapter);

        // Opciones tipo de lapso (distancia/duración)
        distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // measureMode is updated even on the first, ignored callback. Position 0 is
                // distance and any other position is duration.
                measureMode = position == 0 ? MeasureType.DISTANCIA : MeasureType.DURACION;

                if (distanceSpinnerSeen) {
                    // Reset to the length that the lapso listener's position 0 also maps to: 1000
                    // in distance mode, 300 in duration mode.
                    lapsoLength = measureMode == MeasureType.DISTANCIA ? 1000 : 300;
                    // Stops the lapso callback that follows the adapter swap below from rebuilding
                    // the list a second time.
                    reloadOnSelect = false;

                    // Cambiar las opciones de longitud del lapso
                    ArrayAdapter<CharSequence> lapAdapter;
                    if (measureMode == MeasureType.DISTANCIA) {
                        unitsView.setText(activity.useKilometers ? "km" : "mi");
                        lapAdapter = ArrayAdapter.createFromResource(activity, activity.useKilometers ? com.proyecto.atoquedepito.R.array.items_spinner_lapso_distancia_km : com.proyecto.atoquedepito.R.array.items_spinner_lapso_distancia_mi, android.R.layout.simple_spinner_item);
                    } else {
                        unitsView.setText("min");
                        lapAdapter = ArrayAdapter.createFromResource(activity, com.proyecto.atoquedepito.R.array.items_spinner_lapso_duracion, android.R.layout.simple_spinner_item);
                    }
                    lapsoSpinner.setAdapter(lapAdapter);

                    List<PaceEntry> paceEntries = Track.getLapsos(activity.tracks, activity, measureMode, lapsoLength, activity.workoutId, activity.useKilometers);

                    // Ajuste si solo hay un lapso
                    if (paceEntries.size() == 1) {
                        // A single lap is overwritten with whole-workout figures. Speed is the
                        // stored summary's average speed times 3.6 or 2.2369363, by unit system
                        // (avgSpeed 2.5 gives 9.0 with km). Pace comes from the wall-clock minutes
                        // between start and end (1,800,000 ms gives 30). Descent and ascent become
                        // the bounds. The other two listeners repeat the same patch.
                        paceEntries.get(0).speed = Training.loadSummary(activity, activity.workoutId).avgSpeed * (activity.useKilometers ? 3.6f : 2.2369363f);
                        paceEntries.get(0).pace = TrainingUtils.formatPace(activity.useKilometers, ((activity.workout.endTime - activity.workout.startTime) / 60000f), activity.summary.distance);
                        paceEntries.get(0).lowerBound = activity.workout.descent;
                        paceEntries.get(0).upperBound = activity.workout.ascent;
                    }

                    // The scale is computed after the patch, so a replaced single-lap speed sets
                    // the bar width.
                    lapsAdapter = new LapSplitAdapter(activity, paceEntries, viewWidth, viewHeight, speedMode, activity.useKilometers, computeScale(paceEntries));
                    listView.setAdapter(lapsAdapter);

                    // The header switches between the speed and the pace label to match speedMode.
                    valueView.setText(speedMode == SortOrder.FIRST ? com.proyecto.atoquedepito.R.string.entreno_lapso_velocidad : com.proyecto.atoquedepito.R.string.entreno_lapso_ritmo);
                } else
                    distanceSpinnerSeen = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Opciones longitud del lapso
        lapsoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Positions 0 to 3 map to 300, 600, 900 or 1200 in duration mode and to 1000,
                // 5000, 15000 or 20000 in distance mode; any other position keeps the previous
                // length. The length is updated even when no reload follows.
                if (measureMode == MeasureType.DURACION)
                    switch (position) {
                        case 0:
                            lapsoLength = 300;
                            break;
                        case 1:
                            lapsoLength = 600;
                            break;
                        case 2:
                            lapsoLength = 900;
                            break;
                        case 3:
                            lapsoLength = 1200;
                            break;
                        default:
                            break;
                    }
                else if (measureMode == MeasureType.DISTANCIA)
                    switch (position) {
                        case 0:
                            lapsoLength = 1000;
                            break;
                        case 1:
                            lapsoLength = 5000;
                            break;
                        case 2:
                            lapsoLength = 15000;
                            break;
                        case 3:
                            lapsoLength = 20000;
                            break;
                        default:
                            break;
                    }

                // The list is rebuilt only once the initial callback has passed and no adapter
                // swap from the distance listener is pending.
                if (lapsoSpinnerSeen && reloadOnSelect) {
                    List<PaceEntry> paceEntries = Track.getLapsos(activity.tracks, activity, measureMode, lapsoLength, activity.workoutId, activity.useKilometers);

                    // Ajuste si solo hay un lapso
                    if (paceEntries.size() == 1) {
                        paceEntries.get(0).speed = Training.loadSummary(activity, activity.workoutId).avgSpeed * (activity.useKilometers ? 3.6f : 2.2369363f);
                        paceEntries.get(0).pace = TrainingUtils.formatPace(activity.useKilometers, ((activity.workout.endTime - activity.workout.startTime) / 60000f), activity.summary.distance);
                        paceEntries.get(0).lowerBound = activity.workout.descent;
                        paceEntries.get(0).upperBound = activity.workout.ascent;
                    }

                    lapsAdapter = new LapSplitAdapter(activity, paceEntries, viewWidth, viewHeight, speedMode, activity.useKilometers, computeScale(paceEntries));
                    listView.setAdapter(lapsAdapter);

                    valueView.setText(speedMode == SortOrder.FIRST ? com.proyecto.atoquedepito.R.string.entreno_lapso_velocidad : com.proyecto.atoquedepito.R.string.entreno_lapso_ritmo);
                } else {
                    // The first callback only marks the spinner as seen. The callback after a mode
                    // switch just restores reloadOnSelect, because the distance listener already
                    // rebuilt the list for the new mode.
                    if (!lapsoSpinnerSeen)
                        lapsoSpinnerSeen = true;
                    else if (!reloadOnSelect)
                        reloadOnSelect = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Opciones si se muestra velocidad o ritmo medio por lapso
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 shows speed (FIRST) and any other position shows pace (SECOND); the
                // mode also changes which maximum computeScale uses.
                speedMode = position == 0 ? SortOrder.FIRST : SortOrder.SECOND;

                // The lap data is fetched again even though only the display mode changed, and
                // then the scale and adapter are rebuilt.
                if (speedSpinnerSeen) {
                    List<PaceEntry> paceEntries = Track.getLapsos(activity.tracks, activity, measureMode, lapsoLength, activity.workoutId, activity.useKilometers);

                    // Ajuste si solo hay un lapso
                    if (paceEntries.size() == 1) {
                        paceEntries.get(0).speed = Training.loadSummary(activity, activity.workoutId).avgSpeed * (activity.useKilometers ? 3.6f : 2.2369363f);
                        paceEntries.get(0).pace = TrainingUtils.formatPace(activity.useKilometers, ((activity.workout.endTime - activity.workout.startTime) / 60000f), activity.summary.distance);
                        paceEntries.get(0).lowerBound = activity.workout.descent;
                        paceEntries.get(0).upperBound = activity.workout.ascent;
                    }

                    lapsAdapter = new LapSplitAdapter(activity, paceEntries, viewWidth, viewHeight, speedMode, activity.useKilometers, computeScale(paceEntries));
                    listView.setAdapter(lapsAdapter);

                    valueView.setText(speedMode == SortOrder.FIRST ? com.proyecto.atoquedepito.R.string.entreno_lapso_velocidad : com.proyecto.atoquedepito.R.string.entreno_lapso_ritmo);
                } else
                    speedSpinnerSeen = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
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
