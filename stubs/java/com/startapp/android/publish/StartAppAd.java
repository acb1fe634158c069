// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.startapp.android.publish;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class StartAppAd extends Ad {
	Context AppContext;

	public StartAppAd(Context context) {
		AppContext = context;
	}

	/** Loads at once and tells the listener; with no network, the load fails. */
	public void loadAd(AdEventListener listener) {
		NetworkInfo network = ((ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.onFailedToReceiveAd(this);
			return;
		}
		listener.onReceiveAd(this);
	}

	public void showAd() {
		Log.i("Ads", "StartApp interstitial shown");
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
