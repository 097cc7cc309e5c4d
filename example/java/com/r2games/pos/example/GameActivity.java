/* The game's side of the example: stands in for Unity's player activity (com.unity3d.player.UnityPlayerActivity),
 * the host that loads the SDK, hands it every lifecycle call and opens the Solmera login screen once init answers. */
package com.r2games.pos.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.solberen.magellan.sdk.UnityPlatformDelegate;
import com.solmera.fbsdk.activity.SDKLoginActivity;
import com.solmera.fbsdk.inters.InitCallbackInterface;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.PayUtils;

public class GameActivity extends Activity {
	static final int LOGIN = 7001; // a request code that no SDK here uses
	private static final String TAG = "Game";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before any getSDK call; every lifecycle method below, and the tests, use the
		// SDK it sets up.
		UnityPlatformDelegate.init(this);
		UnityPlatformDelegate.getSDK().onCreate(this, savedInstanceState);
		// The two log lines are what ExampleMain waits for, and on success the login screen opens
		// under request code LOGIN.
		LoginUtils.getInstance().initSDK(this, new InitCallbackInterface() {
			@Override
			public void onInitSuccess() {
				Log.i(TAG, "GameActivity: Solmera SDK init success");
				// LOGIN lets onActivityResult tell this screen's answer from results for the SDKs
				// below.
				startActivityForResult(new Intent(GameActivity.this, SDKLoginActivity.class), LOGIN);
			}

			@Override
			public void onInitFailure() {
				Log.i(TAG, "GameActivity: Solmera SDK init failure");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle method calls super first, then forwards the same event to the platform
		// SDK.
		UnityPlatformDelegate.getSDK().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UnityPlatformDelegate.getSDK().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UnityPlatformDelegate.getSDK().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UnityPlatformDelegate.getSDK().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnityPlatformDelegate.getSDK().onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN) {
			// The user name is read only on RESULT_OK; any other result code is logged as
			// cancelled.
			Log.i(TAG, "GameActivity: login screen returned " + (resultCode == RESULT_OK ? "OK, user " + LoginUtils.getInstance().currUserName : "cancelled"));
		}
		// Every result, LOGIN's included, still goes to both the platform SDK and PayUtils, with
		// no filtering here.
		UnityPlatformDelegate.getSDK().onActivityResult(requestCode, resultCode, data);
		PayUtils.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent would still return the intent the activity was
		// first started with.
		setIntent(intent);
		UnityPlatformDelegate.getSDK().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UnityPlatformDelegate.getSDK().onConfigurationChanged(newConfig);
	}
}
