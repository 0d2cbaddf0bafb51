/*
 * Stand-in for the ad service's interstitial ad, which is not rebuilt here. VideoJoinActivity only
 * declares a field of this type and never loads or shows an ad.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
