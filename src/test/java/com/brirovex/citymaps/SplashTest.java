/*
 * Tests how the splash screen answers the served config: a blocking status, a newer version, a
 * failed load retried by a tap, and the values parsing leaves in Utils. Each test alters the
 * served config, launches the splash and steps through its dialogs with NextDialog and Click.
 */
package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lib.common.Utils;
import com.lib.common.net.HttpRequestData;
import com.lib.common.net.IHttpRequestCallback;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {
	SplashActivity Launch() {
		// setup() takes the activity through create, start and resume before returning it.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	static AlertDialog NextDialog(AlertDialog previous) throws InterruptedException {
		// A retry shows a new dialog object, so requiring one that differs from previous skips the
		// dialog just clicked; null accepts the first dialog.
		WaitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void Click(AlertDialog dialog, int which) throws InterruptedException {
		dialog.getButton(which).performClick();
		// Idling the main looper runs what the click posted, so the resulting dialog, intent or
		// finish state can be checked right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void BlockingStatusOffersRetryAndExit() throws Exception {
		// With status 1 and a message, the splash shows a Warning dialog. OK retries and brings up
		// a new dialog, and that dialog's negative button ends the splash without starting another
		// screen.
		EditConfig("\"status\": 0,\n\t\"message\": \"\"", "\"status\": 1,\n\t\"message\": \"Closed for repair\"");
		SplashActivity splash = Launch();
		AlertDialog dialog = NextDialog(null);
		assertEquals("Warning!", shadowOf(dialog).getTitle());
		assertEquals("Closed for repair", shadowOf(dialog).getMessage());
		Click(dialog, AlertDialog.BUTTON_POSITIVE);
		dialog = NextDialog(dialog);
		Click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void NewVersionPromptsUpdateThenCancelOpensMain() throws Exception {
		EditConfig("\"version\": \"1.0\"", "\"version\": \"2.0\"");
		SplashActivity splash = Launch();
		AlertDialog dialog = NextDialog(null);
		assertEquals("Update Version", shadowOf(dialog).getTitle());
		assertEquals("Please update new version!", shadowOf(dialog).getMessage());
		// No error yet: a tap does nothing.
		splash.findViewById(R.id.splash_layout).performClick();
		assertFalse(ShadowToast.showedToast("Retrying..."));
		Click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals("market://details?id=com.brirovex.citymaps", store.getDataString());
		// OK armed tap-to-retry: the config loads again and the prompt comes back.
		splash.findViewById(R.id.splash_layout).performClick();
		assertTrue(ShadowToast.showedToast("Retrying..."));
		// Cancel on the prompt that came back after the retry moves on to MainActivity.
		Click(NextDialog(dialog), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void FailedLoadRetriesOnTap() throws Exception {
		String config = new String(Files.readAllBytes(Config().toPath()), "UTF-8");
		// HTML in place of the JSON makes the load fail, so the splash stays open with the
		// touch-to-retry toast. After the saved config is written back, a tap reloads it, the
		// splash finishes and MainActivity starts.
		WriteData("html/minecraft/config/com.brirovex.citymaps.json", "<html>busy</html>");
		SplashActivity splash = Launch();
		WaitFor(() -> ShadowToast.showedToast("Can not get data! Please touch screen to try again!"));
		assertFalse(splash.isFinishing());
		WriteData("html/minecraft/config/com.brirovex.citymaps.json", config);
		splash.findViewById(R.id.splash_layout).performClick();
		assertTrue(ShadowToast.showedToast("Retrying..."));
		WaitFor(() -> splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ConfigParsingRules() throws Exception {
		Load("html/minecraft/config/com.brirovex.citymaps.json");
		assertEquals(3, Utils.MenuList.size());
		// The inactive campaign is dropped.
		assertEquals(1, Utils.CampaignList.size());
		assertEquals("com.sample.racer", Utils.CampaignList.get(0).Package);
		assertEquals(5, Utils.MAX_COUNT_EVENT);
		assertEquals(4, Utils.CountEvent);
		assertEquals("sample-admob-interstitial", Utils.ADMOB_FULL);
		assertEquals(1, Utils.STARTAPP_FULL_ACTIVE);
		assertEquals("sample-appnext", Utils.APPNEXT_APP);
		assertEquals(0, Utils.ADMOB_BANNER_ACTIVE);
		assertEquals(1, Utils.STARTAPP_BANNER_ACTIVE);

		// No menu or campaign empties the lists; a banner with a negative active is skipped.
		WriteData("other.json", "{\"status\": 0, \"ads\": [{\"interstitial\": []},"
				+ " {\"banner\": [{\"type\": 0, \"active\": -1, \"app_id\": \"x\"}]}]}");
		// Both lists drop to zero, so a second load replaces them rather than adding to them.
		Load("other.json");
		assertEquals(0, Utils.MenuList.size());
		assertEquals(0, Utils.CampaignList.size());
		assertEquals(0, Utils.ADMOB_BANNER_ACTIVE);
		// ADMOB_BANNER is not "x", so the banner with active -1 does not have its app_id stored.
		assertEquals("sample-admob-banner", Utils.ADMOB_BANNER);
	}

	static void Load(String path) throws InterruptedException {
		// done[0] marks that a callback ran and done[1] that it was OnSuccess; the array lets the
		// anonymous callback write results through a final reference.
		final boolean[] done = new boolean[2];
		new HttpRequestData("http://data.example/" + path, new IHttpRequestCallback() {
			public void OnSuccess() {
				done[0] = done[1] = true;
			}

			public void OnError() {
				done[0] = true;
			}
		}).execute();
		WaitFor(() -> done[0]);
		// Either callback ends the wait, so an OnError fails on this assertion.
		assertTrue(done[1]);
	}
}
