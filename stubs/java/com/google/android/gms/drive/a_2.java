// Stand-in for Play services' Drive under one of the names the code uses: new contents and the
// stored files.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class a_2 {
    public static final DriveApi e = new DriveApi();

    public static class DriveApi {
        /** New empty contents to write. */
        public PendingResult<b_2.a_2> a(com.google.android.gms.common.api.e client) {
            final c_2 contents = new c_2(new byte[0]);
            return new PendingResult<>(new b_2.a_2() {
                @Override
                public Status b() {
                    return new Status(0, null);
                }

                @Override
                public c_2 c() {
                    return contents;
                }
            });
        }

        public DriveFile a(com.google.android.gms.common.api.e client, DriveId id) {
            return new DriveFile(id);
        }
    }
}
