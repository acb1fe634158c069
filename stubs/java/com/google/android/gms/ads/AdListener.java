// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
