// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd extends Ad {
	public StartAppAd(Context context) {
	}

	/** Loads at once and tells the listener. */
	public void loadAd(AdEventListener listener) {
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
