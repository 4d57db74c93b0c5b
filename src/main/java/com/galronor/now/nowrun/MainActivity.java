/*
 * Builds the main screen: three event tabs in a pager, a navigation drawer whose header shows the
 * user, and a bottom row of event buttons for participants. onCreate wires the views, cancels
 * stored push notifications, reports the last access, checks the app version and offers a
 * first-run role choice. onResume then brings location services, alarms, labels, menu and tab
 * contents into line with the role and event state kept in preferences. Menu, drawer and click
 * handlers open other screens, log off, refresh events, send organiser messages or leave the
 * current event. State is shared through the fragments array, which the pager adapter fills and
 * reloadFragments reads, and through the toolbar's scrollParams, which updateEventControls
 * changes.
 */
package com.galronor.now.nowrun;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.activities.AvisoLegalActivity;
import com.galronor.now.nowrun.activities.EntrenoActivity;
import com.galronor.now.nowrun.activities.LogActivity;
import com.galronor.now.nowrun.activities.LoginActivity;
import com.galronor.now.nowrun.activities.PerfilActivity;
import com.galronor.now.nowrun.activities.ProgressDialogActivity;
import com.galronor.now.nowrun.activities.SeguimientoActivity;
import com.galronor.now.nowrun.activities.SosActivity;
import com.galronor.now.nowrun.activities.WorldEventosActivity;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.Training;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseEventos;
import com.galronor.now.nowrun.data.response.ResponseVersion;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.dialogs.ResultDialogFragment;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.services.LocalizacionService;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientos;
import com.galronor.now.nowrun.services.LocalizacionServiceEntrenamientosMas;
import com.galronor.now.nowrun.services.LocationServiceForeground;
import com.galronor.now.nowrun.tracking.EventosFragment;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.ProtectedAppsHelper;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.List;

/**
 * Acts as its own listener for drawer items, view clicks and request results. As a ResultCallback
 * it only receives the event refresh request started from the options menu.
 */
public class MainActivity extends ProgressDialogActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ResultCallback {

    /**
     * The toolbar's own layout params object, captured in onCreate, so updateEventControls changes
     * the toolbar's scroll flags by writing into this shared instance. It must be set before
     * updateEventControls runs, which the onCreate then onResume order guarantees.
     */
    private AppBarLayout.LayoutParams scrollParams;
    /**
     * Visibility and text are written in several places, but onResume ends with
     * updateEventControls. That call sets visibility from participant status alone, so it decides
     * what the user finally sees, while the text set earlier in onResume stays.
     */
    public TextView identifyButton;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private TextView userNameView;
    private TextView userEmailView;
    ImageView userPhotoView;
    private Toast toast;
    private LinearLayout buttonsLayout;
    /**
     * Hidden by updateEventControls when the event in progress is already marked abandoned.
     */
    private TextView abandonButton;
    public TextView sosView;
    /**
     * One slot per pager tab; the length must match the count returned by
     * SectionsPagerAdapter.getCount().
     */
    private EventosFragment[] fragments = new EventosFragment[3];
    /**
     * Set back to true at the start of every onCreate and cleared only after the role dialog is
     * shown.
     */
    private boolean firstLaunch = true;
    /**
     * Cleared on each resume and set when the delayed location permission request is actually
     * issued.
     */
    private Boolean permissionRequested = false;

