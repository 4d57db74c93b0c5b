// Stand-in for Play services' Scope (no registry serves it): an access a client asks for.
package com.google.android.gms.common.api;

public class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
