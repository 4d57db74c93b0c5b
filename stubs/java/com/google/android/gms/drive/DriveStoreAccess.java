// Part of the Drive stand-in: reads a stored file's contents.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.nio.file.Files;

public final class DriveStoreAccess {
    public static DriveContents read(GoogleApiClient client, DriveId id) {
        try {
            return new DriveContents(Files.readAllBytes(DriveStore.file(client, id.getResourceId()).toPath()));
        } catch (IOException ex) {
            return null;
        }
    }
}
