/* Runs the example: the platform server stand-in, then GameActivity under Robolectric (Android's host here) up to the
 * login screen it asks for; prints the Unity log and which screen shows. Not a test (Surefire's default names skip it):
 * mvn -q -B test -Dtest=ExampleMain -Dsurefire.failIfNoSpecifiedTests=false */
package com.r2games.pos.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solberen.magellan.sdk.UnityPlatformDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

	@Test
	public void run() throws Exception {
		PlatformServer server = PlatformServer.start(PlatformServer.PORT);
		try {
			ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).create().start().resume();
			for (long end = System.currentTimeMillis() + 10000; ShadowLog.getLogsForTag("Game").stream().noneMatch(l -> l.msg.contains("SDK init")) && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle(); // init answers from a background thread through the main looper
			}
			UnityPlatformDelegate.getSDK().loadAppShop("[\"pos.gem.60\", \"pos.gem.300\", \"pos.gem.980\"]"); // as Unity asks the shop's prices
			shadowOf(Looper.getMainLooper()).idle();
			Activity showing = game.get();
			IntentForResult asked = shadowOf(showing).getNextStartedActivityForResult();
			if (asked != null) { // the screen the game asked for, started as Android would
				game.pause().stop();
				showing = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
			}
			for (String tag : new String[] { "Game", "Unity" }) {
				System.out.println(tag + " log:");
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) System.out.println("  " + item.msg);
			}
			System.out.println("Showing: " + showing.getClass().getName());
		} finally {
			server.stop();
		}
	}
}
