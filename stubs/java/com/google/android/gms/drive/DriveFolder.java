// Stand-in for Play services' DriveFolder: lists and creates the
// files in the folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {
    /** A created file. */
    public interface DriveFileResult extends Result {
        Status getStatus();

        DriveFile getDriveFile();
    }

    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    /** The files in the folder. */
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        final java.util.List<Metadata> children = new java.util.ArrayList<>();
        File[] files = DriveStore.file(client, id.getResourceId()).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            // Each child's metadata holds only its id, while the library's also carries title,
            // mime type and more.
            for (File child : files) children.add(new Metadata(new DriveId(id.getResourceId() + File.separator + child.getName(), child.isDirectory() ? 1 : 0)));
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult() {
            @Override
            public Status getStatus() {
                return new Status(0, null);
            }

            @Override
            public Iterable<Metadata> getMetadataBuffer() {
                return children;
            }
        });
    }

    /** Creates a file with the title and contents. */
    public PendingResult<DriveFolder.DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet metadata, DriveContents contents) {
        // The title becomes the file name, so a second file with the same title overwrites the
        // first, whereas Drive keeps both.
        String resourceId = id.getResourceId() + File.separator + metadata.title;
        File file = DriveStore.file(client, resourceId);
        int code = 0;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contents.written.toByteArray());
        } catch (IOException ex) {
            code = 8;
        }
        final Status status = new Status(code, null);
        final DriveFile created = new DriveFile(new DriveId(resourceId, 0));
        return new PendingResult<>(new DriveFolder.DriveFileResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DriveFile getDriveFile() {
                return created;
            }
        });
    }
}
