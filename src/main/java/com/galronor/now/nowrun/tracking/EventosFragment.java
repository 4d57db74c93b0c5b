/*
 * Lists the events of one type in a RecyclerView and requests banner image URLs. newInstance
 * stores the type under "tipo.evento". onActivityCreated reads that type back (0 without
 * arguments), finds the RecyclerView and loads the events through Evento.getEventosTipo into an
 * EventosAdapter. It then sends a banners request whose success response hands the URL list to
 * BannerImage.replaceImageUrls; errors are ignored.
 */
package com.galronor.now.nowrun.tracking;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.galronor.now.nowrun.MainActivity;
import com.galronor.now.nowrun.adapters.EventosAdapter;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.BannerImage;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;

import java.util.List;

public final class EventosFragment extends BaseFragment {
    public EventosAdapter adapter;
    /**
     * Set only when the host is a MainActivity; otherwise it stays null and is still passed to the
     * loaders.
     */
    public MainActivity activity;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private int tipoEvento;

    public static EventosFragment newInstance(int tipoEvento) {
        EventosFragment fragment = new EventosFragment();
        Bundle args = new Bundle();
        args.putInt("tipo.evento", tipoEvento);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(com.proyecto.atoquedepito.R.layout.fragment_eventos, container, false);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns without touching the list when there are no events, so no adapter is attached in
     * that case. It needs recyclerView, which onActivityCreated sets before calling it.
     */
    public final void cargarEventos() {
        List<Evento> eventos = Evento.getEventosTipo(this.activity, this.tipoEvento);
        if (eventos == null || eventos.size() <= 0) {
            return;
        }
        this.adapter = new EventosAdapter(this.activity, eventos);
        // Replaces the layout manager set in onActivityCreated with a new one built from the
        // list's context.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(com.proyecto.atoquedepito.R.id.listViewEventos);
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Read here and not in onCreate; cargarEventos relies on it being set first.
        this.tipoEvento = this.arguments != null ? this.arguments.getInt("tipo.evento") : 0;
        this.cargarEventos();
        final GsonRequest<ResponseBase<List<String>>> bannersRequest = new GsonRequest<>(Constants.Endpoints.GetBanners.url, new String[0], new String[0],
                new com.google.gson.reflect.TypeToken<ResponseBase<List<String>>>() {
                }.getType());
        // Only a codigo of 0 passes the banner URLs on; any other code and any error leave them
        // unchanged.
        bannersRequest.listener = new ResultCallback() {
            @Override
            public final void onError(VolleyError error) {}

            @Override
            public final void onResponse(Object response) {
                ResponseBase<List<String>> usuarioResponse = (ResponseBase<List<String>>) response;
                if (usuarioResponse.codigo == 0)
                    BannerImage.replaceImageUrls(activity, usuarioResponse.data);
            }
        };
        // Sent through addRequestWithProgress with null as the third argument.
        RequestManager.addRequestWithProgress(this.activity, bannersRequest, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
