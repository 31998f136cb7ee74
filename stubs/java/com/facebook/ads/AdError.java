/*
 * Stand-in for the Audience Network SDK's load error.
 */
package com.facebook.ads;

public class AdError {
}
