// Stand-in for Gson's TypeToken under the other name the code uses: an anonymous subclass
// captures its type argument, which field b holds.
package com.google.gson.b;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a<T> extends TypeToken<T> {
    public final Type b = getType();

    protected a() {
    }
}
