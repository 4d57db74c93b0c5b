/*
 * Splash screen that, while it is shown, starts an events download, syncs local data and logs how
 * many positions are still unsent, then shows the next stored banner image. If a training session
 * is in progress it opens EntrenoActivity and finishes. On the first launch a progress dialog
 * stays up until the events answer arrives. On later launches a Timer enables the continue tap
 * after 2000 ms. A tap on the image or the back key cancels requests tagged "download" and opens
 * MainActivity, and a second request refreshes the stored banner URLs.
 */
package com.galronor.now.nowrun.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.BannerSplashImage;
import com.galronor.now.nowrun.data.LogEntry;
import com.galronor.now.nowrun.data.TrackEvent;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseEventos;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.FadeInImageListener;
import com.galronor.now.nowrun.utilities.SessionTracker;
import com.galronor.now.nowrun.utilities.SyncTask;
import com.galronor.now.nowrun.utilities.TrainingUtils;
import com.galronor.now.nowrun.utilities.Utility;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends ProgressDialogActivity implements View.OnClickListener, ResultCallback {

    ImageView splashImage;
    TextView continueText;
    DisplayImageOptions displayOptions;
    private long startTime;
    /** Enables continuing on a later launch; cancelled when the screen goes. */
    private Timer timer;

    /**
     * One listener serves both displayImage calls, the one at the end of onCreate and the one in
     * the banner callback.
     */
    ImageLoadingListener imageLoadListener = new FadeInImageListener();

    /**
     * Cancels the events request by its "download" tag, then opens MainActivity and finishes. The
     * lock is a string literal, and identical literals are interned to one object, so this block
     * and the one in onSuccess use the same monitor and cannot run at the same time.
     */
    private void returnToMain() {
        synchronized ("syncronized") {
            RequestManager.getRequestQueue(this).cancelAll("download");
        }
        startActivity(new Intent().setClass(this, MainActivity.class));
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer stays null on the first launch, because that path schedules no TimerTask.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    @Override
    public void onClick(View v) {
        returnToMain();
    }

    /** A failed download still dismisses the first launch's progress and lets the user go on. */
    @Override
    public final void onError(VolleyError error) {
        dismissProgress();
        // Setting the click listener and showing the hint together make the splash tappable, and a
        // tap leads to returnToMain().
        splashImage.setOnClickListener(this);
        continueText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSuccess(Object response) {
        // Unchecked cast to the type given by the TypeToken of the events request built in
        // onCreate.
        ResponseBase<ResponseEventos> eventoResponse = (ResponseBase<ResponseEventos>) response;
        // Holds the same interned literal as returnToMain(), so storing a response and cancelling
        // the download never interleave.
        synchronized ("syncronized") {

            // Only codigo 0 stores the data; any other code is taken as a failed download.
            if (eventoResponse.codigo == 0) {
                //Se guardan los modelos de los eventos actualizados
                Evento.addEventos(this, eventoResponse.data.getEventos());
                // Eventos are stored before modalidades. Both come from the same response body.
                Modalidad.addModalidades(this, eventoResponse.data.getModalidades());
                splashImage.setOnClickListener(this);
                // Only the visibility change is posted to the main thread. The click listener
                // above is set on whichever thread delivers the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        continueText.setVisibility(View.VISIBLE);
                    }
                });
                // first_load defaults to true, so a fresh install enters this branch once. It is
                // cleared with apply() so that the next onCreate takes the timer path instead of
                // the progress dialog.
                if (PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.first_load", true)) {
                    PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.first_load", false).apply();
                    dismissProgress();
                }
            } else {
                // Any non-zero codigo reuses the failure path. onError does not read its argument,
                // so null is passed.
                onError(null);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameter names and values pair by index: develop gets an empty string, gmt the device
        // timezone offset, id_participante the stored id (empty if none is stored), pais the
        // country code, and tipo "0".
        GsonRequest<ResponseBase<ResponseEventos>> gsonRequest = new GsonRequest<>(
                Constants.Endpoints.GetEvents.url,
                new String[]{"develop", "gmt", "id_participante", "pais", "tipo"},
                new String[]{"", Utility.getTimezoneOffset(), PreferencesManager.getInstance(this).preferences.getString("preferences.nowrun.id_participante", ""), Utility.getCountryCode(this), "0"},
                new com.google.gson.reflect.TypeToken<ResponseBase<ResponseEventos>>() {
                }.getType());
        gsonRequest.listener = this;
        // This tag is what returnToMain() cancels.
        gsonRequest.setTag("download");
        startTime = System.currentTimeMillis();
        RequestManager.getRequestQueue(this).add(gsonRequest);


        try {
            // The sync and the unsent count run inside onCreate. An SQLException from either one
            // is only printed, and the splash carries on.
            new SyncTask().sync(this);

            List unsent = TrackEvent.getUnsent(this);
            if (unsent != null) {
                new LogEntry("Posiciones no enviadas: " + unsent.size()).save(this);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Starts EntrenoActivity, records entro_por_entreno with commit() and finishes. finish()
        // does not stop this method, so the layout and banner setup below still run.
        if (TrainingUtils.isTrainingInProgress(this)) {
            startActivity(new Intent(this,EntrenoActivity.class));
            PreferencesManager.getInstance(this).editor.putBoolean("preferences.nowrun.entro_por_entreno", true).commit();
            finish();
        }

        // The window features are requested before setContentView, which is the order the platform
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        splashImage = (ImageView) findViewById(R.id.imageView);
        continueText = (TextView) findViewById(R.id.textViewContinuar);

        // An empty URI and a failed load both show the launcher icon. Images are cached in memory
        // and on disk, and EXIF orientation is applied.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.imageOnLoading = null;
        builder.imageResForEmptyUri = R.mipmap.ic_launcher;
        builder.imageResOnFail = R.mipmap.ic_launcher;
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.considerExifParams = true;

        displayOptions = builder.build();

        // On first load, continuing waits for the download's answer. Otherwise it is enabled
        // after 2000 ms, whether or not the download has finished.
        if (PreferencesManager.getPreferences(this).getBoolean("preferences.nowrun.first_load", true)) {
            showProgressResource(R.string.espere);
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splashImage.setOnClickListener(SplashScreenActivity.this);
                            continueText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            };
            // This Timer is the one onDestroy cancels. The task runs on the Timer's thread, which
            // is why it posts its work with runOnUiThread.
            timer = new Timer();
            timer.schedule(task, 2000L);
        }

        // Empty name and value arrays mean the banner request sends no parameters.
        GsonRequest<ResponseBase<List<String>>> request = new GsonRequest<>(
                Constants.Endpoints.GetSplashBanners.url,
                new String[0],
                new String[0],
                new com.google.gson.reflect.TypeToken<ResponseBase<List<String>>>() {
                }.getType()
        );
        // Stores the banner list and shows an image right away if none was stored before
        request.listener = new ResultCallback() {
            @Override
            public final void onError(VolleyError error) {
            }

            @Override
            public final void onSuccess(Object response) {
                ResponseBase base = (ResponseBase) response;
                if (base.codigo == 0) {
                    // wasEmpty is read before the list is replaced. If nothing was stored, the
                    // displayImage call at the end of onCreate had no stored URL, so the first
                    // banner is shown from here instead.
                    boolean wasEmpty = BannerSplashImage.getImageUrls(SplashScreenActivity.this).size() == 0;
                    BannerSplashImage.replaceImageUrls(SplashScreenActivity.this, (List) base.data);
                    if (wasEmpty) {
                        ImageLoader.getInstance().displayImage(BannerSplashImage.getNextImageUrl(SplashScreenActivity.this), splashImage, displayOptions, imageLoadListener);
                    }
                }
            }
        };
        RequestManager.addRequestWithProgress(this, request, null);
        // Shows the next stored banner straight away, before the banner refresh answers.
        ImageLoader.getInstance().displayImage(BannerSplashImage.getNextImageUrl(this), splashImage, displayOptions, imageLoadListener);

        SessionTracker.instance.start(this);
    }
}
