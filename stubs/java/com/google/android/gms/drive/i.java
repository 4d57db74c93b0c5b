// Stand-in for Play services' Metadata under the name the code uses.
package com.google.android.gms.drive;

public class i {
    private final DriveId driveId;

    public i(DriveId driveId) {
        this.driveId = driveId;
    }

    /** The value of the field (here only the id). */
    public DriveId a(String field) {
        return driveId;
    }
}
