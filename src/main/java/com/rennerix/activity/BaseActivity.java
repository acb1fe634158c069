/*
 * Base activity that loads, shows and tears down interstitial and banner ads from AdMob, StartApp
 * and AppNext, driven by static settings in Utils. The subclass's setContentView call creates the
 * interstitials and starts a load round. A load callback then sets Utils.ShowAds and
 * Utils.AdsIndex, so a later ShowAds call shows the provider whose active value matches the index.
 * When a load fails, the index flips and LoadAds runs again. Banners are set up separately by
 * InitBannerJava or InitBanner, and the lifecycle overrides pause, resume and destroy them.
 */
package com.rennerix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lib.common.Utils;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

public class BaseActivity extends Activity {
	InterstitialAd Admob;
	AdView AdmobBanner;

	Interstitial AppNextAd;
	StartAppAd Startapp;
	Banner StartAppBanner;
	/**
	 * Set by LoadAds and cleared by ShowAds, so each load round gives at most one show.
	 */
	boolean IsAdsLoading = false;
	/**
	 * Set in onCreate and gates every AppNext step, so InitFullAds and LoadAds must run after
	 * onCreate or AppNext is skipped.
	 */
	public boolean IsNewAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StartApp is initialised only when ads are enabled and an app id is set, and this happens
		// before super.onCreate.
		if (!Utils.DisableAds && Utils.STARTAPP_APP.length() > 0) {
			StartAppSDK.init(this, Utils.STARTAPP_APP, false);
		}

		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			IsNewAPI = true;
		} else {
			IsNewAPI = false;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (!Utils.DisableAds) {
			// InitFullAds must come before LoadAds, which calls loadAd on the objects it creates.
			// Each setContentView call creates fresh interstitial objects.
			InitFullAds();
			LoadAds();
		}
	}

	/**
	 * Creates only the providers whose id string is non-empty. AppNext also needs IsNewAPI.
	 */
	public void InitFullAds() {

		// Admob
		if (!Utils.ADMOB_FULL.equalsIgnoreCase("")) {
			Admob = new InterstitialAd(getApplicationContext());
			Admob.setAdUnitId(Utils.ADMOB_FULL);
			Admob.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Utils.Log("Admob Loaded");
					Utils.ShowAds = true;
					// Records AdMob as the provider that ShowAds should display.
					Utils.AdsIndex = Utils.ADMOB_FULL_ACTIVE;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Utils.Log("Admob Error!");
					// On failure AdsIndex toggles between 0 and 1: if ADMOB_FULL_ACTIVE is 0 it
					// becomes 1, otherwise 0. Only a move to 1 loads again (whichever provider has
					// that active value), so a failing fallback ends the round instead of looping.
					Utils.AdsIndex = (Utils.ADMOB_FULL_ACTIVE == 0) ? 1 : 0;
					if (Utils.AdsIndex == 1) {
						LoadAds();
					}
				}
			});
		}
		// Startapp
		if (!Utils.STARTAPP_APP.equalsIgnoreCase("")) {
			Startapp = new StartAppAd(this);
		}

		// AppNext
		if (!Utils.APPNEXT_APP.equalsIgnoreCase("") && IsNewAPI) {
			AppNextAd = new Interstitial(this, Utils.APPNEXT_APP);
			AppNextAd.setBackButtonCanClose(true);
			AppNextAd.setOnAdLoadedCallback(new OnAdLoaded() {

				@Override
				public void adLoaded() {
					Utils.Log("AppNextAd Loaded");
					Utils.ShowAds = true;
					Utils.AdsIndex = Utils.APPNEXT_FULL_ACTIVE;

				}
			});
			AppNextAd.setOnAdErrorCallback(new OnAdError() {

				@Override
				public void adError(String error) {
					Utils.Log("AppNextAd Error");
					// Uses the same 0/1 toggle as the AdMob failure handler.
					Utils.AdsIndex = (Utils.APPNEXT_FULL_ACTIVE == 0) ? 1 : 0;
					if (Utils.AdsIndex == 1) {
						LoadAds();
					}
				}
			});
		}
	}

	/**
	 * Starts a load on each provider whose active value equals Utils.AdsIndex. Example: with
	 * AdsIndex 0, ADMOB_FULL_ACTIVE 0 and STARTAPP_FULL_ACTIVE 1, AdMob loads first; if it fails,
	 * AdsIndex becomes 1 and this method runs again and loads StartApp.
	 */
	public void LoadAds() {
		IsAdsLoading = true;
		if (!Utils.DisableAds) {
			// Admob
			if (Utils.ADMOB_FULL_ACTIVE == Utils.AdsIndex && !Utils.ADMOB_FULL.equalsIgnoreCase("")) {
				Utils.Log("Load Admob");
				// Requests made from the listed devices receive AdMob test ads.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("F06787D4F2BC21E264B67CCC27EB7BF1")
						.addTestDevice("1FEAF8E566E418CE5CF52C0194FFBF2D")
						.addTestDevice("1E8C60114241A7E38B6E25AFB8A10FDC").build();
				Admob.loadAd(adRequest);
			}
			// Startapp
			if (Utils.STARTAPP_FULL_ACTIVE == Utils.AdsIndex && !Utils.STARTAPP_APP.equalsIgnoreCase("")) {
				Utils.Log("Load StartApp");
				Startapp.loadAd(new AdEventListener() {
					@Override
					public void onReceiveAd(Ad ad) {
						Utils.Log("Startapp Loaded");
						Utils.ShowAds = true;
						Utils.AdsIndex = Utils.STARTAPP_FULL_ACTIVE;

					}

					@Override
					public void onFailedToReceiveAd(Ad ad) {
						Utils.Log("Startapp Error!");
						// Uses the same toggle as the other failure handlers, so a StartApp
						// failure can hand over to index 1.
						Utils.AdsIndex = (Utils.STARTAPP_FULL_ACTIVE == 0) ? 1 : 0;
						if (Utils.AdsIndex == 1) {
							LoadAds();
						}
					}
				});
			}
			// AppNext
			if (Utils.APPNEXT_FULL_ACTIVE == Utils.AdsIndex && !Utils.APPNEXT_APP.equalsIgnoreCase("") && IsNewAPI) {
				Utils.Log("Load Appnext");
				AppNextAd.loadAd();
			}
		}
	}

	public void ShowAds() {
		// Needs a successful load and a pending round. ShowAds is cleared before anything is
		// shown, so repeated calls do nothing until a new load succeeds. This method does not
		// start the next load.
		if (!Utils.DisableAds && Utils.ShowAds && IsAdsLoading) {
			Utils.CountEvent = 0;
			Utils.ShowAds = false;
			// Show Admob
			if (Utils.ADMOB_FULL_ACTIVE == Utils.AdsIndex && Admob.isLoaded()) {
				Utils.Log("Show Admob");
				Admob.show();
			}
			// Show StartApp
			if (Utils.STARTAPP_FULL_ACTIVE == Utils.AdsIndex) {
				Utils.Log("Show StartApp");
				Startapp.showAd();
			}

			// Show AppNext
			if (Utils.APPNEXT_FULL_ACTIVE == Utils.AdsIndex && AppNextAd.isAdLoaded() && IsNewAPI) {
				Utils.Log("Show Appnext");
				AppNextAd.showAd();
			}
			IsAdsLoading = false;

		}
	}

	/**
	 * Builds the banner in code inside the RelativeLayout with the given id. AdMob is used when
	 * its banner active value is 0 and a unit id is set; otherwise StartApp is used under the same
	 * test.
	 */
	public void InitBannerJava(int LayoutAdsId) {
		if (!Utils.DisableAds) {
			RelativeLayout layout = findViewById(LayoutAdsId);
			if (Utils.ADMOB_BANNER_ACTIVE == 0 && Utils.ADMOB_BANNER.length() > 0) {
				AdmobBanner = new AdView(this);
				AdmobBanner.setAdUnitId(Utils.ADMOB_BANNER);
				AdmobBanner.setAdSize(AdSize.SMART_BANNER);

				RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The banner is centered in its parent.
				adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				layout.addView(AdmobBanner, adViewParams);

				AdRequest adRequest = new AdRequest.Builder().addTestDevice("F06787D4F2BC21E264B67CCC27EB7BF1")
						.addTestDevice("1FEAF8E566E418CE5CF52C0194FFBF2D")
						.addTestDevice("1E8C60114241A7E38B6E25AFB8A10FDC").build();
				AdmobBanner.loadAd(adRequest);
			} else if (Utils.STARTAPP_BANNER_ACTIVE == 0 && Utils.STARTAPP_APP.length() > 0) {
				StartAppBanner = new Banner(getApplicationContext());
				RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				layout.addView(StartAppBanner, adViewParams);

				StartAppBanner.showBanner();
			}
		}

	}

	/**
	 * An id of View.NO_ID (-1) means that view is absent. Both views are hidden first, and at most
	 * one is then shown.
	 */
	@Deprecated
	public void InitBanner(int AdmobViewId, int StartAppViewId) {
		if (!Utils.DisableAds) {
			if (AdmobViewId != View.NO_ID) {
				AdmobBanner = findViewById(AdmobViewId);
				AdmobBanner.setVisibility(View.INVISIBLE);
			}
			if (StartAppViewId != View.NO_ID) {
				StartAppBanner = findViewById(StartAppViewId);
				StartAppBanner.hideBanner();
			}

			// If both providers qualify, AdMob wins. The view becomes visible right after the load
			// request, without waiting for it to finish.
			if (Utils.ADMOB_BANNER_ACTIVE == 0 && AdmobBanner != null) {
				Utils.Log("Init Admob Banner");
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("F06787D4F2BC21E264B67CCC27EB7BF1")
						.addTestDevice("1FEAF8E566E418CE5CF52C0194FFBF2D")
						.addTestDevice("1E8C60114241A7E38B6E25AFB8A10FDC").build();
				AdmobBanner.loadAd(adRequest);
				AdmobBanner.setVisibility(View.VISIBLE);
			} else if (Utils.STARTAPP_BANNER_ACTIVE == 0 && StartAppBanner != null) {
				Utils.Log("Init StartApp Banner");
				StartAppBanner.showBanner();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only objects that were created are forwarded the lifecycle call. The AppNext
		// interstitial gets no call.
		if (AdmobBanner != null) {
			AdmobBanner.resume();
		}
		if (Startapp != null) {
			Startapp.onResume();
		}
	}

	@Override
	public void onPause() {
		if (AdmobBanner != null) {
			AdmobBanner.pause();
		}
		if (Startapp != null) {
			Startapp.onPause();
		}
		// Ads are paused before the activity's own pause runs.
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (AdmobBanner != null) {
			AdmobBanner.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Exit finishes this activity, Rate Me opens the store page for this app's package, and Cancel
	 * only dismisses because its listener is null.
	 */
	public void ShowExitAndRate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
		alert.setTitle("Hi!");
		alert.setMessage("What do you want?");
		alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.setNegativeButton("Rate Me!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Utils.OpenStoreLink(BaseActivity.this, getApplicationInfo().packageName);
			}
		});
		alert.setNeutralButton("Cancel", null);

		alert.show();
	}

	public void ShowExit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
		alert.setTitle("Exit!");
		alert.setMessage("Are you want sure exit app?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.setNeutralButton("Cancel", null);

		alert.show();
	}
}
