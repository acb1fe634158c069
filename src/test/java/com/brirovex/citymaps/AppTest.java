package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.lib.common.Utils;
import com.squareup.picasso.Picasso;

import dataserver.DataServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the app against the data-server stand-in, serving a fresh copy of stubs/data per test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.SystemBack.class, AppTest.LegacyStorage.class})
public abstract class AppTest {
	/** Robolectric's back only finishes the activity; the system's pops the fragment back stack first. */
	@Implements(Activity.class)
	public static class SystemBack extends ShadowActivity {
		@RealObject
		Activity Real;

		@Implementation
		protected void onBackPressed() {
			reflector(DirectBack.class, Real).onBackPressed();
		}
	}

	@ForType(Activity.class)
	interface DirectBack {
		@Direct
		void onBackPressed();
	}

	/**
	 * Robolectric takes only the standard public folders on SDK 29 and up; the platform takes any
	 * folder for an app that targets SDK 22 on legacy external storage, as this one does.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorage extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request Real;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return Real;
		}
	}

	static Map<Field, Object> Defaults;
	/** The last main screen's controller, for tests that recreate it. */
	static ActivityController<MainActivity> Main;

	@Rule
	public TemporaryFolder Folder = new TemporaryFolder();
	File Data;

	@Before
	public void StartServer() throws Exception {
		ResetUtils();
		Data = Folder.newFolder("data");
		Path from = Paths.get("stubs/data");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path to = Data.toPath().resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else if (!path.endsWith("reports.txt")) {
					Files.copy(path, to);
				}
			}
		}
		DataServer.Start(Data);
	}

	/** Utils' state is static and outlives one test: each starts from the defaults. */
	static void ResetUtils() throws ReflectiveOperationException {
		if (Defaults == null) {
			Defaults = new HashMap<>();
			for (Field field : Utils.class.getFields()) {
				if (!Modifier.isFinal(field.getModifiers())) {
					Defaults.put(field, field.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> entry : Defaults.entrySet()) {
			if (entry.getValue() instanceof List) {
				((List<?>) entry.getValue()).clear();
			}
			entry.getKey().set(null, entry.getValue());
		}
		MainActivity.MenuIndex = 0;
		// Picasso's singleton holds the last test's context and its image cache.
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
	}

	File Config() {
		return new File(Data, "html/minecraft/config/com.brirovex.citymaps.json");
	}

	void EditConfig(String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(Config().toPath()), "UTF-8");
		assertTrue(text.contains(from));
		Files.write(Config().toPath(), text.replace(from, to).getBytes("UTF-8"));
	}

	void WriteData(String path, String text) throws IOException {
		Files.write(new File(Data, path).toPath(), text.getBytes("UTF-8"));
	}

	static void WaitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Background loopers (Picasso's) wait on the host's clock: it moves with the real one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Starts the launcher and waits until it opens the next screen. */
	static Intent LaunchSplash() throws InterruptedException {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		WaitFor(() -> splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The app's start: splash, then the main screen with the first menu entry's list. */
	static MainActivity OpenMain() throws InterruptedException {
		Intent intent = LaunchSplash();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		Main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = Main.get();
		WaitFor(() -> main.myfragment != null && main.myfragment.isFragmentUIActive());
		return main;
	}

	static ListView List(MainActivity main) {
		return (ListView) main.findViewById(R.id.listView);
	}
}
