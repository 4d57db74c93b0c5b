// Stand-in for Play services' Api under the name the code uses: names a service a client uses.
package com.google.android.gms.common.api;

public class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }
}
