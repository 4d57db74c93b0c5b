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
        return new PendingResult<>(contentsResult(new Status(0, null), new DriveContents(new byte[0])));
    }

    /** The result that hands over the contents, with its status. */
    static DriveContentsResult contentsResult(final Status status, final DriveContents contents) {
        return new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        };
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }
}
