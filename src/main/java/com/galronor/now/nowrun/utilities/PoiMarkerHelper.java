package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.data.usedinresponse.Poi;

import java.util.ArrayList;
import java.util.List;

public final class PoiMarkerHelper {
	/**
	 * a() is called on every existing marker and the list is cleared before the new markers are
	 * added.
	 */
	public static void addPoiMarkers(Context context, int[] modalityIds, boolean hasGpsPermission, com.google.android.gms.maps.c_2 map, ArrayList<com.google.android.gms.maps.model.g> poiMarkers) {
		for (int i = 0; i < poiMarkers.size(); i++) {
			poiMarkers.get(i).a();
		}
		poiMarkers.clear();
		// indexed by POI type - 1
		com.google.android.gms.maps.model.a_2[] poiIcons = new com.google.android.gms.maps.model.a_2[]{
				com.google.android.gms.maps.model.b_2.a(R.drawable.ic_avituallamiento),
				com.google.android.gms.maps.model.b_2.a(R.drawable.ic_emergencias),
				com.google.android.gms.maps.model.b_2.a(R.drawable.ic_ambulancia),
				com.google.android.gms.maps.model.b_2.a(R.drawable.ic_peligro),
				com.google.android.gms.maps.model.b_2.a(R.drawable.ic_crono_poi)};
		// Without the permission the method only processes the existing markers and adds nothing.
		if (hasGpsPermission) {

			for (int modalityId : modalityIds) {
				List<Poi> poiList = Poi.getPoisModalidad(context, modalityId);
				for (int poiPosition = 0; poiPosition < poiList.size(); poiPosition++) {
					Poi poi = poiList.get(poiPosition);

					com.google.android.gms.maps.model.h markerOptions = new com.google.android.gms.maps.model.h();
					// The icon comes from the POI type string through getPoiIcon.
					markerOptions.c = getPoiIcon(poiIcons, poi.getTipo());
					markerOptions.a = poi.getNombre();
					markerOptions.a(poi.latLng());
					if (poi.getDescripcion() != null && poi.getDescripcion().length() != 0) {
						markerOptions.b = poi.getDescripcion();
					}
					poiMarkers.add(map.a(markerOptions));
				}
			}

		}
	}

	private static com.google.android.gms.maps.model.a_2 getPoiIcon(com.google.android.gms.maps.model.a_2[] drawables, String type) {
		// The type must be a numeric string from "1" to "5": "1" gives the first icon. "0", "6" or
		// non-numeric text throws.
		return drawables[Integer.valueOf(type) - 1];
	}
}
