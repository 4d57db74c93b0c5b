// Stand-in for Play services' MetadataChangeSet: a file's title.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;

    MetadataChangeSet(String title) {
        this.title = title;
    }

    /** Builds a change set. */
    public static class Builder {
        private String title;

        public Builder() {
        }

        /** The title. */
        public MetadataChangeSet.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The stand-in's files keep only their title. */
        public MetadataChangeSet.Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
