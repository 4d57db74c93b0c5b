/*
 * Renders a modality's timing table: a header row with one column per control point, a left column
 * of participant names, and one row of formatted times per participant. updateTable clears and
 * rebuilds the whole table each time the data or its order changes. Tapping a header sorts by that
 * control point, with each column alternating direction through orderStates; the menu's order
 * action sorts by name, alternating through ascending. A touch listener on the root view scrolls
 * both vertical scrollers and the horizontal scroller by the same finger movement. All view
 * lookups go through findCachedView, whose cache is emptied when the view is destroyed.
 */
package com.galronor.now.nowrun.tracking;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.now.nowrun.ResourceIds;
import com.galronor.now.nowrun.data.response.ResponseCronoModalidad;
import com.galronor.now.nowrun.data.usedinresponse.CronoParticipante;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.utilities.HScroll;
import com.galronor.now.nowrun.utilities.VScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows each participant's control-point times as a table in landscape. In any other orientation,
 * finish() is called on getActivity() instead.
 */
public final class CronoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Maps Integer view ids to the Views found for them in the current layout.
     */
    private HashMap viewCache;
    /**
     * Header views in the order of getPuntosControl(), so a header's index here is the
     * control-point position that onClick passes to orderCronosByPC.
     */
    private final List<View> puntoControlViews=new ArrayList<>();
    /**
     * One direction flag per control point, added in onViewCreated. Each flag is passed to the
     * sort and then inverted, so every column alternates on its own.
     */
    private final List<Boolean> orderStates = new ArrayList<>();
    /**
     * Direction state for sorting by name. The first press passes !true, that is false, and then
     * stores false.
     */
    private boolean ascending=true;
    /**
     * Last touch position. It is set on ACTION_DOWN and advanced on each ACTION_MOVE, so every
     * scroll step uses only the movement since the previous event.
     */
    private float touchX;
    private float touchY;

    private ResponseCronoModalidad crono;

    /**
     * Used on recreation; crono is then read back from the arguments in onCreate.
     */
    public CronoFragment(){ //used when the fragment is destroyed and created such as on a rotation
    }
    /**
     * Stores crono in the arguments under "crono" so a recreated instance can recover it.
     */
    public CronoFragment(ResponseCronoModalidad crono) {
        this();
        this.crono=crono;
        Bundle args = new Bundle();
        args.putSerializable("crono", crono);
        setArguments(args);
    }



    /**
     * Only landscape shows the table. With crono data, it empties the three containers and the
     * header list, hides the no-crono text and rebuilds everything. Without data, only the
     * no-crono text is shown.
     */
    private void updateTable(){
        Resources res = getResources();
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (crono.hasCrono()) {
                ((LinearLayout)findCachedView(com.galronor.now.nowrun.ResourceIds.IdConstants.all_rows)).removeAllViewsInLayout();
                ((LinearLayout)findCachedView(com.galronor.now.nowrun.ResourceIds.IdConstants.row_header)).removeAllViewsInLayout();
                ((LinearLayout)findCachedView(com.galronor.now.nowrun.ResourceIds.IdConstants.scroll_participantes)).removeAllViewsInLayout();
                // Cleared together with the header row so that indexOf positions match the newly
                // built headers.
                puntoControlViews.clear();
                ((TextView)findCachedView(com.galronor.now.nowrun.ResourceIds.IdConstants.text_view_no_crono)).setVisibility(View.GONE);
                for (String puntoControl:crono.getPuntosControl()) {
                    TextView puntoControlView = (TextView)(getActivity()).getLayoutInflater().inflate(com.proyecto.atoquedepito.R.layout.item_table_header, null).findViewById(com.proyecto.atoquedepito.R.id.text_view);
                    puntoControlView.setText(puntoControl);
                    // Headers and time cells share a fixed width of 400, so each header sits above
                    // its column of times.
                    puntoControlView.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
                    puntoControlViews.add(puntoControlView);
                    ((LinearLayout)findCachedView(ResourceIds.IdConstants.row_header)).addView(puntoControlView);
                }
                // Only header views get this fragment as click listener, so onClick always
                // receives one of them.
                for(View puntoControlView:puntoControlViews){
                    puntoControlView.setOnClickListener(this);
                }
                // The names column starts with an invisible entry that still takes up its space
                // above the first name.
                TextView firstRow = (TextView)(getActivity()).getLayoutInflater().inflate(com.proyecto.atoquedepito.R.layout.item_table_first_row, null).findViewById(com.proyecto.atoquedepito.R.id.text_view);
                firstRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                firstRow.setVisibility(View.INVISIBLE);
                // set first row
                ((LinearLayout)findCachedView(ResourceIds.IdConstants.scroll_participantes)).addView(firstRow);
                for (CronoParticipante cronoParticipante:crono.getCronos()) {
                    // set names in first slot
                    TextView nombre = (TextView)(getActivity()).getLayoutInflater().inflate(com.proyecto.atoquedepito.R.layout.item_table_first_row, null).findViewById(com.proyecto.atoquedepito.R.id.text_view);
                    // The display name is looked up by participant id, not carried in the timing
                    // data.
                    nombre.setText(Participante.getItem(getActivity(), cronoParticipante.getIdParticipante()).getNombreYApellidos(getActivity()));
                    nombre.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((LinearLayout)findCachedView(ResourceIds.IdConstants.scroll_participantes)).addView(nombre);

                    LinearLayout layout = (LinearLayout)(getActivity()).getLayoutInflater().inflate(com.proyecto.atoquedepito.R.layout.table_row, null).findViewById(com.proyecto.atoquedepito.R.id.row);
                    // One cell per recorded time, in control-point order. A time of 0 shows
                    // "--:--:--" with the no_time background. Any other value is read as epoch
                    // milliseconds and formatted in the default time zone, so 3600000 shows
                    // 01:00:00 only where that zone is UTC.
                    for (long time:cronoParticipante.getTiempos()) {
                        TextView view = (TextView)(getActivity()).getLayoutInflater().inflate(com.proyecto.atoquedepito.R.layout.item_table_row, null).findViewById(com.proyecto.atoquedepito.R.id.text_view);
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        view.setText(time!=0? formatter.format(new Date(time)):"--:--:--");
                        view.setBackgroundResource(time!=0?com.proyecto.atoquedepito.R.color.time:com.proyecto.atoquedepito.R.color.no_time);
                        view.setLayoutParams(new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layout.addView(view);
                    }
                    ((LinearLayout)findCachedView(ResourceIds.IdConstants.all_rows)).addView(layout);
                }
            }else{
                ((TextView)findCachedView(com.galronor.now.nowrun.ResourceIds.IdConstants.text_view_no_crono)).setVisibility(View.VISIBLE);
            }
        }else{
            // In portrait or any non-landscape orientation, the hosting activity is closed
            // instead.
            getActivity().finish();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_crono_modalidad, container, false);
        // ACTION_DOWN records the start, ACTION_MOVE scrolls by the movement since the last event,
        // and ACTION_UP scrolls by whatever is left. For example, a down at x=100 followed by a
        // move to x=80 calls scrollBy(20, 0) on each scroller.
        view.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Get the action that was done on this touch event
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // store the position when the user's finger was pressed down
                        touchX = motionEvent.getX();
                        touchY =motionEvent.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Get the position when the user released his/her finger
                        float currentX = motionEvent.getX();
                        float currentY = motionEvent.getY();
                        ((VScroll)findCachedView(ResourceIds.IdConstants.v_scroll)).scrollBy((int)(touchX -currentX),(int)(touchY -currentY));
                        ((VScroll)findCachedView(ResourceIds.IdConstants.v_scroll_participantes)).scrollBy((int)(touchX -currentX),(int)(touchY -currentY));
                        ((HScroll)findCachedView(ResourceIds.IdConstants.h_scroll)).scrollBy((int)(touchX -currentX),(int)(touchY -currentY));
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Get the current position while the finger moves
                        float currentX = motionEvent.getX();
                        float currentY = motionEvent.getY();
                        ((VScroll)findCachedView(ResourceIds.IdConstants.v_scroll)).scrollBy((int)(touchX -currentX),(int)(touchY -currentY));
                        ((VScroll)findCachedView(ResourceIds.IdConstants.v_scroll_participantes)).scrollBy((int)(touchX -currentX),(int)(touchY -currentY));
                        ((HScroll)findCachedView(ResourceIds.IdConstants.h_scroll)).scrollBy((int)(touchX -currentX),(int)(touchY -currentY));
                        // Advancing the reference point keeps later moves incremental, so no
                        // distance is applied twice.
                        touchX=currentX;
                        touchY=currentY;
                        break;
                    }
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
        return view;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments outlive a recreation, which builds the fragment with no crono.
        crono = (ResponseCronoModalidad) arguments.getSerializable("crono");
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(com.proyecto.atoquedepito.R.menu.menu_crono, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Adds one false flag per control point so orderStates lines up with the header positions.
        if (crono.hasCrono()) {
            for (String puntosControl : crono.getPuntosControl()) {
                orderStates.add(false);
            }
        }
        // Built here because findCachedView needs getView(), which is only set once the view has
        // been created.
        updateTable();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch  (item.getItemId()) {
            case com.proyecto.atoquedepito.R.id.action_info:
                new AlertDialog.Builder(getActivity())
                        .setMessage("Puedes ordenar los tiempos para cada punto de control pulsando en el nombre de cad punto de control")
                        .setPositiveButton(com.proyecto.atoquedepito.R.string.aceptar, null)
                        .show();
                break;
            case com.proyecto.atoquedepito.R.id.action_order:
                // The sort receives the inverse of the stored flag, and the flag is then flipped.
                // Presses therefore pass false, true, false and so on.
                crono.orderCronosByName(getActivity(), !ascending);
                ascending =!ascending;
                updateTable();
                break;
            default:
                break;
        }
        // Returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each id is looked up once, then served from the cache. When getView() gives null, null is returned
     * without caching. A null lookup result is stored but searched again on the next call.
     */
    public final View findCachedView(int id) {
        // Created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops views from the destroyed layout, so ids are searched again in the next one instead
        // of returning detached views.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public final void onClick(View v) {
        // The tapped header's index, which is its control-point position.
        int position=puntoControlViews.indexOf(v);
        // Sorts by the current flag and then inverts it. For example, the first tap on column 2
        // passes false and the second passes true.
        crono.orderCronosByPC(position, orderStates.get(position));
        orderStates.set(position, !orderStates.get(position));
        updateTable();
    }

}
