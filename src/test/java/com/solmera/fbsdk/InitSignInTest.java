/*
 * Tests SDK start-up under Robolectric: initSdk clears the LoginUtils singleton and the active
 * Facebook session, builds a new activity, calls initSDK and waits for its callback to set result.
 * The tests then check the parsed config, the switch bits, the cached images and the platform
 * server's request log. withConfig writes a zip holding another config.xml and serves its assets
 * through a wrapped context, so init reads that config instead. The static server and result are
 * shared with the login and register tests, which also call initSdk first.
 */
package com.solmera.fbsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.facebook.Session;
import com.solmera.fbsdk.inters.InitCallbackInterface;
import com.solmera.fbsdk.inters.LoginCallbackInterface;
import com.solmera.fbsdk.utils.LoginUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.PlatformServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class InitSignInTest {
	/**
	 * Reassigned by every initSdk; other test classes read its requests list, so they must call
	 * initSdk before touching it.
	 */
	static PlatformServer server;
	/**
	 * Null until the init callback answers, then "success" or "failure"; static so the anonymous
	 * callback can assign it.
	 */
	static String result;

	/** A fresh SDK (Robolectric keeps statics), then initSDK on the game's activity until it answers. */
	static Activity initSdk(android.content.Context from) throws Exception {
		// With a null stream, Robolectric still keeps log lines for getLogsForTag but does not
		// print them.
		ShadowLog.stream = null;
		server = Host.server();
		// Clearing the private static instance makes getInstance build a new LoginUtils, with no
		// config, switches or logged-in user left from an earlier init.
		Field f = LoginUtils.class.getDeclaredField("mLoginUtils");
		f.setAccessible(true);
		f.set(null, null);
		Session.setActiveSession(null);
		// The activity is built even when from is given, because callers need it for its cache dir
		// and to start screens from it.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Reset so the wait below ends on this init's answer and not on an earlier one.
		result = null;
		LoginUtils.getInstance().initSDK(from == null ? game : from, new InitCallbackInterface() {
			public void onInitSuccess() {
				result = "success";
			}

			public void onInitFailure() {
				result = "failure";
			}
		});
		Host.until(() -> result != null);
		return game;
	}

	@Test
	public void initReadsConfigPostsInitAndCachesImages() throws Exception {
		Activity game = initSdk(null);
		LoginUtils sdk = LoginUtils.getInstance();
		assertEquals("success", result);
		// url and app_secret come from the config.xml in the test assets.
		assertEquals("http://127.0.0.1:18089", sdk.mConfigBean.url);
		assertEquals(101, sdk.gid);
		assertEquals(7, sdk.switchs);
		// A non-empty file in the cache dir shows each image was downloaded and written.
		assertTrue(new File(game.getCacheDir(), sdk.cacheFileLogo).length() > 0);
		assertTrue(new File(game.getCacheDir(), sdk.ucButton).length() > 0);
		// The server keeps requests from earlier tests, so reduce((a, b) -> b) keeps the last
		// matching line, which is this init's POST.
		String init = server.requests.stream().filter(r -> r.startsWith("POST /m/mapp/init")).reduce((a, b) -> b).get();
		assertTrue(init, init.contains("packagename=com.r2games.pos")
				&& init.contains("secret=pos-local-secret"));
		// The config's secret was posted, but the bean now holds a different one, so init replaces
		// app_secret after posting.
		assertEquals("pos-env-secret", sdk.mConfigBean.app_secret);
	}

	/** A context whose assets hold this config.xml, as another build of the game would ship it. */
	static ContextWrapper withConfig(String name, String config) throws Exception {
		// Each name gets its own file, so configs "a", "b" and "c" do not overwrite one another.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The assets/ prefix in the zip maps to the asset name config/config.xml once the zip
			// is added as an asset path.
			zip.putNextEntry(new ZipEntry("assets/config/config.xml"));
			zip.write(("<config>" + config + "</config>").getBytes("UTF-8"));
		}
		// The AssetManager constructor and addAssetPath are not public SDK API, so they are
		// reached by reflection.
		AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		Resources app = RuntimeEnvironment.getApplication().getResources();
		// The application's display metrics and configuration are kept, so only the assets differ.
		Resources res = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
		// Only getResources is overridden, so getAssets, the cache dir and system services still
		// come from the application.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			public Resources getResources() {
				return res;
			}
		};
	}

	@Test
	public void switchesFollowServerUnlessDebugAndConfigBounds() throws Exception {
		// A working url and secret; each case appends its own debug and attempt_num elements.
		String local = "<url>http://127.0.0.1:18089</url><app_secret>pos-local-secret</app_secret>";
		// The server is shared by later tests, so the finally block below sets is_official back to
		// "1".
		Host.server().data.setProperty("is_official", "0");
		try {
			initSdk(null);
			// With the test assets' own config, switchs stays 7 even though the server now reports
			// is_official 0.
			assertEquals(7, LoginUtils.getInstance().switchs);
			initSdk(withConfig("a", local + "<isdebug>false</isdebug><attempt_num>9</attempt_num>"));
			assertEquals("success", result);
			// With isdebug false, switchs follows the server: only the user-center and
			// platform-pay bits remain, so official pay is off.
			assertEquals(LoginUtils.USER_CENTER_STATUS_MASK | LoginUtils.PLAT_PAY_STATUS_MASK, LoginUtils.getInstance().switchs);
			assertFalse(LoginUtils.getInstance().isOfficialPayAvailable());
			// attempt_num 9 in the config comes out as 5, the upper bound.
			assertEquals(5, LoginUtils.getInstance().mConfigBean.attempt_num);
		} finally {
			server.data.setProperty("is_official", "1");
		}
		// A secret the server refuses fails init; the non-numeric attempt_num falls back to 3.
		initSdk(withConfig("b", local.replace("pos-local-secret", "refused") + "<attempt_num>x</attempt_num>"));
		assertEquals("failure", result);
		assertEquals(3, LoginUtils.getInstance().mConfigBean.attempt_num);
		// Nothing listens on port 1, so init fails; " 4\n" is trimmed and parsed as 4.
		initSdk(withConfig("c", local.replace("18089", "1") + "<attempt_num> 4\n</attempt_num>"));
		assertEquals("failure", result);
		assertEquals(4, LoginUtils.getInstance().mConfigBean.attempt_num);

		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null); // no network: init answers failure
		initSdk(null);
		assertEquals("failure", result);
	}

	@Test
	public void failedBusinessIdsRequestFailsTheFacebookLogin() throws Exception {
		initSdk(null);
		// A one-element array lets the anonymous listener set a flag the test can read.
		boolean[] failed = { false };
		LoginUtils.getInstance().setOnLoginListener(new LoginCallbackInterface() {
			public void onLoginSuccess() {
			}

			public void onLoginFailure() {
				failed[0] = true;
			}
		});
		// fbGetId is private, so it is called by reflection; the test checks only that its failed
		// request ends in onLoginFailure on the listener above.
		java.lang.reflect.Method fbGetId = LoginUtils.class.getDeclaredMethod("fbGetId", String.class);
		fbGetId.setAccessible(true);
		fbGetId.invoke(LoginUtils.getInstance(), ""); // no open session: the Graph request fails
		Host.until(() -> failed[0]);
	}
}
