/*
 * Tests the user centre and the floating button against the platform server held by
 * InitSignInTest. Most cases first register a fresh account and save it as the signed-in user. The
 * checks then cover the role log post, the centre's WebView page, its link and file-chooser
 * handling, and its JavaScript exit and logout hooks. They also cover the floating icon's unread
 * badge, click, drag and edge snap. Answers from background threads arrive later, so Host.until
 * idles the main looper until a condition holds or ten seconds pass.
 */
package com.solmera.fbsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.resource.R;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.view.SDKSuspensionView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class UserCenterSuspensionTest {
	/**
	 * Set by loggedIn with nanoTime, so each registration on the shared server gets a new address;
	 * roleInfoPostsTheRoleLog finds its own log entry by it.
	 */
	static String email;

	/**
	 * Registers email and saves the returned msg as the current user, leaving LoginUtils logged
	 * in.
	 */
	static Activity loggedIn() throws Exception {
		Activity game = InitSignInTest.initSdk(null);
		email = "uc" + System.nanoTime() + "@example.com";
		LoginUtils.getInstance().saveCurrInfo(SDKLoginActivityTest.register(email).msg);
		return game;
	}

	/**
	 * jump2UsrCenter must have started UserCenterActivity; building it from that intent runs its
	 * lifecycle with the same extras.
	 */
	static UserCenterActivity openCentre(Activity game) {
		LoginUtils.getInstance().jump2UsrCenter(game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	@Test
	public void roleInfoPostsTheRoleLog() throws Exception {
		loggedIn();
		LoginUtils.getInstance().setRoleInfo("s7", "r42");
		// roleLogs can hold entries from other tests, so the wait is for this account's entry; the
		// asserts below assume it is also the last one.
		Host.until(() -> InitSignInTest.server.roleLogs.stream().anyMatch(l -> email.equals(l.get("username"))));
		assertEquals("r42", InitSignInTest.server.roleLogs.get(InitSignInTest.server.roleLogs.size() - 1).get("role_id"));
		assertEquals("s7", InitSignInTest.server.roleLogs.get(InitSignInTest.server.roleLogs.size() - 1).get("server_id"));
	}

	@Test
	public void userCentreLoadsItsPageMailsExitsAndLogsOut() throws Exception {
		// Before anyone logs in, jump2UsrCenter starts no activity.
		Activity game = InitSignInTest.initSdk(null);
		LoginUtils.getInstance().jump2UsrCenter(game);
		assertNull(shadowOf(game).getNextStartedActivity());
		game = loggedIn();
		LoginUtils.getInstance().currSid = "s7";
		UserCenterActivity uc = openCentre(game);
		WebView web = (WebView) uc.findViewById(R.id.com_solmera_fbsdk_webview);
		// The page URL joins the current token, currSid s7 and the package, with the server's host
		// and port in front.
		assertEquals("http://127.0.0.1:18089/m/mclient/index?token=" + LoginUtils.getInstance().currToken + "&sid=s7&pkg=com.r2games.pos",
				((ShadowWebView) shadowOf(web)).getLastLoadedUrl());

		// Registers a mail activity that accepts ACTION_SENDTO for mailto, so a receiver exists
		// for the centre's mail intent.
		ComponentName mail = new ComponentName("com.example.mail", "Compose");
		shadowOf(uc.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
		sendTo.addCategory(Intent.CATEGORY_DEFAULT);
		sendTo.addDataScheme("mailto");
		shadowOf(uc.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help%40example.com");
		Intent sent = shadowOf(uc).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertArrayEquals(new String[] { "help@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Any other URL is loaded in the same WebView exactly as given, its escapes kept.
		String faq = "http://127.0.0.1:18089/m/mclient/faq?q=a%26b%20c";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, faq);
		assertEquals(faq, ((ShadowWebView) shadowOf(web)).getLastLoadedUrl());

		// The page's file input: a cancelled chooser answers null and frees the input for the next pick.
		List<Object> picked = new java.util.ArrayList<Object>();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		assertTrue(chrome.onShowFileChooser(web, uris -> picked.add(uris), null));
		// The centre asks for the picked file with request code 1.
		assertEquals(1, shadowOf(uc).getNextStartedActivityForResult().requestCode);
		shadowOf(uc).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		// Reaches the older single-Uri chooser entry through reflection, because the test cannot
		// call it through the WebChromeClient type.
		java.lang.reflect.Method legacy = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		legacy.setAccessible(true);
		legacy.invoke(chrome, (ValueCallback<Uri>) uri -> picked.add(uri));
		shadowOf(uc).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		Uri image = Uri.parse("content://media/1");
		chrome.onShowFileChooser(web, uris -> picked.add(uris[0]), null);
		shadowOf(uc).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));
		// Trace: the first cancel gives null, the legacy cancel gives null, and RESULT_OK gives
		// the intent's data, image. Each answer reaches only the callback of its own pick.
		assertEquals(java.util.Arrays.asList(null, null, image), picked);

		((UserCenterActivity.UserCenterJavaScriptInterface) shadowOf(web).getJavascriptInterface("android_usr")).onExit();
		// onExit finishes the centre.
		assertTrue(uc.isFinishing());

		boolean[] loggedOut = { false };
		LoginUtils.getInstance().setUserCenterCallbackInterface(() -> loggedOut[0] = true);
		// Sets autoLogin true first, so the check below proves that logout clears it.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("autoLogin", true).commit();
		uc = openCentre(game);
		web = (WebView) uc.findViewById(R.id.com_solmera_fbsdk_webview);
		((UserCenterActivity.UserCenterJavaScriptInterface) shadowOf(web).getJavascriptInterface("android_usr")).onLogout();
		assertTrue(uc.isFinishing() && loggedOut[0]);
		// Logout leaves LoginUtils logged out, the token set to "" and autoLogin false.
		assertFalse(LoginUtils.getInstance().isLogined());
		assertEquals("", LoginUtils.getInstance().currToken);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("autoLogin", true));
		// With no user logged in, a centre built without the game's intent finishes at once.
		assertTrue(Robolectric.buildActivity(UserCenterActivity.class).setup().get().isFinishing());
	}

	@Test
	public void floatingButtonShowsUnreadOpensCentreAndSlidesToEdge() throws Exception {
		Activity game = loggedIn();
		// The shadow window manager lists every view added to the window, so a count before and
		// after shows whether showView added one.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(game.getApplication().getSystemService(WindowManager.class));
		int shown = windows.getViews().size();
		// With switchs 0, showView adds no window view; with 7 it does.
		LoginUtils.getInstance().switchs = 0;
		new SDKSuspensionView(game, 0, 100).showView();
		assertEquals(shown, windows.getViews().size());

		LoginUtils.getInstance().switchs = 7;
		SDKSuspensionView floating = new SDKSuspensionView(game, 0, 100);
		floating.showView();
		List<View> views = windows.getViews();
		// The icon is the most recently added window view.
		View icon = views.get(views.size() - 1);
		TextView badge = (TextView) icon.findViewById(R.id.btn_com_solmera_sdk_msg);
		// A background poll fills the badge; the server's unread count shows as "2".
		Host.until(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		Drawable image = ((ImageView) icon.findViewById(R.id.iv_com_solmera_sdk_icon)).getDrawable();
		// The icon no longer uses the bundled default image, so another image was loaded in its
		// place.
		assertNotEquals(R.drawable.com_solmera_sdk_float_icon, shadowOf(image).getCreatedFromResId());

		// A click opens the user centre and hides the unread badge.
		icon.performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, badge.getVisibility());

		long t = SystemClock.uptimeMillis();
		// Trace: press at (0, 100), then move to (300, 400); params.x becomes 300 minus half the
		// width, so the icon's centre follows the finger.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertEquals(300 - icon.getMeasuredWidth() / 2, params.x);
		// Released at x 5, near the left edge; after two seconds of looper time x settles at minus
		// half the width, half off the screen.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(-icon.getMeasuredWidth() / 2, params.x);
		floating.hideView();
		assertEquals(View.GONE, icon.getVisibility());

		// Once the game's activity finishes, the next poll stops the polling timer.
		game.finish();
		((java.util.TimerTask) Host.field(floating, "mTimerTask")).run();
		// Timer.schedule throws IllegalStateException once a timer is cancelled, so this proves
		// the poll above cancelled it.
		java.util.Timer timer = (java.util.Timer) Host.field(floating, "mTimer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 0));
	}
}
