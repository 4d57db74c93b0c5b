// Stand-in for Play services' Result under the name the code uses.
package com.google.android.gms.common.api;

public interface h {
}
