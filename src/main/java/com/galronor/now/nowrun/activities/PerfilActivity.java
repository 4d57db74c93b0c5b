/*
 * Shows and edits the signed-in participant's profile: name, surnames, phone and photo. The values
 * load from PreferencesManager and are sent to the server with GsonRequest through RequestManager.
 * A successful reply writes the saved values back to preferences. A TextWatcher attached in
 * onResume sets dataChanged, and the save button reads that flag. Camera and gallery results come
 * back through onActivityResult, are encoded as Base64 and go to uploadPhoto. The options menu can
 * also ask the server to delete the participant's stored location.
 */
package com.galronor.now.nowrun.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.BitmapEncoder;
import com.galronor.now.nowrun.utilities.CameraPermissions;
import com.galronor.now.nowrun.utilities.Constants;

import java.io.IOException;

/**
 * Acts as the ResultCallback for the profile-update request, and as the click listener for both
 * the save text view and the photo.
 */
@SuppressWarnings("ConstantConditions")
public class PerfilActivity extends ProgressDialogActivity implements ResultCallback, View.OnClickListener {

    /**
     * Editable profile fields; onCreate fills them from preferences, and onClick reads them when
     * saving.
     */
    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText phoneEditText;

    private TextView registerTextView;

    /**
     * Last bitmap taken from the camera or gallery; it is kept only so it can be encoded for
     * upload.
     */
    private Bitmap photoBitmap;

    private ImageView photoImageView;

    /**
     * Set by the TextWatcher from onResume on any edit; onClick refuses to save while it is still
     * false.
     */
    private boolean dataChanged = false;

    /**
     * Snapshot of the field values taken when save is pressed; onResponse later writes these same
     * values to preferences, not the current field contents.
     */
    String name;
    String surnames;
    String phone;

    /**
     * Profile-update request built when the user confirms; its listener is this activity.
     */
    GsonRequest<ResponseBase<Integer>> updateRequest;

