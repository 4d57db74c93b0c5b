/*
 * Shows a notice that cannot be dismissed with back, asking the user to turn on GPS, with a tap
 * that opens the system location settings. Each time the screen comes back to the foreground with
 * GPS on, it cancels notification 69 and closes.
 */
package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

public class AvisoGpsActivity extends ProgressDialogActivity {

	@Override	
	public void onBackPressed() {
		//Do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_aviso_gps);
        TextView clickConectarGps = (TextView) findViewById(R.id.textViewConectarGps);
		clickConectarGps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
               startActivity(gpsOptionsIntent);
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();

        // Also runs on returning from the location settings, so enabling GPS there closes this
        // screen.
        if(Utility.isGpsEnabled(this)) {
            NotificationHelper.cancelNotification(this, 69);
            finish();
        }
    }
}
