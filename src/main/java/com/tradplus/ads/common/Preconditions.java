/*
 * Argument checks that fail fast with a NullPointerException.
 */
package com.tradplus.ads.common;

public final class Preconditions {

    private Preconditions() {
    }

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
