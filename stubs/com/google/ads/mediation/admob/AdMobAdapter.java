/*
 * Stand-in for the ad service's mediation adapter (not the real SDK): only its class is used, as
 * an argument of AdRequest.Builder.addNetworkExtrasBundle.
 */
package com.google.ads.mediation.admob;

/**
 * Empty here; the SDK class is a complete mediation adapter.
 */
public class AdMobAdapter {
}
