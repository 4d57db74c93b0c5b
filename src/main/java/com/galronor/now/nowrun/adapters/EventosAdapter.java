/*
 * Drives a list whose first row is an image banner slider and whose other rows each show one event
 * with its dates, a countdown, and enrolment, bib-number, sharing, training and admin controls.
 * getItemCount, getItemViewType and onBindViewHolder agree on a one-row offset, so list position p
 * shows eventos.get(p - 1). Binding first resets a recycled row, then picks controls from the
 * event's state (not started, finished or in progress) and the user's role. Click handlers chain
 * MaterialDialog prompts into Volley GsonRequests: choose a modality, confirm, enrol, offer the
 * bib-number dialog, then the completion dialog and permission requests. Success callbacks update
 * the shared Evento objects, alarms, notification subscriptions and geofences, then call
 * notifyDataSetChanged and activity.updateEventControls; the canInscribe flag blocks a second
 * enrolment request while one is pending.
 */
package com.galronor.now.nowrun.adapters;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderLayout.PresetIndicators;
import com.daimajia.slider.library.SliderLayout.Transformer;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.activities.EntrenoActivity;
import com.galronor.now.nowrun.activities.EventoActivity;
import com.galronor.now.nowrun.alarms.EventoAlarmScheduler;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.BannerImage;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseInsertarParticipacion;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.CountdownChronometer;
import com.galronor.now.nowrun.utilities.FadeInImageListener;
import com.galronor.now.nowrun.utilities.GeofenceRegistrar;
import com.galronor.now.nowrun.utilities.NotificationHelper;
import com.galronor.now.nowrun.utilities.ProtectedAppsHelper;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.List;

/**
 * RecyclerView adapter with two row types: a banner slider at position 0 and one event row for
 * each entry of the eventos list.
 */