    // Focuses the given field after a short delay by simulating a tap on it
    private void simulateTouch(final EditText editText) {

        // The 100 ms delay lets the view finish layout before the synthetic tap, which gives the
        // field focus as a real touch would.
        new Handler().postDelayed(new Runnable() {@Override public final void run() {

            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            int x = 0;
            int y = 0;
            int metaState = 0;

            // Dispatch touch event to view
            MotionEvent motionEvent = MotionEvent.obtain(
                    downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
            // A DOWN event at (0,0), followed by an UP below, reads to the EditText as a complete
            // tap.
            editText.dispatchTouchEvent(motionEvent);

            motionEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, metaState);
            editText.dispatchTouchEvent(motionEvent);
        }}, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEditText = (EditText) findViewById(R.id.editTextNombre);
        surnameEditText = (EditText) findViewById(R.id.editTextApellidos);
        phoneEditText = (EditText) findViewById(R.id.editTextTelefono);

        // The fields are filled here, before onResume attaches the TextWatcher, so these stored
        // values do not count as a user change.
        nameEditText.setText(PreferencesManager.getInstance(this).preferences
                .getString("preferences.nowrun.nombre_", ""));
        surnameEditText.setText(PreferencesManager.getInstance(this).preferences
                .getString("preferences.nowrun.apellidos", ""));
        phoneEditText.setText(PreferencesManager.getInstance(this).preferences
                .getString("preferences.nowrun.telefono", ""));

        registerTextView = (TextView) findViewById(R.id.textViewRegistrar);
        photoImageView = (ImageView) findViewById(R.id.photo);


        registerTextView.setOnClickListener(this);
        photoImageView.setOnClickListener(this);

        // The phone field gets focus when it is empty, for example on a first visit; otherwise the
        // name field does.
        simulateTouch(phoneEditText.length() == 0 ? phoneEditText : nameEditText);

        // Records that the personal-data notice has been shown; the flag is only ever set to true
        // here.
        if(!PreferencesManager.getInstance(PerfilActivity.this).preferences
                .getBoolean("preferences.nowrun.consejo_datos_personales", false)) {
            PreferencesManager.getInstance(PerfilActivity.this).editor
                    .putBoolean("preferences.nowrun.consejo_datos_personales", true).commit();
        }

        // Stored photo URL, with an empty string as the default; it is displayed using the
        // app-wide display options and loading listener.
        String photo = PreferencesManager.getInstance(this).preferences
                .getString("preferences.nowrun.photo_participante", "");

        ImageLoader
                .getInstance()
                .displayImage(photo, photoImageView,
                        ApplicationApp.displayOptions, ApplicationApp.loadingListener);
    }

    /**
     * Sends the photo string together with the DNI and participant id from preferences. An empty
     * string is also sent, by the "Borrar" choice. On code 0 the server's returned data becomes
     * the stored photo URL and is shown at once.
     */
    private void uploadPhoto(String photoDecoded) {

        GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(
                Constants.Endpoints.UpdateProfilePhoto.url,
                new String[]{"dni_participante", "id_participante", "photo"},
                new String[]{PreferencesManager.getInstance(this).preferences
                        .getString("preferences.nowrun.dni_participante", "111"),
                        PreferencesManager.getInstance(this).preferences
                                .getString("preferences.nowrun.id_participante", "111"),
                        photoDecoded},
                new TypeToken<ResponseBase<Object>>() {}.getType()
        );

        request.listener = new ResultCallback() {
            @Override
            public final void onResponse(Object response) {

                ResponseBase<String> responseBase = (ResponseBase<String>) response;

                // The progress dialog is dismissed before the result code is checked, so it closes
                // on both success and failure.
                dismissProgress();
                // Only code 0 updates the preference and the image; any other code leaves the old
                // photo in place.
                if(responseBase.codigo == 0) {
                    PreferencesManager.getInstance(PerfilActivity.this).editor
                            .putString("preferences.nowrun.photo_participante", responseBase.data).commit();

                    ImageLoader
                            .getInstance()
                            .displayImage(responseBase.data, photoImageView,
                                    ApplicationApp.displayOptions, ApplicationApp.loadingListener);
                }
            }

            @Override
            public final void onError(VolleyError error) {
                // A network error only closes the progress dialog; the user sees no message.
                dismissProgress();
            }
        };

        // Progress is shown before the request is queued; both callbacks above dismiss it.
        showProgressMessage("Actualizando...");
        RequestManager.getRequestQueue(this).add(request);
    }

    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_GALLERY = 2;

    final void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take a picture; the tap then does nothing.
        if(takePictureIntent.resolveActivity(getPackageManager())!=null)
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, so data is only read when the result is
        // RESULT_OK.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_IMAGE_CAPTURE:
                    // A capture intent with no output URI returns a small thumbnail bitmap in the
                    // "data" extra, and that thumbnail is what gets uploaded.
                    Bundle extras = data.getExtras();
                    photoBitmap = (Bitmap) extras.get("data");

                    BitmapEncoder bitmapEncoder = new BitmapEncoder();
                    String photoBase64 = bitmapEncoder.encodeToBase64(photoBitmap);

                    uploadPhoto(photoBase64);
                    break;

                case REQUEST_IMAGE_GALLERY:
                    Uri imageUri = data.getData();
                    try {
                        // The gallery URI is decoded through the content resolver; on IOException
                        // the trace is printed and nothing is uploaded.
                        photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                        BitmapEncoder galleryEncoder = new BitmapEncoder();
                        String galleryPhotoBase64 = galleryEncoder.encodeToBase64(photoBitmap);

                        uploadPhoto(galleryPhotoBase64);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Code matched in onRequestPermissionsResult for the camera permission request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // grantResults can be empty if the request was interrupted; the camera opens only when
            // the first permission was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.textViewRegistrar:

                // With no edits since onResume, only a toast is shown and no request is sent.
                if(!dataChanged) {
                    Toast.makeText(this, R.string.datos_sin_modificar, Toast.LENGTH_LONG).show();
                    return;
                }

                name = nameEditText.getText().toString();
                surnames = surnameEditText.getText().toString();
                // Only the phone is trimmed when stored; name and surnames keep their spaces but
                // must contain more than whitespace.
                phone = phoneEditText.getText().toString().trim();

                boolean isValidData = true;

                // Checks run in order and show a single toast: missing name or surnames are
                // reported first, then an empty phone.
                if (name.trim().length() == 0 || surnames.trim().length() == 0) {
                    Toast.makeText(this, R.string.campos_obligatorios, Toast.LENGTH_LONG).show();
                    isValidData = false;

                } else if (phone.length() == 0) {
                    Toast.makeText(this, R.string.telefono_incorrecto, Toast.LENGTH_LONG).show();
                    isValidData = false;
                }

                if(isValidData) {

                    // Both identifiers fall back to an empty string when they are missing from
                    // preferences.
                    final String idParticipante = PreferencesManager.getInstance(PerfilActivity.this).preferences
                            .getString("preferences.nowrun.id_participante", "");

                    final String dniParticipante = PreferencesManager.getInstance(PerfilActivity.this).preferences
                            .getString("preferences.nowrun.dni_participante", "");

                    // Builds the confirmation text shown to the user: one line per field, then the
                    // closing question.
                    String message = getString(R.string.nombre_reg) + ": " + name + "\n"
                            + getString(R.string.apellidos) + ": " + surnames + "\n"
                            + getString(R.string.telefono_) + ": " + phone + "\n\n\n"
                            + getString(R.string.finalizar_modificacion);

                    if(phone.length() == 0)
                        message = getString(R.string.nombre_reg) + ": " + name + "\n"
                                + getString(R.string.apellidos) + ": " + surnames + "\n\n\n"
                                + getString(R.string.finalizar_modificacion);
                    else if(phone.length() == 0)
                        message = getString(R.string.nombre_reg) + ": " + name + "\n"
                                + getString(R.string.apellidos) + ": " + surnames + "\n\n\n"
                                + getString(R.string.finalizar_modificacion);

                    // The dialog cannot be cancelled, so the user must choose; the request is
                    // built only when they answer yes.
                    new MaterialDialog.Builder(this)
                            .cancelable(false)
                            .title(R.string.confirmar_datos)
                            .content(message)
                            .positiveText(R.string.si)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog) {

                                    // This constructor receives progressDialog, unlike the
                                    // uploadPhoto request; the values come from the snapshot
                                    // fields set above.
                                    updateRequest = new GsonRequest<>(
                                            progressDialog,
                                            Constants.Endpoints.ModifyParticipant.url,
                                            new String[]{"id_participante", "dni", "nombre", "apellidos", "telefono"},
                                            new String[]{idParticipante, dniParticipante, name, surnames, phone},
                                            new TypeToken<ResponseBase<Integer>>() {}.getType()
                                    );

                                    // The result goes to this activity's onResponse and onError.
                                    updateRequest.listener = PerfilActivity.this;
                                    showProgressResource(R.string.actualizando_datos);

                                    RequestManager.addRequestWithProgress(PerfilActivity.this, updateRequest, null);
                                }
                            })
                            .onNegative(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            case R.id.photo:

                // Photo menu: camera, gallery, or delete the current photo.
                new MaterialDialog.Builder(PerfilActivity.this)
                        .title("Foto perfil")
                        .positiveText("Camara")
                        .negativeText("Galer\u00eda")
                        .neutralText("Borrar")
                        .onPositive(new MaterialDialog.ButtonCallback() {@Override public final void onClick(MaterialDialog dialog) {

                            // Without camera permission a request is made first;
                            // onRequestPermissionsResult opens the camera if it is granted.
                            if (CameraPermissions.hasCameraPermission(PerfilActivity.this)) {
                                openCamera();
                            } else {
                                CameraPermissions.requestCameraPermission(PerfilActivity.this);
                            }
                        }})
                        .onNegative(new MaterialDialog.ButtonCallback() {@Override public final void onClick(MaterialDialog dialog) {

                            // Picks from external image storage; the result comes back with
                            // REQUEST_IMAGE_GALLERY.
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, REQUEST_IMAGE_GALLERY);
                        }})
                        .onNeutral(new MaterialDialog.ButtonCallback() {@Override public final void onClick(MaterialDialog dialog) {
                            // Uploads an empty string to clear the photo.
                            uploadPhoto("");
                        }})
                        .show();

