/*
 * Stand-in for AdMob's mediation adapter class, which the AdMob SDK (not served here) keys its
 * network extras by.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
