/*
 * Shows the legal notice layout and has no other behaviour.
 */
package com.galronor.now.nowrun.activities;

import android.app.Activity;
import android.os.Bundle;

import com.proyecto.atoquedepito.R;

public class AvisoLegalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aviso_legal);
	}
}
