/*
 * Drives the map page: loading the page and its error fallback, Install Map, unzipping into the
 * game's worlds folder, Open Game, leaving the page, recreation, a campaign with no zip, and zip
 * entries that point outside the folder. The host does not run downloads, so Download plays the
 * download service itself. It copies the zip from the served URL to the requested destination,
 * marks the request successful and broadcasts the completion that the page listens for.
 */
package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTest {
	/** The host numbers downloads from 0, which the platform never gives (its ids start at 1). */
	@Before
	public void SkipDownloadIdZero() {
		// This request is never completed, and its id 0 is lower than any the app gets, so
		// Download's highest-id search skips it.
		DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://data.example/")));
	}

	/** The host renders nothing: the test tells the page's client that the last load finished. */
	static void PageFinished(DetailFragment detail) {
		// Takes the client the fragment set on its WebView and reports the last loaded URL as
		// finished, which makes the download button visible.
		shadowOf(detail.webView).getWebViewClient().onPageFinished(detail.webView, shadowOf(detail.webView).getLastLoadedUrl());
	}

	static File Worlds() {
		// Worlds end up under external storage in games/com.mojang/minecraftWorlds; the assertions
		// check installed files here.
		return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
	}

	static DetailFragment OpenDetail(MainActivity main, String title) {
		// The idle runs the fragment transaction the click queued, so the lookup below finds the
		// new page.
		MainScreenTest.Row(main, title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (DetailFragment) main.getFragmentManager().findFragmentByTag("DetailFragment");
	}

	/** Taps Install Map and plays the download service: fetches the zip, marks it done, broadcasts. */
	static File Download(MainActivity main, DetailFragment detail) throws Exception {
		detail.ButtonDownload.performClick();
		// While a download runs the button is disabled, so a second tap cannot start another
		// download.
		assertFalse(detail.ButtonDownload.isEnabled());
		assertEquals("Installing...", detail.ButtonDownload.getText().toString());
		assertTrue(detail.ProgressDialog.isShowing());
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloads.query(new DownloadManager.Query());
		// The app's request has the highest id. With the dummy at 0 and the app's at 1, the loop
		// ends on 1.
		long id = 0;
		while (cursor.moveToNext()) {
			id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
		}
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
		// The request must fetch exactly the map's zip URL.
		assertEquals(detail.Map.Map, request.getUri().toString());
		File zip = new File(request.getDestination().getPath());
		// The zip is put in a folder named "MC Maps", separate from the worlds folder.
		assertEquals("MC Maps", zip.getParentFile().getName());
		// Fetched over HTTP from the served test data, replacing anything at the destination.
		try (InputStream in = new URL(detail.Map.Map).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The status has to be successful before the broadcast, because the receiver queries it
		// when the broadcast arrives.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		return zip;
	}

	static void Install(MainActivity main, DetailFragment detail) throws Exception {
		File zip = Download(main, detail);
		// Unzipping runs off the main thread; the button reads "Open Game" once it is done.
		WaitFor(() -> detail.ButtonDownload.getText().toString().equals("Open Game"));
		// The downloaded zip is deleted after a successful install.
		assertFalse(zip.exists());
	}

	@Test
	public void PageThenInstallIntoWorlds() throws Exception {
		MainActivity main = OpenMain();
		DetailFragment detail = OpenDetail(main, "Paris [FR]");
		assertEquals(detail.Map.Html, shadowOf(detail.webView).getLastLoadedUrl());
		// The button stays hidden until the page reports it has finished loading.
		assertEquals(View.INVISIBLE, detail.ButtonDownload.getVisibility());
		// Error -2 on the map's page makes the fragment load its bundled 404 asset instead.
		shadowOf(detail.webView).getWebViewClient().onReceivedError(detail.webView, -2, "down", detail.Map.Html);
		assertEquals("file:///android_asset/404.html", shadowOf(detail.webView).getLastLoadedUrl());
		PageFinished(detail);
		assertEquals(View.VISIBLE, detail.ButtonDownload.getVisibility());
		assertEquals(View.VISIBLE, detail.ImageDownload.getVisibility());

		Install(main, detail);
		assertTrue(ShadowToast.showedToast("Install success!"));
		// The stub zip's Paris world holds a levelname.txt reading "Paris".
		assertEquals("Paris\n", new String(Files.readAllBytes(new File(Worlds(), "Paris/levelname.txt").toPath())));
		assertFalse(detail.ProgressDialog.isShowing());
	}

	@Test
	public void OpenGameWithAndWithoutTheGame() throws Exception {
		MainActivity main = OpenMain();
		DetailFragment detail = OpenDetail(main, "Tokyo");
		Install(main, detail);
		// Once installed the button launches the game, and without the game this dialog shows.
		detail.ButtonDownload.performClick();
		assertEquals("You must download Minecraft PE app before run!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Registering a launcher activity for the game's package lets the launch intent resolve,
		// so the next tap starts it.
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = "com.mojang.minecraftpe";
		game.activityInfo.name = "com.mojang.minecraftpe.MainActivity";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mojang.minecraftpe"), game);
		detail.ButtonDownload.performClick();
		assertEquals("com.mojang.minecraftpe", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		// Leaving the page unregisters its receiver and restores the menu entry's title.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// No receiver for ACTION_DOWNLOAD_COMPLETE may remain after the page is gone.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
		// The title goes back to the chosen menu entry's name.
		assertEquals("Top Maps", main.getActionBar().getTitle());
	}

	@Test
	public void BrokenZipCanBeInstalledAgain() throws Exception {
		File served = new File(Data, "html/minecraft/map/Map/Tokyo/map.zip");
		// The served file is not a zip, so the download succeeds and the unzip fails.
		WriteData("html/minecraft/map/Map/Tokyo/map.zip", "not a zip");
		MainActivity main = OpenMain();
		DetailFragment detail = OpenDetail(main, "Tokyo");
		Download(main, detail);
		// The progress dialog closes on failure as it does on success.
		WaitFor(() -> !detail.ProgressDialog.isShowing());
		assertTrue(ShadowToast.showedToast("Unzip fail. Please report this map for us!"));
		// The button returns to Install Map so that the user can retry.
		assertEquals("Install Map", detail.ButtonDownload.getText().toString());
		// With the real zip served again, the same page installs without being reopened.
		Files.copy(new File("stubs/data/html/minecraft/map/Map/Tokyo/map.zip").toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Install(main, detail);
		assertTrue(new File(Worlds(), "Tokyo/level.dat").exists());
	}

	@Test
	public void ScreensComeBackWhenRecreated() throws Exception {
		// This ends on the report screen for Paris, with the map page under it on the back stack.
		ReportTest.OpenReport(OpenMain());
		// As on rotation: the system makes each fragment again, shown or on the back stack.
		Main.recreate();
		MainActivity main = Main.get();
		// The report screen shows the map's name without its bracketed part, just as the list rows
		// do.
		assertEquals("Map: Paris ", ((TextView) main.findViewById(R.id.txtMapReport)).getText().toString());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		DetailFragment detail = (DetailFragment) main.getFragmentManager().findFragmentByTag("DetailFragment");
		assertEquals("Paris [FR]", detail.Map.Name);
		// The recreated map page loads its page again from the saved map.
		assertEquals(detail.Map.Html, shadowOf(detail.webView).getLastLoadedUrl());
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The list under both pages is back with all three rows.
		assertEquals(3, List(main).getCount());
	}

	@Test
	public void EmptyZipLinkSaysSorry() throws Exception {
		// A campaign without a package opens as a page with no zip.
		EditConfig("com.sample.racer", "");
		MainActivity main = OpenMain();
		DetailFragment detail = OpenDetail(main, "Street Racer");
		PageFinished(detail);
		detail.ButtonDownload.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry! Can not download this file at this time!", shadowOf(dialog).getMessage());
		// After the apology the button stays enabled instead of staying stuck at Installing.
		assertTrue(detail.ButtonDownload.isEnabled());
	}

	@Test
	public void ZipEntryOutsideWorldsIsSkipped() throws Exception {
		File zip = new File(Data, "html/minecraft/map/Map/Tokyo/map.zip");
		// No folder entries, as many zip tools write them: each file's folders are made for it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Resolved against the worlds folder, "../evil" would land in its parent, so the
			// install must skip this entry.
			out.putNextEntry(new ZipEntry("../evil"));
			out.write("evil".getBytes());
			// Only the file entry is given, so the install must create Tokyo/db itself before
			// writing it.
			out.putNextEntry(new ZipEntry("Tokyo/db/000001.ldb"));
			out.write("world".getBytes());
		}
		MainActivity main = OpenMain();
		Install(main, OpenDetail(main, "Tokyo"));
		assertTrue(new File(Worlds(), "Tokyo/db/000001.ldb").exists());
		// This is where "../evil" would land if the entry were not skipped.
		assertFalse(new File(Worlds().getParentFile(), "evil").exists());
	}
}
