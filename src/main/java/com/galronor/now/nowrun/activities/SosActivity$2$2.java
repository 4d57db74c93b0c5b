package com.galronor.now.nowrun.activities;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.f;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.usedinresponse.MensajeSos;

/**
 * Opens a dialog with the tapped message's coordinates and precision in metres, and offers a map
 * view.
 */
final class SosActivity$2$2
		implements AdapterView.OnItemClickListener {

	@Override
	public final void onItemClick( AdapterView<?> adapterview, View view, final int position, long l ) {
		// Values are read at click time and handed to SosActivity$2$2$1 to build the map intent.
		double latitud = ((MensajeSos) callback.activity.messagesAdapter.getItem( position )).getLatitud();
		double longitud = ((MensajeSos) callback.activity.messagesAdapter.getItem( position )).getLongitud();
		String nombre = ((MensajeSos) callback.activity.messagesAdapter.getItem( position )).getNombre();

		// SosActivity$2$2$2 only dismisses the dialog. SosActivity$2$2$1 dismisses it and opens
		// the map.
		new f.a_2( callback.activity )
				.a( false )
				.a( R.string.geolocalizacion_sos )
				.b( (new StringBuilder())
								.append( callback.activity.getString( R.string.latitud ))
								.append( ": " )
								.append( ((MensajeSos) callback.activity.messagesAdapter.getItem( position )).getLatitud() )
								.append( "\n" ).append( callback.activity.getString( R.string.longitud )).append( ": " )
								.append( ((MensajeSos) callback.activity.messagesAdapter.getItem( position )).getLongitud() )
								.append( "\n" ).append( callback.activity.getString( R.string.precision )).append( ": " )
								.append( ((MensajeSos) callback.activity.messagesAdapter.getItem( position )).getPrecision() )
								.append( "m" )
								.toString() )
				.d( R.string.aceptar )
				.f( R.string.ver_mapa )
				.a( new SosActivity$2$2$2( this ) )
				.b( new SosActivity$2$2$1( this, latitud, longitud, nombre ) )
				.d();
	}

	final SosActivity$2 callback;

	SosActivity$2$2( SosActivity$2 sosactivity$2 ) {
		callback = sosactivity$2;
	}
}
