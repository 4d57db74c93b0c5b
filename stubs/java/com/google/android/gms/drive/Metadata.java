// Stand-in for Play services' Metadata.
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;

    public Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    /** The value of the field (here only the id). */
    public DriveId a(String field) {
        return driveId;
    }
}