    /**
     * The order matters here: the toolbar must become the support action bar before the drawer
     * toggle and the subtitle calls in onResume use it. The header, button and layout views must
     * be looked up before onResume, which runs next, reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firstLaunch = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        scrollParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();


        // The adapter creates each tab's fragment on demand and records it in fragments;
        // setupWithViewPager takes the tab labels from getPageTitle.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar);
        drawerLayout.setDrawerListener(drawerToggle);
        // Sincroniza el indicador del drawer con su estado actual
        drawerToggle.setPosition(drawerToggle.drawerLayout.isDrawerOpen(Gravity.START) ? 1.0F : 0.0F);
        if (drawerToggle.drawerIndicatorEnabled) {
            DrawerArrowDrawable slider = drawerToggle.slider;
            // The description is the opposite of the current state: when the drawer is open, the
            // indicator announces that it will close.
            int contentDescription = drawerToggle.drawerLayout.isDrawerOpen(Gravity.START) ? drawerToggle.closeDrawerContentDescRes : drawerToggle.openDrawerContentDescRes;
            // The warning is logged once per toggle, because the flag is set right after it.
            if (!drawerToggle.warnedForDisplayHomeAsUp && !drawerToggle.activityImpl.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                drawerToggle.warnedForDisplayHomeAsUp = true;
            }
            drawerToggle.activityImpl.setActionBarUpIndicator(slider, contentDescription);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The first child of the navigation header is the clickable header. Its clicks reach
        // onClick, which handles the nav_header id by opening login or profile.
        View header = navigationView.presenter.headerLayout.getChildAt(0);
        header.setOnClickListener(this);
        userNameView = (TextView) header.findViewById(R.id.textViewUsuario);
        userEmailView = (TextView) header.findViewById(R.id.textViewEmailUsuario);
        userPhotoView = (ImageView) header.findViewById(R.id.imageViewUsuario);

        identifyButton = (TextView) findViewById(R.id.textViewIdentificar);
        identifyButton.setOnClickListener(this);

        buttonsLayout = (LinearLayout) findViewById(R.id.linearLayoutBotones);

        abandonButton = (TextView) findViewById(R.id.textViewAbandonar);
        abandonButton.setOnClickListener(this);
        findViewById(R.id.textViewSos).setOnClickListener(this);
        sosView = (TextView) findViewById(R.id.textViewSos);
        findViewById(R.id.textViewTest).setOnClickListener(this);

        // The stored ids form a comma-separated list. For example, "12,15" cancels notifications
        // 12 and 15, and then the list is blanked so they are not cancelled again on the next
        // launch. Each entry must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. An empty value skips the whole step.
        String idsNotificacionesGeneradas= PreferencesManager.getPreferences(this).getString("preferences.nowrun.ids_push_notification","");
        if(!idsNotificacionesGeneradas.equals("")){
            String[] ids = idsNotificacionesGeneradas.split(",");
            for(String id : ids){
                NotificationHelper.cancelNotification(this, Integer.valueOf(id));
            }
            PreferencesManager.getInstance(this).editor.putString("preferences.nowrun.ids_push_notification", "").commit();
        }

        // Only participants report their last access, along with the app version string, device
        // model and OS release. The listener ignores both success and error, and null is passed as
        // the progress argument.
        if (Utility.isParticipant(this)) {
            GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(
                    Constants.Endpoints.UpdateLastAccess.url,
                    new String[]{"id_participante", "app_version", "device_model", "os_version"},
                    new String[]{PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", null), "207", Utility.getDeviceName(), Build.VERSION.RELEASE},
                    new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                    }.getType());
            request.listener = new ResultCallback() {
                @Override
                public void onSuccess(Object result) {

                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            RequestManager.addRequestWithProgress(this, request, null);
            // Subscriptions to registered events are rebuilt once; the flag stored afterwards
            // stops later onCreate calls from repeating it.
            if(!PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.notificacion_eventos_inscritos_creadas", false)) {
                NotificationHelper.refreshSubscriptions(this);
                PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.notificacion_eventos_inscritos_creadas", true).commit();
            }
        }

        // The version check goes straight onto the request queue, with no progress UI, for every
        // user whether or not they are registered.
        GsonRequest<ResponseBase<ResponseVersion>> request = new GsonRequest<>(
                Constants.Endpoints.GetAppVersion.url,
                new String[]{"version", "sistema"},
                new String[]{"207", "android"},
                new com.google.gson.reflect.TypeToken<ResponseBase<ResponseVersion>>() {
                }.getType());
        request.listener = new ResultCallback() {
            @Override
            public void onSuccess(final Object o) {
                final ResponseBase<ResponseVersion> result = (ResponseBase<ResponseVersion>) o;
                // The dialog needs the outer codigo to be 0 and the inner one non-zero. It is
                // skipped while the activity is finishing, so nothing is shown over a closing
                // screen.
                if (result.codigo == 0 && result.data.codigo != 0 && !isFinishing()) {
                    new MaterialDialog.Builder(MainActivity.this)
                            .cancelable(false)
                            .content(result.data.mensaje)
                            .title("Now Run")
                            .positiveText(R.string.actualizar)
                            .negativeText(R.string.mas_tarde)
                            .onPositive(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.data.url)));
                                }
                            }).onNegative(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog) {
                            dialog.dismiss();
                            // The later button closes the app only when the inner codigo is 1. Any
                            // other non-zero value, say 2, just dismisses the dialog and lets the
                            // user carry on.
                            if (result.data.codigo == 1) {
                                finish();
                            }
                        }
                    }).show();
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        RequestManager.getRequestQueue(this).add(request);

        // For unregistered users, the non-cancelable dialog offers spectator or participant.
        // Spectator does nothing more, while participant opens LoginActivity. The subnormales flag
        // is stored as false each time the dialog is shown.
        if(!Utility.isRegistered(this) && firstLaunch) {
            new MaterialDialog.Builder(this)
                    .title(R.string.titulo_subnormales)
                    .cancelable(false)
                    .positiveText(R.string.subnormal_espectador)
                    .negativeText(R.string.subnormal_participante)
                    .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog) {
                        }
                    }).onNegative(new MaterialDialog.ButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            })
                    .show();
            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.subnormales", false).commit();
            firstLaunch = false;
        }

        // On devices whose manufacturer string matches this value, participants get the
        // protected-apps dialog from ProtectedAppsHelper at every onCreate.
        if(Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Utility.isParticipant(this) ){
            new ProtectedAppsHelper(this).showProtectedAppsDialog();
        }
    }


    /**
     * The pager has three fixed tabs: 0 all, 1 bike, 2 running. getCount() returns 3 and
     * getItem(position) writes fragments[position], so the count must never exceed the length of
     * fragments.
     */
    final class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for pages it has not already attached, so a
            // slot stays null until its page is first built; reloadFragments skips null slots.
            fragments[position] = EventosFragment.newInstance(position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.all);
                case 1:
                    return getString(R.string.bike);
                case 2:
                    return getString(R.string.running);


            }
            // A position outside 0 to 2 yields no title.
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with no permission request marked as pending.
        permissionRequested = false;

        String photoUrl = PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.photo_participante", "");
        ImageLoader.getInstance().displayImage(photoUrl, userPhotoView, ApplicationApp.displayOptions, ApplicationApp.loadingListener);

        if (Utility.isParticipant(this)) {
            Evento eventoEnCurso = Evento.getEventoEnCurso(this);
            if (eventoEnCurso != null) {
                // Rebuild only happens when the foreground location service is not running. Both
                // location services are stopped first so the restart begins from a known state.
                if (!Utility.isServiceRunning(MainActivity.this, LocationServiceForeground.class)) {
                    stopService(new Intent(MainActivity.this, LocalizacionService.class));
                    stopService(new Intent(MainActivity.this, LocationServiceForeground.class));

                    EventoAlarmScheduler alarmScheduler = new EventoAlarmScheduler();
                    boolean noEstoyInscrito = true;
                    // For each registered event that is neither abandoned nor finished, alarms are
                    // cancelled before being scheduled again, so re-running this on every resume
                    // does not stack duplicates. The event's push subscription is also removed.
                    for (Evento evento : Evento.getEventosInscrito(this)) {
                        if(!evento.aAbandonado() && !evento.terminado()) {
                            alarmScheduler.cancelAlarms(this, evento);
                            NotificationHelper.removeEventSubscription(this, evento.getId());
                            alarmScheduler.scheduleAlarms(this, evento);
                            noEstoyInscrito = false;
                        }
                    }

                    // The foreground service starts only if at least one event passed the filter.
                    // If every registered event is abandoned or finished, noEstoyInscrito stays
                    // true and nothing starts.
                    if(!noEstoyInscrito) {
                        startService(new Intent(MainActivity.this, LocationServiceForeground.class));
                    }
                }
            }
        }

        // The stored sampling frequency defaults to 1 when absent. A value of 1 uses
        // LocalizacionServiceEntrenamientos, and any other value, for example 5, uses
        // LocalizacionServiceEntrenamientosMas. Either one is started only during a training and
        // only if it is not already running.
        if (PreferencesManager.getInstance(this).preferences.getLong("preferences.nowrun.entreno.frecuencia", 1L) == 1L) {
            if (TrainingUtils.isTrainingInProgress(this)) {
                if (!Utility.isServiceRunning(this, LocalizacionServiceEntrenamientos.class)) {
                    startService(new Intent(MainActivity.this, LocalizacionServiceEntrenamientos.class));
                }
            }
        } else {
            if (TrainingUtils.isTrainingInProgress(this)) {
                if (!Utility.isServiceRunning(this, LocalizacionServiceEntrenamientosMas.class)) {
                    startService(new Intent(MainActivity.this, LocalizacionServiceEntrenamientosMas.class));
                }
            }
        }

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any non-zero status means Play services is unavailable. A recoverable error shows the
        // library's dialog, while any other error closes the activity.
        if (status != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this).show();
            } else {
                finish();
            }
        }

        if (Utility.isRegistered(this)) {
            // This flag is set when an unregistered user picks training from the drawer and is
            // sent to login. On the first resume after login succeeds, the user is taken straight
            // to EntrenoActivity.
            if (PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.entreno.identificado_entreno", false)) {
                startActivity(new Intent(MainActivity.this, EntrenoActivity.class));
                PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.identificado_entreno", false).commit();
            }
            final Evento eventoEnCurso = Evento.getEventoEnCurso(this);
            identifyButton.setVisibility(View.GONE);

            if (Utility.isOrganizacion(this)) {
                identifyButton.setVisibility(View.VISIBLE);
                identifyButton.setText(R.string.mensajes_sos);
                getDelegate().getSupportActionBar().setSubtitle(R.string.organizacion);
            } else {
                // Non-organisers get the SOS label only when the event in progress has a non-empty
                // organisation phone. The GPS warning is checked on every resume.
                if (eventoEnCurso != null && eventoEnCurso.getTelOrganizacion() != null && eventoEnCurso.getTelOrganizacion().length() > 0) {
                    identifyButton.setVisibility(View.VISIBLE);
                    identifyButton.setText(R.string.sos);
                }
                warnIfGpsOff();
                getDelegate().getSupportActionBar().setSubtitle(R.string.participante);
            }
        } else {
            identifyButton.setVisibility(View.VISIBLE);
            identifyButton.setText(R.string.eres_participante);
        }

        //Se reinicia el indicador de identificación para entrenos
        PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.identificado_entreno", false).commit();

        // This is a one-shot request to open login. The flag is cleared before posting, so a
        // second resume within the half-second delay does not open login again.
        if (PreferencesManager.getInstance(this).preferences.getBoolean("preferences.nowrun.soy_participante", false)) {
            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.soy_participante", false).commit();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }, 500L);
        }

        // getIntent keeps returning the launching intent, so these extras are checked again on
        // every resume while they remain on it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("aviso.activar.gps")) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            if (extras.getBoolean("aviso.desactivar.energy.saver")) {
                startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
            }
        }

        // This flag is only read here, whereas the shouldInvalidateMenu check below also stores
        // false under invalidate_menu after rebuilding the menu.
        if (PreferencesManager.getInstance(this).preferences.getBoolean("preferences.nowrun.invalidate_opcion_menu", false)) {
            invalidateOptionsMenu();
        }

        updateUserHeader();

        // The fine-location permission is requested one second later, and only for participants
        // with at least one registered event. The check runs inside the delayed task, so a grant
        // that happens in the meantime skips the request.
        if(Utility.isParticipant(MainActivity.this) && Evento.getEventosInscrito(MainActivity.this)!=null && Evento.getEventosInscrito(this).size()>0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        synchronized (permissionRequested) {
                            permissionRequested = true;
                        }
                        if (toast != null) {
                            toast.cancel();
                        }
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                }
            }, 1000L);
        }

        if (Utility.shouldInvalidateMenu(this)) {
            invalidateOptionsMenu();
            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.invalidate_menu", false).apply();
        }

        // updateEventControls runs last so its visibility choice for identifyButton overrides the
        // ones made earlier in this method.
        reloadFragments();
        updateEventControls();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The organisation check comes first, so an organisation never shows a name. A registered
     * participant shows the stored name, with the stored DNI in the second line. Anyone else sees
     * the prompt to identify.
     */
    void updateUserHeader() {
        if (Utility.isOrganizacion(this)) {
            userNameView.setText(R.string.organizacion);
            userEmailView.setVisibility(View.GONE);

        } else if (Utility.isRegistered(this)) {
            String nombre = PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.nombre", "");
            userNameView.setText(nombre);
            userEmailView.setVisibility(View.VISIBLE);
            String dni = PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.dni_participante", "");
            userEmailView.setText(dni);
        } else {
            userNameView.setText(R.string.eres_participante);
            userEmailView.setText(R.string.pulsa_entrar);
            userEmailView.setVisibility(View.VISIBLE);
        }
    }

    //La seguimos llamado desde varios sitios
    void reloadFragments() {
        //Recargamos cuando sea necesario y actaulizamos
        for (EventosFragment fragment : fragments) {
            if (fragment != null) {
                // Each built fragment reloads its events when the force-reload flag is set or when
                // it has no adapter yet. It then notifies the adapter's observers so the list
                // redraws.
                if (Utility.shouldForceEventReload(fragment.context)) {
                    fragment.cargarEventos();
                }
                if (fragment.adapter == null) {
                    fragment.cargarEventos();
                }
                if (fragment.adapter != null) {
                    fragment.adapter.observable.notifyChanged();
                }
            }
        }
        // The force flag is cleared after the loop, so a forced reload applies once, to the
        // fragments that exist at this moment.
        PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.forzar_recarga_eventos", false).apply();
    }

    /**
     * The checks run in order: organisation, log enabled, then participant. A registered user
     * matching none of them gets an empty menu, and unregistered users get the spectator menu.
     * Returning true always displays the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Utility.isRegistered(this)) {
            if (Utility.isOrganizacion(this)) {
                getMenuInflater().inflate(R.menu.menu_eventos_organizacion, menu);
            } else if (Utility.isLogEnabled(this)) {
                getMenuInflater().inflate(R.menu.menu_eventos_participante_log, menu);
            } else if (Utility.isParticipant(this)) {
                getMenuInflater().inflate(R.menu.menu_eventos_participante, menu);
            }
        }else{
            getMenuInflater().inflate(R.menu.menu_eventos_espectador, menu);
        }

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_enviar_notificacion) {
            showSendMessageDialog();
        }else if (id == R.id.action_world) {
            Intent setIntent = new Intent(this, WorldEventosActivity.class);
            startActivity(setIntent);
        } else if (id == R.id.action_log) {
            Intent setIntent = new Intent(this, LogActivity.class);
            startActivity(setIntent);
        } else if (id == R.id.action_log_off) {
            // The confirmation text changes when one of the user's own events is in progress.
            new MaterialDialog.Builder(this)
                    .cancelable(true)
                    .content(Evento.algunEventoPropioEnCurso(this)?R.string.salir_sistema_participando:R.string.salir_sistema)
                    .positiveText(R.string.si)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                            showProgressMessage(getString(R.string.desconectando)+"...");
                            // Log-off runs on a worker thread because it stops services, writes
                            // many preferences with commit and sleeps. A progress message is shown
                            // first, and the runnable posted back to the UI thread dismisses it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // All four location services are stopped so no tracking
                                    // continues once the user's identity is erased.
                                    stopService(new Intent(MainActivity.this, LocalizacionService.class));
                                    stopService(new Intent(MainActivity.this, LocalizacionServiceEntrenamientos.class));
                                    stopService(new Intent(MainActivity.this, LocalizacionServiceEntrenamientosMas.class));
                                    stopService(new Intent(MainActivity.this, LocationServiceForeground.class));
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("key_telefono_sos", "").apply();
                                    List<Evento> eventosInscrito = Evento.getEventosInscrito(MainActivity.this);
                                    EventoAlarmScheduler alarmScheduler = new EventoAlarmScheduler();
                                    // Only unfinished events need their alarms cancelled; finished
                                    // ones are left as they are.
                                    for (Evento evento : eventosInscrito) {
                                        if(!evento.terminado()){
                                            alarmScheduler.cancelAlarms(MainActivity.this, evento);
                                        }
                                    }
                                    // The stored identity, Drive settings and the emergency phone
                                    // flag are wiped, so Utility's role checks treat the user as
                                    // logged out.
                                    PreferencesManager.getInstance(MainActivity.this).editor.putBoolean("preferences.nowrun.is_organizacion", false).commit();
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("key_pass", "").apply();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.dni_participante", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.id_participante", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.nombre", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.nombre_", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.apellidos", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.telefono", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.drive_account", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.drive_folder", null).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putBoolean("preferences.nowrun.drive_entrenos_descargados", false).commit();
                                    PreferencesManager.getInstance(MainActivity.this).editor.putBoolean("preferences.nowrun.entreno.telefono_emergencia", false).commit();
                                    try {
                                        // The one-second pause comes before Evento.logOff, and an
                                        // interruption is only printed.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Evento.logOff(MainActivity.this);
                                    // View updates must run on the main thread, so the header,
                                    // subtitle, identify button, menu and tabs are refreshed from
                                    // this runnable.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored photo URL is blanked and the image view
                                            // reloaded with that same value, so the header picture
                                            // resets now and on later resumes.
                                            PreferencesManager.getInstance(MainActivity.this).editor.putString("preferences.nowrun.photo_participante", "").commit();
                                            ImageLoader.getInstance().displayImage("", userPhotoView, ApplicationApp.displayOptions, ApplicationApp.loadingListener);
                                            Toast.makeText(MainActivity.this, R.string.desconexion_correcta, Toast.LENGTH_LONG).show();
                                            MainActivity.this.getDelegate().getSupportActionBar().setSubtitle(null);
                                            identifyButton.setVisibility(View.VISIBLE);
                                            identifyButton.setText(R.string.eres_participante);
                                            invalidateOptionsMenu();
                                            dismissProgress();

                                            reloadFragments();
                                            updateUserHeader();
                                            updateEventControls();
                                        }
                                    });
                                    // This runs on the worker thread after the UI runnable is
                                    // posted, so it may overlap with that runnable.
                                    Training.deleteAll(MainActivity.this);
                                }
                            }).start();

                        }
                    })
                    .onNegative(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog) {
                            materialDialog.dismiss();
                        }
                    })
                    .show();

        } else if (id == R.id.action_refresh) {
            // Fetches the events for this participant, timezone offset and country. The listener
            // is this activity, so the reply arrives in onSuccess or onError below, and both
            // dismiss the progress shown here.
            GsonRequest<ResponseBase<ResponseEventos>> request = new GsonRequest<>(
                    Constants.Endpoints.GetEvents.url,
                    new String[]{"develop", "gmt", "id_participante", "pais", "tipo"},
                    new String[]{"", Utility.getTimezoneOffset(), PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""), Utility.getCountryCode(this), "0"},
                    new com.google.gson.reflect.TypeToken<ResponseBase<ResponseEventos>>() {
                    }.getType());
            request.listener = this;
            showProgressResource(R.string.actualizando);
            RequestManager.getRequestQueue(this).add(request);
        }

        // Every item also falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the GPS provider is checked. The dialog offers a single button that opens the location
     * settings, and it is shown again each time the provider is off.
     */
    @SuppressWarnings("MissingPermission")
    private void warnIfGpsOff(){
        LocationManager locationManager =
                (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        boolean isGPS = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER);
        if(!isGPS){
            new MaterialDialog.Builder(this)
                    .title(R.string.gps_desactivado)
                    .content(R.string.activar_gps)
                    .positiveText(R.string.ir_activar)
                    .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            MainActivity.this.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onSuccess(final Object result) {
        // The cast holds because the refresh request is the only request in this file that uses
        // this activity as its listener.
        ResponseBase<ResponseEventos> response = (ResponseBase<ResponseEventos>) result;
        dismissProgress();
        // On codigo 0, events and modalities are stored, then the force flag is set and
        // reloadFragments reloads every built tab and clears the flag. On any other code, only the
        // progress is dismissed.
        if (response.codigo == 0) {
            Toast.makeText(this, R.string.eventos_actualizados, Toast.LENGTH_SHORT).show();
            Evento.addEventos(this, response.data.getEventos());
            Modalidad.addModalidades(this, response.data.getModalidades());
            Utility.setForceEventReload(this);
            reloadFragments();
        }
    }

    @Override
    public void onError(VolleyError error) {
        dismissProgress();
    }


    private void showSendMessageDialog() {
        View view = getLayoutInflater().inflate(R.layout.view_send_message, null);
        final EditText mensaje = (EditText) view.findViewById(R.id.editTextMensaje);
        final EditText password = (EditText) view.findViewById(R.id.editTextPassword);

        RadioGroup ambito = (RadioGroup) view.findViewById(R.id.radioGroupAmbito);
        // A one-element array lets the anonymous radio listener change the value. If the user
        // never changes the selection, "0" is sent. The participants button sets "0" and the all
        // button sets "1".
        final String[] value = {"0"};
        ambito.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioButtonParticipantes){
                    value[0] = "0";
                }else if(checkedId == R.id.radioButtonTodos){
                    value[0] = "1";
                }
            }
        });

        new MaterialDialog.Builder(this)
                .cancelable(false)
                .title(R.string.enviar_mensaje_titulo)
                .customView(view, false)
                .positiveText(R.string.enviar)
                .negativeText(R.string.cancelar)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        dialog.dismiss();
                        String textoMensaje = mensaje.getText().toString().trim();
                        String textoPassword = password.getText().toString().trim();
                        // The dialog reopens when the message is empty. A message without a
                        // password is still sent, and the server refuses it.
                        if(textoMensaje.length() == 0) {
                            Toast.makeText(MainActivity.this, R.string.mensaje_vacio, Toast.LENGTH_LONG).show();
                            // The dialog is built again from a fresh layout, so the password and
                            // scope chosen before are not kept.
                            showSendMessageDialog();
                        }else{
                            GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(
                                    MainActivity.this.context,
                                    Constants.Endpoints.SendNotification.url,
                                    new String[]{"dni_organizador", "fecha_hora", "mensaje", "password", "ambito"},
                                    new String[]{PreferencesManager.getInstance(MainActivity.this).preferences.getString("preferences.nowrun.dni_participante", ""), System.currentTimeMillis() + "", textoMensaje, textoPassword, value[0]},
                                    new com.google.gson.reflect.TypeToken<ResponseBase<Object>>(){}.getType());
                            request.listener = new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    ResponseBase<Object> response = (ResponseBase<Object>) result;
                                    // Codes 80 and 81 get their own messages, and any other
                                    // non-zero code, like a network error, reports the message as
                                    // not sent.
                                    if(response.codigo==0) {
                                        Toast.makeText(MainActivity.this, R.string.mensaje_enviado, Toast.LENGTH_LONG).show();
                                    }else if(response.codigo==80){
                                        Toast.makeText(MainActivity.this, R.string.mensajeria_no_contratada, Toast.LENGTH_LONG).show();
                                    }else if(response.codigo==81){
                                        Toast.makeText(MainActivity.this, R.string.password_erronea, Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(MainActivity.this, R.string.mensaje_no_enviado, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Toast.makeText(MainActivity.this, R.string.mensaje_no_enviado, Toast.LENGTH_LONG).show();
                                }
                            };
                            // The progress shown while the message is sent comes from
                            // postProgressResource.
                            RequestManager.addRequestWithProgress(MainActivity.this, request, postProgressResource(R.string.enviando_mensaje));
                        }
                    }
                })
                .onNegative(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Participants open training directly, and organisations are refused with a toast. Anyone
        // else is sent to login with the identificado_entreno flag set, so onResume opens training
        // once they come back registered.
        if (id == R.id.entrenamiento_salir) {
            if (Utility.isParticipant(this)) {
                Intent setIntent = new Intent(this, EntrenoActivity.class);
                startActivity(setIntent);
            } else {
                if (Utility.isOrganizacion(this)) {
                    Toast.makeText(this, "Identificate como participante para usar los entrenamientos, no como organizador", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Identificate para usar los entrenamientos", Toast.LENGTH_LONG).show();
                    Intent setIntent = new Intent(this, LoginActivity.class);
                    startActivity(setIntent);
                    PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entreno.identificado_entreno", true).commit();
                }
            }
        } else if (id == R.id.entrenamiento_seguir) {
            Intent setIntent = new Intent(this, SeguimientoActivity.class);
            startActivity(setIntent);
        } else if (id == R.id.ajustes) {
            Toast.makeText(this, R.string.proximamente, Toast.LENGTH_LONG).show();
        } else if (id == R.id.aviso_legal) {
            Intent setIntent = new Intent(this, AvisoLegalActivity.class);
            startActivity(setIntent);
        } else if (id == R.id.contacto) {
            new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(R.string.contacto_dialog)
                    .content(R.string.contacto_dialgo_summary)
                    .positiveText(R.string.aceptar)
                    .show();
        }

        // The drawer closes after any item, and returning true marks the item as selected.
        drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.nav_header:
                // Organisations get no screen from the header, but the drawer still closes.
                if (!Utility.isOrganizacion(this)) {
                    Intent setIntent;
                    if (!Utility.isRegistered(this)) {
                        setIntent = new Intent(this, LoginActivity.class);
                    } else {
                        setIntent = new Intent(this, PerfilActivity.class);
                    }
                    startActivity(setIntent);
                }

                drawerLayout.closeDrawers();
                break;

            case R.id.textViewIdentificar:
                // Organisations always reach SosActivity. Other registered users reach it only
                // while an event is in progress, after a GPS check. Otherwise the button is hidden
                // with a notice that the event is over. Unregistered users go to login.
                if (Utility.isRegistered(this)) {
                    if (Utility.isOrganizacion(this)) {
                        Intent setIntent = new Intent(MainActivity.this, SosActivity.class);
                        startActivity(setIntent);
                    } else {
                        if (Evento.algunEventoEnCurso(this)) {
                            warnIfGpsOff();
                            Intent setIntent = new Intent(MainActivity.this, SosActivity.class);
                            startActivity(setIntent);
                        } else {
                            identifyButton.setVisibility(View.GONE);
                            Toast.makeText(MainActivity.this, R.string.evento_finalizado, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Intent setIntent = new Intent(this, LoginActivity.class);
                    startActivity(setIntent);
                }
                break;

            case R.id.textViewAbandonar:
                // Leaving is offered only while one of the user's own events is in progress. The
                // request is built up front and sent only when the user confirms.
                if(Evento.algunEventoPropioEnCurso(MainActivity.this)){
                    final Evento enCurso = Evento.getEventoEnCurso(MainActivity.this);
                    final GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(
                            Constants.Endpoints.LeaveEvent.url,
                            new String[]{"id_evento", "id_modalidad", "id_participante"},
                            new String[]{enCurso.getId() + "",enCurso.getIdModalidad() + "", PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", "0")},
                            new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                            }.getType());
                    request.listener = new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            dismissProgress();
                            // Any non-zero code is treated as a refusal, and the local event is
                            // left unchanged.
                            if (((ResponseBase<Object>) result).codigo != 0) {
                                Toast.makeText(MainActivity.this, R.string.no_abandono, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The abandon mark is saved locally before updateEventControls runs,
                            // so the abandon button disappears at once.
                            enCurso.setAbandono(true);
                            enCurso.update(MainActivity.this);

                            Toast.makeText(MainActivity.this, R.string.has_abandonado, Toast.LENGTH_LONG).show();
                            new MaterialDialog.Builder(MainActivity.this)
                                    .cancelable(false)
                                    .content(R.string.has_abandonado)
                                    .positiveText(R.string.aceptar)
                                    .onPositive(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                                    .show();
                            updateEventControls();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            dismissProgress();

                            Toast.makeText(MainActivity.this, R.string.no_abandono, Toast.LENGTH_LONG).show();
                        }
                    };

                    new MaterialDialog.Builder(this)
                            .cancelable(false)
                            .title(getString(R.string.abandonar) + " "+enCurso.getDenominacion())
                            .content(R.string.confirmar_abandono)
                            .positiveText(R.string.si)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog) {
                            // The progress message shown here is dismissed by both the success and
                            // error callbacks.
                            showProgressMessage(getString(R.string.abandonando));
                            RequestManager.addRequestWithProgress(MainActivity.this, request, null);
                        }
                    })
                            .onNegative(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }else{
                    Toast.makeText(MainActivity.this, R.string.prueba_sin_comenzar, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.textViewSos:
                // SOS needs one of the user's own events to be in progress; otherwise only a short
                // notice is shown.
                if(Evento.algunEventoPropioEnCurso(MainActivity.this)){
                    Intent setIntent = new Intent(MainActivity.this, SosActivity.class);
                    startActivity(setIntent);
                }else{
                    Toast.makeText(MainActivity.this, R.string.prueba_sin_comenzar, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.textViewTest:
                ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
                resultDialogFragment.show(getSupportFragmentManager(), "testDialog");
                break;
        }
    }

    public void onPanelAnchored(View view) {
    }


    public void onPanelCollapsed(View view) {
        String text = getString(R.string.geo_sport);
        Spannable spanText = new SpannableString(text);
        // The bold span covers the whole title, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at either edge unbolded.
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getDelegate().getSupportActionBar().setTitle(spanText);

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Unlike updateEventControls, this writes to a freshly fetched params object and applies
        // it with setLayoutParams.
        params.scrollFlags = 5;
        toolbar.setLayoutParams(params);
        invalidateOptionsMenu();
    }


    public void onPanelExpanded(View view) {
        invalidateOptionsMenu();
    }

    public void onPanelHidden(View view) {
    }

    /**
     * Participants with any unfinished registered event see the button row and one scroll flag
     * set. Everyone else gets the row hidden and a flag set that differs by one bit.
     */
    public void updateEventControls() {
        if(Utility.isParticipant(MainActivity.this)) {
            if(Evento.getEventosInscritoSinTerminar(MainActivity.this).size()>0) {
                scrollParams.scrollFlags = 20;
                buttonsLayout.setVisibility(View.VISIBLE);
                Evento enCurso = Evento.getEventoEnCurso(MainActivity.this);
                // The abandon button is hidden only when the event in progress exists and is
                // already abandoned; with no event in progress it stays visible.
                abandonButton.setVisibility(enCurso!=null && enCurso.aAbandonado()?View.GONE:View.VISIBLE);
            }else{
                buttonsLayout.setVisibility(View.GONE);
                scrollParams.scrollFlags = 21;
            }
        }else{
            scrollParams.scrollFlags = 21;
            buttonsLayout.setVisibility(View.GONE);
        }
        // Visibility depends only on participant status: non-participants always see the button,
        // and participants never do.
        identifyButton.setVisibility(Utility.isParticipant(MainActivity.this)?View.GONE:View.VISIBLE);
    }
}
