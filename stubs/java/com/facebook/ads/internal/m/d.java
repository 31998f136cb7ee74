/*
 * Stand-in for the Audience Network SDK's placement definition: how long a load may take.
 */
package com.facebook.ads.internal.m;

public class d {
    private final int timeoutMillis;

    public d(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int j() {
        return timeoutMillis;
    }
}
