/*
 * Stand-in for the ad SDK's interstitial ad (the SDK itself can't be had): only its type is used.
 */
package com.google.ads;

public class InterstitialAd {
}
