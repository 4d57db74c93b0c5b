// Stand-in for Play services' DriveFile under the name the code uses: opens a stored file.
package com.google.android.gms.b;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveStoreAccess;
import com.google.android.gms.drive.b_2;
import com.google.android.gms.drive.c_2;

public class er {
    private final DriveId id;

    public er(DriveId id) {
        this.id = id;
    }

    /** Opens the contents. */
    public PendingResult<b_2.a_2> a(com.google.android.gms.common.api.e client) {
        final c_2 contents = DriveStoreAccess.read(client, id);
        final Status status = new Status(contents == null ? 1502 : 0, null);
        return new PendingResult<>(new b_2.a_2() {
            @Override
            public Status b() {
                return status;
            }

            @Override
            public c_2 c() {
                return contents;
            }
        });
    }
}
