// Stand-in for Play services' DriveApi results.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.h;

public class DriveApi {
    /** The contents of a file. */
    public interface a_2 extends h {
        Status b();

        DriveContents c();
    }

    /** A list of file metadata. */
    public interface b_3 extends h {
        Status b();

        Iterable<Metadata> c();
    }
}
