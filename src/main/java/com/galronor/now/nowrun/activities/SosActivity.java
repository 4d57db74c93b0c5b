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

import com.afollestad.materialdialogs.f;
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

import java.util.List;

/**
 * Shows the SOS buttons to participants and the received SOS messages to organizations. The mode
 * is chosen once in onCreate by Utility.isOrganization.
 */
public class SosActivity extends ProgressDialogActivity implements View.OnClickListener {

	private LinearLayout accidentButton;
	private LinearLayout averiaButton;
	private LinearLayout sosPanel;
	private LinearLayout organizationPanel;
	SosMessageAdapter messagesAdapter;

	ListView messagesList;
	TextView emptyMessageText;

	/**
	 * Both are read from the launching extras. isTraining is forwarded to AbortarSosActivity and
	 * selects the confirmation text.
	 */
	private boolean isTraining = false;
	private boolean returnToMain = false;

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
		appTitle.setSpan( new StyleSpan( Typeface.BOLD ), 0, appTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		e().a().a( appTitle );
	}

	// Aviso de que no se han podido recuperar los mensajes; al aceptar se cierra la actividad
	static void showErrorDialog( SosActivity activity ) {
		// Static and package-visible so the response callback can call it. Its button is handled
		// by SosActivity$5, which finishes the activity.
		new f.a_2( activity )
				.a( false )
				.a( "Mensajes SOS" )
				.b( "No se han podido recuperar los mensajes de SOS\nInténtalo de nuevo" )
				.d( R.string.aceptar )
				.a( new SosActivity$5( activity ) )
				.d();
	}

	/**
	 * Shown after either SOS type was sent. Accepting closes this activity.
	 */
	private void showSosSentDialog() {
		new f.a_2( this )
				.a( false )
				.a( R.string.sos_enviado )
				.b( isTraining
						? R.string.sos_enviado_mensaje_entreno
						: R.string.sos_enviado_mensaje )
				.d( R.string.aceptar )
				.a( new f.j() {
					@Override
					public void a( f dialog ) {
						dialog.dismiss();
						SosActivity.this.finish();
					}
				} )
				.d();
	}

	public final void loadMessages() {
		// The organization code sent is the stored dni_participante, or "111" when that preference
		// is absent. The delete request in SosActivity$8 sends the same value.
		GsonRequest request = new GsonRequest<ResponseBase<List<MensajeSos>>>(
				Constants.Endpoints.GetSosMessages.url,
				new String[] { "codigo_organizacion" },
				new String[] { PreferencesManager.getInstance( this ).preferences
						.getString( "preferences.nowrun.dni_participante", "111" ) },
				new TypeToken<ResponseBase<List<MensajeSos>>>() {
				}.getType() );
		// SosActivity$2 dismisses the progress dialog on both success and error.
		request.listener = new SosActivity$2( this );
		showProgressMessage( "Cargando..." );

		RequestManager.getRequestQueue( this ).a( request );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		if ( resultCode == RESULT_OK )
		{
			// A RESULT_OK result must carry an Intent, because data is read without a null check.
			boolean isSend = data.getBooleanExtra( "sos.enviado", false );

			// Request codes match those passed in onClick: 123 for accident, 321 for averia. Both
			// are handled the same way.
			switch ( requestCode )
			{
				// Resultado del SOS por averia = 321
				case 321:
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
		a( toolbar );
		// Habilito flecha boton atras
		e().a().a( true );

		accidentButton = (LinearLayout) findViewById( R.id.buttonSosAccidente );
		averiaButton = (LinearLayout) findViewById( R.id.buttonSosAveria );
		sosPanel = (LinearLayout) findViewById( R.id.linearLayoutSos );
		organizationPanel = (LinearLayout) findViewById( R.id.linearLayoutOrganizacion );
		messagesList = (ListView) findViewById( R.id.listViewMensajesSos );
		emptyMessageText = (TextView) findViewById( R.id.textViewSinSos );

		accidentButton.setOnClickListener( this );
		averiaButton.setOnClickListener( this );

		Bundle b = getIntent().getExtras();
		if ( b != null )
		{
			isTraining = b.getBoolean( "entreno" );
			returnToMain = NotificationHelper.hasNotificationType( b );
		}

		// Only organizations request messages from the server. Participants make no request here.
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

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Solo se muestra la opcion de borrar si hay mensajes SOS guardados
		if ( Utility.isRegistered( this ))
			if ( MensajeSos.getAll( this ) != null )
				if ( MensajeSos.getAll( this ).size() > 0 )
					if ( Utility.isOrganizacion( this ))
					{
						// Shown only for a logged-in organization with at least one stored
						// message.
						getMenuInflater().inflate( R.menu.menu_eventos_hide_uppanel, menu );
					}
		return true;
	}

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

				// On confirmation, SosActivity$8 queues the delete request. SosActivity$7 only
				// dismisses the dialog.
				new f.a_2( this )
						.a( false )
						.b( R.string.mensaje_alert_borrar_sos )
						.d( R.string.si )
						.f( R.string.no )
						.a( new SosActivity$8( this ) )
						.b( new SosActivity$7( this ) )
						.d();

				break;
		}
		// Reached for every item, including home after finish().
		return super.onOptionsItemSelected( item );
	}
}
