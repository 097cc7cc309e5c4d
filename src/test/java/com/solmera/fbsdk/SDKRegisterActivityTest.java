/*
 * Tests the register screen opened from the login screen. Invalid forms show their message in the
 * error view without sending any request. A valid form registers, closes the register screen with
 * RESULT_OK and, once that result is delivered, the login screen too. Registering a taken email
 * keeps the screen open with the server's message. With no config loaded, nothing is sent.
 */
package com.solmera.fbsdk;

import static com.solmera.fbsdk.SDKLoginActivityTest.click;
import static com.solmera.fbsdk.SDKLoginActivityTest.text;
import static com.solmera.fbsdk.SDKLoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solberen.resource.R;
import com.solmera.fbsdk.activity.SDKLoginActivity;
import com.solmera.fbsdk.activity.SDKRegisterActivity;
import com.solmera.fbsdk.utils.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKRegisterActivityTest {

	@Test
	public void registerChecksTheFormThenRegistersAndClosesTheLoginScreen() throws Exception {
		SDKLoginActivity login = SDKLoginActivityTest.open(InitSignInTest.initSdk(null));
		click(login, R.id.btn_com_solmera_sdk_register);
		// The login screen starts registration for a result, so the intent is taken from its
		// shadow to build the register screen.
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		SDKRegisterActivity register = Robolectric.buildActivity(SDKRegisterActivity.class, started.intent).setup().get();
		TextView error = (TextView) register.findViewById(R.id.tv_com_solmera_sdk_register_error);
		// The request count is taken before the form checks, so the test can prove none of them
		// reached the server.
		int requests = InitSignInTest.server.requests.size();
		click(register, R.id.btn_com_solmera_sdk_register);
		// With the agreement box unchecked, the register button shows no error.
		assertEquals(View.GONE, error.getVisibility());
		click(register, R.id.com_solmera_sdk_register_agreement_checkbox);
		String email = "reg" + System.nanoTime() + "@example.com";
		// Each case gives email, password and expected message: empty fields fail on the name
		// first, a non-email fails on format, and a valid email with no password fails on the
		// password.
		String[][] cases = { { "", "", text(R.string.com_solmera_fbsdk_username_null_text) },
				{ "not-an-email", "pw", text(R.string.com_solmera_fbsdk_email_reg_only_text) },
				{ email, "", text(R.string.com_solmera_fbsdk_pwd_null_text) } };
		for (String[] c : cases) {
			type(register, R.id.com_solmera_sdk_register_email, c[0]);
			type(register, R.id.com_solmera_sdk_register_password, c[1]);
			click(register, R.id.btn_com_solmera_sdk_register);
			assertEquals(c[2], error.getText().toString());
		}
		assertEquals(requests, InitSignInTest.server.requests.size());
		type(register, R.id.com_solmera_sdk_register_password, "pw123");
		click(register, R.id.btn_com_solmera_sdk_register);
		SDKLoginActivityTest.assertClosedOk(register);
		assertEquals(text(R.string.com_solmera_fbsdk_reg_success_text), ShadowToast.getTextOfLatestToast());
		assertEquals(email, LoginUtils.getInstance().currUserName);
		// Delivering the register screen's OK result to the login screen makes it close as well.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
		SDKLoginActivityTest.assertClosedOk(login);

		// An empty intent opens the register screen on its own, with no login screen behind it.
		register = Robolectric.buildActivity(SDKRegisterActivity.class, new Intent()).setup().get();
		click(register, R.id.com_solmera_sdk_register_agreement_checkbox);
		type(register, R.id.com_solmera_sdk_register_email, email);
		type(register, R.id.com_solmera_sdk_register_password, "other");
		click(register, R.id.btn_com_solmera_sdk_register);
		// The server's reason follows the failed-registration text after a space.
		String taken = text(R.string.com_solmera_fbsdk_reg_failed_text) + " this email is already registered";
		Host.until(() -> ShadowToast.showedToast(taken));
		assertFalse(register.isFinishing());

		com.solmera.fbsdk.bean.ConfigBean config = LoginUtils.getInstance().mConfigBean;
		LoginUtils.getInstance().mConfigBean = null; // config not loaded yet: register sends nothing
		requests = InitSignInTest.server.requests.size();
		click(register, R.id.btn_com_solmera_sdk_register);
		assertEquals(requests, InitSignInTest.server.requests.size());
		// Put back after the check.
		LoginUtils.getInstance().mConfigBean = config;
	}
}
