/*
 * Replaces the map's points-of-interest markers with those of the given modalities, picking each
 * marker's icon from the POI type. The caller-owned marker list is emptied and refilled, so it
 * matches the markers this helper has added.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.proyecto.atoquedepito.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galronor.now.nowrun.data.usedinresponse.Poi;

import java.util.ArrayList;
import java.util.List;

public final class PoiMarkerHelper {
	/**
	 * a() is called on every existing marker and the list is cleared before the new markers are
	 * added.
	 */
	public static void addPoiMarkers(Context context, int[] modalityIds, boolean hasGpsPermission, GoogleMap map, ArrayList<Marker> poiMarkers) {
		for (int i = 0; i < poiMarkers.size(); i++) {
			poiMarkers.get(i).remove();
		}
		poiMarkers.clear();
		// indexed by POI type - 1
		BitmapDescriptor[] poiIcons = new BitmapDescriptor[]{
				BitmapDescriptorFactory.fromResource(R.drawable.ic_avituallamiento),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_emergencias),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_ambulancia),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_peligro),
				BitmapDescriptorFactory.fromResource(R.drawable.ic_crono_poi)};
		// Without GPS permission the old markers are still removed, so the map ends up with none.
		if (hasGpsPermission) {

			for (int modalityId : modalityIds) {
				List<Poi> poiList = Poi.getPoisModalidad(context, modalityId);
				for (int poiPosition = 0; poiPosition < poiList.size(); poiPosition++) {
					Poi poi = poiList.get(poiPosition);

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon = getPoiIcon(poiIcons, poi.getTipo());
					markerOptions.title = poi.getNombre();
					markerOptions.position(poi.latLng());
					// A snippet is set only when the description is non-empty.
					if (poi.getDescripcion() != null && poi.getDescripcion().length() != 0) {
						markerOptions.snippet = poi.getDescripcion();
					}
					poiMarkers.add(map.addMarker(markerOptions));
				}
			}

		}
	}

	private static BitmapDescriptor getPoiIcon(BitmapDescriptor[] drawables, String type) {
		// Types "1" to "5" map to indexes 0 to 4; for example, "3" picks the ambulance icon. A
		// non-numeric type throws NumberFormatException, and any other number throws
		// ArrayIndexOutOfBoundsException.
		return drawables[Integer.valueOf(type) - 1];
	}
}
