package com.galronor.now.nowrun.activities;

import com.afollestad.materialdialogs.f;

final class SosActivity$2$2$2
		implements f.j {

	/**
	 * Closes the coordinates dialog without opening the map.
	 */
	@Override
	public final void a( f f1 ) {
		f1.dismiss();
	}

	SosActivity$2$2$2( SosActivity$2$2 sosactivity$2$2 ) {
		itemListener = sosactivity$2$2;
	}

	private SosActivity$2$2 itemListener;
}
