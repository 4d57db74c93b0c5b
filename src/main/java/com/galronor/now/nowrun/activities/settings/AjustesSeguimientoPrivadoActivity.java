/*
 * Settings screen for following a training. It loads its entries from
 * R.xml.preferences_seguimiento, and PreferenceActivity stores them in the default shared
 * preferences that ApplicationApp.getSettings reads.
 */
package com.galronor.now.nowrun.activities.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.DelegatePreferenceActivity;

/**
 * Settings of the screens that follow a training: which figures show, the units, the automatic
 * zoom and the map type.
 */
public class AjustesSeguimientoPrivadoActivity extends DelegatePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = super.getDelegate().getSupportActionBar();
        // getSupportActionBar can return null, and then the up arrow is simply not shown.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        addPreferencesFromResource(R.xml.preferences_seguimiento);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation just finishes; each preference was saved when it changed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
