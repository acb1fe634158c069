// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	String AdUnitId;
	AdListener Listener;
	boolean Loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		AdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		Listener = listener;
	}

	/** Loads at once and tells the listener. */
	public void loadAd(AdRequest request) {
		Loaded = true;
		if (Listener != null) {
			Listener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return Loaded;
	}

	public void show() {
		Log.i("Ads", "AdMob interstitial shown: " + AdUnitId);
		Loaded = false;
	}
}
