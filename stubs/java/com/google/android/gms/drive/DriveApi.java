// Stand-in for Play services' DriveApi results.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.h;

public class DriveApi {
    /** The contents of a file. */
    public interface DriveContentsResult extends h {
        Status b();

        DriveContents getDriveContents();
    }

    /** A list of file metadata. */
    public interface MetadataBufferResult extends h {
        Status b();

        Iterable<Metadata> getMetadataBuffer();
    }
}
