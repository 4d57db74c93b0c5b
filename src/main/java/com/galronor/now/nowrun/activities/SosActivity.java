/*
 * Lets a participant raise an SOS, or lets an organization read the SOS messages it has received.
 * Participants see two buttons, for an accident or a breakdown. Each one opens AbortarSosActivity
 * for a result, and onActivityResult then shows a confirmation dialog or a toast. Organizations
 * see a list instead: loadMessages queues a GsonRequest, and MessagesCallback stores the reply
 * through MensajeSos, reads the stored messages back and fills the list. Tapping a message opens a
 * coordinates dialog that can launch the map. The delete menu item, once confirmed, sends a delete
 * request, and DeleteCallback clears local storage and reloads. The nested static classes reach
 * the activity only through explicit references passed to their constructors.
 */
package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.adapters.SosMessageAdapter;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import android.net.Uri;
import android.os.Handler;
import android.widget.AdapterView;
import com.android.volley.VolleyError;
import com.galronor.now.nowrun.callbacks.ResultCallback;

public class SosActivity extends ProgressDialogActivity implements View.OnClickListener {

	private LinearLayout accidentButton;
	private LinearLayout averiaButton;
	/**
	 * sosPanel and organizationPanel are never visible together; showSosPanel switches between
	 * them.
	 */
	private LinearLayout sosPanel;
	private LinearLayout organizationPanel;
	/**
	 * Package-visible so the nested static callbacks can reach it. It is replaced on every
	 * successful load, and MessageClickListener reads items from it by position.
	 */
	SosMessageAdapter messagesAdapter;

	ListView messagesList;
	TextView emptyMessageText;

	/**
	 * Read from the "entreno" extra. It is forwarded to AbortarSosActivity and picks the message
	 * text of the sent dialog.
	 */
	private boolean isTraining = false;
	/**
	 * True when the extras carry a notification type. Back and up then start MainActivity before
	 * finishing.
	 */
	private boolean returnToMain = false;

	/**
	 * true shows the SOS buttons and hides the organization panel; false does the reverse.
	 */
	private void showSosPanel( boolean show ) {
		if ( show )
		{
			sosPanel.setVisibility( View.VISIBLE );
			organizationPanel.setVisibility( View.GONE );
		}
		else
		{
			sosPanel.setVisibility( View.GONE );
			organizationPanel.setVisibility( View.VISIBLE );
		}
	}

