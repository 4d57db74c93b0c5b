/*
 * Event settings screen whose layout depends on the event passed in the launching intent. The POI
 * variant of the preferences XML is used when any modality of the event has POIs. A modality list
 * keyed by the event id is then added, filled from that event's modalities. Turning on the
 * estimates checkbox shows an explanatory dialog, and special users get an extra checkbox for
 * individual estimates.
 */
package com.galronor.now.nowrun.activities.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.DelegatePreferenceActivity;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.data.usedinresponse.Poi;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.List;

public class AjustesEventoActivity extends DelegatePreferenceActivity {

    private List<Modalidad> modalidades;

    /**
     * Stays -1 when the intent has no extras; if extras exist without the key, Bundle.getInt gives
     * 0 instead.
     */
    private int eventId = -1;
    private ListPreference modalityPreference;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        boolean hasPois = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            eventId = extras.getInt("id.evento.extra.preferences");
        }
        // Stops at the first modality with at least one POI; a null or empty POI list does not
        // count.
        for (int idModalidad : Modalidad.getIdsModalidades(this, eventId)) {
            List<Poi> pois = Poi.getPoisModalidad(this, idModalidad);

            if (pois != null && pois.size() > 0) {
                hasPois = true;
                break;
            }
        }

        addPreferencesFromResource(hasPois ? R.xml.preferences_pois : R.xml.preferences);

        modalityPreference = new ListPreference(this);
        // The event id in the key gives each event its own stored modality choice.
        modalityPreference.setKey("key_modalidad" + eventId);
        modalityPreference.setTitle(R.string.modalidad);
        modalityPreference.setSummary(R.string.elige_modalidad_m);

        CheckBoxPreference estimasPreference = (CheckBoxPreference) findPreference("key_estimas");
        estimasPreference
                .setOnPreferenceChangeListener((preference, newValue) -> {

                    CheckBoxPreference p = (CheckBoxPreference) preference;
                    // The listener runs before the new value is stored, so an unchecked box means
                    // it is being switched on; only then does the dialog appear.
                    if (!p.isChecked()) {
                        new MaterialDialog.Builder(AjustesEventoActivity.this)
                                .cancelable(false)
                                .title(R.string.estimas_titulo)
                                .content(R.string.estimas_msg)
                                .positiveText(R.string.aceptar)
                                .onPositive(MaterialDialog::dismiss)
                                .show();
                    }

                    // Returning true always accepts the change; the dialog is informational only.
                    return true;
                });

        if (eventId != -1) {
            modalidades = Modalidad.getModalidades(this, eventId);
            // With no event id or no modalities, the list is still added but has no entries.
            if (modalidades != null) {
                // With more than one modality an extra "all" entry (-1) is appended
                String[] names = new String[modalidades.size()
                        + (modalidades.size() > 1 ? 1 : 0)];
                String[] values = new String[modalidades.size()
                        + (modalidades.size() > 1 ? 1 : 0)];

                int i = 0;
                for (Modalidad modalidad : modalidades) {
                    names[i] = modalidad.getDenominacion();
                    values[i++] = String.valueOf(modalidad.getId());
                }
                if (modalidades.size() > 1) {
                    names[i] = getString(R.string.todos);
                    values[i] = Integer.toString(-1);
                }
                modalityPreference.setEntries(names);
                modalityPreference.setEntryValues(values);
                // The default is "all" when there are several modalities, and otherwise the only
                // modality's id.
                modalityPreference
                        .setDefaultValue(modalidades.size() > 1 ? "-1"
                                : values[0]);
            }
        }

        getPreferenceScreen().addPreference(modalityPreference);

        // Only special users see the individual estimates checkbox; other users get no such
        // preference.
        if (Utility.isSpecialUser(this)) {
            CheckBoxPreference individualEstimasPreference = new CheckBoxPreference(this);
            individualEstimasPreference.setKey("key_estimas_inidividuales");
            individualEstimasPreference.setSummary("Habilita la posibilidad de las estimas individuales");
            individualEstimasPreference.setTitle("Estimas individuales");
            getPreferenceScreen().addPreference(individualEstimasPreference);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
