/*
 * Tests the login screen: each test first calls InitSignInTest.initSdk for a new SDK, then opens
 * SDKLoginActivity the way a game does. The tests drive its views by id and check toasts, the
 * result code, LoginUtils' current user, the accounts saved through AccountListAdapter, the shared
 * preferences and the shared server's last request. The static helpers here are reused by the
 * register test.
 */
package com.solmera.fbsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.StandInGraph;
import com.google.gson.Gson;
import com.solberen.resource.R;
import com.solmera.fbsdk.activity.SDKLoginActivity;
import com.solmera.fbsdk.bean.AccountListAdapter;
import com.solmera.fbsdk.bean.ResultBean;
import com.solmera.fbsdk.utils.HttpUtils;
import com.solmera.fbsdk.utils.LoginUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKLoginActivityTest {

	/** The game opens the login screen for result, as the SDK is joined. */
	static SDKLoginActivity open(Activity game) {
		// Robolectric records the start instead of launching the screen; the recorded intent is
		// taken off the queue and used to build it.
		game.startActivityForResult(new Intent(game, SDKLoginActivity.class), 1);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
	}

	/** Registers an account on the server stand-in; its login info. */
	static ResultBean register(String email) {
		// The account is posted straight to the server with the same secret as the test config;
		// callers use msg.token from the reply.
		Map<String, String> args = new HashMap<String, String>();
		args.put("account", email);
		args.put("password", "secret1");
		args.put("secret", "pos-local-secret");
		return new Gson().fromJson(HttpUtils.doPost("http://127.0.0.1:18089/m/mapp/register", args), ResultBean.class);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void assertClosedOk(Activity a) throws Exception {
		// Login answers arrive off the test thread, so the test waits for the screen to finish,
		// then checks that it returned RESULT_OK.
		Host.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void passwordLoginAndItsErrors() throws Exception {
		Activity game = InitSignInTest.initSdk(null);
		// The server keeps accounts across tests, so a nanoTime suffix keeps each email unused.
		String email = "pw" + System.nanoTime() + "@example.com";
		register(email);
		SDKLoginActivity login = open(game);
		click(login, R.id.btn_com_solmera_sdk_login);
		assertEquals(text(R.string.com_solmera_fbsdk_username_null_text), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_com_solmera_sdk_account_number, email);
		click(login, R.id.btn_com_solmera_sdk_login);
		assertEquals(text(R.string.com_solmera_fbsdk_pwd_null_text), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_com_solmera_sdk_password, "wrong");
		click(login, R.id.btn_com_solmera_sdk_login);
		// The wrong-password text comes from the server's reply, so the test waits for that toast.
		Host.until(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		type(login, R.id.et_com_solmera_sdk_password, "secret1");
		click(login, R.id.btn_com_solmera_sdk_login);
		assertClosedOk(login);
		assertTrue(LoginUtils.getInstance().isLogined());
		// A new adapter reads the saved accounts, and the email's saved token matches the current
		// session token.
		assertEquals(LoginUtils.getInstance().currToken, new AccountListAdapter(game, null).get(email));
	}

	@Test
	public void savedAccountRememberedAndAutoLoggedInByToken() throws Exception {
		Activity game = InitSignInTest.initSdk(null);
		String email = "tk" + System.nanoTime() + "@example.com";
		AccountListAdapter saved = new AccountListAdapter(game, null);
		// A saved account with a valid token makes the screen fill in its email.
		saved.put(email, register(email).msg.token);
		saved.save();
		SDKLoginActivity login = open(game);
		assertEquals(email, ((TextView) login.findViewById(R.id.et_com_solmera_sdk_account_number)).getText().toString());
		// One click stores false, so the remember box opens checked.
		click(login, R.id.remember_password_ckeckbox);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean(SDKLoginActivity.REMEMBERPASSWORD, true));
		login.finish();
		login = open(game);
		// With remember off, the account field opens empty.
		assertEquals("", ((TextView) login.findViewById(R.id.et_com_solmera_sdk_account_number)).getText().toString());
		click(login, R.id.remember_password_ckeckbox);
		// Both boxes on, so the next opening logs in by itself.
		click(login, R.id.auto_login_ckeckbox);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean(SDKLoginActivity.AUTOLOGIN, false));
		login.finish();
		login = open(game);
		assertClosedOk(login);
		String last = InitSignInTest.server.requests.get(InitSignInTest.server.requests.size() - 1);
		// The automatic login sends the saved token and no password.
		assertTrue(last, last.startsWith("POST /m/mapp/login") && last.contains("token=") && !last.contains("password="));
	}

	@Test
	public void touristLoginByDeviceId() throws Exception {
		Activity game = InitSignInTest.initSdk(null);
		SDKLoginActivity login = open(game);
		click(login, R.id.ll_com_solmera_sdk_tourist_login);
		// Before a device id is set, the tourist button only shows the can't-get-device-id toast.
		assertEquals(text(R.string.com_solmera_fbsdk_can_get_device_id), ShadowToast.getTextOfLatestToast());
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		// The SDK is started again after the id is set, before the next try.
		game = InitSignInTest.initSdk(null);
		login = open(game);
		click(login, R.id.ll_com_solmera_sdk_tourist_login);
		assertClosedOk(login);
		// The tourist user name is the device id with "@tourist" appended.
		assertEquals("358240051111110@tourist", LoginUtils.getInstance().currUserName);
		TextView label = (TextView) open(game).findViewById(R.id.tv_com_solmera_sdk_tourist_login);
		// Opening the screen again labels quick login with the tourist's kingnet id in
		// parentheses.
		assertEquals(text(R.string.com_solmera_sdk_quick_login) + "(" + LoginUtils.getInstance().currKingnetid + ")", label.getText().toString());
	}

	@Test
	public void dropDownListsSavedAccountsAndDeletesAfterConfirm() throws Exception {
		Activity game = InitSignInTest.initSdk(null);
		AccountListAdapter saved = new AccountListAdapter(game, null);
		saved.put("a@example.com", "t1");
		saved.put("7@google", "t2");
		saved.put("9@facebook", "t3");
		saved.setTouristUid(42);
		saved.addTouristLoginCount();
		saved.save();
		AccountListAdapter reloaded = new AccountListAdapter(game, null);
		// Reloaded accounts list the last one put first, so "9@facebook" is row 0.
		assertEquals("9@facebook", reloaded.get(0).getName());
		assertEquals("t1", reloaded.get("a@example.com"));
		assertEquals(42, reloaded.getTouristUid());
		assertEquals(1, reloaded.getTouristLoginCount());

		SDKLoginActivity login = open(game);
		click(login, R.id.iv_com_solmera_sdk_login_tip);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.com_solmera_fbsdk_account_listview);
		int[] icons = { R.drawable.com_solmera_fbsdk_fb_icon, R.drawable.common_signin_btn_icon_normal_dark, R.drawable.icon_r2game };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView icon = (ImageView) row.findViewById(R.id.com_solmera_fbsdk_login_icon_iv);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// Picking row 1 fills the account field with that account.
		list.performItemClick(null, 1, 1);
		assertEquals("7@google", ((TextView) login.findViewById(R.id.et_com_solmera_sdk_account_number)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_com_solmera_sdk_history_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The delete click only opens a confirm dialog; all three rows stay until it is accepted.
		assertEquals(3, list.getAdapter().getCount());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion runs after the confirm click, once the main looper is idled, and a reloaded
		// adapter then holds two accounts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, new AccountListAdapter(game, null).getCount());
	}

	@Test
	public void facebookAndGoogleButtonsLogInAndLogoutEndsThem() throws Exception {
		Activity game = InitSignInTest.initSdk(null);
		SDKLoginActivity login = open(game);
		click(login, R.id.com_solmera_fbsdk_fackbook_login_btn);
		assertClosedOk(login);
		// A Facebook login names the user by the Graph business id plus "@facebook".
		assertEquals(StandInGraph.BUSINESS_ID + "@facebook", LoginUtils.getInstance().currUserName);
		String last = InitSignInTest.server.requests.get(InitSignInTest.server.requests.size() - 1);
		// The login request marks a business id and sends the form-encoded email, with @ as %40.
		assertTrue(last, last.contains("is_fb_business=1") && last.contains("email=standin.user%40example.com"));

		LoginUtils.getInstance().logout();
		assertFalse(LoginUtils.getInstance().isLogined());
		assertNull(LoginUtils.getInstance().facebookSession);
		// Closing the Facebook session finishes later than logout returns, so the test waits for
		// it.
		Host.until(() -> Session.getActiveSession().isClosed());

		login = open(game);
		click(login, R.id.sign_in_button);
		assertClosedOk(login);
		// Google sign-in names the user by the account id plus "@google".
		assertEquals("110000000000000000101@google", LoginUtils.getInstance().currUserName);
		login = open(game);
		// Facebook login works again after the logout above.
		click(login, R.id.com_solmera_fbsdk_fackbook_login_btn);
		assertClosedOk(login);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeScreenTakesTheLandscapeLayout() throws Exception {
		SDKLoginActivity login = open(InitSignInTest.initSdk(null));
		View form = (View) login.findViewById(R.id.iv_sdk_login_icon).getParent();
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) form.getParent()).getOrientation());
	}
}
