// Stand-in for Play services' Drive (no registry serves it; Drive keeps its files under the app's
// files dir here).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Api API = new Api("drive");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();
}