	private void setStyledTitle( String title ) {
		Spannable appTitle;
		appTitle = new SpannableString( title );
		// The bold span covers the whole title; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
		// either edge outside the span.
		appTitle.setSpan( new StyleSpan( Typeface.BOLD ), 0, appTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		getDelegate().getSupportActionBar().setTitle( appTitle );
	}

	// Aviso de que no se han podido recuperar los mensajes; al aceptar se cierra la actividad
	static void showErrorDialog( SosActivity activity ) {
		// Static and package-visible so the response callback can call it. Its button is handled
		// by ErrorDialogCallback, which finishes the activity.
		new MaterialDialog.Builder( activity )
				.cancelable( false )
				.title( "Mensajes SOS" )
				.content( "No se han podido recuperar los mensajes de SOS\nInténtalo de nuevo" )
				.positiveText( R.string.aceptar )
				.onPositive( new ErrorDialogCallback( activity ) )
				.show();
	}

	/**
	 * Not cancelable, so the only way out is the button, which dismisses the dialog and finishes
	 * the activity.
	 */
	private void showSosSentDialog() {
		new MaterialDialog.Builder( this )
				.cancelable( false )
				.title( R.string.sos_enviado )
				.content( isTraining
						? R.string.sos_enviado_mensaje_entreno
						: R.string.sos_enviado_mensaje )
				.positiveText( R.string.aceptar )
				.onPositive( new MaterialDialog.ButtonCallback() {
					@Override
					public void onClick( MaterialDialog dialog ) {
						dialog.dismiss();
						SosActivity.this.finish();
					}
				} )
				.show();
	}

	/**
	 * Called from onCreate for organizations and again by DeleteCallback after a deletion. The
	 * progress dialog is shown before the request is queued because the callback dismisses it.
	 */
	public final void loadMessages() {
		// The organization code sent is the stored dni_participante, or "111" when that preference
		// is absent. The delete request in DeleteConfirmCallback sends the same value.
		GsonRequest request = new GsonRequest<ResponseBase<List<MensajeSos>>>(
				Constants.Endpoints.GetSosMessages.url,
				new String[] { "codigo_organizacion" },
				new String[] { PreferencesManager.getInstance( this ).preferences
						.getString( "preferences.nowrun.dni_participante", "111" ) },
				new TypeToken<ResponseBase<List<MensajeSos>>>() {
				}.getType() );
		// MessagesCallback dismisses the progress dialog on both success and error.
		request.listener = new MessagesCallback( this );
		showProgressMessage( "Cargando..." );

		RequestManager.getRequestQueue( this ).add( request );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		// Only RESULT_OK is handled; any other result code leaves this activity open with nothing
		// shown.
		if ( resultCode == RESULT_OK )
		{
			// A missing "sos.enviado" extra reads as false, so that result counts as aborted.
			boolean isSend = data.getBooleanExtra( "sos.enviado", false );

			switch ( requestCode )
			{
				// Resultado del SOS por averia = 321
				case 321:
					// Sent: the dialog finishes the activity once accepted. Not sent: a toast is
					// shown and the activity closes at once.
					if ( isSend )
					{
						showSosSentDialog();
					}
					else
					{
						Toast.makeText( this, R.string.sos_abortado, Toast.LENGTH_LONG ).show();
						finish();
					}
					break;

				// Resultado del SOS por accidente = 123
				case 123:
					// Same handling as the breakdown case; only the request code differs.
					if ( isSend )
					{
						showSosSentDialog();
					}
					else
					{
						Toast.makeText( this, R.string.sos_abortado, Toast.LENGTH_LONG ).show();
						finish();
					}
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if ( returnToMain )
			startActivity( new Intent( this, MainActivity.class ));
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick( View v ) {
		// The request codes 123 for an accident and 321 for a breakdown must match the cases in
		// onActivityResult. The "tipo.sos" extra tells AbortarSosActivity which kind was chosen.
		switch ( v.getId() )
		{
			case R.id.buttonSosAccidente:
			{
				Intent i = new Intent( this, AbortarSosActivity.class );
				i.putExtra( "tipo.sos", "tipo.sos.accidente" );
				i.putExtra( "entreno", isTraining );
				startActivityForResult( i, 123 );

			}
			break;

			case R.id.buttonSosAveria:
			{
				Intent i = new Intent( this, AbortarSosActivity.class );
				i.putExtra( "tipo.sos", "tipo.sos.averia" );
				i.putExtra( "entreno", isTraining );
				startActivityForResult( i, 321 );
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_sos );

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		// Habilito flecha boton atras
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		accidentButton = (LinearLayout) findViewById( R.id.buttonSosAccidente );
		averiaButton = (LinearLayout) findViewById( R.id.buttonSosAveria );
		sosPanel = (LinearLayout) findViewById( R.id.linearLayoutSos );
		organizationPanel = (LinearLayout) findViewById( R.id.linearLayoutOrganizacion );
		messagesList = (ListView) findViewById( R.id.listViewMensajesSos );
		emptyMessageText = (TextView) findViewById( R.id.textViewSinSos );

		accidentButton.setOnClickListener( this );
		averiaButton.setOnClickListener( this );

		// With no extras, isTraining and returnToMain keep their false defaults.
		Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			isTraining = extras.getBoolean( "entreno" );
			returnToMain = NotificationHelper.hasNotificationType( extras );
		}

		// Organizations get the message list, loaded at once; everyone else gets the two SOS
		// buttons.
		if ( Utility.isOrganizacion( this ))
		{
			loadMessages();

			setStyledTitle( getString( R.string.mensajes_sos ));
			showSosPanel( false );
		}
		else
		{
			setStyledTitle( getString( R.string.sos ));
			showSosPanel( true );
		}
	}

	/**
	 * The delete item is inflated only for a registered organization that has at least one stored
	 * message. invalidateOptionsMenu re-runs this check after each load and after a delete is
	 * sent. It always returns true, so the menu is shown even when empty.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Solo se muestra la opcion de borrar si hay mensajes SOS guardados
		if ( Utility.isRegistered( this ))
			if ( MensajeSos.getAll( this ) != null )
				if ( MensajeSos.getAll( this ).size() > 0 )
					if ( Utility.isOrganizacion( this ))
					{
						getMenuInflater().inflate( R.menu.menu_eventos_hide_uppanel, menu );
					}
		return true;
	}

	/**
	 * Home behaves like back. Both handled cases still return the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() )
		{

			case android.R.id.home:
				if ( returnToMain )
					startActivity( new Intent( this, MainActivity.class ));
				finish();
				break;

			case R.id.action_delete_sos:

				// On confirmation, DeleteConfirmCallback queues the delete request. DeleteCancelCallback only
				// dismisses the dialog.
				new MaterialDialog.Builder( this )
						.cancelable( false )
						.content( R.string.mensaje_alert_borrar_sos )
						.positiveText( R.string.si )
						.negativeText( R.string.no )
						.onPositive( new DeleteConfirmCallback( this ) )
						.onNegative( new DeleteCancelCallback( this ) )
						.show();

				break;
		}
		return super.onOptionsItemSelected( item );
	}

    /**
     * Handles the response to loadMessages. A codigo of 0 means success; any other code, or a
     * network error, shows the error dialog, which finishes the activity.
     */
    static final class MessagesCallback implements ResultCallback
    {

    	@Override
    	public final void onSuccess(Object response)
    	{
    		ResponseBase responseBase = (ResponseBase)response;
    		activity.dismissProgress();
    		if (responseBase.codigo == 0)
    		{
    			// The received messages are stored first, and the list is then rebuilt from
    			// MensajeSos.getAll. The screen therefore shows the whole stored set, not just
    			// this response; a null result becomes an empty list.
    			MensajeSos.insertarMensajes(activity, (List)responseBase.data);
    			List<MensajeSos> messages = MensajeSos.getAll(activity);
    			if (messages == null)
    				messages = new ArrayList<>();
    			if (messages == null || messages.size() == 0)
    			{
    				// A null or empty list shows the empty text instead of the list.
    				activity.messagesList.setVisibility(View.GONE);
    				activity.emptyMessageText.setVisibility(View.VISIBLE);
    			} else
    			{
    				activity.messagesList.setVisibility(View.VISIBLE);
    				activity.emptyMessageText.setVisibility(View.GONE);
    			}
    			// A new adapter is set on each load. One second later ScrollToEnd moves the
    			// selection to the end, and the item click listener is attached after that.
    			activity.messagesAdapter = new SosMessageAdapter(activity, messages);
    			activity.messagesList.setAdapter(activity.messagesAdapter);
    			(new Handler()).postDelayed(new ScrollToEnd(this, messages), 1000L);
    			activity.messagesList.setOnItemClickListener(new MessageClickListener(this));
    			// The delete option follows the stored messages.
    			activity.invalidateOptionsMenu();
    		} else
    		{
    			SosActivity.showErrorDialog(activity);
    		}
    	}

    	@Override
    	public final void onError(VolleyError error)
    	{
    		activity.dismissProgress();
    		SosActivity.showErrorDialog(activity);
    	}

    	final SosActivity activity;

    	MessagesCallback(SosActivity activity)
    	{
    		this.activity = activity;
    	}
    }

    /**
     * Selects position messages.size(), which is one past the last index (for 5 messages, position
     * 5 against a last index of 4), to bring the list to its end.
     */
    static final class ScrollToEnd
    		implements Runnable {

    	@Override
    	public final void run() {
    		callback.activity.messagesList.setSelection( messages.size() );
    	}

    	private MessagesCallback callback;
    	private List<MensajeSos> messages;

    	ScrollToEnd( MessagesCallback callback, List<MensajeSos> messages ) {
    		this.callback = callback;
    		this.messages = messages;
    	}
    }

    /**
     * Reaches the activity and its adapter through the MessagesCallback that created it.
     */
    static final class MessageClickListener
    		implements AdapterView.OnItemClickListener {

    	@Override
    	public final void onItemClick( AdapterView<?> parent, View view, final int position, long id ) {
    		// Values are read at click time and handed to OpenMapCallback to build the map intent.
    		double latitud = callback.activity.messagesAdapter.getItem( position ).getLatitud();
    		double longitud = callback.activity.messagesAdapter.getItem( position ).getLongitud();
    		String nombre = callback.activity.messagesAdapter.getItem( position ).getNombre();

    		// CloseDialogCallback only dismisses the dialog. OpenMapCallback dismisses it and opens
    		// the map.
    		new MaterialDialog.Builder( callback.activity )
    				.cancelable( false )
    				.title( R.string.geolocalizacion_sos )
    				.content( callback.activity.getString( R.string.latitud ) + ": "
    						+ callback.activity.messagesAdapter.getItem( position ).getLatitud()
    						+ "\n" + callback.activity.getString( R.string.longitud ) + ": "
    						+ callback.activity.messagesAdapter.getItem( position ).getLongitud()
    						+ "\n" + callback.activity.getString( R.string.precision ) + ": "
    						+ callback.activity.messagesAdapter.getItem( position ).getPrecision()
    						+ "m" )
    				.positiveText( R.string.aceptar )
    				.negativeText( R.string.ver_mapa )
    				.onPositive( new CloseDialogCallback( this ) )
    				.onNegative( new OpenMapCallback( this, latitud, longitud, nombre ) )
    				.show();
    	}

    	final MessagesCallback callback;

    	MessageClickListener( MessagesCallback callback ) {
    		this.callback = callback;
    	}
    }

    /**
     * Builds a geo URI that centers the map on the point at zoom 18 and sets a labelled marker.
     * For example, latitude 40.4, longitude -3.7 and name "Runner" give
     * "geo:40.4,-3.7?z=18&q=40.4,-3.7(Runner)".
     */
    static final class OpenMapCallback
    		implements MaterialDialog.ButtonCallback {

    	@Override
    	public final void onClick( MaterialDialog dialog ) {
    		dialog.dismiss();
    		String geoUri = "geo:" + latitude + "," + longitude
    				+ "?z=18&q=" + latitude + "," + longitude + "(" + name + ")";
    		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( geoUri ));
    		// Limited to the Google Maps package. If that app can't resolve the intent, the dialog
    		// closes and nothing opens.
    		intent.setPackage( "com.google.android.apps.maps" );
    		// resolveActivity returning null means no installed app handles the intent;
    		// startActivity is skipped so it can't throw ActivityNotFoundException.
    		if ( intent.resolveActivity( itemListener.callback.activity.getPackageManager() ) != null )
    		{
    			itemListener.callback.activity.startActivity( intent );
    		}
    	}

    	private MessageClickListener itemListener;
    	private double latitude;
    	private double longitude;
    	private String name;

    	OpenMapCallback( MessageClickListener itemListener, double latitude, double longitude, String name ) {
    		this.itemListener = itemListener;
    		this.latitude = latitude;
    		this.longitude = longitude;
    		this.name = name;
    	}
    }

    /**
     * Only dismisses the coordinates dialog, leaving the list as it was.
     */
    static final class CloseDialogCallback
    		implements MaterialDialog.ButtonCallback {

    	@Override
    	public final void onClick( MaterialDialog dialog ) {
    		dialog.dismiss();
    	}

    	CloseDialogCallback( MessageClickListener itemListener ) {
    		this.itemListener = itemListener;
    	}

    	private MessageClickListener itemListener;
    }

    /**
     * A TypeToken subclass that captures the generic type ResponseBase<List<MensajeSos>> so Gson
     * can parse the delete response.
     */
    static final class DeleteTypeToken extends TypeToken<ResponseBase<List<MensajeSos>>>
    {

    	DeleteTypeToken(SosActivity activity)
    	{
    		this.activity = activity;
    	}

    	private SosActivity activity;
    }

    /**
     * On codigo 0 it deletes the local messages and then calls loadMessages. That shows the
     * progress dialog again and refreshes both the list and the menu. Any other code, or an error,
     * only shows a toast.
     */
    static final class DeleteCallback implements ResultCallback
    {

    	@Override
    	public final void onSuccess(Object response)
    	{
    		ResponseBase responseBase = (ResponseBase)response;
    		activity.dismissProgress();
    		if (responseBase.codigo == 0)
    		{
    			MensajeSos.deleteAll(activity);
    			activity.loadMessages();
    		} else
    		{
    			Toast.makeText(activity, "Error to remove", Toast.LENGTH_SHORT).show();
    		}
    	}

    	@Override
    	public final void onError(VolleyError error)
    	{
    		activity.dismissProgress();
    		Toast.makeText(activity, "Error to remove", Toast.LENGTH_SHORT).show();
    	}

    	private SosActivity activity;

    	DeleteCallback(SosActivity activity)
    	{
    		this.activity = activity;
    	}
    }

    /**
     * Used when the messages can't be loaded; accepting closes the activity because there is
     * nothing to show.
     */
    static final class ErrorDialogCallback implements MaterialDialog.ButtonCallback
    {

    	@Override
    	public final void onClick(MaterialDialog dialog)
    	{
    		dialog.dismiss();
    		activity.finish();
    	}

    	private SosActivity activity;

    	ErrorDialogCallback(SosActivity activity)
    	{
    		this.activity = activity;
    	}
    }

    /**
     * Cancelling the delete dialog only dismisses it; no request is sent.
     */
    static final class DeleteCancelCallback implements MaterialDialog.ButtonCallback
    {

    	@Override
    	public final void onClick(MaterialDialog dialog)
    	{
    		dialog.dismiss();
    	}

    	private SosActivity activity;

    	DeleteCancelCallback(SosActivity activity)
    	{
    		this.activity = activity;
    	}
    }

    static final class DeleteConfirmCallback implements MaterialDialog.ButtonCallback
    {

    	@Override
    	public final void onClick(MaterialDialog dialog)
    	{
    		// Uses the same organization code and default as loadMessages. The response goes to
    		// DeleteCallback, which dismisses the progress dialog.
    		GsonRequest request = new GsonRequest<>(Constants.Endpoints.DeleteSosMessages.url, new String[] {
    			"codigo_organizacion"
    		}, new String[] {
    			PreferencesManager.getInstance(activity).preferences.getString("preferences.nowrun.dni_participante", "111")
    		}, (new DeleteTypeToken(activity)).getType());
    		request.listener = new DeleteCallback(activity);
    		activity.showProgressMessage("Borrando...");
    		RequestManager.getRequestQueue(activity).add(request);
    		// This runs before the response arrives, while the stored messages still exist, so the
    		// menu stays the same. It changes only after DeleteCallback deletes them and the
    		// reload invalidates the menu again.
    		activity.invalidateOptionsMenu();
    		dialog.dismiss();
    	}

    	private SosActivity activity;

    	DeleteConfirmCallback(SosActivity activity)
    	{
    		this.activity = activity;
    	}
    }
}
