/*
 * Shows the eventos returned by Evento.getEventosSinTerminar on a map, one image marker each, with
 * nearby markers grouped into clusters. onCreate loads the list, gathers every location into one
 * bounds builder and prepares the image options. onMapReady then loads a 50×50 image for each
 * evento without a view. When the last load has completed or failed, it copies the bitmaps onto
 * the eventos, builds a ClusterManager with EventoClusterRenderer, connects the map's camera,
 * marker and info-window callbacks to it, adds the eventos and fits the camera. The renderer draws
 * a lone evento with its image and a cluster with up to four stacked images and a count.
 */
package com.galronor.now.nowrun.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnCameraChangeStub;
import com.google.android.gms.maps.OnInfoWindowClickStub;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IOnCameraChangeListener;
import com.google.android.gms.maps.internal.IOnInfoWindowClickListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.ClusterManager.OnClusterClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener;
import com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.utilities.StackedDrawable;

import java.util.ArrayList;
import java.util.List;

public class WorldEventosActivity extends ProgressDialogActivity implements OnMapReadyCallback, OnClusterClickListener<Evento>, OnClusterInfoWindowClickListener<Evento>,OnClusterItemClickListener<Evento>,OnClusterItemInfoWindowClickListener<Evento> {

    ClusterManager<Evento> clusterManager;
    GoogleMap googleMap;
    List<Evento> eventos;
    /**
     * Holds one slot per evento, at the same index as in eventos. A slot is null until its image
     * loads and stays null if the load fails.
     */
    Bitmap[] bitmaps;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * Filled in onCreate with every evento location and read by centerMap.
     */
    private LatLngBounds.Builder boundsBuilder;
    /**
     * Counts finished image loads, whether they succeeded or failed. It is compared with
     * eventos.size() to tell when all of them are done.
     */
    int loadedCount = 0;

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (eventos!=null) {
            for (int i=0;i<eventos.size();i++) {
                final Evento e = eventos.get(i);
                // Each callback captures its own position, so every bitmap lands in its evento's
                // slot whatever order the loads finish in.
                final int position = i;
                ImageSize imageSize = new ImageSize(50, 50);
                String uri = e.getImagenUrl();
                imageLoader.checkConfiguration();
                // NonViewAware lets the loader fetch a bitmap without an ImageView.
                // ViewScaleType.b is used as it stands.
                imageLoader.displayImage(uri, new NonViewAware(uri, imageSize, ViewScaleType.b), imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingComplete(final String uri, final View view, final Bitmap source) {
                        loadedCount++;
                        bitmaps[position] = source;
                        // Only the final load gets past this check. An empty list starts no loads,
                        // so this block never runs and no markers appear.
                        if (loadedCount==eventos.size()) {
                            for (int i=0;i<eventos.size();i++) {
                                eventos.get(i).bitmapIcon = bitmaps[i];
                            }
                            // Builds the cluster manager with the custom renderer and hooks it to the map
                            clusterManager = new ClusterManager<>(WorldEventosActivity.this, WorldEventosActivity.this.googleMap);
                            ClusterManager<Evento> clusterManager = WorldEventosActivity.this.clusterManager;
                            EventoClusterRenderer renderer = new EventoClusterRenderer();
                            // Swaps the renderer the ClusterManager constructor created for
                            // EventoClusterRenderer. The old renderer's listeners are cleared, the
                            // marker maps emptied and onRemove called, then the new renderer gets
                            // onAdd and the manager's four listeners.
                            clusterManager.renderer.setOnClusterClickListener((OnClusterClickListener)null);
                            clusterManager.renderer.setOnClusterItemClickListener((OnClusterItemClickListener) null);
                            clusterManager.clusterMarkers.clear();
                            clusterManager.markers.clear();
                            clusterManager.renderer.onRemove();
                            clusterManager.renderer = renderer;
                            clusterManager.renderer.onAdd();
                            clusterManager.renderer.setOnClusterClickListener(clusterManager.onClusterClickListener);
                            clusterManager.renderer.setOnClusterInfoWindowClickListener(clusterManager.onClusterInfoWindowClickListener);
                            clusterManager.renderer.setOnClusterItemClickListener(clusterManager.onClusterItemClickListener);
                            clusterManager.renderer.setOnClusterItemInfoWindowClickListener(clusterManager.onClusterItemInfoWindowClickListener);
                            // This first cluster() call runs before any items have been added.
                            clusterManager.cluster();
                            try {
                                // clusterManager was assigned just above, so the non-null branch
                                // is the one taken. Camera changes then reach the manager through
                                // OnCameraChangeStub.
                                if (WorldEventosActivity.this.clusterManager == null) {
                                    WorldEventosActivity.this.googleMap.delegate.setOnCameraChangeListener((IOnCameraChangeListener) null);
                                } else {
                                    WorldEventosActivity.this.googleMap.delegate.setOnCameraChangeListener(new OnCameraChangeStub(WorldEventosActivity.this.clusterManager));
                                }
                            } catch (RemoteException ex) {
                                // The map's RemoteException is rethrown as the unchecked
                                // RuntimeRemoteException.
                                throw new RuntimeRemoteException(ex);
                            }
                            // Marker clicks and, below, info-window clicks go to the manager,
                            // which passes them on to clusters or items.
                            WorldEventosActivity.this.googleMap.setOnMarkerClickListener(WorldEventosActivity.this.clusterManager);
                            try {
                                if (WorldEventosActivity.this.clusterManager == null) {
                                    WorldEventosActivity.this.googleMap.delegate.setOnInfoWindowClickListener((IOnInfoWindowClickListener) null);
                                } else {
                                    WorldEventosActivity.this.googleMap.delegate.setOnInfoWindowClickListener(new OnInfoWindowClickStub(WorldEventosActivity.this.clusterManager));
                                }
                            } catch (RemoteException ex) {
                                throw new RuntimeRemoteException(ex);
                            }
                            WorldEventosActivity.this.googleMap.getUiSettings().setZoomControlsEnabled(true);
                            // The activity is registered as all four cluster listeners, on the
                            // manager and on its renderer alike, replacing the listeners handed
                            // over when the renderer was swapped.
                            clusterManager.onClusterClickListener = (OnClusterClickListener<Evento>) WorldEventosActivity.this;
                            clusterManager.renderer.setOnClusterClickListener((OnClusterClickListener)WorldEventosActivity.this);
                            clusterManager.onClusterInfoWindowClickListener = (OnClusterInfoWindowClickListener<Evento>) WorldEventosActivity.this;
                            clusterManager.renderer.setOnClusterInfoWindowClickListener((OnClusterInfoWindowClickListener)WorldEventosActivity.this);
                            clusterManager.onClusterItemClickListener = (OnClusterItemClickListener<Evento>) WorldEventosActivity.this;
                            clusterManager.renderer.setOnClusterItemClickListener((OnClusterItemClickListener)WorldEventosActivity.this);
                            clusterManager.onClusterItemInfoWindowClickListener = (OnClusterItemInfoWindowClickListener<Evento>) WorldEventosActivity.this;
                            clusterManager.renderer.setOnClusterItemInfoWindowClickListener((OnClusterItemInfoWindowClickListener) WorldEventosActivity.this);

                            List<Evento> items = WorldEventosActivity.this.eventos;
                            // Items are added under the manager's algorithm write lock, the same
                            // lock that guards the algorithm when clustering.
                            clusterManager.algorithmLock.writeLock().lock();
                            try {
                                clusterManager.algorithm.addItems(items);
                            } finally {
                                clusterManager.algorithmLock.writeLock().unlock();
                            }
                            // Clusters again now that the items are in, then fits the camera to
                            // all eventos.
                            WorldEventosActivity.this.clusterManager.cluster();
                            WorldEventosActivity.this.centerMap();
                        }
                    }

                    @Override
                    public final void onLoadingFailed(final String uri, final View view) {
                        // A failed image counts too, so the clusters are still built; the evento
                        // shows without its image.
                        onLoadingComplete(uri, view, null);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_eventos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarr);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every later step depends on this list. The map is requested only at the end of onCreate,
        // so the list is ready before onMapReady runs.
        eventos = Evento.getEventosSinTerminar(this,0);

        // When eventos is null, bitmaps, boundsBuilder and imageLoader stay null and onMapReady skips
        // all loading.
        if (eventos!=null) {
            bitmaps = new Bitmap[eventos.size()];
            boundsBuilder = new LatLngBounds.Builder();
            for (int i=0;i<eventos.size();i++) {
                Evento evento = eventos.get(i);
                // Every evento location goes into one builder, which centerMap later turns into
                // the bounds for the camera.
                boundsBuilder.include(evento.getLoc());
            }
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // The launcher icon is used while loading, for an empty URI and for a failed load.
            // SimpleBitmapDisplayer shows the bitmap without animation.
            builder.imageResOnLoading = R.mipmap.ic_launcher;
            builder.imageResForEmptyUri = R.mipmap.ic_launcher;
            builder.imageResOnFail = R.mipmap.ic_launcher;
            builder.cacheInMemory = true;
            builder.cacheOnDisk = true;
            builder.considerExifParams = true;
            builder.displayer = new SimpleBitmapDisplayer();
            imageOptions = builder.build();
            imageLoader = ImageLoader.getInstance();
        }


        MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFrag.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_world, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_center_world:
                // centerMap is skipped when eventos is null, because centerMap reads the list
                // unguarded.
                if (eventos != null)
                    centerMap();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A single evento is centred at zoom 15, since the bounds of one point have no extent. Any
     * other count fits all the locations with 100 px of padding.
     */
    final void centerMap() {
        if (eventos.size()==1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventos.get(0).getLoc(),15));
            return;
        }
        try {
            // Any exception from building the bounds or moving the camera is swallowed, and the
            // camera stays where it was.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
        } catch (Exception ex) {
        }
    }

    /**
     * This renderer is created only after all images have loaded, because its constructor reads
     * googleMap and clusterManager from the activity.
     */
    final class EventoClusterRenderer extends DefaultClusterRenderer<Evento> {
        private final ImageView clusterImage;
        private final ImageView singleImage;
        private final int imageSize;
        private final IconGenerator markerIconGenerator = new IconGenerator(WorldEventosActivity.this.getApplicationContext());
        private final IconGenerator clusterIconGenerator = new IconGenerator(WorldEventosActivity.this.getApplicationContext());

        /**
         * Uses two icon generators. One wraps the inflated view_evento_map layout and draws
         * clusters. The other wraps a square ImageView, sized by custom_profile_image and padded
         * by custom_profile_padding, and draws single eventos.
         */
        public EventoClusterRenderer() {
            super(WorldEventosActivity.this.getApplicationContext(), WorldEventosActivity.this.googleMap, WorldEventosActivity.this.clusterManager);

            View view = WorldEventosActivity.this.getLayoutInflater().inflate(R.layout.view_evento_map, null);
            clusterIconGenerator.setContentView(view);
            clusterImage = ((ImageView) view.findViewById(R.id.image));

            singleImage = new ImageView(WorldEventosActivity.this.getApplicationContext());
            imageSize = (int) WorldEventosActivity.this.getResources().getDimension(R.dimen.custom_profile_image);
            singleImage.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
            int padding = (int) WorldEventosActivity.this.getResources().getDimension(R.dimen.custom_profile_padding);
            singleImage.setPadding(padding, padding, padding, padding);
            markerIconGenerator.setContentView(singleImage);
        }

        @Override
        public final void onBeforeClusterItemRendered(Evento item, MarkerOptions markerOptions) {
            // A null bitmapIcon, left by a failed load, renders an empty image.
            singleImage.setImageBitmap(item.bitmapIcon);
            markerOptions.icon = BitmapDescriptorFactory.fromBitmap(markerIconGenerator.makeIcon());
            markerOptions.title = item.getDenominacion();
        }

        @Override
        public final void onBeforeClusterRendered(Cluster<Evento> cluster, MarkerOptions markerOptions) {
            // The capacity is min(4, size). For example, a cluster of 7 eventos stacks four images
            // and is labelled "7".
            List<Drawable> profilePhotos = new ArrayList<>(Math.min(4, cluster.getSize()));
            int width = imageSize;
            int height = imageSize;

            for (Evento p : cluster.getItems()) {
                // Draw 4 at most.
                if (profilePhotos.size() == 4) break;
                // Each image is drawn at the same imageSize square, so the stacked drawable lines
                // them up on one size.
                Drawable drawable = new BitmapDrawable(WorldEventosActivity.this.getResources(),p.bitmapIcon);
                drawable.setBounds(0, 0, width, height);
                profilePhotos.add(drawable);
            }
            StackedDrawable stackedDrawable = new StackedDrawable(profilePhotos);
            stackedDrawable.setBounds(0, 0, width, height);
            clusterImage.setImageDrawable(stackedDrawable);
            markerOptions.icon = BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize())));
        }

        @Override
        public final boolean shouldRenderAsCluster(Cluster<Evento> Evento) {
            // Render as a cluster only when it holds more than one item.
            return Evento.getSize() > 1;
        }
    }
}
