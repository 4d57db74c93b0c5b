/*
 * Lists participants the user can follow, with a name filter and a per-row button that sends a
 * follow or an unfollow request. As in the participant adapter, a constructor snapshot feeds the
 * filter while the passed-in list is the one cleared, refilled and displayed. Each click builds a
 * request into the shared pendingRequest field, attaches its callbacks and queues it only when the
 * network is available. While the request is queued the row shows progress and its button is
 * disabled. A successful reply with codigo 0 flips the participant's siguiendo flag and redraws
 * the list.
 */
package com.galronor.now.nowrun.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.ApplicationApp;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseParticipanteSeguir;
import com.galronor.now.nowrun.holders.ImageTextHolder;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public final class SeguidorAdapter extends ArrayAdapter<ResponseParticipanteSeguir> {
    private Context context;
    private List<ResponseParticipanteSeguir> seguidores;
    /**
     * Snapshot copied once in the constructor; the filter reads only from it, so the displayed
     * list can be cleared without losing entries.
     */
    private List<ResponseParticipanteSeguir> originalSeguidores;
    private SeguidorFilter filter = null;
    /**
     * Overwritten by every click on any row. The listener is attached right after assignment and
     * before queuing, so each queued request carries its own callbacks even if a later click
     * replaces the field.
     */
    private GsonRequest<ResponseBase<Object>> pendingRequest;

    public SeguidorAdapter(Context context, List<ResponseParticipanteSeguir> seguidores) {
        super(context, R.layout.item_seguidor, seguidores);
        this.context = context;
        originalSeguidores = new ArrayList<>(seguidores);
        this.seguidores = seguidores;
    }

    @Override
    public final Filter getFilter() {
        // Created on first use and then shared by every caller.
        if (filter == null) {
            filter = new SeguidorFilter();
        }
        return filter;
    }

    //region SeguidorFilter

    /**
     * Filters followed participants by full name.
     */
    final class SeguidorFilter extends Filter {
        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            int count;
            // A null or empty query restores the full snapshot instead of matching.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<ResponseParticipanteSeguir> filteredResults = new ArrayList<>();
                for (ResponseParticipanteSeguir p : originalSeguidores) {
                    // Only the full name is matched, upper-cased and passed through
                    // Utility.removeDiacritics on both sides; the query "rui" matches "Ana Ruiz".
                    if (Utility.removeDiacritics(
                            p.getNombreCompleto().toUpperCase())
                            .contains(Utility.removeDiacritics(constraint.toString().toUpperCase())))
                        filteredResults.add(p);
                }
                results.values = filteredResults;
                count = filteredResults.size();
            } else {
                results.values = originalSeguidores;
                count = originalSeguidores.size();
            }
            results.count = count;
            return results;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // No matches, or an empty snapshot, leaves the displayed list empty and invalidates
            // the data set.
            if (results.count == 0) {
                seguidores.clear();
                notifyDataSetInvalidated();
            } else {
                seguidores.clear();
                // The cast holds because values is either the filtered ArrayList or the snapshot,
                // which the constructor created as an ArrayList.
                seguidores.addAll((ArrayList<ResponseParticipanteSeguir>) results.values);
                notifyDataSetChanged();
            }
        }
    }
    //endregion

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageTextHolder holder;
        if (convertView == null) {
            // Every row uses the same layout, so recycled views only need the holder from their
            // tag.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_seguidor, parent, false);
            holder = new ImageTextHolder();
            holder.icon = convertView.findViewById(R.id.imageViewSeguidor);
            holder.title = convertView.findViewById(R.id.textViewSeguidor);
            holder.subtitle = convertView.findViewById(R.id.textViewSeguir);
            holder.progress = convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else holder = (ImageTextHolder) convertView.getTag();

        final ResponseParticipanteSeguir seguidor = getItem(position);
        holder.title.setText(seguidor.getNombreCompletoIniciales());
        // The button label follows the current siguiendo state and is refreshed by
        // notifyDataSetChanged after a successful toggle.
        holder.subtitle.setText(seguidor.isSiguiendo() ? "Dejar de Seguir" : "Seguir");
        // Loads the photo through the shared ImageLoader, using the application-wide display
        // options and loading listener.
        ImageLoader.getInstance().displayImage(seguidor.photo, holder.icon, ApplicationApp.displayOptions, ApplicationApp.loadingListener);

        // The callbacks use this reference to take the row out of its busy state on both success
        // and error.
        final ImageTextHolder holderRef = holder;
        holder.subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A following participant gets a stop request and any other gets a start request.
                // Both identify the follower by `Utility.getAndroidId`. Only start sends the
                // `id_fcm` value and the "android" system field.
                pendingRequest = seguidor.isSiguiendo()
                        ? new GsonRequest<>(Constants.Endpoints.StopFollowTraining.url,
                        new String[]{"id_participante_seguido", "mac_usuario_seguidor"}, new String[]{Integer.toString(seguidor.id), Utility.getAndroidId(context)}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                }.getType())
                        : new GsonRequest<>(Constants.Endpoints.StartFollowTraining.url,
                        new String[]{"id_fcm", "id_participante_seguido", "mac_usuario_seguidor", "sistema"}, new String[]{FirebaseInstanceId.getInstance().getToken(), Integer.toString(seguidor.id), Utility.getAndroidId(context), "android"}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
                }.getType());
                pendingRequest.listener = new ResultCallback() {
                    @Override
                    public final void onSuccess(Object response) {
                        // A null reply or a non-zero codigo still takes the row out of its busy
                        // state but leaves the follow state unchanged.
                        ResponseBase base = (ResponseBase) response;
                        holderRef.progress.setVisibility(View.GONE);
                        holderRef.icon.setVisibility(View.VISIBLE);
                        holderRef.subtitle.setEnabled(true);
                        if (base != null && base.codigo == 0) {
                            // Flips the local flag and redraws the rows; the explanatory dialog is
                            // shown only when the participant has just been followed.
                            seguidor.siguiendo = !seguidor.isSiguiendo();
                            notifyDataSetChanged();
                            if (seguidor.isSiguiendo())
                                new com.afollestad.materialdialogs.MaterialDialog.Builder(context).content("Te acabas de hacer seguidor de:\n" + seguidor.getNombreCompleto() + ".\n\nAhora \"Now run\" te notificará cada vez que " + seguidor.nombre + " comience y termine un entrenamiento.").positiveText(R.string.aceptar).show();
                        }
                    }

                    @Override
                    public final void onError(VolleyError error) {
                        // On failure only the busy state is undone, and siguiendo keeps its
                        // previous value.
                        holderRef.progress.setVisibility(View.GONE);
                        holderRef.icon.setVisibility(View.VISIBLE);
                        holderRef.subtitle.setEnabled(true);
                    }
                };
                // Without a network the request is never queued, the row is not marked busy, and
                // only a toast is shown.
                if (Utility.isNetworkAvailable(context)) {
                    holderRef.progress.setVisibility(View.VISIBLE);
                    holderRef.icon.setVisibility(View.GONE);
                    // Disabling the button while the request is queued stops repeated clicks on
                    // this row from sending duplicate requests.
                    holderRef.subtitle.setEnabled(false);
                    RequestManager.getRequestQueue(context).add(pendingRequest);
                } else
                    Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }
}
