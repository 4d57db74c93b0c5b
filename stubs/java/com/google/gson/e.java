// Stand-in for Gson under the name the code uses: hands every call to the real gson jar.
package com.google.gson;

import java.lang.reflect.Type;

public final class e {
    private final Gson gson = new Gson();

    /** Reads JSON into an object of the given type. */
    public <T> T a(String json, Type type) throws q {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException ex) {
            throw new q(ex);
        }
    }
}
