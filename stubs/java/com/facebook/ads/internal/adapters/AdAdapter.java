/*
 * Stand-in for the Audience Network SDK's ad adapter type.
 */
package com.facebook.ads.internal.adapters;

public interface AdAdapter {
}
