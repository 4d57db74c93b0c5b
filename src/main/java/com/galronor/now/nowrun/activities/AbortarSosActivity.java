/*
 * Runs the SOS screen: once the user confirms, it connects to Google location services, gathers
 * fixes until one is under 50 m or ten have arrived, and then sends the alert. The alert text
 * combines the type prefix set in onCreate with participant, bib, a maps link and the accuracy.
 * Outside training mode it also posts the SOS to the server, and the reply code decides whether
 * the screen closes with success, shows a "not started" notice or shows a failure dialog. Text
 * messages go to the organiser's comma-separated numbers, or in training to a number stored in
 * preferences.
 */
package com.galronor.now.nowrun.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.Locale;

public class AbortarSosActivity extends ProgressDialogActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback
{

	/**
	 * Best fix so far, where a lower accuracy value means a tighter radius; it stays null until
	 * the first update, and enviarMensaje reads it without a check.
	 */
	private Location location = null;
	/**
	 * Both receivers ignore their broadcasts; they are registered in enviarMensaje and
	 * unregistered when the screen finishes with success, not started or failure.
	 */
	private BroadcastReceiver sentReceiver;
	private BroadcastReceiver statusReceiver;
	/**
	 * Both pending intents are built from the same action with request code 0, so Android resolves
	 * them to one PendingIntent.
	 */
	private PendingIntent sentIntent;
	private PendingIntent deliveredIntent;
	/**
	 * Counts location updates received; once it reaches 10, the next update sends the message with
	 * the best fix kept.
	 */
	private int numActualizacionesGPS = 0;
	private GoogleApiClient googleApiClient;
	/**
	 * Starts as the type prefix set in onCreate; enviarMensaje appends the body to it.
	 */
	private String smsTexto = "";
	/**
	 * Either "tipo.sos.accidente" or "tipo.sos.averia" from the launching intent; the server gets
	 * "accidente" for the first and "averia" for anything else.
	 */
	private String tipoSos = "";
	private ProgressDialog progressMessageDialog;
	private SharedPreferences preferences;
	/**
	 * Training mode: no event is needed, no server request is made, and the SMS goes to the
	 * "key_telefono_sos" preference.
	 */
	private boolean esEntreno = false;

	/**
	 * Lazily creates a single non-cancelable dialog and reuses it for every call; passing false
	 * only dismisses it, so the message may be null.
	 */
	private void showProgress(boolean showIt, String mensaje) {
		if(progressMessageDialog == null) {
			progressMessageDialog = new ProgressDialog(new ContextThemeWrapper(AbortarSosActivity.this, android.R.style.Theme_DeviceDefault_Light));
		}
		progressMessageDialog.setCancelable(false);
		if(showIt) {
			progressMessageDialog.setMessage(mensaje);
			progressMessageDialog.show();
		}
		else {
			progressMessageDialog.dismiss();
		}
	}

