/*
 * Stand-in for the Audience Network SDK's native adapter listener.
 */
package com.facebook.ads.internal.adapters;

public interface q {
    /** Loaded. */
    void a(i adapter);

    /** Failed to load. */
    void a(i adapter, com.facebook.ads.internal.protocol.a_2 error);

    /** Impression. */
    void b(i adapter);

    /** Click. */
    void c(i adapter);
}
