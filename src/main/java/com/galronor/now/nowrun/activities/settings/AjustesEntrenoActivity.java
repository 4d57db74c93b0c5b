/*
 * Training settings screen that sends two preference edits to the server as the user makes them.
 * While the activity is resumed it listens for changes to the default shared preferences. A change
 * to the password or the emergency phone sends a request carrying the participant's dni and id,
 * then waits behind a blocking dialog. A rejected or failed password save restores the last
 * accepted password, and the coverage checkbox is locked while a training is in progress.
 */
package com.galronor.now.nowrun.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.DelegatePreferenceActivity;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.TrainingUtils;

public class AjustesEntrenoActivity extends DelegatePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Non-cancelable wait dialog, shown before each request is queued and dismissed in every
     * callback branch.
     */
    private MaterialDialog progressDialog;

    /**
     * Holds the last password the server accepted, or the stored value at start-up; rejected saves
     * restore it.
     */
    private String previousPassword = "";

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.espere)
                .progress(true, 0)
                .cancelable(false)
                .build();

        addPreferencesFromResource(R.xml.preferences_entreno);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This snapshot is what failed password saves restore; each accepted save replaces it.
        previousPassword = preferences.getString("key_pass", "");

        CheckBoxPreference p = (CheckBoxPreference) findPreference("key_comprobar_cobertura");
        // The coverage option can only be changed when no training is running, as checked when the
        // screen opens.
        p.setEnabled(!TrainingUtils.isTrainingInProgress(this));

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

    /**
     * The listener is removed while paused, so edits made elsewhere during that time send no
     * request.
     */
    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          final String key) {
        // Only these two keys trigger a server call; any other preference change is stored locally
        // and nothing more.
        if (key.equals("key_pass")) {
            // Parameter names and values are paired by position; a missing value is sent as "--"
            // and missing participant data as an empty string.
            GsonRequest<ResponseBase<Object>> request = new GsonRequest<ResponseBase<Object>>(
                    Constants.Endpoints.SetTrainingPassword.url,
                    new String[]{"dni_participante", "id_participante",
                            "pass"},
                    new String[]{
                            PreferencesManager.getPreferences(this).getString(
                                    "preferences.nowrun.dni_participante", ""),
                            PreferencesManager.getPreferences(this).getString(
                                    "preferences.nowrun.id_participante", ""),
                            sharedPreferences.getString(key, "--")},
                    new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                    }.getType());

            request.listener = new ResultCallback() {

                @Override
                public void onSuccess(Object response) {
                    @SuppressWarnings("unchecked")
                    ResponseBase<Object> login = (ResponseBase<Object>) response;
                    progressDialog.dismiss();

                    // An accepted password is the one to go back to; on rejection the last
                    // accepted one is restored.
                    if (login.codigo == 0) {
                        previousPassword = preferences.getString("key_pass", "");
                    } else {
                        // Code 90 gets its own message; both rejection branches restore the
                        // snapshot.
                        if (login.codigo == 90) {
                            preferences.edit()
                                    .putString("key_pass", previousPassword)
                                    .apply();
                            Toast.makeText(
                                    AjustesEntrenoActivity.this,
                                    R.string.entreno_codigo_ya_registrado,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            preferences.edit()
                                    .putString("key_pass", previousPassword)
                                    .apply();
                            Toast.makeText(AjustesEntrenoActivity.this,
                                    R.string.entreno_no_guardado,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(VolleyError requestError) {
                    // A network or parsing failure is handled like a rejection: the snapshot is
                    // restored and the user is told the value was not saved.
                    progressDialog.dismiss();
                    preferences.edit()
                            .putString("key_pass", previousPassword).apply();
                    Toast.makeText(AjustesEntrenoActivity.this,
                            R.string.entreno_no_guardado, Toast.LENGTH_LONG)
                            .show();

                }
            };

            // The dialog blocks the screen until the queued request reaches one of the callbacks
            // above.
            progressDialog.show();
            RequestManager.getRequestQueue(this).add(request);
        } else {
            // The emergency phone has no snapshot, so its edits are never rolled back.
            if (key.equals("key_telefono_sos")) {
                GsonRequest<ResponseBase<Object>> request = new GsonRequest<ResponseBase<Object>>(
                        Constants.Endpoints.SetEmergencyPhone.url,
                        new String[]{"dni_participante", "id_participante",
                                "telefono_emergencia"},
                        new String[]{
                                PreferencesManager.getPreferences(this)
                                        .getString(
                                                "preferences.nowrun.dni_participante",
                                                ""),
                                PreferencesManager.getPreferences(this)
                                        .getString(
                                                "preferences.nowrun.id_participante",
                                                ""),
                                sharedPreferences.getString(key, "--")},
                        new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                        }.getType());

                request.listener = new ResultCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        @SuppressWarnings("unchecked")
                        ResponseBase<Object> login = (ResponseBase<Object>) response;
                        progressDialog.dismiss();

                        if (login.codigo == 0) {
                            // On success the current value is written again with commit, which
                            // saves synchronously.
                            preferences
                                    .edit()
                                    .putString(
                                            key,
                                            sharedPreferences.getString(key,
                                                    "--")).commit();
                        } else {
                            Toast.makeText(AjustesEntrenoActivity.this,
                                    R.string.entreno_no_guardado,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError requestError) {
                        progressDialog.dismiss();
                        // On error the current value is kept as well; only the toast tells the
                        // user it was not saved on the server.
                        preferences.edit()
                                .putString(
                                        key,
                                        sharedPreferences.getString(key, "--"))
                                .commit();
                        Toast.makeText(AjustesEntrenoActivity.this,
                                R.string.entreno_no_guardado, Toast.LENGTH_LONG)
                                .show();

                    }
                };

                progressDialog.show();
                RequestManager.getRequestQueue(this).add(request);
            }
        }
    }
}
