/*
 * Empty support Fragment subclass that the tracking fragments extend.
 */
package com.galronor.now.nowrun.tracking;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
