/*
 * Stand-in for the Audience Network SDK's check made before a request.
 */
package com.facebook.ads.internal.b;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.ads.internal.protocol.AdErrorType;
import com.facebook.ads.internal.protocol.a_2;

public class e {
    /**
     * A request goes out to the network, so the app must hold the internet permission.
     */
    public static a_2 a(Context context, Integer adType, Integer adCount) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)
            return null;
        return new a_2(AdErrorType.NETWORK_ERROR, Manifest.permission.INTERNET + " is missing");
    }
}
