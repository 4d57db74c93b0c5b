// Part of the Drive stand-in: where its files live, under the app's files dir.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

final class DriveStore {
    static File file(GoogleApiClient client, String resourceId) {
        File root = new File(client.getContext().getFilesDir(), "drive" + File.separator + (client.getAccountName() == null ? "" : client.getAccountName()));
        return new File(root, resourceId);
    }
}
