// Stand-in for Play services' Drive under one of the names the code uses: new contents and the
// stored files.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class a_2 {
    public static final DriveApi e = new DriveApi();

    public static class DriveApi {
        /** New empty contents to write. */
        public PendingResult<com.google.android.gms.drive.DriveApi.DriveContentsResult> a(com.google.android.gms.common.api.e client) {
            final DriveContents contents = new DriveContents(new byte[0]);
            return new PendingResult<>(new com.google.android.gms.drive.DriveApi.DriveContentsResult() {
                @Override
                public Status b() {
                    return new Status(0, null);
                }

                @Override
                public DriveContents getDriveContents() {
                    return contents;
                }
            });
        }

        public DriveFile a(com.google.android.gms.common.api.e client, DriveId id) {
            return new DriveFile(id);
        }
    }
}
