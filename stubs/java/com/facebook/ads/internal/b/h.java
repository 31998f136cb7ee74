/*
 * Stand-in for the Audience Network SDK's settings: whether the SDK needs clear-text connections.
 */
package com.facebook.ads.internal.b;

import com.facebook.ads.internal.t.d;

public class h {
    public static d h;
}
