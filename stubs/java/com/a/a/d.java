// Stand-in for the HTTP library's retry policy under the name the code uses: the first timeout,
// how many retries after a timeout, and how much each retry lengthens it.
package com.a.a;

public class d {
    private final int initialTimeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public d(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /** The timeout of the given try, counted from 0. */
    public int timeoutFor(int attempt) {
        float timeout = initialTimeoutMs;
        for (int n = 0; n < attempt; n++) timeout += timeout * backoffMultiplier;
        return (int) timeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}
