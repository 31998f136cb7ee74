/*
 * Stand-in for the AdMob SDK's ad request; no ad network is reachable, so nothing reads it.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** The error a load reports, since no ad network can be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        /**
         * Drops the extras, which the SDK's builder keeps for the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