public final class EventosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type code returned by getItemViewType for position 0; onCreateViewHolder builds a
     * BannerHolder for it.
     */
    private static final int SLIDER = 0;
    /**
     * View-type code for every position after 0; onCreateViewHolder builds an EventoHolder for it.
     */
    private static final int EVENTO = 1;

    /**
     * Events shown from position 1 onward; the list is also searched by id and changed in place
     * when a bib number is saved.
     */
    List<Evento> eventos;
    /**
     * Host activity: it supplies resources, preferences, dialogs and startActivity, and it is told
     * to refresh its own controls through updateEventControls.
     */
    MainActivity activity;
    /**
     * Listener passed with every event image load, so each row's image goes through the same
     * listener.
     */
    private ImageLoadingListener displayListener = new FadeInImageListener();
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in the constructor and
     * set as the background of every inflated row.
     */
    private int backgroundResId;
    private final TypedValue typedValue = new TypedValue();
    /**
     * Image options built once in the constructor and reused for every event image.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Holder of the banner row, replaced each time position 0 is bound.
     */
    private BannerHolder bannerHolder;

    /**
     * Guard against duplicate enrolment: it is set to false when an enrolment request is sent and
     * set back to true in both its success and error callbacks, so confirming twice while a
     * request is pending sends nothing.
     */
    boolean canInscribe = true;

    /**
     * Stores the list and activity and builds the objects reused by every bind: the row background
     * and the image options.
     */
    public EventosAdapter(MainActivity activity, List<Evento> eventos) {
        // The final true makes resolveAttribute follow references, so typedValue.resourceId holds
        // a drawable id that setBackgroundResource can use.
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                typedValue, true);
        backgroundResId = typedValue.resourceId;

        this.eventos = eventos;
        this.activity = activity;

        // The launcher icon stands in while loading, when the URI is empty and when loading fails;
        // images are cached in memory and on disk and EXIF orientation is applied.
        DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.imageResOnLoading = R.mipmap.ic_launcher;
        displayBuilder.imageResForEmptyUri = R.mipmap.ic_launcher;
        displayBuilder.imageResOnFail = R.mipmap.ic_launcher;
        displayBuilder.cacheInMemory = true;
        displayBuilder.cacheOnDisk = true;
        displayBuilder.considerExifParams = true;
        displayBuilder.displayer = new SimpleBitmapDisplayer();
        this.displayOptions = displayBuilder.build();
    }

    /**
     * Shows or hides one progress dialog shared by the enrol and unenrol flows; the dialog is
     * created on first use, so hiding before any show creates a dialog only to dismiss it.
     */
    public final void showProgress(boolean show, String message) {
        // Lazy creation keeps a single dialog for the adapter, so a later hide dismisses the same
        // dialog an earlier show opened.
        if(progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        if (show) {
            progressDialog.setMessage(message);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Configures the banner slider and adds one image slide for each URL; with a null or empty
     * list the slider is hidden with GONE so it takes no space.
     */
    private void setupSlider(List<String> listUrl, SliderLayout slider) {
        slider.setPresetTransformer(Transformer.Default);
        slider.setPresetIndicator(PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Slide duration in milliseconds, so with several URLs the slides change about every five
        // seconds.
        slider.setDuration(5000L);

        // The custom PagerIndicator is set before the URL check, so it is attached even when the
        // slider ends up hidden.
        slider.setCustomIndicator(new PagerIndicator(activity));
        if (listUrl != null && listUrl.size() > 0) {
            slider.setVisibility(View.VISIBLE);
            for (int i = 0; i < listUrl.size(); i++) {
                String url = listUrl.get(i);

                // Each slide is a TextSliderView with an empty description, so only the image from
                // the URL is shown.
                BaseSliderView textSliderView = new TextSliderView(activity);
                textSliderView.description = "";
                BaseSliderView sliderView = textSliderView.image(url);
                sliderView.scaleType = ScaleType.c;
                slider.addSlider(sliderView);
            }
        }
        else {
            slider.setVisibility(View.GONE);
        }
    }

    /**
     * Progress dialog behind showProgress; it stays null until showProgress first runs.
     */
    private ProgressDialog progressDialog = null;
    @Override
    public final int getItemCount() {
        // One extra row for the banner: with 3 events the count is 4, position 0 is the slider and
        // positions 1 to 3 are the events.
        return eventos.size() + 1; // un item extra para el slider
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only position 0 reaches this branch.
        if (viewType == SLIDER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_banner_slider, parent, false);
            v.setBackgroundResource(backgroundResId);
            return new BannerHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_evento, parent, false);
            v.setBackgroundResource(backgroundResId);
            return new EventoHolder(v);
        }
    }

    /**
     * Binds either the banner or one event; for an event every control is first reset and then
     * shown, hidden, labelled and wired from the event's state and the user's role.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // A holder is an EventoHolder or a BannerHolder, as created in onCreateViewHolder, so the
        // else branch below handles only the banner.
        if (viewHolder instanceof EventoHolder) {
            final EventoHolder holder = (EventoHolder) viewHolder;

            // Position 0 is the banner, so position 1 maps to index 0 and the last position to
            // eventos.size() - 1.
            final Evento item = eventos.get(position - 1); // -1 por el item header
            String fechaInicio = item.getFechaInicio();
            String fechaFin = item.getFechaFin();

            holder.denominacion.setText(item.getDenominacion());

            holder.localizacion.setText(item.getLocalizacion());
            // Holders are recycled, so every control that a branch below may show is hidden first,
            // along with the default date style; otherwise a row could keep buttons, colour or
            // bold text from the event bound before it.
            holder.inscribete.setVisibility(View.GONE);
            holder.dorsalAsignado.setVisibility(View.GONE);
            holder.estado.setVisibility(View.GONE);
            holder.entrenar.setVisibility(View.GONE);
            holder.finalizado.setVisibility(View.GONE);
            holder.inscripcionLayout.setVisibility(View.VISIBLE);
            holder.fecha.setTypeface(Typeface.DEFAULT);
            holder.fecha.setTextColor(activity.getResources().getColor(R.color.textColorSecondary));

            // The stored image value is appended to Constants.key to form the URI, and the result
            // is shown with the shared options and listener.
            ImageLoader.getInstance().displayImage(
                Constants.key +item.getImagen(), holder.imagen, displayOptions, displayListener);

            // Not-started events get a date range, a running countdown and enrolment controls;
            // started events fall to the else branch further down.
            if (!item.comenzado()) {
                // formatear el texto de fecha
                String inicio = fechaInicio.substring(5, 16);
                // Both date strings must be at least 16 characters long or substring throws; for a
                // value shaped yyyy-MM-dd HH:mm:ss the slice is MM-dd HH:mm.
                String fin = fechaFin.substring(5, 16);

                // Day and month are swapped into day/month form only to test whether start and end
                // fall on the same calendar day.
                String inicioDia = inicio.substring(3, 5) + "/" + inicio.substring(0, 2);
                String finDia = fin.substring(3, 5) + "/" + fin.substring(0, 2);
                String textoFecha;

                // si comienza y termina el mismo día
                if (inicioDia.equals(finDia)) {
                    // Same day: the text shows the date once, e.g. for start MM-dd 10:00 and end
                    // MM-dd 14:00 it reads dd/MM, 10:00h -> 14:00h.
                    textoFecha = inicio.substring(3, 5) + "/" + inicio.substring(0, 2) + ", "
                            + inicio.substring(6, 11) + "h -> "
                            + fin.substring(6, 11) + "h";
                }
                else {
                    // Different days: each end of the range shows its own day/month before its
                    // hour and minute.
                    textoFecha = inicio.substring(3, 5) + "/" + inicio.substring(0, 2) + ", "
                            + inicio.substring(6, 11) + "h -> "
                            + fin.substring(3, 5) + "/" + fin.substring(0, 2) + ", "
                            + fin.substring(6, 11) + "h";
                }

                holder.fecha.setText(textoFecha);

                // cronometro
                holder.cronometro.setVisibility(View.VISIBLE);
                // The countdown targets the event start in milliseconds.
                holder.cronometro.setBase(item.getMilisFechaInicio());
                // The format has four two-digit slots filled as days, hours, minutes and seconds,
                // after the localized prefix.
                holder.cronometro.setCustomChronoFormat(activity.getString(R.string.dentro_de) + " %1$02dd, %2$02dh, %3$02dm y %4$02ds");
                holder.cronometro.start();

                holder.dorsal.setClickable(true);

                // mostrar inscribete solo si el usuario esta logueado
                holder.inscribete.setVisibility(Utility.isRegistered(activity) ? View.VISIBLE : View.GONE);
                // The click handler closes over this row's item, so it acts on the event bound
                // here even if the list changes before the click.
                holder.inscribete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Start state is checked again at click time, because the row may have
                        // been bound before the event began; a started event only gets a toast.
                        if (!item.comenzado()) {
                            if (item.isInscrito()) { // desincribirse
                                // Unenrol request carrying the stored participant id (or "0" when
                                // none is stored), the event's modality id and the event id; the
                                // response is parsed as ResponseBase<Object>.
                                GsonRequest deleteParticipation = new GsonRequest<Object>(
                                        Constants.Endpoints.DeleteParticipation.url,
                                        new String[]{"id_participante", "id_modalidad", "id_evento"},
                                        new String[]{
                                                PreferencesManager.getInstance(activity).preferences
                                                        .getString("preferences.nowrun.id_participante", "0"),
                                                String.valueOf(item.getIdModalidad()),
                                                String.valueOf(item.getId())
                                        },
                                        new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                                        }.getType());

                                // The callback hides the progress dialog first, whatever the
                                // result, then acts on the server code.
                                deleteParticipation.listener = new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        ResponseBase deserialized = (ResponseBase) result;

                                        showProgress(false, null);

                                        // Code 0 means removed: the dorsal is set to -1, the item
                                        // is passed to Evento.inscribir, its alarms and
                                        // notification subscription are removed and both list and
                                        // activity are refreshed.
                                        if (deserialized.codigo == 0) {
                                            item.setDorsal(-1);

                                            Evento.inscribir(activity, item);

                                            // Alarms and the notification subscription are keyed
                                            // by this event, so they go away together with the
                                            // enrolment.
                                            new EventoAlarmScheduler().cancelAlarms(activity, item);
                                            NotificationHelper.removeEventSubscription(activity, item.getId());

                                            Toast.makeText(activity, R.string.desinscripcion_correcta, Toast.LENGTH_LONG).show();
                                            notifyDataSetChanged();

                                            activity.updateEventControls();

                                        }
                                        else if (50 == deserialized.codigo) {
                                            Toast.makeText(activity, activity.getString(R.string.no_estas_inscrito) + " " + item.getDenominacion(), Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            Toast.makeText(activity, R.string.no_se_ha_podido_desinscribir, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        showProgress(false, null);
                                        Toast.makeText(activity, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
                                    }
                                };
                                // The dialog is shown before the request is queued, so it is
                                // already visible when either callback hides it.
                                showProgress(true, activity.getString(R.string.desinscribiendo) + " " + item.getDenominacion() + "...");
                                // The third argument is null; this flow shows and hides its own
                                // progress dialog through showProgress.
                                RequestManager.addRequestWithProgress(activity, deleteParticipation,
                                        null);
                            }
                            else { // inscribirse
                                // si el evento tiene mas de un track, mostrar selector
                                // de track, sino preguntar solo si quiere inscribirse
                                final String[] nombres = Modalidad.getNombresModalidades(activity, item.getId());
                                final int[] ids = Modalidad.getIdsModalidades(activity, item.getId());

                                // Two or more modalities open the chooser; otherwise confirmation
                                // goes straight through with an empty name, which picks the
                                // single-modality wording, and ids[0], or 0 when ids is null.
                                if (ids != null && ids.length >= 2) {
                                    showModalidadDialog(nombres, ids, item);
                                } else {
                                    showConfirmarInscripcionDialog(item, "", ids != null ? ids[0] : 0);
                                }
                            }
                        }
                        else {
                            Toast.makeText(activity, item.getDenominacion() + " " + activity.getString(R.string.ya_comenzado) , Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // Opens the bib-number dialog with trasInscripcion false, so declining it shows no
                // completion dialog.
                holder.dorsal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // abrir dialogo
                        showDorsalDialog(item.getId(), false);
                    }
                });

                // Sharing sends plain text built from the raw start-date string and the event name
                // through a system chooser, whose title is the same text.
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // compartir la participacion en el evento
                        String texto = activity.getString(R.string.el) + " " + item.getFechaInicio() + " "
                                + activity.getString(R.string.voy_a_participar) + " \"" + item.getDenominacion() + "\", "
                                + activity.getString(R.string.puedes_seguirme) + " link.example/app";
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, texto);
                        activity.startActivity(Intent.createChooser(intent, texto));
                    }
                });

                // The tick listener checks whether the countdown text equals the comienza_evento
                // string; matching this text is the only way this adapter detects the start from
                // the countdown.
                holder.cronometro.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // al llegar al inicio del evento, refrescar tras 2 segundos
                        if (activity.getResources().getString(R.string.comienza_evento)
                                .equals(chronometer.getText().toString())) {
                            // The refresh waits 2000 ms, then rebinds the list so the event moves
                            // to the started layout and the activity updates its controls.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The SOS view is shown only for a registered user whose
                                    // current event has a non-empty organisation phone.
                                    if (Utility.isRegistered(activity)) {
                                        Evento eventoEnCurso = Evento.getEventoEnCurso(activity);
                                        if (eventoEnCurso != null && eventoEnCurso.getTelOrganizacion() != null
                                                && eventoEnCurso.getTelOrganizacion().length() > 0) {
                                            activity.sosView.setText(R.string.sos);
                                            activity.sosView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    notifyDataSetChanged();
                                    activity.updateEventControls();
                                }
                            }, 2000L);
                        }
                    }
                });

                // Enrolled users get share and unenrol controls; the label and layout parameters
                // are set here because the same view serves both enrol and unenrol.
                if (item.isInscrito()) {
                    holder.share.setVisibility(View.VISIBLE);
                    // Participants see the bib control; other enrolled users lose the whole
                    // inscription row.
                    if (Utility.isParticipant(activity)) {
                        holder.dorsal.setVisibility(View.VISIBLE);
                        // A dorsal of 0 shows only the label; any other value is appended, e.g.
                        // 123 gives the label followed by ": 123".
                        holder.dorsal.setText(item.getDorsal() == 0 ? activity.getString(R.string.mi_dorsal) :
                                activity.getString(R.string.mi_dorsal) + ": " + item.getDorsal());
                    }
                    else {
                        holder.inscripcionLayout.setVisibility(View.GONE);
                    }
                    holder.inscribete.setText(activity.getString(R.string.desinscribete));
                    // si ya esta inscrito el boton comparte el ancho
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
                    );
                    // Zero width with weight 1.0 makes the button share the row width with the
                    // other weighted views.
                    holder.inscribete.setLayoutParams(params);
                }
                else {
                    // share no se puede compartir si no se ha inscrito
                    holder.share.setVisibility(View.GONE);
                    holder.dorsal.setVisibility(View.GONE);
                    holder.inscribete.setText(activity.getString(R.string.inscribete));

                    // si no esta inscrito, el boton ocupa todo el ancho
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
                    );
                    // MATCH_PARENT makes the enrol button span the whole row.
                    holder.inscribete.setLayoutParams(params);
                }
            }
            else { // ya empezado
                // Once the event has started, enrolment controls are hidden; only the assigned
                // bib, the finished label or the in-progress marker remain.
                holder.inscripcionLayout.setVisibility(View.GONE);

                // The bib view stops taking clicks, so the bib cannot be changed after the start.
                holder.dorsal.setClickable(false);
                if (item.isInscrito()) {
                    holder.dorsalAsignado.setVisibility(View.VISIBLE);
                    // A dorsal of 0 shows the sin_asignar string in place of a number.
                    holder.dorsalAsignado.setText(
                            activity.getString(R.string.mi_dorsal) + ": " +
                            (item.getDorsal() == 0 ? activity.getString(R.string.sin_asignar) : item.getDorsal())
                    );
                }
                // Finished is checked before in progress, so a finished event shows only its start
                // day and time.
                if (item.terminado()) {
                    holder.cronometro.setVisibility(View.GONE);
                    holder.finalizado.setVisibility(View.VISIBLE);
                    // y formatear el texto de fecha
                    String inicio = fechaInicio.substring(5, 16);
                    // Uses the same MM-dd HH:mm slice as above, so the start string must again be
                    // at least 16 characters long.
                    holder.fecha.setText(
                            activity.getString(R.string.comienza) + " " +
                            inicio.substring(3, 5) + "/" + inicio.substring(0, 2) +
                            " " + activity.getString(R.string.a_las) + " " + inicio.substring(6, 11) + "h"
                    );
                }
                else if (item.enCurso()) {
                    // In-progress events replace the date with a bold en_curso label in the
                    // encurso colour and show the state icon; the date text must be reset on
                    // rebind, which the reset block above does.
                    holder.cronometro.setVisibility(View.GONE);
                    holder.finalizado.setVisibility(View.GONE);
                    holder.estado.setVisibility(View.VISIBLE);
                    holder.fecha.setTextColor(activity.getResources().getColor(R.color.encurso));
                    holder.fecha.setText(activity.getString(R.string.en_curso));
                    holder.fecha.setTypeface(holder.fecha.getTypeface(), Typeface.BOLD);
                }
            }

            // This check comes after the state branches, so it hides the enrol button whatever
            // those branches decided.
            if (Utility.ocultarInscripcion(activity)) {
                holder.inscribete.setVisibility(View.GONE);
            }

            // Tapping anywhere on the row opens the event screen.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open event activity
                    Intent intent = new Intent(activity, EventoActivity.class);
                    Log.d("acra", "EventosAdapter: Evento id: " + item.getId());
                    // The event id is passed as a String extra under id_evento.
                    intent.putExtra("id_evento", String.valueOf(item.getId()));
                    activity.startActivity(intent);
                }
            });

            // Viewer counts are always filled in, but the view is shown only to admins.
            holder.espectadores.setText("Actuales: " + item.getEspectadores() +
                ", Max: " + item.getEspectadoresMax() + ", Total: " + item.getEspectadoresTotales());

            if (Utility.isAdmin(activity)) {
                holder.espectadores.setVisibility(View.VISIBLE);
            }
            else {
                holder.espectadores.setVisibility(View.GONE);
            }

            // The two admin toggles are wired only for admins and only before the event finishes;
            // otherwise the whole block is hidden and the listeners are not set here.
            if (Utility.isAdmin(activity) && !item.terminado()) { // admin y no terminado
                holder.ventajaLayout.setVisibility(View.VISIBLE);

                holder.estimas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle request for the event; the response carries an Integer whose
                        // value decides the message.
                        GsonRequest<ResponseBase<Integer>> eventAdvantageEstimas = new GsonRequest<>(
                                Constants.Endpoints.AdvantageEe.url,
                                new String[]{"id_evento"},
                                new String[]{String.valueOf(item.getId())},
                                new com.google.gson.reflect.TypeToken<ResponseBase<Integer>>(){}.getType()
                        );
                        eventAdvantageEstimas.listener = new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ResponseBase deserialized = (ResponseBase) result;
                                // On code 0, data equal to 0 shows "Estimas ON" and any other
                                // value "Estimas OFF"; any other code and any network error show
                                // the same error toast.
                                if (deserialized.codigo == 0) {
                                    Toast.makeText(activity, (Integer) deserialized.data == 0
                                            ? "Estimas ON" : "Estimas OFF", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(activity, "Error al modificar estimas", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Toast.makeText(activity, "Error al modificar estimas", Toast.LENGTH_SHORT).show();
                            }
                        };
                        // Queued directly on the request queue, with no progress dialog.
                        RequestManager.getRequestQueue(activity).add(eventAdvantageEstimas);
                    }
                });

                holder.tomarEstimas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as the toggle above, against the AdvantageTe endpoint.
                        GsonRequest<ResponseBase<Integer>> eventAdvantageTakeTestimas = new GsonRequest<>(
                                Constants.Endpoints.AdvantageTe.url,
                                new String[]{"id_evento"},
                                new String[]{String.valueOf(item.getId())},
                                new com.google.gson.reflect.TypeToken<ResponseBase<Integer>>(){}.getType()
                        );
                        eventAdvantageTakeTestimas.listener = new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ResponseBase deserialized = (ResponseBase) result;
                                if (deserialized.codigo == 0) {
                                    // On code 0, data equal to 0 shows "Tomar Estimas ON" and any
                                    // other value "Tomar Estimas OFF".
                                    Toast.makeText(activity, (Integer) deserialized.data == 0
                                            ? "Tomar Estimas ON" : "Tomar Estimas OFF", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(activity, "Error al modificar tomar estimas", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Toast.makeText(activity, "Error al modificar tomar estimas", Toast.LENGTH_SHORT).show();
                            }
                        };
                        RequestManager.getRequestQueue(activity).add(eventAdvantageTakeTestimas);
                    }
                });
            }
            else {
                holder.ventajaLayout.setVisibility(View.GONE);
            }

            // The push listener is set for every event row, outside the admin branch; whether the
            // control can be seen depends on the layout and its parents.
            holder.push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-cancelable confirmation, so the user must choose yes or no before
                    // anything is sent.
                    new MaterialDialog.Builder(activity)
                            .cancelable(false)
                            .content("¿Activar envío?")
                            .positiveText(R.string.si)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog) {
                                    // Sends only the event id; the response data is not read.
                                    GsonRequest<ResponseBase<Object>> activate = new GsonRequest<>(
                                            Constants.Endpoints.ActivateSending.url,
                                            new String[]{"id_evento"},
                                            new String[]{String.valueOf(item.getId())},
                                            new com.google.gson.reflect.TypeToken<ResponseBase<Object>>(){}.getType()
                                    );
                                    activate.listener = new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            ResponseBase deserialized = (ResponseBase) result;
                                            // The message prefix separates a server error code
                                            // ("1.") from a failed request ("2.").
                                            Toast.makeText(activity, (deserialized.codigo == 0)
                                                    ? "Inicio activado" : "1. Error al activar inicio", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            Toast.makeText(activity, "2. Error al activar inicio", Toast.LENGTH_LONG).show();
                                        }
                                    };
                                    RequestManager.getRequestQueue(activity).add(activate);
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
            });

            // boton de entreno
            if (Utility.isParticipant(activity) && Utility.puedeEntrenar(activity, item.getId())) {
                // This block runs after the state branches, so for participants who can train it
                // overrides the share, bib and inscription-row visibility set above, even for
                // events that have started.
                holder.entrenar.setVisibility(View.VISIBLE);
                holder.entrenar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // open track chooser

                        // si el evento tiene mas de un track, mostrar selector
                        // de track, sino preguntar solo si quiere cargarlo
                        final String[] nombres = Modalidad.getNombresModalidades(activity, item.getId());
                        final int[] ids = Modalidad.getIdsModalidades(activity, item.getId());

                        // With a single modality the load dialog gets its id directly.
                        if (ids != null && ids.length >= 2) {
                            // With two or more modalities the user picks one before the load
                            // prompt.
                            showTrackChooser(nombres, ids, item);
                        } else {
                            // A single modality is passed as ids[0]; no modality data, or an empty
                            // array, passes -1.
                            showLoadTrackDialog(item, "",
                                    ids != null && ids.length == 1 ? ids[0] : -1);
                        }
                    }
                });
                // Share and bib are shown only when enrolled.
                if (!item.isInscrito()) { // sin inscripcion no se comparte ni se muestra el dorsal
                    holder.share.setVisibility(View.GONE);
                    holder.dorsal.setVisibility(View.GONE);
                }
                else {
                    holder.share.setVisibility(View.VISIBLE);
                    holder.dorsal.setVisibility(View.VISIBLE);
                }
                // The inscription row is forced visible again so the training button inside it can
                // be seen.
                holder.inscripcionLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Banner branch: the holder is stored and the slider is filled from the stored banner
            // image URLs.
            bannerHolder = (BannerHolder) viewHolder;
            setupSlider(BannerImage.getImageUrls(activity), bannerHolder.slider);
        }
    }

    /**
     * Asks whether to load a modality's track for training; on yes it stores that modality's
     * circuit id and opens the training screen.
     */
    final void showLoadTrackDialog(final Evento item, String nombre, final int id) {
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(item.getDenominacion())
                .content(nombre.equals("") ? activity.getString(R.string.confirmar_cargar_track_unica) :
                        activity.getString(R.string.confirmar_cargar_track, nombre))
                .positiveText(R.string.si)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    // commit writes synchronously, so the circuit id is saved before the training
                    // screen is started.
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        // cargar track
                        PreferencesManager.getInstance(activity).editor
                                .putInt("preferences.nowrun.entreno.id_circuito_cargado_entreno", Modalidad.getIdCircuitoModalidad(activity, id))
                                .commit();
                        // Start the training screen, then close this prompt.
                        Intent intent = new Intent(activity, EntrenoActivity.class);
                        activity.startActivity(intent);
                        dialog.dismiss();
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

    /**
     * Single-choice list of modalities for training; the chosen index selects both the name and
     * the id passed to showLoadTrackDialog.
     */
    final void showTrackChooser(final String[] nombres, final int[] ids, final Evento item) {
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("Elige el track de la modalidad a cargar en el entreno")
                .items(nombres)
                .positiveText(R.string.aceptar)
                .negativeText(R.string.cancelar)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.SingleChoiceCallback() {
                    // which is -1 when no item is selected; the user is then warned and a new
                    // chooser is opened.
                    @Override
                    public boolean onSelection(
                        MaterialDialog dialog, int which) {
                        if (which == -1) {
                            Toast.makeText(activity, R.string.debes_elegir, Toast.LENGTH_LONG).show();
                            showTrackChooser(nombres, ids, item);
                        } else {
                            // Because names and ids come from the same event, index which points
                            // at the matching id.
                            showLoadTrackDialog(item, nombres[which], ids[which]);
                            dialog.dismiss();
                        }
                        // The callback returns true in both cases.
                        return true;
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

    /**
     * Single-choice list of modalities for enrolment; a valid choice leads to the confirmation
     * dialog with that modality's name and id.
     */
    private void showModalidadDialog(final String[] nombreModalidades, final int[] idModalidades,
                             final Evento evento) {

        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(R.string.elige_modalidad)
                .items(nombreModalidades)
                .positiveText(R.string.aceptar)
                .negativeText(R.string.cancelar)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.SingleChoiceCallback() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, int i) {
                        // No selection gives -1: a toast and a fresh copy of the dialog, so the
                        // user cannot continue without choosing.
                        if (i == -1) {
                            Toast.makeText(activity, R.string.debes_elegir, Toast.LENGTH_LONG).show();
                            showModalidadDialog(
                            nombreModalidades,
                                    idModalidades, evento);
                        } else {
                            // llamada para inscribirse
                            showConfirmarInscripcionDialog(evento, nombreModalidades[i], idModalidades[i]);
                            // The chooser is dismissed after the confirmation dialog is opened.
                            dialog.dismiss();
                        }
                        return true;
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

    /**
     * Confirms enrolment and, on yes, sends the enrolment request; a successful response leads
     * into the bib and completion dialogs.
     */
    private void showConfirmarInscripcionDialog(final Evento evento, String nombreModalidad, final int idModalidad) {
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(evento.getDenominacion())
                .content(nombreModalidad.equals("") ?
                        activity.getString(R.string.confirmar_inscripcion_unica) :
                        activity.getString(R.string.confirmar_inscripcion) + " " + nombreModalidad +
                                activity.getString(R.string.interrogacion)
                )
                .positiveText(R.string.si)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {

                        // A click while an earlier request is still pending does nothing, because
                        // canInscribe is false until a callback resets it.
                        if (canInscribe) {

                            // The flag is cleared before the request is built, so even a quick
                            // second tap finds it false.
                            canInscribe = false;

                            // Enrolment request with the stored participant id (or "0"), the event
                            // id and the chosen modality id; the response data is read as
                            // ResponseInsertarParticipacion.
                            GsonRequest<ResponseInsertarParticipacion> insertarParticipacion = new GsonRequest<>(
                                    Constants.Endpoints.InsertParticipation.url,
                                    new String[]{
                                            "id_participante",
                                            "id_evento", "id_modalidad"
                                    },
                                    new String[]{
                                            PreferencesManager.getInstance(activity).preferences
                                                    .getString("preferences.nowrun.id_participante", "0"),
                                            String.valueOf(evento.getId()),
                                            String.valueOf(idModalidad)
                                    },
                                    new com.google.gson.reflect.TypeToken<ResponseBase<ResponseInsertarParticipacion>>() {
                                    }.getType()
                            );

                            // Both callbacks reset canInscribe and hide the progress dialog before
                            // doing anything else, so a failure never leaves enrolment blocked.
                            insertarParticipacion.listener = new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    ResponseBase deserialized = (ResponseBase) result;
                                    canInscribe = true;
                                    showProgress(false, null);
                                    if (deserialized.codigo == 0) {
                                        // The bib number returned by the server and the chosen
                                        // modality are set on the shared event object, which is
                                        // the one shown in the list.
                                        evento.setDorsal(((ResponseInsertarParticipacion) deserialized.data).dorsal);
                                        evento.setIdModalidad(idModalidad);

                                        // Two per-event flags are reset; each key is the event id
                                        // followed by a fixed suffix, so every event keeps its own
                                        // values.
                                        PreferencesManager.getInstance(activity)
                                                .editor.putBoolean(
                                                evento.getId() + "preferences.nowrun.low_battery", false).commit();
                                        PreferencesManager.getInstance(activity)
                                                .editor.putBoolean(
                                                evento.getId() + "preferences.nowrun.alarma_relanzada", false).commit();

                                        Evento.inscribir(activity, evento);

                                        NotificationHelper.addEventSubscription(activity, evento.getId());

                                        // Modality dates and location frequency are copied onto
                                        // the event before alarms are scheduled, so scheduleAlarms
                                        // gets the event with the modality's times.
                                        Modalidad m = Modalidad.getModalidad(activity, idModalidad);
                                        evento.setFechaFin(m.getFechaFin());
                                        evento.setFechaInicio(m.getFechaInicio());
                                        evento.setFrecuenciaLocalizacion(m.getFrecuenciaLocalizacion());

                                        new EventoAlarmScheduler().scheduleAlarms(activity, evento);

                                        Toast.makeText(activity, activity.getString(R.string.inscripcion_correcta), Toast.LENGTH_LONG).show();

                                        // mostrar mensaje detalle de alerta dorsal
                                        showDorsalDialog(evento.getId(), true);

                                        // si el ahorro de energia esta activo, proponer desactivarlo
                                        if (Utility.isPowerSaveMode(activity)) {
                                            // Shown only when power saving is on; the positive
                                            // button opens the system battery-saver settings.
                                            new MaterialDialog.Builder(activity)
                                                    .cancelable(false)
                                                    .title(R.string.titulo_desactivar_energy_saver)
                                                    .content(R.string.content_desactivar_energy_saver)
                                                    .positiveText(R.string.deshabilitar_ahorro)
                                                    .negativeText(R.string.camiar_gmt_despues)
                                                    .onPositive(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog) {
                                                            dialog.dismiss();
                                                            activity.startActivity(new Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS));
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
                                        // Rebinding the list makes the row switch to its enrolled
                                        // layout.
                                        notifyDataSetChanged();

                                        // Geofences from the enrolment response are registered for
                                        // the chosen modality.
                                        new GeofenceRegistrar().addGeofences(
                                                activity,
                                                idModalidad,
                                                ((ResponseInsertarParticipacion) deserialized.data).geofences
                                        );

                                        // The activity refreshes its own controls last, after all
                                        // local state has been updated.
                                        activity.updateEventControls();
                                    } else {
                                        // Code 40 means already enrolled and 41 means the
                                        // participant limit was reached; any other non-zero code
                                        // gets the generic message.
                                        if (40 == deserialized.codigo) { // Ya inscrito
                                            Toast.makeText(activity, activity.getString(R.string.ya_inscrito) + " " + evento.getDenominacion(), Toast.LENGTH_LONG).show();
                                        } else if (41 == deserialized.codigo) { // participantes maximos alcanzados
                                            Toast.makeText(activity, R.string.max_participantes_toast, Toast.LENGTH_LONG).show();
                                            // For the participant limit, a blocking dialog is
                                            // shown after the toast and must be dismissed with
                                            // accept.
                                            new MaterialDialog.Builder(activity)
                                                .cancelable(false)
                                                .title(R.string.max_participantes_title)
                                                .content(R.string.max_participantes_content)
                                                .positiveText(R.string.aceptar)
                                                .onPositive(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                        } else { // no se ha podido inscribir por un error en el servidor u otra causa
                                            Toast.makeText(activity, activity.getString(R.string.no_inscripcion), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // On a network error only the guard, the progress dialog and a
                                    // toast are handled; the event is left unchanged.
                                    canInscribe = true;
                                    showProgress(false, null);
                                    Toast.makeText(activity, R.string.error_conexion_servidor, Toast.LENGTH_LONG).show();
                                }
                            };
                            // The progress dialog is shown before queueing, so the callbacks
                            // always have a dialog to hide.
                            showProgress(true, activity.getString(R.string.inscribiendo) + " " +
                                    evento.getDenominacion() + "...");
                            RequestManager.addRequestWithProgress(activity, insertarParticipacion, null);
                            // The confirmation dialog closes only when a request was actually
                            // sent.
                            dialog.dismiss();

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

    /**
     * Asks whether the user has a bib; on yes it opens a numeric input and registers the number
     * with the server; trasInscripcion controls whether declining shows the completion dialog.
     */
    private void showDorsalDialog(final int idEvento, final boolean trasInscripcion) {
        new MaterialDialog.Builder(activity)
                .cancelable(true)
                .title(R.string.mi_dorsal)
                .content(R.string.mensaje_alert_dorsal)
                .positiveText(R.string.tengo_dorsal)
                .negativeText(R.string.no_tengo_dorsal)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        // The event is loaded again by id, so the request uses the stored modality
                        // id, which may be newer than the copy in the list.
                        dialog.dismiss();

                        // obtener version actualizada del evento
                        final Evento ev =
                                Evento.getEventId(
                                        activity, idEvento);

                        // si ha pulsado si, mostrar cuadro de
                        // texto y consultar
                        new MaterialDialog.Builder(activity)
                            .title(R.string.titulo_dorsal)
                            .content(R.string.msg_dorsal)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputMaxLength(5)
                            .positiveText(R.string.guardar)
                            .negativeText(R.string.cancelar)
                            .input(null, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(final CharSequence input) {

                                    // Unlike the other requests here, this one is given the
                                    // activity's progress dialog and its message comes from
                                    // activity.postProgressMessage.
                                    GsonRequest<ResponseBase<Object>> registrarDorsal = new GsonRequest<>(
                                            activity.progressDialog,
                                            Constants.Endpoints.RegisterBibNumber.url,
                                            new String[]{
                                                    "id_evento",
                                                    "id_modalidad",
                                                    "id_participante",
                                                    "dorsal"
                                            },
                                            new String[]{
                                                    String.valueOf(ev.getId()),
                                                    String.valueOf(ev.getIdModalidad()),
                                                    PreferencesManager.getInstance(activity).preferences
                                                            .getString("preferences.nowrun.id_participante", "0"),
                                                    input.toString()
                                            },
                                            new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                                            }.getType());

                                    registrarDorsal.listener = new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            ResponseBase deserialized =
                                                    (ResponseBase) result;
                                            if (deserialized.codigo == 0) {
                                                // Any exception in this block, such as a
                                                // NumberFormatException from an empty entry or a
                                                // missing stored event, skips the remaining steps
                                                // with no message.
                                                try {
                                                    Evento evMod = Evento.getEventId(
                                                            activity,
                                                            ev.getId());
                                                    // The stored copy is reloaded, given the entered
                                                    // number and saved through update.
                                                    evMod.setDorsal(Integer.valueOf(input.toString()));
                                                    evMod.update(activity);
                                                    Toast.makeText(
                                                            activity,
                                                            R.string.dorsal_registrado,
                                                            Toast.LENGTH_LONG
                                                    ).show();

                                                    // The completion dialog follows a successful
                                                    // registration, the same as after declining the bib
                                                    // prompt.
                                                    showInscripcionCompletadaDialog();

                                                    // Guardar el dorsal en el evento
                                                    for (int i = 0; i < eventos.size(); i++) {
                                                        // The in-memory list is searched by id, because the
                                                        // stored copy and the list entry are different
                                                        // objects; the search stops at the first match.
                                                        if (eventos.get(i).getId() == ev.getId()) {
                                                            eventos.get(i).setDorsal(Integer.valueOf(input.toString()));
                                                            notifyItemChanged(i);
                                                            notifyItemRangeChanged(i, eventos.size());
                                                            break;
                                                        }
                                                    }

                                                    // A full rebind follows the per-item notifications,
                                                    // so every row shows the new number.
                                                    notifyDataSetChanged();

                                                } catch (Exception ignored) {

                                                }
                                            } else {
                                                Toast.makeText(
                                                        activity,
                                                        R.string.dorsal_no_registrado,
                                                        Toast.LENGTH_LONG
                                                ).show();
                                            }
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                        }
                                    };
                                    // The progress message is created through the activity and
                                    // passed to the request manager together with the request.
                                    RequestManager.addRequestWithProgress(activity,
                                            registrarDorsal,
                                            activity.postProgressMessage(activity.getString(R.string.registrando_dorsal) + "..."));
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
                })
                .onNegative(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Only the after-enrolment path continues to the completion dialog when
                        // the user says they have no bib.
                        if (trasInscripcion) {
                            showInscripcionCompletadaDialog();
                        }
                    }
                })
                .show();
    }

    /**
     * Final enrolment dialog; on accept it may offer a device-specific protected-apps prompt and,
     * for participants, asks for location and SMS permissions.
     */
    private void showInscripcionCompletadaDialog() {
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(R.string.inscripcion_completada)
                .content(R.string.resumen)
                .positiveText(R.string.aceptar)
                .onPositive(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog) {
                        dialog.dismiss();

                        // prompt para aplicaciones protegidas en huaweis
                        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                            new ProtectedAppsHelper(activity).showProtectedAppsDialog();
                        }

                        // Both permission requests are made only for participants and only when
                        // the permission is not yet granted.
                        if (Utility.isParticipant(activity)) {
                            // permisos de localizacion
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Location is requested straight away, without an explanation
                                // dialog; it uses request code 1.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            }

                            // permisos de sms, explicando antes para que se usan
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // SMS permission is first explained in a dialog and requested only
                                // if the user accepts; it also uses request code 1.
                                new MaterialDialog.Builder(activity)
                                        .cancelable(false)
                                        .title(R.string.permisos_titulo)
                                        .content(R.string.permisos_mensaje)
                                        .positiveText(R.string.permisos_dar_permiso)
                                        .negativeText(R.string.cancelar)
                                        .onPositive(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog) {
                                                ActivityCompat.requestPermissions(activity,
                                                        new String[]{Manifest.permission.SEND_SMS},
                                                        1);
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Caches the event row's views, looked up once when the holder is created, so binding does not
     * search the layout again.
     */
    static final class EventoHolder extends RecyclerView.ViewHolder {
        final ImageView imagen;
        final View root;
        final TextView denominacion;
        final TextView fecha;
        final CountdownChronometer cronometro;
        final TextView finalizado;
        final ImageView estado;
        final TextView localizacion;
        final TextView inscribete;
        final TextView dorsal;
        final TextView dorsalAsignado;
        final RelativeLayout inscripcionLayout;
        final ImageView share;
        final ImageView entrenar;
        final TextView espectadores;
        final RelativeLayout ventajaLayout;
        final TextView estimas;
        final TextView tomarEstimas;
        final TextView push;

        /**
         * The layout ids must exist in item_evento with the cast types, or the cast throws
         * ClassCastException and binding hits null views.
         */
        EventoHolder(View v) {
            super(v);
            this.root = v;
            this.denominacion = (TextView) root.findViewById(R.id.textViewDenominacion);
            this.imagen = (ImageView) root.findViewById(R.id.imageViewEvento);
            this.fecha = (TextView) root.findViewById(R.id.textViewFecha);
            this.cronometro = (CountdownChronometer) root.findViewById(R.id.chronometer);
            this.finalizado = (TextView) root.findViewById(R.id.textViewFinalizado);
            this.estado = (ImageView) root.findViewById(R.id.imageViewEstado);
            this.localizacion = (TextView) root.findViewById(R.id.textViewLocalizacion);
            this.inscribete = (TextView) root.findViewById(R.id.textViewInscribete);
            this.dorsal = (TextView) root.findViewById(R.id.textViewDorsal);
            this.dorsalAsignado = (TextView) root.findViewById(R.id.textViewDorsalD);
            this.inscripcionLayout = (RelativeLayout) root.findViewById(R.id.linearLayoutInscripcion);
            this.share = (ImageView) root.findViewById(R.id.imageViewShare);
            this.entrenar = (ImageView) root.findViewById(R.id.imageViewEntrenar);
            this.espectadores = (TextView) root.findViewById(R.id.textViewEspectadores);
            this.ventajaLayout = (RelativeLayout) root.findViewById(R.id.linearLayoutAdvantaje);
            this.push = (TextView) root.findViewById(R.id.textViewPush);
            this.estimas = (TextView) root.findViewById(R.id.textViewEstimas);
            this.tomarEstimas = (TextView) root.findViewById(R.id.textViewTomarEstimas);
        }

        /**
         * The debug string adds the current bib text after the default holder description.
         */
        @Override
        public final String toString() {
            return super.toString() + " '" + dorsal.getText();
        }
    }

    /**
     * Holds the banner row and its slider, looked up once from view_banner_slider.
     */
    static final class BannerHolder extends RecyclerView.ViewHolder {
        final SliderLayout slider;
        final View root;

        BannerHolder(View v) {
            super(v);
            this.root = v;
            this.slider = (SliderLayout) root.findViewById(R.id.slider);
        }
    }

    /**
     * Position 0 is the banner and every other position is an event; this matches the extra row in
     * getItemCount and the position - 1 lookup in onBindViewHolder.
     */
    @Override
    public final int getItemViewType(int position) {
        boolean isSlider = (position == 0);
        if (isSlider) {
            return SLIDER;
        } else {
            return EVENTO;
        }
    }
}
