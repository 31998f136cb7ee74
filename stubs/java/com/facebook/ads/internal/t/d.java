/*
 * Stand-in for the Audience Network SDK's clear-text setting.
 */
package com.facebook.ads.internal.t;

public enum d {
    NONE,
    REQUIRED
}
