/*
 * Stand-in for the ad service's banner view (not the real SDK): a plain View that the layouts
 * place and that keeps the last request it was given. It fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		request = null;
	}
}
