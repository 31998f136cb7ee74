/*
 * Stand-in for the StartApp SDK's ad type; the SDK is not served and no ad network is reachable.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
