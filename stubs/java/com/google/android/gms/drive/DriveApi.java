// Stand-in for Play services' DriveApi results.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    /** The contents of a file. */
    public interface DriveContentsResult extends Result {
        Status b();

        DriveContents getDriveContents();
    }

    /** A list of file metadata. */
    public interface MetadataBufferResult extends Result {
        Status b();

        Iterable<Metadata> getMetadataBuffer();
    }
}
