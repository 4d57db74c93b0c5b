// Stand-in for Play services' DriveFile under the name the code uses: opens a stored file.
package com.google.android.gms.b;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveStoreAccess;

public class er {
    private final DriveId id;

    public er(DriveId id) {
        this.id = id;
    }

    /** Opens the contents. */
    public PendingResult<DriveApi.DriveContentsResult> a(GoogleApiClient client) {
        final DriveContents contents = DriveStoreAccess.read(client, id);
        final Status status = new Status(contents == null ? 1502 : 0, null);
        return new PendingResult<>(new DriveApi.DriveContentsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }
}
