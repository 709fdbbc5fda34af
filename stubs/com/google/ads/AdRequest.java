/*
 * Stand-in for the ad SDK's request (the SDK itself can't be had): carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
