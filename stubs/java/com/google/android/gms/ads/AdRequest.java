// Stand-in for the ad SDK (an ad service, not rebuilt): only the members the app calls; nothing goes to a network.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
