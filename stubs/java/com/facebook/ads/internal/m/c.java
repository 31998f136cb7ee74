/*
 * Stand-in for the Audience Network SDK's request settings: the placement's definition.
 */
package com.facebook.ads.internal.m;

public class c {
    private final d definition;

    public c(d definition) {
        this.definition = definition;
    }

    public d a() {
        return definition;
    }
}