    /**
     * Requires a stored fix, and outside training an event in progress, which onClick checks
     * before connecting. It finishes the text, posts to the server, registers the receivers and
     * then sends the SMS or asks for the SMS permission.
     */
    private void enviarMensaje() {
        PreferencesManager prefs = PreferencesManager.getInstance(this);
        String id_participante = prefs.preferences.getString("preferences.nowrun.id_participante", "");
	    String nombre = prefs.preferences.getString("preferences.nowrun.nombre", "");

        Evento evento = Evento.getEventoEnCurso(AbortarSosActivity.this);
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();
        // %f prints six decimal places with a point in any locale, so 40.4168 becomes 40.416800;
        // the server request below sends the full double.
        String uri = String.format(Locale.US, "http://maps.google.com/?q=%f,%f", lat, lng);

	    // Three body variants: with a bib when an event is in progress, with an unknown-bib label
	    // otherwise, and only location and accuracy in training.
	    if(!esEntreno) {
		    if(evento != null) {
			    smsTexto += getString(R.string.participante) + ": " + nombre + ", " + getString(R.string.dorsal) + ": " + evento.getDorsal() + ", " + getString(R.string.localizacion) + ":( " + uri + " )->" + getString(R.string.precision_minusculas) + ": " + String.valueOf(location.getAccuracy()) + "m";
		    }
		    else {
			    smsTexto += getString(R.string.participante) + ": " + nombre + ", " + getString(R.string.dorsal_desconocido) + ":( " + uri + " )->" + getString(R.string.precision_minusculas) + ": " + String.valueOf(location.getAccuracy()) + "m";
		    }
	    }
	    else {
		    smsTexto += getString(R.string.localizacion) + ":( " + uri + " )->" + getString(R.string.precision_minusculas) + ": " + String.valueOf(location.getAccuracy()) + "m";
	    }


	    if (!esEntreno) {

		    // Parameters go as parallel name and value arrays; fecha_hora is milliseconds since
		    // the epoch, and the coordinates are sent at full double precision.
		    GsonRequest<ResponseBase<Object>> request = new GsonRequest<ResponseBase<Object>>(postProgressResource(R.string.enviando_sos), Constants.Endpoints.SendSosMessage.url, new String[]{"fecha_hora", "id_evento", "id_participante", "latitud", "longitud", "precision", "tipo_sos"}, new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(evento.getId()), id_participante, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()), (tipoSos.equals("tipo.sos.accidente")) ? "accidente" : "averia"}, (new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
		    }).getType());
		    // With this as listener, onSuccess or onError decides how the screen ends outside
		    // training.
		    request.listener = this;

		    RequestManager.addRequestWithProgress(this, request, progressDialog);
	    }

        // Registered before any send so that every closing path can unregister them.
        registerReceiver(sentReceiver, new IntentFilter("broadcast.sent"));
        registerReceiver(statusReceiver, new IntentFilter("broadcast.sent"));

	    // An organiser phone field can hold several numbers; the training preference defaults to
	    // an empty string.
	    String telefono = (esEntreno) ? (preferences.getString("key_telefono_sos", "")) : (evento.getTelOrganizacion());
        // Without telephony hardware no text is sent; outside training the server reply still ends
        // the screen.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
	        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
		        // Request code 1; the send is retried in onRequestPermissionsResult once the user
		        // answers.
		        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.SEND_SMS},1);
	        } else {

		        // Training sends to the whole preference value as one number and closes at once,
		        // because no server reply will arrive.
		        if(esEntreno) {
			        SmsManager.getDefault().sendTextMessage(telefono, null, Utility.removeDiacritics(smsTexto), sentIntent, deliveredIntent);
			        finishWithSuccess();
			        return;
		        }

		        // Puede haber varios teléfonos separados por comas
		        String[] numeros = telefono.split(",");
		        // Empty pieces are skipped, so "600,,700" or a trailing comma sends two messages,
		        // not three.
		        for (String numTelefono : numeros) {
			        if (!numTelefono.isEmpty()) {
				        SmsManager.getDefault().sendTextMessage(numTelefono, null, Utility.removeDiacritics(smsTexto), sentIntent, deliveredIntent);
			        }
		        }
	        }
        }
    }

	/**
	 * Releases the receivers registered by enviarMensaje, if it ran. Closing the dialog finishes the
	 * screen without setting a result.
	 */
	private void showFailureDialog() {
		try {
			unregisterReceiver(sentReceiver);
			unregisterReceiver(statusReceiver);
		} catch (IllegalArgumentException notRegistered) {
			// The connection failed before a fix was sent.
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mensaje_sos);
		builder.setMessage(R.string.mensaje_sos_no_enviado);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				AbortarSosActivity.this.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Only called after enviarMensaje has registered the receivers; unregistering one that is not
	 * registered throws IllegalArgumentException. The caller tells success apart by the
	 * "sos.enviado" extra, not by the result code.
	 */
	private void finishWithSuccess() {
		unregisterReceiver(sentReceiver);
		unregisterReceiver(statusReceiver);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("sos.enviado", true);
		AbortarSosActivity.this.setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		showProgress(false, null);
		showFailureDialog();
	}

	@Override	
	public void onLocationChanged(Location location) {


		if (numActualizacionesGPS >= 10) {
			googleApiClient.disconnect();
			enviarMensaje();
			return;
		}

        // The first fix is always kept; later fixes replace it only when strictly more accurate.
        if (this.location == null || location.getAccuracy() < this.location.getAccuracy())
        {
            this.location = location;
            if(this.location.getAccuracy() < 50) {
				googleApiClient.disconnect();
				showProgress(false, null);
	            enviarMensaje();
            }
		}
		numActualizacionesGPS++;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// High accuracy with a zero interval asks for updates as fast as the provider delivers
		// them, all sent to onLocationChanged.
		LocationRequest request = LocationRequest.create();
		request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
		request.setInterval(0L);
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
	}

	@Override
	public void onError(VolleyError error)
	{
		// A network error on the SOS request is reported with the same failure dialog as a
		// location failure.
		showFailureDialog();
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		showProgress(false, null);
		showFailureDialog();
	}


	/**
	 * Back is disabled so the screen can only end through its buttons or an outcome dialog.
	 */
	@Override
	public void onBackPressed() {
		//Do nothing
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancelling also returns RESULT_OK; only the false "sos.enviado" extra marks that no
			// SOS was sent.
			case R.id.buttonAbortarSos:
				Intent returnIntent = new Intent();
				returnIntent.putExtra("sos.enviado", false);
				AbortarSosActivity.this.setResult(RESULT_OK, returnIntent);
				finish();
				break;
			case R.id.enviarSos:
				Evento evento = Evento.getEventoEnCurso(AbortarSosActivity.this);
				// Outside training, with no event in progress the tap does nothing; an event the
				// user does not take part in cancels with a toast.
				if(esEntreno || evento != null) {
					if(esEntreno || Evento.participas(this, evento.getId())) {
						showProgress(true, getString(R.string.obteniendo_posicion) + "...");
						// Connecting starts the flow that continues in onConnected, and the check
						// avoids reconnecting on a second tap.
						if(!googleApiClient.isConnected()) {
							googleApiClient.connect();
						}
					}
					else {
						Toast.makeText(this, R.string.sos_cancelado, Toast.LENGTH_LONG).show();
						finish();
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			tipoSos = extras.getString("tipo.sos");
			if(tipoSos.equals("tipo.sos.accidente")) {
				setContentView(R.layout.activity_abortar_sos_accidente);
				smsTexto = getString(R.string.mensaje_sos_accidente) + ": ";
			}
			else if(tipoSos.equals("tipo.sos.averia")) {
				setContentView(R.layout.activity_abortar_sos_averia);
				smsTexto = getString(R.string.mensaje_sos_averia) + ": ";
			}
		}
		else {
			setContentView(R.layout.activity_abortar_sos_accidente);
		}
		googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).build();
		TextView cancelarSos = (TextView) findViewById(R.id.buttonAbortarSos);
		TextView enviarSos = (TextView) findViewById(R.id.enviarSos);
		cancelarSos.setOnClickListener(this);
		enviarSos.setOnClickListener(this);

		sentReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		
		statusReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		
		// Flags 0 keep the default PendingIntent behaviour.
		sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("broadcast.sent"), 0);
		deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent("broadcast.sent"), 0);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		if(extras != null) {
			// A missing "entreno" extra reads as false.
			esEntreno = extras.getBoolean("entreno");
		}
	}


	/**
	 * The SMS that enviarMensaje held back for the permission goes once it is granted. In training,
	 * where no server reply closes the screen, the screen then closes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, counts as a denial.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (granted) {
			// Unlike enviarMensaje, training numbers are also split on commas here. Outside
			// training a denial sends nothing, but the server reply still ends the screen.
			String telefono = (esEntreno) ? (preferences.getString("key_telefono_sos", "")) : (Evento.getEventoEnCurso(this).getTelOrganizacion());
			for (String numTelefono : telefono.split(",")) {
				if (!numTelefono.isEmpty()) {
					SmsManager.getDefault().sendTextMessage(numTelefono, null, Utility.removeDiacritics(smsTexto), sentIntent, deliveredIntent);
				}
			}
		}
		if (esEntreno) {
			if (granted) finishWithSuccess();
			else showFailureDialog();
		}
	}

	@Override
	public void onSuccess(Object response) {
		// Codes other than 0 and 60, including server-side errors, show the failure dialog.
		ResponseBase<Object> responseBase = (ResponseBase<Object>) response;
        if(responseBase.codigo == 0) { // Enviado con éxito
	        finishWithSuccess();
        } else if (responseBase.codigo == 60) { // Evento en curso, pero todavía no empezado
	        // The receivers are released here because closing this dialog finishes the screen
	        // without going through finishWithSuccess.
	        unregisterReceiver(sentReceiver);
	        unregisterReceiver(statusReceiver);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.mensaje_sos);
	        builder.setMessage(R.string.mensaje_sos_sin_comenzar);
	        builder.setCancelable(false);
	        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which)
		        {
			        AbortarSosActivity.this.finish();
		        }
	        });
	        builder.create().show();
        } else {
            showFailureDialog();
		}
	}
}
