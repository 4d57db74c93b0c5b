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
    public static class a_2 {
        /** The fields set. */
        public static class Fields {
            final Map<String, String> values = new HashMap<>();

            public void b(String field, String value) {
                values.put(field, value);
            }
        }

        public final Fields a = new Fields();
        private String title;

        public a_2() {
        }

        /** The title. */
        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet a() {
            return new MetadataChangeSet(title);
        }
    }
}
