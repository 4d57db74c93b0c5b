/*
 * Shows one participant's tracking details in one modality. Both ids come from the intent, and the
 * title comes from the locally stored participant. The server is asked for extra information with
 * the device's timezone offset, and onSuccess fills checkpoint times, last location, battery,
 * accuracy, system data, sample count and photo. Whether the checkpoint section is used depends on
 * the modality recording a track; request errors are ignored.
 */
package com.galronor.now.nowrun.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.ResourceIds;
import com.galronor.now.nowrun.adapters.CheckpointTimeAdapter;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseCronoIndividual;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.data.usedinresponse.Participante;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public final class CronoIndividualActivity extends AppCompatActivity implements ResultCallback {
    /**
     * Extras keys read in onCreate; the getters let callers use the same keys when building the
     * intent.
     */
    private static String participanteKey = "id.participante";
    private static String modalidadKey = "id.modalidad";
    /**
     * Stays false when the modality is not found locally, which hides the checkpoint title and
     * leaves the list unfilled.
     */
    private boolean registrarTrack;
    private boolean useEstimas;
    private HashMap<Integer, View> viewCache;

    /**
     * Lazily creates the cache; a null lookup is stored as null and so is looked up again on the
     * next call.
     */
    private View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    public static final String getParticipanteKey() {
        return participanteKey;
    }

    public static final String getModalidadKey() {
        return modalidadKey;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crono_individual);
        // Chooses estimated over raw last location and defaults to estimated.
        this.useEstimas = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_estimas", true);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Bundle extras = this.getIntent().getExtras();
        int idParticipante;
        int idModalidad;
        // Without extras both ids are 0, and getInt also gives 0 for a missing key.
        if (extras != null) {
            idModalidad = extras.getInt(modalidadKey);
            idParticipante = extras.getInt(participanteKey);
        } else {
            idParticipante = 0;
            idModalidad = 0;
        }

        Log.d("ccc", idModalidad + " " + idParticipante);
        Participante participante = Participante.getItem(this, idParticipante);
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // When no participant is stored, both parts are concatenated as the text "null".
            actionBar.setTitle((participante != null ? participante.getNombreYApellidos(this) : null) + " - "
                    + (participante != null ? participante.getDorsal() : null));
        }

        Modalidad modalidad = Modalidad.getModalidad(this, idModalidad);
        if (modalidad != null) {
            this.registrarTrack = modalidad.isRegistrarTrack();
        }

        if (!this.registrarTrack) {
            TextView titleCrono = (TextView)this.findCachedViewById(ResourceIds.IdConstants.title_crono_individual);
            titleCrono.setVisibility(View.GONE);
        }

        // Ids and the timezone offset go as parallel name and value arrays, and the reply is
        // parsed as ResponseBase of ResponseCronoIndividual.
        GsonRequest request = new GsonRequest(Constants.Endpoints.GetParticipantExtraInfo.url, new String[]{"id_modalidad", "id_participante", "gmt"}, new String[]{String.valueOf(idModalidad), String.valueOf(idParticipante), Utility.getTimezoneOffset()}, (new com.google.gson.reflect.TypeToken<ResponseBase<ResponseCronoIndividual>>() {
        }).getType());
        request.setListener(this);
        RequestManager.getRequestQueue(this).add(request);
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public final void onSuccess(Object response) {
        ResponseBase responseBase = (ResponseBase)response;
        // Only code 0 fills the views; any other code leaves the layout as inflated.
        if (responseBase != null && responseBase.codigo == 0) {
            if (this.registrarTrack) {
                ListView listCronos = (ListView)this.findCachedViewById(ResourceIds.IdConstants.listCronos);
                listCronos.setAdapter(new CheckpointTimeAdapter(this, ((ResponseCronoIndividual)responseBase.data).getCronos()));
            }

            ResponseCronoIndividual data = (ResponseCronoIndividual)responseBase.data;
            String ultimaLocalizacion;
            if (this.useEstimas) {
                ultimaLocalizacion = data.getUltimaLocalizacionEstimada();
            } else {
                ultimaLocalizacion = data.getUltimaLocalizacion();
            }

            TextView textView;
            // Fechas de época: no hay localización registrada
            if ("1970-01-01 01:00:00".equals(ultimaLocalizacion) || "1970-01-01 03:00:00".equals(ultimaLocalizacion) || "1970-01-01 02:00:00".equals(ultimaLocalizacion)) {
                textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewUltimaLocalizacion);
                textView.setText("??:??:??");
            } else {
                textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewUltimaLocalizacion);
                textView.setText(ultimaLocalizacion);
            }

            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewBateriaInicial);
            textView.setText(data.getBateriaInicial() + " %");
            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewCapacidaBateria);
            textView.setText(data.getBatteryCapacity() + " mAh");
            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewBateria);
            textView.setText(data.getBateria() + " %");
            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewPrecision);
            textView.setText(data.getAccuracy() + " m");
            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewSistema);
            textView.setText(data.getSistema());
            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewVersion);
            textView.setText(data.getOsVersion());
            textView = (TextView)this.findCachedViewById(ResourceIds.IdConstants.textViewPosicionesEmitidas);
            // The leading newline puts the sample count on its own line under its label.
            textView.setText("\n" + data.getMuestras());
            ImageLoader.getInstance().displayImage(data.getPhoto(), (CircleImageView)this.findCachedViewById(ResourceIds.IdConstants.imageViewParticipante), ApplicationApp.displayOptions, ApplicationApp.loadingListener);
        }

    }

    /**
     * Failures are ignored, so the screen keeps the layout's placeholder values.
     */
    public final void onError(VolleyError error) {
    }
}
