// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

/** A banner: a plain labelled strip. */
public class Banner extends TextView {
	public Banner(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(129, 212, 250));
		setTextColor(Color.BLACK);
		setText("StartApp banner");
	}

	public void showBanner() {
		setVisibility(VISIBLE);
		Log.i("Ads", "StartApp banner shown");
	}

	public void hideBanner() {
		setVisibility(GONE);
	}
}
