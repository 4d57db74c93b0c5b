// Stand-in for Play services' Result (no registry serves it).
package com.google.android.gms.common.api;

/**
 * Declares no getStatus here, unlike the library's Result.
 */
public interface Result {
}
