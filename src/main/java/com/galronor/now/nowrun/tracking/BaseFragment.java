package com.galronor.now.nowrun.tracking;

import android.support.v4.app.h;

/**
 * Common parent of EventosFragment, CronoFragment and SeguimientoGeneralFragment. It adds no
 * members of its own.
 */
public class BaseFragment extends h {
}
