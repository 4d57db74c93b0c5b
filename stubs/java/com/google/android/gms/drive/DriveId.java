// Stand-in for the Drive library's DriveId (no registry serves it; Drive is replaced by files
// under the app's files dir): names one stored file or folder.
package com.google.android.gms.drive;

public class DriveId {
    private static final String PREFIX = "DriveId:";
    /** The kind of resource: 0 a file, 1 a folder. */
    public int resourceType;
    private final String resourceId;

    public DriveId(String resourceId, int type) {
        this.resourceId = resourceId;
        this.resourceType = type;
    }

    /** Reads an id that encodeToString wrote. */
    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)) throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        String body = encoded.substring(PREFIX.length());
        int sep = body.indexOf(':');
        return new DriveId(body.substring(sep + 1), Integer.parseInt(body.substring(0, sep)));
    }

    /** The folder with this id. */
    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    /** The id as a string that decodeFromString reads back. */
    public String encodeToString() {
        return PREFIX + resourceType + ":" + resourceId;
    }

    /**
     * Here a path under the store root; the library's is the server's id, or null before the file
     * syncs.
     */
    public String getResourceId() {
        return resourceId;
    }
}
