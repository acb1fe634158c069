// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
	final String PlacementId;
	boolean BackButtonCanClose;
	OnAdLoaded LoadedCallback;
	OnAdError ErrorCallback;
	boolean Loaded;

	public Interstitial(Context context, String placementId) {
		PlacementId = placementId;
	}

	public void setBackButtonCanClose(boolean canClose) {
		BackButtonCanClose = canClose;
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
		LoadedCallback = callback;
	}

	public void setOnAdErrorCallback(OnAdError callback) {
		ErrorCallback = callback;
	}

	/** Loads at once and tells the loaded callback. */
	public void loadAd() {
		Loaded = true;
		if (LoadedCallback != null) {
			LoadedCallback.adLoaded();
		}
	}

	public boolean isAdLoaded() {
		return Loaded;
	}

	public void showAd() {
		Log.i("Ads", "AppNext interstitial shown: " + PlacementId);
		Loaded = false;
	}
}
