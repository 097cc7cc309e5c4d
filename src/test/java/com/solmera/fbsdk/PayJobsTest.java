/*
 * Runs the pay flows as a game would. The @Before step starts the SDK, logs a fresh tourist in
 * directly against the server, resets PayUtils, then gives it empty pay args and a listener that
 * appends every callback to paid as a string. Tests then drive the channel dialog, SDKPayActivity,
 * PayWebActivity and PayUtils' official purchase, feeding purchase results built by Store.paid.
 * They check paid, the toasts, the server's request log and the Robolectric log tags. idle runs
 * whatever the code has posted to the main looper, so handler messages are handled before the
 * asserts.
 */
package com.solmera.fbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solberen.android.iap.util.Inventory;
import com.solberen.resource.R;
import com.solmera.fbsdk.bean.PayArgs;
import com.solmera.fbsdk.bean.PayChannelInfo;
import com.solmera.fbsdk.bean.ProductInfo;
import com.solmera.fbsdk.bean.ResultBean;
import com.solmera.fbsdk.inters.InitCallbackInterface;
import com.solmera.fbsdk.inters.PayCallbackInterface;
import com.solmera.fbsdk.utils.FBUtils;
import com.solmera.fbsdk.utils.HttpUtils;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.PayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;
import support.ExampleHttps;
import support.Host;
import support.Store;

