// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

/** A banner: shows a plain labelled strip once loaded. */
public class AdView extends TextView {
	String AdUnitId;
	AdSize Size;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 224, 130));
		setTextColor(Color.BLACK);
	}

	public void setAdUnitId(String adUnitId) {
		AdUnitId = adUnitId;
	}

	public void setAdSize(AdSize size) {
		Size = size;
	}

	public void loadAd(AdRequest request) {
		setText("AdMob banner");
		Log.i("Ads", "AdMob banner loaded: " + AdUnitId);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
