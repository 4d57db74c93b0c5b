// Stand-in for Play services' DriveApi: new contents, the stored files, and its results.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
    /** The contents of a file. */
    public interface DriveContentsResult extends Result {
        Status getStatus();

        DriveContents getDriveContents();
    }

    /** A list of file metadata. */
    public interface MetadataBufferResult extends Result {
        Status getStatus();

        Iterable<Metadata> getMetadataBuffer();
    }

    /** New empty contents to write. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        final DriveContents contents = new DriveContents(new byte[0]);
        return new PendingResult<>(new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return new Status(0, null);
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }
}
