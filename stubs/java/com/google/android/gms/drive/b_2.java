// Stand-in for Play services' DriveApi results under the name the code uses.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.h;

public class b_2 {
    /** The contents of a file. */
    public interface a_2 extends h {
        Status b();

        c_2 c();
    }

    /** A list of file metadata. */
    public interface b_3 extends h {
        Status b();

        Iterable<i> c();
    }
}
