/*
 * Checks when interstitial and banner ads load and show by counting log lines under the "Ads" and
 * "Utils" tags. Each test runs on AppTest's freshly copied data and reset Utils state. The cases
 * are one show per load, a single fallback when offline, a reload after enough user events, and
 * the choice of banner provider from the config's active values.
 */
package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.lib.common.Utils;
import com.startapp.android.publish.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {
	/**
	 * Log lines build up over the whole test, so each assertion compares a running total.
	 */
	static long Logged(String tag, String start) {
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(start)).count();
	}

	/**
	 * The idle lets the back press pop the fragment before the test reads the event count.
	 */
	static void OpenAndLeaveMap(MainActivity main) {
		DetailTest.OpenDetail(main, "Tokyo");
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void InterstitialShowsOncePerLoad() throws Exception {
		MainActivity main = OpenMain();
		assertEquals(1, Logged("Ads", "AdMob interstitial shown"));
		// The map page and Install Map ask again, but nothing has loaded since.
		DetailTest.OpenDetail(main, "Paris [FR]").ButtonDownload.performClick();
		// Still 1: a second show would need a new load, and the load count stays at 1.
		assertEquals(1, Logged("Ads", "AdMob interstitial shown"));
		assertEquals(1, Logged("Utils", "Load Admob"));
	}

	@Test
	public void OfflineLoadFallsBackOnce() throws Exception {
		// With no active network every ad load fails, which exercises the fallback path.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OpenMain();
		// AdMob (active 0) fails and StartApp (active 1) is tried once; its failure ends the round.
		assertEquals(1, Logged("Utils", "Load Admob"));
		assertEquals(1, Logged("Utils", "Load StartApp"));
		// Neither provider loaded, so nothing is marked ready to show.
		assertFalse(Utils.ShowAds);
	}

	@Test
	public void EventCountReloadsAds() throws Exception {
		MainActivity main = OpenMain();
		assertEquals(0, Utils.CountEvent);
		OpenAndLeaveMap(main);
		// Opening a map page and going back add three events to the count.
		assertEquals(3, Utils.CountEvent);
		assertEquals(1, Logged("Utils", "Load Admob"));
		// The fifth event reloads; the next ask (Install Map) shows the new ad.
		DetailFragment detail = DetailTest.OpenDetail(main, "Tokyo");
		// The count goes back to zero when the reload fires.
		assertEquals(0, Utils.CountEvent);
		assertEquals(2, Logged("Utils", "Load Admob"));
		assertEquals(1, Logged("Ads", "AdMob interstitial shown"));
		detail.ButtonDownload.performClick();
		// The second show uses the ad from the second load.
		assertEquals(2, Logged("Ads", "AdMob interstitial shown"));
	}

	@Test
	public void BannerChoice() throws Exception {
		MainActivity main = OpenMain();
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.layout_ads);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// The first swap gives the AdMob banner active 1 and the second gives the StartApp banner
		// active 0, so the StartApp Banner is expected instead of the AdView.
		EditConfig("\"type\": 0, \"active\": 0, \"app_id\": \"sample-admob-banner\"", "\"type\": 0, \"active\": 1, \"app_id\": \"sample-admob-banner\"");
		EditConfig("{\"type\": 1, \"active\": 1}", "{\"type\": 1, \"active\": 0}");
		// A new launch runs the splash again, so the edited config is read.
		ads = (ViewGroup) OpenMain().findViewById(R.id.layout_ads);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof Banner);

		// No ads configured: nothing loads, shows or throws.
		ResetUtils();
		// Earlier logs are cleared so that the zero count below covers only this launch.
		ShadowLog.clear();
		// Renaming the key leaves the config with no ads section; ResetUtils above matters because
		// values from the previous launch would otherwise survive in Utils.
		EditConfig("\"ads\"", "\"no_ads\"");
		ads = (ViewGroup) OpenMain().findViewById(R.id.layout_ads);
		assertEquals(0, ads.getChildCount());
		assertEquals(0, ShadowLog.getLogsForTag("Ads").size());
	}
}
