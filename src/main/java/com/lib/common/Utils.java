/*
 * Holds app-wide mutable static state plus small UI helpers for toasts, dialogs, store links and
 * screen size. The state covers the server paths, the menu entries, campaigns, the current list's
 * items and the ad settings. Any screen reads and writes these statics directly, and they outlive
 * single activities, so AppTest.ResetUtils restores them to their first values before each test.
 * The ad fields are only declared here and the code that reads them is elsewhere, so the comments
 * below give only what their declarations and the tests show.
 */
package com.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * State shared across the app (server config, menu, list and ads settings) and small UI helpers.
 */
public class Utils {
	public static final String TAG = "Utils";
	public static final String SERVER_CONFIG = "http://data.example/html/minecraft/";
	/**
	 * Empty until Init stores the data path; code that builds data URLs from it needs Init to have
	 * run first.
	 */
	public static String SERVER_DATA = "";

	// Config
	public static int Status = 0;
	public static String Message = "";
	public static String Version = "";
	/**
	 * These three lists are cleared and refilled in place rather than replaced, so views that read
	 * them keep the same instance; ResetUtils also clears them in place.
	 */
	public static ArrayList<MenuObject> MenuList = new ArrayList<MenuObject>();
	public static ArrayList<CampaignObject> CampaignList = new ArrayList<CampaignObject>();
	/**
	 * Items of the list on screen; BaseListFragment.Filter copies from here into its adapter's own
	 * list on every filter change.
	 */
	public static ArrayList<BaseObject> ObjectList = new ArrayList<BaseObject>();
	public static String AppTitle = "";

	// Ads: a negative active value keeps that provider off until the config names it.
	public static int CountEvent = 0;
	/**
	 * Not final, so it can be changed at run time like the other ad settings.
	 */
	public static int MAX_COUNT_EVENT = 10;
	public static int AdsIndex = 0;
	public static boolean ShowAds = false;
	public static boolean DisableAds = false;
	public static String ADMOB_FULL = "";
	public static String ADMOB_BANNER = "";
	public static String STARTAPP_APP = "";
	public static String APPNEXT_APP = "";
	public static int ADMOB_FULL_ACTIVE = -1;
	public static int STARTAPP_FULL_ACTIVE = -1;
	public static int APPNEXT_FULL_ACTIVE = -1;
	public static int ADMOB_BANNER_ACTIVE = -1;
	public static int STARTAPP_BANNER_ACTIVE = -1;

	/**
	 * Logs at debug level under the "Utils" tag; AdsTest counts messages here that start with
	 * "Load Admob" and "Load StartApp".
	 */
	public static void Log(String Message) {
		android.util.Log.d(TAG, Message);
	}

	public static void Init(String AppDataPath) {
		SERVER_DATA = AppDataPath;
	}

	/**
	 * FromBackground posts the toast to the UI thread, for callers off it.
	 */
	public static void ShowToast(final Context context, final String Message, boolean FromBackground) {
		// Both paths share this one Runnable, so the toast looks the same whichever thread asked
		// for it.
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
			}
		};
		if (FromBackground) {
			new Handler(Looper.getMainLooper()).post(show);
		} else {
			// Runs synchronously on the calling thread, so a false FromBackground is only valid
			// when the caller is already on the UI thread.
			show.run();
		}
	}

	public static void ShowOkDialog(Context context, String Title, String Message) {
		// A null listener on the positive button still dismisses the dialog when it is tapped.
		new AlertDialog.Builder(context).setTitle(Title).setMessage(Message).setPositiveButton("OK", null).show();
	}

	public static void ShowOkCancelDialog(Context context, String Title, String Message, boolean Cancelable,
			DialogInterface.OnClickListener OkListener, DialogInterface.OnClickListener CancelListener) {
		// Fixes the labels to OK and Cancel; Cancelable false means back and taps outside do not
		// close the dialog.
		ShowCustomDialog(context, Title, Message, "OK", "Cancel", Cancelable, OkListener, CancelListener);
	}

	public static void ShowCustomDialog(Context context, String Title, String Message, String PositiveText,
			String NegativeText, boolean Cancelable, DialogInterface.OnClickListener PositiveListener,
			DialogInterface.OnClickListener NegativeListener) {
		new AlertDialog.Builder(context).setTitle(Title).setMessage(Message).setCancelable(Cancelable)
				.setPositiveButton(PositiveText, PositiveListener).setNegativeButton(NegativeText, NegativeListener).show();
	}

	public static void Rate(Activity activity) {
		// Opens this app's own store page; MainScreenTest expects the market URI for
		// com.brirovex.citymaps.
		OpenStoreLink(activity, activity.getPackageName());
	}

	public static void OpenStoreLink(Context context, String PackageName) {
		try {
			// The market scheme is tried first; with no store app installed, startActivity throws
			// ActivityNotFoundException and the web page opens instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName)));
		} catch (ActivityNotFoundException e) {
			// No handler is caught here, so if no browser resolves this intent the exception
			// reaches the caller.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName)));
		}
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		// getSize fills the point with the display's width and height in pixels; MainScreenTest
		// uses x as the full row width for list images.
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
}
