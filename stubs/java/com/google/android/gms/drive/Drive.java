// Stand-in for Play services' Drive (no registry serves it; Drive keeps its files under the app's
// files dir here).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.a_2;

public class Drive {
    public static final a_2 d = new a_2("drive");
    public static final Scope b = new Scope("https://www.googleapis.com/auth/drive.file");
}
