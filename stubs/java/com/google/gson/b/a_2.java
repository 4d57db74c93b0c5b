// Stand-in for Gson's TypeToken under the name the code uses: an anonymous subclass captures its
// type argument, which field b holds.
package com.google.gson.b;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a_2<T> extends TypeToken<T> {
    public final Type b = getType();

    protected a_2() {
    }
}
