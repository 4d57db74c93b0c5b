// Stand-in for Play services' MetadataChangeSet: a file's title and
// type.
package com.google.android.gms.drive;

import java.util.HashMap;
import java.util.Map;

public class MetadataChangeSet {
    final String title;

    MetadataChangeSet(String title) {
        this.title = title;
    }

    /** Builds a change set. */
    public static class Builder {
        /** The fields set. */
        public static class Fields {
            final Map<String, String> values = new HashMap<>();

            public void b(String field, String value) {
                values.put(field, value);
            }
        }

        public final Fields a = new Fields();
        private String title;

        public Builder() {
        }

        /** The title. */
        public MetadataChangeSet.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
