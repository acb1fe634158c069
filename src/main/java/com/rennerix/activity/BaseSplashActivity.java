/*
 * Splash base that fetches a per-package JSON config. Depending on the result it shows a blocking
 * warning, prompts for an update, or hands control to the subclass's OnLoadDataSuccess. Init must
 * run first, because it sets up Utils and starts the first request. Once the request succeeds, the
 * callback reads Utils.Status, Utils.Message and Utils.Version. IsError lets a tap on the layout
 * retry after a failure.
 */
package com.rennerix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lib.common.Utils;
import com.lib.common.net.HttpRequestData;
import com.lib.common.net.IHttpRequestCallback;

public abstract class BaseSplashActivity extends Activity {

	boolean IsError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before content is set, so subclasses must call
		// setContentView after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void Init(String AppDataPath, int LayoutId) {
		Utils.Init(AppDataPath);
		IsError = false;

		ViewGroup layout = findViewById(LayoutId);
		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (IsError) {
					// The flag is cleared before retrying, so further taps start no extra requests
					// until a new error occurs.
					IsError = false;
					RequestData();
					Utils.ShowToast(BaseSplashActivity.this, "Retrying...", false);
				}
			}
		});

		RequestData();
	}

	public void RequestData() {
		// For package com.example.app the URL is SERVER_CONFIG followed by
		// "config/com.example.app.json".
		String ConfigUrl = Utils.SERVER_CONFIG + "config/" + getApplicationInfo().packageName + ".json";
		Utils.Log("Load Data " + ConfigUrl);

		new HttpRequestData(ConfigUrl, new IHttpRequestCallback() {

			public void OnSuccess() {
				// A status of 1 shows a non-cancelable dialog that offers only another fetch or
				// finishing the activity.
				if (Utils.Status == 1) {
					Utils.ShowCustomDialog(BaseSplashActivity.this, "Warning!", Utils.Message, "Try again", "Exit",
							false, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									RequestData();
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
				} else {
					String version = "";
					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						version = pInfo.versionName;
						Utils.Log("Version " + version);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// Example: installed "1.2" with config "1.3" shows the update prompt. If the
					// package lookup fails, version stays empty and the check is skipped.
					if (version.length() > 0 && Utils.Version.length() > 0 && !Utils.Version.equalsIgnoreCase(version)) {
						Utils.Log("Update version");
						if ("".equalsIgnoreCase(Utils.Message)) {
							Utils.Message = "Please update new version!";
						}

						Utils.ShowOkCancelDialog(BaseSplashActivity.this, "Update Version", Utils.Message, false,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Setting IsError after opening the store means a tap on
										// the screen on return fetches the config again.
										IsError = true;
										Utils.Rate(BaseSplashActivity.this);
									}
								}, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										OnLoadDataSuccess();
									}
								});
					} else {
						OnLoadDataSuccess();
					}
				}
			}

			public void OnError() {
				IsError = true;
				Utils.Log("Error Load Data");
				Utils.ShowToast(BaseSplashActivity.this, "Can not get data! Please touch screen to try again!", false);
			}
		}).execute();
	}

	public abstract void OnLoadDataSuccess();
}
