/*
 * Shows the splash layout and hands DATA_PATH and the layout's root id to the base class's Init.
 * On success it starts MainActivity and finishes itself, so back does not return to the splash.
 */
package com.brirovex.citymaps;

import android.content.Intent;
import android.os.Bundle;

import com.rennerix.activity.BaseSplashActivity;

/**
 * Launcher: loads the config, then opens MainActivity.
 */
public class SplashActivity extends BaseSplashActivity {
	public static final String DATA_PATH = "http://data.example/html/minecraft/map/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Init(DATA_PATH, R.id.splash_layout);
	}

	@Override
	public void OnLoadDataSuccess() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
