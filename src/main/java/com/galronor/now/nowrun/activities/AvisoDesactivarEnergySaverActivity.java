/*
 * Shows a full-screen notice that cannot be dismissed with back, asking the user to turn off
 * battery saver. Tapping the text opens the system battery saver settings. The screen closes
 * itself, cancelling notification 10001, as soon as it comes to the foreground with power save
 * mode off.
 */
package com.galronor.now.nowrun.activities;

import android.provider.Settings;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.Utility;

public class AvisoDesactivarEnergySaverActivity extends ProgressDialogActivity {

	@Override	
	public void onBackPressed() {
		//Do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_aviso_energy_saver);
        
        TextView textDesactivarEnergySaver = (TextView)findViewById(R.id.textViewDesactivarEnergySaver);
        textDesactivarEnergySaver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                startActivity(intent);
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the notice closes both on first display when saver is
        // already off and on returning from settings after turning it off.
        if(!Utility.isPowerSaveMode(this)) {
            NotificationHelper.cancelNotification(this, 10001);
            finish();
        }
    }
}
