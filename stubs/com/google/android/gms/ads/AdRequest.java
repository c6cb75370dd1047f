/*
 * Stand-in for the ad service's request (not the real SDK): the screens build one and hand it to
 * AdView.loadAd, which sends nothing.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	public static class Builder {

		/**
		 * Drops the extras, which the SDK keeps.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
