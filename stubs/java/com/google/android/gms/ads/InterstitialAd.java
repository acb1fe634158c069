// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InterstitialAd {
	String AdUnitId;
	AdListener Listener;
	boolean Loaded;
	Context AppContext;

	public InterstitialAd(Context context) {
		AppContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		AdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		Listener = listener;
	}

	/** Loads at once and tells the listener; with no network, the load fails (error 2, network). */
	public void loadAd(AdRequest request) {
		NetworkInfo network = ((ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			if (Listener != null) {
				Listener.onAdFailedToLoad(2);
			}
			return;
		}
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