/** The pay jobs as the game runs them: logged in, initPayArgs, setOnPayListener, then doPay. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/** The game's activity: it hands its results to PayUtils, as the SDK asks. */
	public static class Game extends Activity {
		/**
		 * Robolectric delivers results started from this activity here; forwarding them is how
		 * PayUtils sees store purchase results.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			PayUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * One entry per pay callback, in order; tests compare the whole list or take entries off the
	 * front.
	 */
	private final List<String> paid = new ArrayList<String>();
	private PlatformServer server;
	private Game game;
	private LoginUtils login;
	private PayUtils pay;

	@Before
	public void logInAndInitPay() throws Exception {
		ShadowLog.stream = null;
		server = Host.server();
		game = Robolectric.buildActivity(Game.class).setup().get();
		login = LoginUtils.getInstance();
		final boolean[] inited = { false };
		login.initSDK(game, new InitCallbackInterface() {
			public void onInitSuccess() {
				inited[0] = true;
			}

			public void onInitFailure() {
			}
		});
		Host.until(() -> inited[0]);
		// A random UUID account makes a new tourist on the server for each test; msg in the reply
		// holds the login info.
		String reply = HttpUtils.doPost(login.mConfigBean.url + "/m/mapp/login",
				Map.of("account", UUID.randomUUID() + "@tourist", "secret", login.mConfigBean.app_secret));
		// Saving that info puts LoginUtils in the logged-in state without going through the login
		// screen.
		login.saveCurrInfo(new Gson().fromJson(reply, ResultBean.class).msg);
		// onLogout runs before pay is taken, so pay is whatever getInstance returns after the
		// reset; the official-pay test shows a logout leaves a new PayUtils with no args.
		PayUtils.getInstance().onLogout();
		pay = PayUtils.getInstance();
		pay.initPayArgs(game, new PayArgs());
		// Each callback is recorded as a distinct string: "success" for the no-argument overload,
		// "success amount num" for the other, and "failure msg".
		pay.setOnPayListener(new PayCallbackInterface() {
			public void onPayFailure(String msg) {
				paid.add("failure " + msg);
			}

			public void onPaySuccess() {
				paid.add("success");
			}

			public void onPaySuccess(int amount, int num) {
				paid.add("success " + amount + " " + num);
			}
		});
		// Facebook is set up here because the purchase checks read AppEventsLogger log lines.
		FBUtils.initFb(game);
		idle();
	}

	@Test
	public void channelDialogOpensOfficialAndWebPayOrThePayScreenAtOnce() throws Exception {
		// Position 0 is official pay: SDKPayActivity, given the three products in the "taocan"
		// extra.
		Intent official = channel(0);
		assertEquals(SDKPayActivity.class.getName(), official.getComponent().getClassName());
		assertEquals(3, ((PayChannelInfo) official.getSerializableExtra("taocan")).taocan.size());
		// The dialog shows the user's name with the kingnet id after a colon.
		TextView user = ShadowDialog.getLatestDialog().findViewById(R.id.com_solmera_fbsdk_user_name_tv);
		assertTrue(user.getText().toString().contains(":" + login.currKingnetid));

		Intent web = channel(1);
		assertEquals(PayWebActivity.class.getName(), web.getComponent().getClassName());
		String payurl = web.getStringExtra("payurl");
		assertFalse(HttpUtils.doPost(payurl, null).contains("onPaySuccess")); // the stand-in page answers unpaid
		// Building the page from the channel's intent makes it load payurl into its WebView.
		PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, web).setup().get();
		WebView view = page.findViewById(R.id.com_solmera_fbsdk_webview);
		assertEquals(payurl, shadowOf(view).getLastLoadedUrl());
		js(view, "onPaySuccess", 0, 0); // a paid answer comes from test code alone
		// A success call from the page's script finishes the page.
		assertTrue(page.isFinishing());
		// The first page is finishing, so a second one takes the failure call.
		page = Robolectric.buildActivity(PayWebActivity.class, web).setup().get();
		js((WebView) page.findViewById(R.id.com_solmera_fbsdk_webview), "onPayFailure", "cancelled");
		// The success call with 0 and 0 goes through the amount-and-count overload, so it reads
		// "success 0 0".
		assertEquals(List.of("success 0 0", "failure cancelled"), paid);

		// With only the official-pay bit set, doPay skips the dialog and starts SDKPayActivity
		// with no products extra.
		login.switchs = LoginUtils.OFFICIAL_PAY_STATUS_MASK;
		pay.doPay();
		Intent direct = shadowOf(game).getNextStartedActivity();
		assertEquals(SDKPayActivity.class.getName(), direct.getComponent().getClassName());
		assertNull(direct.getSerializableExtra("taocan"));
	}

	@Test
	public void payScreenBuysUnpaidRefusedThenPaid() throws Exception {
		ExampleHttps.route();
		SDKPayActivity screen = Robolectric.buildActivity(SDKPayActivity.class).setup().get();
		ListView products = screen.findViewById(R.id.com_solmera_fbsdk_product_listview);
		// The adapter is set once the product list arrives, off the test thread, so the test waits
		// for it.
		Host.until(() -> products.getAdapter() != null);
		assertEquals(3, products.getAdapter().getCount());
		idle();

		// The first product's purchase ends in the purchase-failed toast, while mInventory still
		// holds details for pos.gem.60.
		products.performItemClick(null, 0, 0);
		idle();
		assertEquals(screen.getString(R.string.com_solmera_sdk_purchase_failed), ShadowToast.getTextOfLatestToast());
		Field inventory = SDKPayActivity.class.getDeclaredField("mInventory");
		inventory.setAccessible(true);
		assertNotNull(((Inventory) inventory.get(screen)).getSkuDetails("pos.gem.60"));

		// The real id is kept so the second purchase below can succeed.
		long user = login.currKingnetid;
		login.currKingnetid = 1; // an id the pay server never issued
		buy(screen, products, 1);
		// remove(0) takes the failure off the list, so the later assert sees only the next
		// purchase.
		assertEquals("failure unknown user 1", paid.remove(0));
		assertEquals("unknown user 1", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		idle();
		assertFalse(consumed("paysdk")); // kept until the server delivers it

		login.currKingnetid = user;
		buy(screen, products, 1);
		assertEquals(List.of("success 150 300"), paid);
		// These requests reach the server directly, so their request lines start with a path; the
		// proxied test sees absolute URLs instead.
		assertPaidAndLogged("POST /?action=", "150");
		assertTrue(screen.isFinishing());
		idle();
		// The purchase is consumed only after the server delivered it.
		assertTrue(consumed("paysdk"));
	}

	@Test
	public void payScreenEmptyAnswersFailAndAnswersAfterDestroyAreDropped() throws Exception {
		org.robolectric.android.controller.ActivityController<SDKPayActivity> controller =
				Robolectric.buildActivity(SDKPayActivity.class).setup();
		SDKPayActivity screen = controller.get();
		ListView products = screen.findViewById(R.id.com_solmera_fbsdk_product_listview);
		Host.until(() -> products.getAdapter() != null);
		// Host.field reads the screen's private handler, so the test can post its answers
		// directly.
		android.os.Handler handler = (android.os.Handler) Host.field(screen, "handler");
		handler.obtainMessage(2, "").sendToTarget(); // the order request failed at network level
		handler.obtainMessage(3, null).sendToTarget(); // so did the delivery
		idle();
		// Each failed answer reports its own failure message, and the screen finishes.
		assertEquals(List.of("failure 獲取訂單號失敗", "failure 發貨失敗"), paid);
		assertTrue(screen.isFinishing());

		controller.pause().stop().destroy();
		// Sent after destroy; no assert follows, so the test checks only that idle handles it
		// without throwing.
		handler.obtainMessage(1, "{\"ret\":0,\"msg\":[]}").sendToTarget();
		idle();
	}

	@Test
	public void officialPayThroughPayUtilsThenLogoutResetsIt() throws Exception {
		// Without a store result to answer it, the purchase ends in the purchase-failed toast.
		pay.doOfficialPay("pos.gem.60");
		idle();
		assertEquals(game.getString(R.string.com_solmera_sdk_purchase_failed), ShadowToast.getTextOfLatestToast());

		// With the JDK's http.proxy properties set to the server's port, the pay server's host is
		// never reached, and the local server receives the requests as absolute URLs.
		payOfficiallyThroughProxy(PlatformServer.PORT);
		assertEquals(List.of("success 490 980"), paid);
		assertPaidAndLogged("POST http://dev4.pay.example/?action=", "490");
		idle();
		// Consumes made through PayUtils log under the tag "solmera", those from SDKPayActivity
		// under "paysdk".
		assertTrue(consumed("solmera"));
		((android.os.Handler) Host.field(pay, "handler")).obtainMessage(2, null).sendToTarget(); // no delivery answer
		idle();
		assertEquals("failure 發貨失敗", paid.get(1));
		String appId = game.getString(R.string.app_id);
		// Some AppEventsLogger line must end with the app_id string resource.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.endsWith(", " + appId + ")")));

		pay.doPay();
		Dialog channels = ShadowDialog.getLatestDialog();
		ListView list = channels.findViewById(R.id.com_solmera_fbsdk_paychannel_listview);
		Host.until(() -> list.getAdapter() != null);
		// Logging out while the channel dialog is open closes it and leaves getInstance returning
		// a new PayUtils with null args.
		login.logout();
		assertFalse(channels.isShowing());
		assertNotSame(pay, PayUtils.getInstance());
		assertNull(PayUtils.getInstance().getArgs());
	}

	@Test
	public void officialPayOrderRequestFailingAtNetworkLevelFailsAndKeepsThePurchase() throws Exception {
		payOfficiallyThroughProxy(9); // nothing listens there
		// The proxy port refuses connections, so creating the order fails before any server reply.
		assertEquals(List.of("failure " + game.getString(R.string.com_solmera_sdk_create_order_fail)), paid);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idle();
		// A purchase whose order was never created stays unconsumed.
		assertFalse(consumed("solmera"));
	}

	/** Whether the store was asked to consume a purchase, by the consume listener's log under tag. */
	private static boolean consumed(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("消耗商品成功"));
	}

	/** Buys pos.gem.980 paid through PayUtils, its pay server requests sent by way of an HTTP proxy on port. */
	private void payOfficiallyThroughProxy(int port) throws Exception {
		// The previous values are saved so the finally block can restore them and later tests are
		// not proxied.
		String oldHost = System.getProperty("http.proxyHost"), oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			pay.doOfficialPay("pos.gem.980");
			// The result is passed straight to PayUtils with its own request code instead of going
			// through the activity.
			pay.onActivityResult(PayUtils.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, Store.paid(game, "pos.gem.980", ""));
			Host.until(() -> !paid.isEmpty());
		} finally {
			restore("http.proxyHost", oldHost);
			restore("http.proxyPort", oldPort);
		}
	}

	/** Opens the channel dialog and picks a channel; returns the screen it starts. */
	private Intent channel(int position) throws Exception {
		pay.doPay();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.com_solmera_fbsdk_paychannel_listview);
		Host.until(() -> list.getAdapter() != null);
		// Exactly two channels: official pay at position 0, web pay at 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, position, position);
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// the newest start.
		return shadowOf(game).getNextStartedActivity();
	}

	/** Picks a product; the store answers paid (as only a test makes it). */
	private void buy(SDKPayActivity screen, ListView products, int position) throws Exception {
		products.performItemClick(null, position, position);
		// The SKU is read from the clicked row, so the store result matches the product bought.
		String sku = ((ProductInfo) products.getAdapter().getItem(position)).id;
		// The result goes to the screen itself, as the screen started the store purchase.
		shadowOf(screen).callOnActivityResult(10001, Activity.RESULT_OK,
				Store.paid(screen, sku, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ"));
		Host.until(() -> !paid.isEmpty());
	}

	/** gpcreate with the sign, then gp/callback with its order id, then the AppsFlyer and Facebook purchase logs. */
	private void assertPaidAndLogged(String action, String amount) {
		// The checks rely on gpcreate and gp/callback being the last two requests the server saw.
		int n = server.requests.size();
		assertTrue(server.requests.get(n - 2).startsWith(action + "gpcreate&resource_id=pos-local "));
		assertTrue(server.requests.get(n - 2).contains("sign=" + PayUtils.getInstance().getArgs().sign()));
		// The ? in action is escaped for the regex: "POST /?action=" becomes "POST /\?action=",
		// and the order id must be GP followed by eight digits.
		assertTrue(server.requests.get(n - 1).matches(action.replace("?", "\\?") + "gp/callback&resource_id=pos-local .*order_id=GP\\d{8}.*"));
		assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.endsWith("purchase, " + amount + ")")));
		// The purchase must be the latest AppEventsLogger line, with the amount in TWD.
		assertEquals("logPurchase(" + amount + ", TWD)", last("AppEventsLogger"));
	}

	private static String last(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns the newest message for the tag; with no lines under the tag, get(-1) throws.
		return logs.get(logs.size() - 1).msg;
	}

	/** What the page's script calls on window.android_pay. */
	private static void js(WebView view, String method, Object... args) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("android_pay");
		// Every public method with that name is invoked with args; reflection unboxes the Integer
		// arguments to int.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
	}

	private static void restore(String key, String value) {
		// setProperty rejects a null value, so a property that was unset before is cleared.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, including ones queued while running.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
