package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.f;

final class SosActivity$2$2$1
		implements f.j {

	@Override
	public final void a( f f1 ) {
		f1.dismiss();
		// Builds a geo URI. For example, latitude 40.5 and longitude -3.7 give
		// "geo:40.5,-3.7?z=18&q=40.5,-3.7(name)", a zoom-18 view with a labelled pin.
		String s3 = (new StringBuilder()).append( "geo:" ).append( latitude ).append( "," ).append( longitude )
				.append( "?z=18&q=" ).append( latitude ).append( "," ).append( longitude ).append( "(" ).append( name )
				.append( ")" ).toString();
		Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse( s3 ));
		intent.setPackage( "com.google.android.apps.maps" );
		// Restricted to the Google Maps package. If no matching activity resolves, the tap does
		// nothing.
		if ( intent.resolveActivity( itemListener.callback.activity.getPackageManager() ) != null )
		{
			itemListener.callback.activity.startActivity( intent );
		}
	}

	private SosActivity$2$2 itemListener;
	private double latitude;
	private double longitude;
	private String name;

	SosActivity$2$2$1( SosActivity$2$2 sosactivity$2$2, double d, double d1, String s ) {
		itemListener = sosactivity$2$2;
		latitude = d;
		longitude = d1;
		name = s;
	}
}
