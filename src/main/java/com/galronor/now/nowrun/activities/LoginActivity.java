/*
 * A single button drives a chain of up to two server calls. First the email is looked up; a known
 * email goes straight to identified. Any other answer calls register, which checks the name fields
 * and sends an insert request. Every path closes the progress shown at the start: through
 * identified, a validation failure or an error handler. identified writes two preference stores
 * with commit, then sets app-wide flags and finishes.
 */
package com.galronor.now.nowrun.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseParticipanteIdentificacion;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

/**
 * Identifies the participant by email. A known email logs in at once, as the organizer when the
 * server says the account is an organization; an unknown one creates the participant with the
 * name, surnames and phone given. What the server answers is stored where the rest of the app
 * reads it, and the screen closes.
 */
public class LoginActivity extends ProgressDialogActivity implements View.OnClickListener {

    /**
     * Bound in onCreate. The email is read on every click; name, surnames and phone are read only
     * when the email turns out to be unknown.
     */
    private EditText emailText;
    private EditText nameText;
    private EditText surnamesText;
    private EditText phoneText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailText = (EditText) findViewById(R.id.editTextEmail);
        nameText = (EditText) findViewById(R.id.editTextNombre);
        surnamesText = (EditText) findViewById(R.id.editTextApellidos);
        phoneText = (EditText) findViewById(R.id.editTextTelefono);
        // This view is the only trigger of the login chain.
        findViewById(R.id.textViewEntrar).setOnClickListener(this);
        // The device's account, when it has one, is offered as the email.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // With several accounts only the first is offered; with none the field stays empty for the
        // user to fill.
        if (accounts.length > 0) {
            emailText.setText(accounts[0].name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation just finishes, and nothing is sent or saved.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The email is trimmed, so a value of only spaces counts as empty and is refused below.
        final String email = emailText.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.campos_obligatorios, Toast.LENGTH_LONG).show();
            return;
        }
        // Both checks return before the progress is shown, so they leave no dialog to close.
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressResource(R.string.espere);
        // Names and values are parallel arrays, matched by position; here one pair, "email" to the
        // trimmed address. The anonymous TypeToken subclass keeps the generic response type for
        // Gson.
        GsonRequest<ResponseBase<ResponseParticipanteIdentificacion>> request = new GsonRequest<>(
                Constants.Endpoints.IdentifyBySystemEmail.url,
                new String[]{"email"}, new String[]{email},
                new com.google.gson.reflect.TypeToken<ResponseBase<ResponseParticipanteIdentificacion>>() {}.getType());
        request.listener = new ResultCallback<ResponseBase<ResponseParticipanteIdentificacion>>() {
            @Override
            public void onSuccess(ResponseBase<ResponseParticipanteIdentificacion> response) {
                // Only codigo 0 with non-null data counts as a known email. Any other answer, a
                // server-side failure included, falls through to registration.
                if (response.codigo == 0 && response.data != null) {
                    identified(response.data);
                } else {
                    register(email);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                Toast.makeText(LoginActivity.this, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        };
        // The request is queued directly rather than with addRequestWithProgress, because this
        // class opens and closes its own progress.
        RequestManager.getRequestQueue(this).add(request);
    }

    /** An unknown email: the participant is created with the names given. */
    private void register(String email) {
        // Only name and surnames are required; the phone may be empty and is then sent as "". For
        // example, a name of "Ana" with empty surnames shows a toast and sends nothing.
        String name = nameText.getText().toString().trim();
        String surnames = surnamesText.getText().toString().trim();
        if (name.isEmpty() || surnames.isEmpty()) {
            // The progress from onClick is still showing, so it must be closed on this early
            // return.
            dismissProgress();
            Toast.makeText(this, R.string.campos_obligatorios, Toast.LENGTH_LONG).show();
            return;
        }
        GsonRequest<ResponseBase<ResponseParticipanteIdentificacion>> request = new GsonRequest<>(
                Constants.Endpoints.InsertParticipantEmail.url,
                new String[]{"email", "nombre", "apellidos", "telefono"},
                new String[]{email, name, surnames, phoneText.getText().toString().trim()},
                new com.google.gson.reflect.TypeToken<ResponseBase<ResponseParticipanteIdentificacion>>() {}.getType());
        request.listener = new ResultCallback<ResponseBase<ResponseParticipanteIdentificacion>>() {
            @Override
            public void onSuccess(ResponseBase<ResponseParticipanteIdentificacion> response) {
                // Uses the same success test as the lookup, but a failure here ends with a toast
                // rather than another request.
                if (response.codigo == 0 && response.data != null) {
                    identified(response.data);
                } else {
                    dismissProgress();
                    Toast.makeText(LoginActivity.this, R.string.no_actualizar, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                Toast.makeText(LoginActivity.this, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        };
        RequestManager.getRequestQueue(this).add(request);
    }

    /**
     * The participant id and dni are written twice, under the plain keys and the "_bak" keys.
     * "nombre" joins the two names with a space, so "Ana" and "Ruiz" give "Ana Ruiz". Null photo,
     * pass and emergency phone become "", while other fields are stored as they come. Only a
     * visibilidad of exactly 1 makes the training visible.
     */
    private void identified(ResponseParticipanteIdentificacion participant) {
        dismissProgress();
        PreferencesManager.getInstance(this).editor
                .putString("preferences.nowrun.id_participante", participant.id)
                .putString("preferences.nowrun.dni_participante", participant.dni)
                .putString("preferences.nowrun.id_participante_bak", participant.id)
                .putString("preferences.nowrun.dni_participante_bak", participant.dni)
                .putString("preferences.nowrun.nombre", participant.nombre + " " + participant.apellidos)
                .putString("preferences.nowrun.nombre_", participant.nombre)
                .putString("preferences.nowrun.apellidos", participant.apellidos)
                .putString("preferences.nowrun.telefono", participant.telefono)
                .putString("preferences.nowrun.photo_participante", participant.photo == null ? "" : participant.photo)
                .putString("preferences.nowrun.drive_account", participant.driveAccount)
                .putString("preferences.nowrun.drive_folder", participant.driveFolder)
                .putBoolean("preferences.nowrun.entreno.visible", participant.visibilidad == 1)
                .putBoolean("preferences.nowrun.is_organizacion", participant.organizacion)
                .commit();
        // commit writes synchronously, so both stores hold the new values before finish and before
        // the next screen reads them.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("key_pass", participant.pass == null ? "" : participant.pass)
                .putString("key_telefono_sos", participant.telefonoEmergencia == null ? "" : participant.telefonoEmergencia)
                .commit();
        // Both flags are set before finish so the screen that comes back to the front can act on
        // them.
        Utility.setInvalidateMenu(this);
        Utility.setForceEventReload(this);
        finish();
    }
}
