/*
 * Runs an email registration screen that also offers Facebook and Google sign-in, picking a
 * landscape or portrait layout. The register button checks the input, then sends account,
 * password, device id and app secret to the configured server's register path through the shared
 * LoginUtils singleton. registerHandler parses the JSON reply and reports the outcome to
 * mLoginCallbackInterface. onResume hands that same callback to LoginUtils, which also holds the
 * config, the device id and the Google client. The layout is rebuilt on each orientation change,
 * so every view reference is fetched again.
 */
package com.solmera.fbsdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberen.resource.R;
import com.appsflyer.AppsFlyerLib;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.gson.Gson;
import com.solmera.fbsdk.FBLoginBaseActivity;
import com.solmera.fbsdk.bean.GenBean;
import com.solmera.fbsdk.bean.ResultBean;
import com.solmera.fbsdk.inters.LoginCallbackInterface;
import com.solmera.fbsdk.utils.DialogUtils;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SDKRegisterActivity extends FBLoginBaseActivity {
	private EditText mRegisterEmail;
	private EditText mRegisterPassowrd;
	private TextView mEmailError;
	private Button mSubmitRegister;
	private CheckBox mAgreementCheckbox;
	private LoginButton mFacebookLogin;
	private SignInButton mGoogleLogin;
	private TextView mTitleLeft;
	private TextView mTitle;
	private ImageView mTitleRight;
	private LoginUtils loginUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_solmera_sdk_activity_register);
		loginUtils = LoginUtils.getInstance();
		// getOrientation sets the layout a second time and binds the views, so in landscape the
		// portrait layout set above is replaced, and no view field is usable before this call.
		getOrientation();
	}
	
	/**
	 * Chooses the layout from the current orientation; if the orientation is neither landscape nor
	 * portrait, the layout already set stays, and initView still rebinds.
	 */
	private void getOrientation() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.com_solmera_sdk_activity_register_horizoltal);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.com_solmera_sdk_activity_register);
		}
		// Must follow every setContentView, because the old view references belong to the
		// discarded layout.
		initView();
	}

	/* 初始化界面布局 */
	private void initView() {
		mTitleLeft = (TextView) findViewById(R.id.tv_com_solmera_sdk_title_left);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitleLeft.setOnClickListener(backOnClickListener);
		mTitle = (TextView) findViewById(R.id.tv_com_solmera_sdk_title);
		mTitle.setText(getString(R.string.com_solmera_fbsdk_reg_text));
		mTitleRight  = (ImageView) findViewById(R.id.iv_com_solmera_sdk_title_right);
		mTitleRight.setVisibility(View.GONE);
		
		mRegisterEmail = (EditText) findViewById(R.id.com_solmera_sdk_register_email);
		mRegisterPassowrd = (EditText) findViewById(R.id.com_solmera_sdk_register_password);
		mSubmitRegister = (Button) findViewById(R.id.btn_com_solmera_sdk_register);
		mSubmitRegister.setOnClickListener(registerClickListener);
		mAgreementCheckbox = (CheckBox) findViewById(R.id.com_solmera_sdk_register_agreement_checkbox);
		mEmailError = (TextView) findViewById(R.id.tv_com_solmera_sdk_register_error);
		mFacebookLogin = (LoginButton) findViewById(R.id.com_solmera_fbsdk_fackbook_login_btn);
		// Asks Facebook only for the "email" read permission.
		mFacebookLogin.setReadPermissions(Arrays.asList("email"));
		mFacebookLogin.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// Hands the follow-up to LoginUtils together with this activity's current loading
				// dialog.
				LoginUtils.getInstance().doFbGet(SDKRegisterActivity.this, dialog);
			}
		});
		mGoogleLogin = (SignInButton) findViewById(R.id.sign_in_button);
		mGoogleLogin.setOnClickListener(gooleClickListener);
	}

	/* 返回 */
	private OnClickListener backOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	/* 注册按钮点击事件 */
	private OnClickListener registerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String username = mRegisterEmail.getText().toString().trim();
			String pwd = mRegisterPassowrd.getText().toString().trim();
			String confirm_pwd = mRegisterPassowrd.getText().toString().trim();
			// With the agreement box unchecked, the click does nothing and shows no error.
			if (mAgreementCheckbox.isChecked()) {
				// Checks run in order: empty account, email format, empty password, password
				// match. Only the first failing check's message is shown in mEmailError.
				if (StringUtils.isEmpty(username)) {
					mEmailError.setVisibility(View.VISIBLE);
					mEmailError.setText(StringUtils.getLocalizedString(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_username_null_text));
				} else if (StringUtils.isEmail(username)) {
					if (StringUtils.isEmpty(pwd)) {
						mEmailError.setVisibility(View.VISIBLE);
						mEmailError.setText(StringUtils.getLocalizedString(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_pwd_null_text));
					} else if (pwd.equals(confirm_pwd)) {
						// The loading dialog stays up until registerHandler or the login callback
						// hides it.
						popDialog(R.string.com_solmera_fbsdk_reging_text);
						Map<String, String> args = new HashMap<String, String>();
						args.put("account", username);
						args.put("password", pwd);
						args.put("device", LoginUtils.getInstance().deviceId);
						// The request is only sent once LoginUtils has its config loaded.
						if (LoginUtils.getInstance().mConfigBean != null) {
							args.put("secret", LoginUtils.getInstance().mConfigBean.app_secret);
							// The register path is appended to the configured base url, so a base
							// U becomes U + "/m/mapp/register".
							String path  = LoginUtils.getInstance().mConfigBean.url + "/m/mapp/register";
							// registerHandler tells user registration from tourist binding by
							// comparing msg.arg1 with these type constants.
							loginUtils.loginMethod(path, args, registerHandler, LoginUtils.TYPE_USER);
						}
						mEmailError.setVisibility(View.GONE);
						mEmailError.setText("");
					} else {
						mEmailError.setVisibility(View.VISIBLE);
						mEmailError.setText(StringUtils.getLocalizedString(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_pwd_not_same_text));
					}
				} else {
					mEmailError.setVisibility(View.VISIBLE);
					mEmailError.setText(StringUtils.getLocalizedString(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_email_reg_only_text));
				}
			}
		}
	};
	
	/* 处理注册(2000)和绑定(1000)请求的返回结果 */
	private Handler registerHandler = new Handler() {

		// Expects msg.obj to hold the raw JSON reply. An empty or null reply only hides the
		// dialog.
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (!StringUtils.isEmpty(result)) {
				Log.e("solmera", "return:"+result);
	            Gson gson = new Gson();
	            // The reply is parsed first into GenBean, for ret and msg. On success it is parsed
	            // again as ResultBean for the session data.
	            GenBean genBean = gson.fromJson(result, GenBean.class);
	            hideDialog();
	            // A ret of 0 is success; any other value is a server-side failure whose text is in
	            // genBean.msg.
	            if (genBean.ret == 0) {//调用成功
	            	ResultBean resultBean = gson.fromJson(result, ResultBean.class);
	            	LoginUtils.getInstance().saveCurrInfo(resultBean.msg);
	            	if (msg.arg1 == LoginUtils.TYPE_USER) {
	            		DialogUtils.showToast(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_reg_success_text);
	            	} else if (msg.arg1 == LoginUtils.TYPE_TOURIST) {
	            		DialogUtils.showToast(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_bind_success_text);
	            	}
	            	// Calling the callback directly hides the dialog, sets RESULT_OK and closes
	            	// the screen.
	            	mLoginCallbackInterface.onLoginSuccess();
	            	// The "registration" tracking event is sent for both user registration and
	            	// tourist binding.
	            	AppsFlyerLib.sendTrackingWithEvent(SDKRegisterActivity.this, "registration", "");
	            } else {
	            	// The failure toast gets a localized prefix for tourist or user requests; any
	            	// other type shows only the server text.
	            	if (msg.arg1 == LoginUtils.TYPE_TOURIST) {
	            		DialogUtils.showToast(SDKRegisterActivity.this, StringUtils.getLocalizedString(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_bind_failured_text)+" "+genBean.msg);
	            	} else if (msg.arg1 == LoginUtils.TYPE_USER) {
	            		DialogUtils.showToast(SDKRegisterActivity.this, StringUtils.getLocalizedString(SDKRegisterActivity.this, R.string.com_solmera_fbsdk_reg_failed_text)+" "+genBean.msg);
					} else {
						DialogUtils.showToast(SDKRegisterActivity.this, genBean.msg.toString());
					}
	            	// onLoginFailure only hides the dialog, so the screen stays open for another
	            	// try.
	            	mLoginCallbackInterface.onLoginFailure();
					DialogUtils.showToast(SDKRegisterActivity.this, genBean.msg.toString());
	            }
			} else {
				hideDialog();
			}
		}
	};

	/**
	 * Shared with LoginUtils through onResume. Both outcomes hide the dialog, and only success
	 * ends the activity with RESULT_OK.
	 */
	private LoginCallbackInterface mLoginCallbackInterface = new LoginCallbackInterface() {

		@Override
		public void onLoginSuccess() {
			hideDialog();
			setResult(Activity.RESULT_OK);
			finish();
			
		}

		@Override
		public void onLoginFailure() {
			hideDialog();
		}
	};

	public OnClickListener gooleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A failure to show the loading dialog is only logged, so the sign-in still goes
			// ahead.
			try {
				popDialog(R.string.com_solmera_fbsdk_logining_text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Records on the shared LoginUtils that the user started a Google sign-in.
			LoginUtils.getInstance().mSignInClicked = true;
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SDKRegisterActivity.this);
			// With Play services present, an already connected client logs in at once; otherwise
			// connect() starts an asynchronous connection.
			if (available == ConnectionResult.SUCCESS) {
				if (LoginUtils.getInstance().mGoogleApiClient.isConnected()) {
					LoginUtils.getInstance().loginWithGoogle();
				} else {
					LoginUtils.getInstance().mGoogleApiClient.connect();
				}
			} else {
				// The Play services error dialog is shown with REQUEST_CODE_SIGN_IN as its request
				// code.
				GooglePlayServicesUtil.getErrorDialog(available, SDKRegisterActivity.this, LoginUtils.REQUEST_CODE_SIGN_IN).show();
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on every resume so the singleton reports results to this instance
		// rather than to a screen shown earlier.
		LoginUtils.getInstance().setOnLoginListener(mLoginCallbackInterface);

	}

	/**
	 * Replaces the dialog field with a new loading dialog for the given string resource, so
	 * hideDialog always acts on the latest one.
	 */
	private void popDialog(int resid) {
		dialog = DialogUtils.getLoadingDialog(this, resid);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	private void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Rebuilds the layout for the new orientation and rebinds every view. The fields in the new
	 * layout start from their layout defaults.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getOrientation();
	}

}
