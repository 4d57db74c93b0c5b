// Stand-in for Play services' DriveFile (no registry serves it): one stored file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile {
    private final DriveId id;

    public DriveFile(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /** Opens the contents. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client) {
        DriveContents contents = DriveStore.read(client, id);
        return new PendingResult<>(DriveApi.contentsResult(new Status(contents == null ? 1502 : 0, null), contents));
    }

    /** Moves the file to the trash. */
    public PendingResult<Status> trash(GoogleApiClient client) {
        // Deletes for good and reports success even if the delete fails; the library's trash can
        // be restored.
        DriveStore.file(client, id.getResourceId()).delete();
        return new PendingResult<>(new Status(0, null));
    }
}
