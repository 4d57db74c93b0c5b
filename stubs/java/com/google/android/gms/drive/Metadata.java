// Stand-in for Play services' Metadata.
package com.google.android.gms.drive;

/**
 * Holds only the drive id, unlike the library's full metadata.
 */
public class Metadata {
    private final DriveId driveId;

    public Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
