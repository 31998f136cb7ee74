/*
 * Stand-in for the AppLovin SDK's ad type; the SDK is not served and no ad network is reachable.
 */
package com.applovin.sdk;

/**
 * Declares no methods, unlike the SDK's ad, which exposes its size and type.
 */
public interface AppLovinAd {
}
