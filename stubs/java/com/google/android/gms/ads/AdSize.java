// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
