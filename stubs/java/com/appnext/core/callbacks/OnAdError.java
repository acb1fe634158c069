// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.appnext.core.callbacks;

public interface OnAdError {
	void adError(String error);
}
