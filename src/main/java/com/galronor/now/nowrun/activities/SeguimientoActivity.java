package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.tracking.ParticularTrackingFragment;
import com.galronor.now.nowrun.tracking.PublicTrackingFragment;
import com.galronor.now.nowrun.tracking.SeguimientoGeneralFragment;
import com.galronor.now.nowrun.utilities.NotificationHelper;

/**
 * Actividad que se va a encargar de mostrar los 3 tipos de seguimiento
 *
 */
public class SeguimientoActivity extends ProgressDialogActivity {

	//~ Variables instancia `````````````````````````````````````````````````````````````````````````````````````````````````````

	private Toolbar toolbar;
	private ViewPager viewPager;

	/**
	 * Set when the launching extras carry a notification type. Back and up then start MainActivity
	 * before this activity ends.
	 */
	private boolean returnToMain = false;

	private SectionsPagerAdapter sectionsAdapter;

	/**
	 * Created once in the constructor. Adapter position 1 and onBackPressed both use this same
	 * instance.
	 */
	private PublicTrackingFragment publicFragment;
	private SharedPreferences preferences;

	//~ Metodos ```````````````````````````````````````````````````````````````````````````````````````````````````````````````

	public SeguimientoActivity() {
		publicFragment = PublicTrackingFragment.newInstance();
	}

	/* ==========================================================================================
	 * 	 Overrides
	 * ==========================================================================================*/

	@Override
	public void onBackPressed() {
		// While slidingMenu.isMenuShowing() is true, back only calls toggle() on it and the activity stays open.
		if ( publicFragment.slidingMenu.isMenuShowing())
		{
			publicFragment.slidingMenu.toggle();
		}
		else
		{
			if ( returnToMain )
				startActivity( new Intent( this, MainActivity.class ));
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_seguimiento );

		toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		// Muestro la flecha para retroceder
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		sectionsAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );

		viewPager = (ViewPager) findViewById( R.id.container );
		viewPager.setAdapter( sectionsAdapter );

		TabLayout tabLayout = (TabLayout) findViewById( R.id.tabs );
		tabLayout.setupWithViewPager( viewPager );

		// obtenemos las preferencias (manera antigua)
		preferences = PreferenceManager.getDefaultSharedPreferences( this );

		Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			returnToMain = NotificationHelper.hasNotificationType( extras );

			// The extra arrives as a string and must be numeric, or Integer.valueOf throws
			// NumberFormatException. commit() writes it synchronously.
			int idParticipante = Integer.valueOf( extras.getString( "id_participante" ));

			PreferencesManager.getInstance( this ).editor
					.putInt( "preferences.nowrun.entreno.seguidores.id_participante_seguido", idParticipante )
					.commit();

			// Muestro el fragment del seguimiento de todos los participantes
			viewPager.postDelayed( new Runnable() {
				@Override
				public void run() {
					// Selects the public tab (adapter position 1) 200 ms later. This happens only
					// when extras were supplied.
					viewPager.setCurrentItem( 1 );
				}
			}, 200 );
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		if ( item.getItemId() == android.R.id.home )
		{
			if ( returnToMain )
				startActivity( new Intent( this, MainActivity.class ));
			finish();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onResume() {
		// Checked on every resume, so a changed setting applies when the user comes back. The flag
		// is cleared when the setting is off.
		super.onResume();
		// mantener la pantalla encendida segun la preferencia
		if ( preferences.getBoolean( "key_bloqueo_pantalla_seguimiento", false ))
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		else
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	/* ==========================================================================================
	 * 	 Clases
	 * ==========================================================================================*/

	/**
	 * Adaptador que proporciona el fragment de cada una de las tres pestañas de seguimiento.
	 */
	public final class SectionsPagerAdapter
			extends FragmentPagerAdapter {

		public SectionsPagerAdapter( FragmentManager fm ) {
			super( fm );
		}

		// Fragment de cada pestaña
		@Override
		public final Fragment getItem( int position ) {
			// Positions must match the count returned by getCount() and the titles below. Any position
			// outside 0 to 2 yields null.
			switch ( position )
			{
				case 0:
					// The general and personal tabs get a new fragment on each call. The public
					// tab reuses the activity's own instance.
					return SeguimientoGeneralFragment.newInstance();

				case 1:
					return publicFragment;

				case 2:
					return ParticularTrackingFragment.newInstance();
			}

			return null;
		}

		// Numero de pestañas
		@Override
		public final int getCount() {
			return 3;
		}

		// Titulo de cada pestaña
		@Override
		public final CharSequence getPageTitle( int position ) {
			switch ( position )
			{
				case 0:
					return getString( R.string.general );

				case 1:
					return getString( R.string.publico );

				case 2:
					return getString( R.string.personal );
			}
			return null;
		}
	}
}
