// Stand-in for Play services' Drive metadata fields under the name the code uses.
package com.google.android.gms.b;

public class hg {
    public static final String a = "driveId";
    public static final String x = "mimeType";
}
