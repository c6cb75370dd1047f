/*
 * Stand-in for the ad service's mediation adapter (not the real SDK): only its class is used, as
 * the key of the network extras in an AdRequest.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
