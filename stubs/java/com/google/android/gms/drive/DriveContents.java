// Stand-in for Play services' DriveContents: bytes being written, or
// the bytes of a stored file.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final byte[] stored;

    DriveContents(byte[] stored) {
        this.stored = stored;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(stored);
    }

    /** Discards the contents. */
    public void discard(GoogleApiClient client) {
        // The contents stay usable after this, unlike the library's, which closes them.
        written.reset();
    }
}
