/*
 * Drives the Unity platform layer under Robolectric. Each test builds an SDK through start and
 * calls the entry points Unity would call. It then idles the main looper so that posted work runs,
 * and checks the log tags and the AccountObject messages that reached Unity. The static sdk links
 * the Game activity to the SDK the current test built. reset gives each test a fresh resumed
 * activity and no Facebook session, and closeWebViews dismisses any web dialogs left open.
 */
package com.solberen.magellan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.iid.InstanceID;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.solberen.magellan.gcm.BJGCMRegistrationIntentService;

import io.npay.purchase_payment.NPayResponseData;
import io.npay.user_credentials.NPayWebViewClient;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import support.Host;
import support.Store;

/** Each job of the Unity platform layer from its start: init, the SDK it makes, and what reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlatformJobsTest {
	/**
	 * Static because Game, which Robolectric creates, has no other way to reach the SDK the
	 * current test made; each start replaces it.
	 */
	static UnityPlatformSDK sdk;

	/** The game's activity: hands its activity results to the platform SDK. */
	public static class Game extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			sdk.onActivityResult(requestCode, resultCode, data);
		}
	}

	private Game activity;
	private ShadowApplication app;

	@Before
	public void reset() {
		// A null stream stops ShadowLog from echoing lines to stdout; getLogsForTag still collects
		// them.
		ShadowLog.stream = null;
		// Clearing the active session keeps a session set by one test, such as the recording one
		// below, out of the next test.
		Session.setActiveSession(null);
		// setup creates, starts and resumes the activity, so it is resumed before any SDK call.
		activity = Robolectric.buildActivity(Game.class).setup().get();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeWebViews() {
		// UniWebViewManager's Instance holds dialogs across tests, so those still open are
		// dismissed here.
		for (UniWebViewDialog d : UniWebViewManager.Instance().allDialogs()) d.dismiss();
	}

	/** init, the SDK of another package if asked (as createPlatformSDK makes it), an other channel if asked, then onCreate. */
	private void start(String pkg, int channel) throws Exception {
		UnityPlatformDelegate.init(activity);
		sdk = pkg == null ? UnityPlatformDelegate.getSDK() : create(pkg);
		// Channel 0 keeps the SDK's own channel. A chosen channel is set before onCreate, so
		// onCreate sets up for that channel, as the NPay test relies on.
		if (channel != 0) sdk.setChannelType(channel);
		sdk.onCreate(activity, null);
		// Runs what onCreate posted, so its results can be read before the test's checks.
		idle();
	}

	private static UnityPlatformSDK create(String pkg) throws Exception {
		// createPlatformSDK is private, so reflection reaches it; its int argument is 2 for every
		// package here.
		Method m = UnityPlatformDelegate.class.getDeclaredMethod("createPlatformSDK", String.class, int.class);
		m.setAccessible(true);
		return (UnityPlatformSDK) m.invoke(null, pkg, 2);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) sb.append(l.msg).append('\n');
		return sb.toString();
	}

	/** Every message of this name that reached Unity, its params sorted. */
	private static List<String> sent(String method) {
		List<String> out = new ArrayList<String>();
		String head = "AccountObject." + method + "(";
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Unity")) {
			if (!l.msg.startsWith(head)) continue;
			Map<String, String> params = new TreeMap<String, String>();
			// A Unity message is logged as AccountObject.method(k=v&...). The text between the
			// parentheses is split on & and each pair on its first = only, so state=1&type=100
			// gives {state=1, type=100} and values may contain =.
			for (String kv : l.msg.substring(head.length(), l.msg.length() - 1).split("&")) {
				// Empty pieces, as from an empty parameter list, are skipped.
				if (!kv.isEmpty()) params.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
			}
			out.add(params.toString());
		}
		return out;
	}

	@Test
	public void initReadsTheManifestAndEachPackageGetsItsSdk() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// This earlier handler records whatever CrashHandler forwards, so the test sees both the
		// log entry and the hand-on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		UnityPlatformDelegate.init(activity);
		Throwable crash = new IllegalStateException("crash");
		// Calling the installed handler directly checks that it logs this exact throwable under
		// CrashHandler and forwards it once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
		assertEquals(Arrays.asList(crash), handedOn);

		// init also saves the manifest's sender id where the registration service reads it.
		assertEquals("pos-sender-local", PreferenceManager.getDefaultSharedPreferences(activity).getString("gcm_sender_id", null));
		UnityPlatformSDK r2 = UnityPlatformDelegate.getSDK();
		assertEquals(R2GamePlatformSDK.class, r2.getClass());
		assertEquals(PlatformChannelType.R2game, r2.getChannelType());
		assertEquals("YOUR_CHARTBOOST_APP_ID", r2.getDataString(R2GamePlatformSDK.DATA_KEY_CHART_BOOST_APP_ID));

		// Each row holds a package name, the SDK class expected from createPlatformSDK, a data
		// key, and that key's expected value; an unknown package gets R2GamePlatformSDK.
		Object[][] picks = {
				{"com.gv.hszl2", GameViewPlatformSDK.class, "mface_app_id", "YOUR_GAMEVIEW_MFACE_APP_ID"},
				{"air.com.gv.hszl2", GameViewPlatformSDK.class, "mface_app_id", "YOUR_GAMEVIEW_THIRD_MFACE_APP_ID"},
				{"com.solberen.benjie.magellan2", BenJiePlatformSDK.class, "DATA_KEY_QQ_APP_ID", "YOUR_QQ_APP_ID"},
				{"com.xindon.magellan2", XDPlatformSDK.class, "DATA_KEY_QQ_APP_ID", ""},
				{"com.benjie.r2game.magellan2", R2GamePlatformSDK.class, UnityPlatformSDK.DATA_KEY_GOOGLE_IAP, ""},
				{"com.example.unknown", R2GamePlatformSDK.class, UnityPlatformSDK.DATA_KEY_GOOGLE_IAP, ""}};
		for (Object[] p : picks) {
			UnityPlatformSDK s = create((String) p[0]);
			// The package name is the assertion message, so a failure names its row.
			assertEquals((String) p[0], p[1], s.getClass());
			assertEquals((String) p[0], p[3], s.getDataString((String) p[2]));
		}
	}

	@Test
	public void lifecycleReachesBillingGamesAdsAnalyticsAndWebViewDialogs() throws Exception {
		start(null, 0);
		// After start, the inventory query has run, the Google API client exists, and Chartboost
		// and Analytics were set up with the ids from the data.
		assertTrue(log("SimplePlatformSDK").contains("Query inventory was successful."));
		assertTrue(((SimplePlatformSDK) sdk).mGoogleApiClient != null);
		assertTrue(log("Chartboost").contains("YOUR_CHARTBOOST_APP_ID, YOUR_CHARTBOOST_APP_SIGNATURE"));
		assertTrue(log("GoogleAnalytics").contains("newTracker(UA-00000000-0)"));

		UniWebViewDialog web = new UniWebViewDialog(activity);
		web.show();
		sdk.onStart(activity);
		sdk.onPause(activity);
		// onPause hides the open web dialog, and onResume doesn't show it again at once; it shows
		// only after 200 ms of looper time.
		assertFalse(web.isShowing());
		sdk.onResume(activity);
		assertFalse(web.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(web.isShowing());
		sdk.onConfigurationChanged(new Configuration());
		// A configuration change resizes the dialog window to full width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getWindow().getAttributes().width);
		sdk.onStop(activity);
		sdk.onDestroy(activity);

		String a = activity.toString();
		// endsWith pins the calls after the start-up lines: Chartboost's onStart leads to a
		// session and an interstitial, then onStop and onDestroy follow.
		assertTrue(log("Chartboost").endsWith("onStart(" + a + ")\nstartSession()\nshowInterstitial()\nonStop(" + a + ")\nonDestroy(" + a + ")\n"));
		// Adjust sees only the pause and the resume, and AppEventsLogger sees exactly one
		// activation over the whole lifecycle.
		assertEquals("onPause()\nonResume(" + a + ")\n", log("Adjust"));
		assertEquals("activateApp(" + a + ")\n", log("AppEventsLogger"));
	}

	@Test
	public void activityResultsAnswerTheFileChooserAndReachFacebook() throws Exception {
		start(null, 0);
		List<Object> got = new ArrayList<Object>();
		Uri picked = Uri.parse("content://media/external/images/1");
		// An upload callback is set before each chooser result: an OK result with data hands on
		// the picked Uri, and a cancel with no data hands on null, giving [picked, null].
		sdk.setUploadMessage(got::add);
		sdk.onActivityResult(UnityPlatformSDK.FILECHOOSER_RESULTCODE, Activity.RESULT_OK, new Intent().setData(picked));
		sdk.setUploadMessage(got::add);
		sdk.onActivityResult(UnityPlatformSDK.FILECHOOSER_RESULTCODE, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(picked, null), got);

		// This session records the request code, showing that results other than the chooser's
		// reach the active Facebook session; got.get(2) comes after the two chooser entries.
		Session.setActiveSession(new Session(activity) {
			@Override
			public boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
				return got.add(requestCode);
			}
		});
		sdk.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, got.get(2));
	}

	@Test
	public void payIsABenjieOrderReportedOnlyWhenPaid() throws Exception {
		start(null, 0);
		sdk.pay("ORD-1", "pos.gem.60");
		// No store result arrives, so idling ends the purchase with Error purchasing in the log
		// and no buy message to Unity.
		idle();
		assertTrue(log("SimplePlatformSDK").contains("Error purchasing"));
		assertTrue(sent("kNdCPBuyResultNotification").isEmpty());

		sdk.pay("ORD-2", "pos.gem.300");
		// The paid result answers RC_REQUEST with ORD-2 as its payload. The buy message then
		// carries that order number, along with the token and store order from the purchase.
		sdk.onActivityResult(SimplePlatformSDK.RC_REQUEST, Activity.RESULT_OK, Store.paid(activity, "pos.gem.300", "ORD-2"));
		idle();
		assertEquals(Arrays.asList("{orderNo=ORD-2, orderToken=token-pos.gem.300, packageName=com.r2games.pos, "
				+ "productId=pos.gem.300, storeOrderNo=GPA.0000-pos.gem.300}"), sent("kNdCPBuyResultNotification"));
	}

	@Test
	public void gameViewPayMakesTheSolmeraOrder() throws Exception {
		// Package com.gv.hszl2 gives GameViewPlatformSDK. gameViewPay turns u7, s3, r9 and "490"
		// into u7,s3,r9,490.0,pos.gem.980, which the paid result echoes back.
		start("com.gv.hszl2", 0);
		sdk.gameViewPay("pos.gem.980", "u7", "s3", "r9", "490");
		sdk.onActivityResult(SimplePlatformSDK.RC_REQUEST, Activity.RESULT_OK,
				Store.paid(activity, "pos.gem.980", "u7,s3,r9,490.0,pos.gem.980"));
		idle();
		// GameView purchases report through kNdCPHttpPayNotification, whose params hold the raw
		// purchase JSON and the order's fields.
		String pay = sent("kNdCPHttpPayNotification").get(0);
		assertTrue(pay, pay.contains("\"developerPayload\":\"u7,s3,r9,490.0,pos.gem.980\""));
		assertTrue(pay, pay.endsWith(", itemId=pos.gem.980, price=490.0, role_id=r9, sid=s3, user_id=u7}"));
	}

	@Test
	public void loadAppShopAnswersThePricesTheStoreKnows() throws Exception {
		start(null, 0);
		// pos.gem.1 gets no price in the answer, and a bare id that isn't a JSON array only logs a
		// JSONException.
		sdk.loadAppShop("[\"pos.gem.60\", \"pos.gem.980\", \"pos.gem.1\"]");
		idle();
		assertEquals(Arrays.asList("{pos.gem.60=NT$30, pos.gem.980=NT$490}"), sent("kNdLoadAppShopNotification"));
		sdk.loadAppShop("pos.gem.60");
		assertTrue(log("SimplePlatformSDK").contains("JSONException"));
	}

	private void closeNPayDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The NPay dialog's WebView sits two layers below the content view, and its client is read
		// through the shadow.
		WebView w = (WebView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(w).getWebViewClient();
		assertTrue(client instanceof NPayWebViewClient);
		// A close_dialog URL closes the dialog, which the R2Game SDK logs as Purchase Fail, and
		// nothing goes to Unity.
		client.shouldOverrideUrlLoading(w, "https://api.payments-sdk.example/inapp/?action=close_dialog");
		idle();
	}

	@Test
	public void npayChannelPaysThroughNPayWithoutAnalyticsOrGamesClient() throws Exception {
		// The R2gameNPay channel is set before onCreate, so thirdPay opens the NPay dialog.
		start(null, PlatformChannelType.R2gameNPay);
		sdk.thirdPay("ORD-3", "pos.gem.60");
		closeNPayDialog();
		assertTrue(log("R2GamePlatformSDK").contains("Purchase Fail"));
		assertTrue(sent("kNdCPBuyResultNotification").isEmpty());

		sdk.thirdPay("ORD-4", "pos.gem.60");
		((R2GamePlatformSDK) sdk).nPayPurchaseDataListener.onPurchaseDataReceive(
				new NPayResponseData("chk-4", "trx-4", "pos.gem.60", "cust-4", "success"));
		assertEquals(Arrays.asList("{customerId=cust-4, orderNo=ORD-4, orderToken=chk-4, packageName=com.r2games.pos, "
				+ "productId=pos.gem.60, sdkKey=pos-npay-sdk-key, storeOrderNo=trx-4}"), sent("kNdCPBuyResultNotification"));

		sdk.payConfirm("pos.gem.60", 30, "ORD-4");
		// Revenue goes to Adjust as 3000.0 for a price of 30, and Google Analytics logs nothing on
		// this channel.
		assertEquals("trackRevenue(3000.0, ORD-4)\n", log("Adjust"));
		assertEquals("", log("GoogleAnalytics"));

		sdk.initSDK(106);
		sdk.login();
		// On this channel, login with account type 106 answers with no user at once; no games
		// sign-in runs.
		assertEquals(Arrays.asList("{accountType=106, state=1}"), sent("kNdCPLoginNotification"));
	}

	@Test
	public void payConfirmAndStatReachAdjustAndAnalytics() throws Exception {
		start(null, 0);
		sdk.payConfirm("pos.gem.60", 30, "ORD-5");
		sdk.stat(10001, "evt01");
		// payConfirm reaches Analytics as a purchase hit with the item name, price 30.0 and
		// transaction ORD-5; stat's event string goes to Adjust as trackEvent.
		assertEquals("trackRevenue(3000.0, ORD-5)\ntrackEvent(evt01)\n", log("Adjust"));
		assertTrue(log("GoogleAnalytics").contains("&pa=purchase, &pr1nm=pos.gem.60, &pr1pr=30.0, &t=event, &ti=ORD-5}"));
	}

	@Test
	public void gameCenterSignsInUsesGamesAndSignsOut() throws Exception {
		start(null, 0);
		sdk.initSDK(106);
		sdk.login();
		idle();
		// Sign-in sends two game-center messages in this order, then one login message with the
		// games user id and name.
		assertEquals(Arrays.asList("{state=0, type=101}", "{state=1, type=100}"), sent("kNdGameCenterNotification"));
		assertEquals(Arrays.asList("{accountType=106, userId=g11000000000000000101, userName=Stand-in User}"),
				sent("kNdCPLoginNotification"));

		// Stat codes 22001 and 22002 carry JSON, which the Games log shows as unlock(ach1) and
		// submitScore(lb1, 42).
		sdk.stat(22001, "{\"achievementId\":\"ach1\"}");
		sdk.stat(22002, "{\"leaderboardId\":\"lb1\",\"score\":42}");
		sdk.openGameCenter(23001, "");
		sdk.openGameCenter(23002, "{\"leaderboardId\":\"lb1\"}");
		Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The leaderboard screen is started with lb1 as its LEADERBOARD_ID, and the other started
		// screen uses the achievements request code.
		assertEquals("lb1", board.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		assertEquals(SimplePlatformSDK.GAME_SERVICE_ACHIEVEMENTS_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		// Signing out adds two more game-center messages and a signOut line in the Games log.
		sdk.LoginGameCenter(UnityPlatformSDK.GAME_CENTER_LOGIN_SIGN_OUT);
		assertEquals("unlock(ach1)\nsubmitScore(lb1, 42)\nsignOut()\n", log("Games"));
		assertEquals(Arrays.asList("{state=0, type=101}", "{state=1, type=100}", "{state=0, type=100}", "{state=1, type=101}"),
				sent("kNdGameCenterNotification"));

		sdk.login();
		((SimplePlatformSDK) sdk).onConnectionFailed(new ConnectionResult(7));
		assertEquals("{accountType=106, state=1}", sent("kNdCPLoginNotification").get(1));
	}

	@Test
	public void checkUpdateAndQuitDialogs() throws Exception {
		start(null, 0);
		sdk.checkUpdate(0);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.solberen.resource.R.string.need_update), shadowOf(update).getMessage());
		// checkUpdate shows need_update. Its positive button opens a store search for this
		// package, and its negative button closes the dialog.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://search?q=pname:com.r2games.pos", shadowOf(activity).getNextStartedActivity().getDataString());
		sdk.checkUpdate(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		sdk.quit();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確定要離開 Magellan?", shadowOf(quit).getMessage());
		// quit shows its confirmation, and the negative button dismisses it without quitting.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
	}

	@Test
	public void urlsPackagesPushTokenDataAndParams() throws Exception {
		start(null, 0);
		// With checkActivities on, starting an activity that nothing can handle fails. goURL
		// neither throws nor records a started screen for the market link.
		app.checkActivities(true);
		sdk.goURL("market://details?id=com.r2games.pos");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// isInstallFB reports whether the named package is installed: the app's own package is,
		// and the Facebook app isn't here.
		assertTrue(sdk.isInstallFB("com.r2games.pos"));
		assertFalse(sdk.isInstallFB("com.facebook.katana"));

		Intent registration = app.getNextStartedService();
		assertEquals(BJGCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(BJGCMRegistrationIntentService.class, registration).create().startCommand(0, 1);
		// init queued the registration service. Run by hand, it stores the token on its worker
		// thread, so Host.until polls until getGCMToken is non-empty.
		Host.until(() -> !UnityPlatformDelegate.getGCMToken(activity).isEmpty());
		assertEquals(InstanceID.getInstance(activity).getToken("pos-sender-local", "GCM"), UnityPlatformDelegate.getGCMToken(activity));

		// getDataInt on DATA_KEY_GOOGLE_IAP and getDataLong on an absent key both give 0 here.
		assertEquals(0, sdk.getDataInt(UnityPlatformSDK.DATA_KEY_GOOGLE_IAP) + sdk.getDataLong("none"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		// toUnityParams joins entries in map order with & and =, so an empty map gives an empty
		// string, and open then type gives open=1&type=100.
		assertEquals("", UnityPlatformDelegate.toUnityParams(params));
		params.put("open", "1");
		params.put("type", "100");
		assertEquals("open=1&type=100", UnityPlatformDelegate.toUnityParams(params));
	}
}
