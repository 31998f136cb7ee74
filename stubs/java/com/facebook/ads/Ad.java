/*
 * Stand-in for the Audience Network SDK's ad type; the SDK is not served and no ad network is
 * reachable.
 */
package com.facebook.ads;

public interface Ad {
}
