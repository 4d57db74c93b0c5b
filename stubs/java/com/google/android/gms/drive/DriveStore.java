// Part of the Drive stand-in: where its files live, under the app's files dir, and reading one.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class DriveStore {
    static File file(GoogleApiClient client, String resourceId) {
        File root = new File(client.getContext().getFilesDir(), "drive" + File.separator + (client.getAccountName() == null ? "" : client.getAccountName()));
        return new File(root, resourceId);
    }

    /** The stored file's contents, or null when it cannot be read. */
    static DriveContents read(GoogleApiClient client, DriveId id) {
        try {
            return new DriveContents(Files.readAllBytes(file(client, id.getResourceId()).toPath()));
        } catch (IOException ex) {
            return null;
        }
    }
}
