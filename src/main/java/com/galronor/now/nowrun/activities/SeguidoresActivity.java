/*
 * Downloads the list of participants that this device can follow, identified by the device's
 * Android id, and shows them in a ListView. A search box in the toolbar filters the list through
 * the adapter's filter once the data has arrived. The request starts in onCreate with a progress
 * dialog, and both callbacks close that dialog.
 */
package com.galronor.now.nowrun.activities;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.adapters.SeguidorAdapter;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseParticipanteSeguir;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

import java.util.List;

public class SeguidoresActivity extends ProgressDialogActivity implements ResultCallback  {

    /**
     * The server looks up followable participants by the "mac_usuario_seguidor" parameter, which
     * is filled with the Android id.
     */
    private GsonRequest<ResponseBase<List<ResponseParticipanteSeguir>>> followersRequest;

    private ListView followersListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguidores);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        followersListView = (ListView) findViewById(R.id.listViewSeguidores);

        followersRequest = new GsonRequest<>(
                Constants.Endpoints.GetFollowableParticipants.url,
                new String[]{"mac_usuario_seguidor"},
                new String[]{Utility.getAndroidId(this)},
                new TypeToken<ResponseBase<List<ResponseParticipanteSeguir>>>() {}.getType());

        followersRequest.listener = this;
        // Progress appears before the request is queued; onResponse and onError both dismiss it.
        showProgressMessage("Descargando...");
        RequestManager.getRequestQueue(this).add(followersRequest);
    }

    /**
     * Stays null until a successful response, so search must check for it.
     */
    private SeguidorAdapter followersAdapter;

    @Override
    public final void onResponse(Object response) {

        ResponseBase<List<ResponseParticipanteSeguir>> responseBase = (ResponseBase<List<ResponseParticipanteSeguir>>) response;

        dismissProgress();

        // A null reply or a non-zero code leaves the list empty with no message.
        if(responseBase != null && responseBase.codigo == 0) {
            followersAdapter = new SeguidorAdapter(this, responseBase.data);
            followersListView.setAdapter(followersAdapter);
        }
    }

    @Override
    public final void onError(VolleyError error) {

        // Errors only close the progress dialog.
        dismissProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_entreno_seguidores, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint("Busca un corredor");
        searchView.setOnQueryTextListener(new SearchView.SearchListener() {
            @Override
            public final boolean onQueryText(String query) {

                // Queries typed before the data arrives are ignored.
                if (followersAdapter != null) {
                    followersAdapter.getFilter().filter(query);
                }

                return true;
            }

            @Override
            public final boolean onClose() {
                // Closing the search clears the query and collapses the view to its icon.
                searchView.setQuery("");
                searchView.setIconified(true);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen; the item still goes on to the superclass.
        if(item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