                break;
        }
    }

    @Override
    public final void onResponse(Object response) {

        ResponseBase<Integer> responseBase = (ResponseBase<Integer>) response;

        dismissProgress();

        int message;

        if (responseBase.codigo == 0) {

            // getCurrentFocus can be null when no view has focus, and hiding the keyboard needs a
            // window token.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.nombre", name + " " + surnames).commit();
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.nombre_", name).commit();
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.apellidos", surnames).commit();
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.telefono", phone).commit();

            message = R.string.actualizacion_correcta;
        }
        else
            message = R.string.no_actualizar;

        Toast.makeText(PerfilActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onError(VolleyError error) {
        dismissProgress();
        Toast.makeText(PerfilActivity.this, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_eventos_perfil, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow simply closes this screen.
                finish();
                break;

            case R.id.action_privacidad:

                // If the participant has an event of their own in progress, only an explanatory
                // notice is shown; otherwise the user is asked to confirm deleting their location.
                if(Evento.algunEventoPropioEnCurso(PerfilActivity.this)) {
                    new MaterialDialog.Builder(PerfilActivity.this)
                            .cancelable(false)
                            .content(R.string.privacidad_mensaje_despues)
                            .positiveText(R.string.aceptar)
                            .onPositive(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                    new MaterialDialog.Builder(PerfilActivity.this)
                            .cancelable(false)
                            .title(R.string.privacidad)
                            .content(R.string.privacidad_mensaje)
                            .positiveText(R.string.si)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog) {

                                    dialog.dismiss();

                                    final String dni = PreferencesManager.getInstance(PerfilActivity.this).preferences
                                            .getString("preferences.nowrun.dni_participante", "");

                                    // Unlike the DNI, which defaults to an empty string, the
                                    // participant id defaults to "0" when it is missing.
                                    GsonRequest<ResponseBase<Object>>
                                            request = new GsonRequest<>(progressDialog,
                                            Constants.Endpoints.DeleteParticipantLocation.url,
                                            new String[]{"dni_participante", "id_participante"},
                                            new String[]{dni, PreferencesManager.getInstance(PerfilActivity.this).preferences
                                                    .getString("preferences.nowrun.id_participante", "0")},
                                            new TypeToken<ResponseBase<Object>>() {}.getType());

                                    request.listener = new ResultCallback() {
                                        @Override
                                        public final void onResponse(Object response) {

                                            ResponseBase<Object> responseBase = (ResponseBase<Object>) response;

                                            dismissProgress();

                                            // Code 0 confirms the deletion, code 70 shows the
                                            // message that the location was already deleted, and
                                            // any other code shows the server-error toast.
                                            if (responseBase.codigo == 0) {
                                                new MaterialDialog.Builder(PerfilActivity.this)
                                                        .cancelable(false)
                                                        .content(R.string.localizacion_eliminada)
                                                        .positiveText(R.string.aceptar)
                                                        .onPositive(new MaterialDialog.ButtonCallback() {
                                                            @Override
                                                            public final void onClick(MaterialDialog dialog) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }
                                            else if(responseBase.codigo == 70)
                                                new MaterialDialog.Builder(PerfilActivity.this)
                                                        .cancelable(false)
                                                        .content(R.string.localizacion_ya_eliminada)
                                                        .positiveText(R.string.aceptar)
                                                        .onPositive(new MaterialDialog.ButtonCallback() {
                                                            @Override
                                                            public final void onClick(MaterialDialog dialog) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            else
                                                Toast.makeText(PerfilActivity.this, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
                                        }
                                        @Override
                                        public final void onError(VolleyError error) {
                                            // Network errors here only close the progress dialog.
                                            dismissProgress();
                                        }
                                    };

                                    // The progress message is set before the request is queued
                                    // with the progress dialog.
                                    showProgressResource(R.string.eliminando_localizacion);
                                    RequestManager.addRequestWithProgress(PerfilActivity.this, request, null);
                                }
                            })
                            .onNegative(new MaterialDialog.ButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
        }

        // Every item, including those handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

                dataChanged = true;
            }

            @Override
            public final void afterTextChanged(Editable s) {

            }
        };
        nameEditText.addTextChangedListener(watcher);
        surnameEditText.addTextChangedListener(watcher);
        phoneEditText.addTextChangedListener(watcher);
    }
}
