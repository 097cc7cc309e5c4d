/*
 * Shows the account login screen and starts logins by saved token, by password, as a tourist,
 * through Facebook and through Google. getOrientation picks the layout, puts a new account list
 * adapter on the shared LoginUtils instance, then runs initView and initData; rotation reruns the
 * same steps. Token, password and tourist requests go through LoginUtils.loginMethod and come back
 * to loginHandler. loginHandler parses the JSON with Gson, updates and saves the account list,
 * then calls mLoginCallbackInterface, whose success path closes the screen with RESULT_OK.
 * Checkbox states are stored as preferences, and autoLogin reads the auto-login one on every
 * onResume.
 */
package com.solmera.fbsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solberen.resource.R;
import com.appsflyer.AppsFlyerLib;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.LoginButton.UserInfoChangedCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.gson.Gson;
import com.solmera.fbsdk.FBLoginBaseActivity;
import com.solmera.fbsdk.bean.AccountListAdapter;
import com.solmera.fbsdk.bean.AccountListAdapter.DataChangeListener;
import com.solmera.fbsdk.bean.GenBean;
import com.solmera.fbsdk.bean.ResultBean;
import com.solmera.fbsdk.inters.LoginCallbackInterface;
import com.solmera.fbsdk.utils.DialogUtils;
import com.solmera.fbsdk.utils.FileCacheUtils;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.PreferencesUtils;
import com.solmera.fbsdk.utils.ResourceUtil;
import com.solmera.fbsdk.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Login activity that reports RESULT_OK to its caller after a successful login or registration,
 * and RESULT_CANCELED when the title's right icon is tapped; the loading dialog it shows and hides
 * is the inherited dialog field.
 */
public class SDKLoginActivity extends FBLoginBaseActivity {
    /**
     * Preference key read by autoLogin and written by the auto-login checkbox listener.
     */
    public static final String AUTOLOGIN = "autoLogin";
    /**
     * Preference key for the remember-password box; initData reads it from the default shared
     * preferences and the checkbox listener writes it through PreferencesUtils.
     */
    public static final String REMEMBERPASSWORD = "rememberPassword";
    /**
     * Request code for the registration screen; onActivityResult matches it to close this screen
     * once registration returns RESULT_OK.
     */
    private static final int REQUEST_REGISTER_CODE = 0x9012;
    /**
     * App logo, loaded from the file cache under the LoginUtils cacheFileLogo name.
     */
    private ImageView mIcon;

    /** 当前登录账号 */
    private EditText mAccountNum;
    /** 下拉框 */
    private LinearLayout mPullDwon;

    /** 当前密码 */
    private EditText mPassowrd;

    /**
     * Hidden in initView and given no listener.
     */
    private TextView mForgotPassword;
    /** 当前图标 */
    private ImageView mAccountIcon;

    /** 快速登录按钮 */
    private LinearLayout mTouristLogin;
    /** 登录按钮 */
    private Button mLogin;
    /** 注册按钮 */
    private Button mRegister;
    /** facebook登录 */
    private LoginButton mFacebookLogin;
    /** google登录 */
    private SignInButton mGoogleLogin;

    /**
     * Both checkboxes only store their state; autoLogin re-syncs the auto-login box from
     * preferences on each resume.
     */
    private CheckBox mRememberPasswordCheckbox;
    private CheckBox mAutoLoginCheckbox;

    /** Popwindow */
    private PopupWindow pullDwonPopupWindow;

    /**
     * Title bar: the left text is hidden and the right icon closes the screen.
     */
    private TextView mTitle, mTitleLeft;
    private ImageView mTitleRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup lives in getOrientation so that onConfigurationChanged can rerun it.
        getOrientation();
    }

    /**
     * 判断横竖屏加载对应资源文件
     */
    private void getOrientation() {
        // initView looks up the same view ids whichever of the two layouts is set here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.com_solmera_sdk_activity_login_horizoltal);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.com_solmera_sdk_activity_login);
        }
        // Every call puts a new adapter on the LoginUtils singleton, rotation included, and the
        // pull-down list and the login code read saved accounts through that field. Deleting an
        // entry resets the shared savePosition to 0, whatever the position or remain values are.
        LoginUtils.getInstance().accountListAdapter = new AccountListAdapter(this,
                new DataChangeListener() {

                    @Override
                    public void onItemDelete(int position, int remain) {
                        LoginUtils.savePosition = 0;
                    }
                });
        // initView must run first, because initData reads the checkboxes and text fields that
        // initView assigns.
        initView();
        initData();
    }

    private void initView() {
        mIcon = (ImageView) findViewById(R.id.iv_sdk_login_icon);
        // The logo comes from the file cache, not from the app's resources.
        mIcon.setImageDrawable(FileCacheUtils.getImageFromCache(this,
                LoginUtils.getInstance().cacheFileLogo));

        mTitleLeft = (TextView) findViewById(R.id.tv_com_solmera_sdk_title_left);
        mTitleLeft.setVisibility(View.GONE);

        mTitle = (TextView) findViewById(R.id.tv_com_solmera_sdk_title);
        mTitle.setText(getString(R.string.com_solmera_fbsdk_login_text));

        mTitleRight = (ImageView) findViewById(R.id.iv_com_solmera_sdk_title_right);
        mTitleRight.setVisibility(View.VISIBLE);
        // Closing through this icon reports RESULT_CANCELED to the caller.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mAccountNum = (EditText) findViewById(R.id.et_com_solmera_sdk_account_number);

        mPullDwon = (LinearLayout) findViewById(R.id.iv_com_solmera_sdk_login_tip);
        mPullDwon.setOnClickListener(pullDwonOnClickListener);

        mPassowrd = (EditText) findViewById(R.id.et_com_solmera_sdk_password);

        mForgotPassword = (TextView) findViewById(R.id.tv_com_solmera_sdk_forgot_password);
        mForgotPassword.setVisibility(View.GONE);

        mAccountIcon = (ImageView) findViewById(R.id.iv_com_solmera_sdk_account_icon);

        mLogin = (Button) findViewById(R.id.btn_com_solmera_sdk_login);
        mTouristLogin = (LinearLayout) findViewById(R.id.ll_com_solmera_sdk_tourist_login);
        mTouristLogin.setOnClickListener(touristLoginClickListener);
        // A stored tourist uid of 0 means there is none. Otherwise it is appended to the label, so
        // a label "Quick login" with uid 1234 becomes "Quick login(1234)".
        if (LoginUtils.getInstance().accountListAdapter.getTouristUid() != 0) {
            TextView touristTextView = (TextView) mTouristLogin
                    .findViewById(R.id.tv_com_solmera_sdk_tourist_login);
            touristTextView.setText(String.format("%1$s(%2$d)", touristTextView.getText(),
                    LoginUtils.getInstance().accountListAdapter.getTouristUid()));
        }

        mRegister = (Button) findViewById(R.id.btn_com_solmera_sdk_register);
        mRegister.setOnClickListener(registerLoginClickListener);

        mFacebookLogin = (LoginButton) findViewById(R.id.com_solmera_fbsdk_fackbook_login_btn);
        // Only the email read permission is requested. Once the Facebook user info is fetched,
        // LoginUtils.doFbGet carries on with this screen's loading dialog.
        mFacebookLogin.setReadPermissions(Arrays.asList("email"));
        mFacebookLogin.setUserInfoChangedCallback(new UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                LoginUtils.getInstance().doFbGet(SDKLoginActivity.this, dialog);
            }
        });

        mGoogleLogin = (SignInButton) findViewById(R.id.sign_in_button);
        mGoogleLogin.setOnClickListener(gooleClickListener);

        mRememberPasswordCheckbox = (CheckBox) findViewById(R.id.remember_password_ckeckbox);
        mRememberPasswordCheckbox.setOnCheckedChangeListener(rpcCheckedChangeListener);

        mAutoLoginCheckbox = (CheckBox) findViewById(R.id.auto_login_ckeckbox);
        mAutoLoginCheckbox.setOnCheckedChangeListener(alCheckedChangeListener);

    }

    /** 初始化软件设置 */
    private void initData() {
        // Entry 0 of the account list prefills the form while remember password is checked: the
        // stored REMEMBERPASSWORD value, or the layout's default when none is stored.
        mRememberPasswordCheckbox.setChecked(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(REMEMBERPASSWORD, mRememberPasswordCheckbox.isChecked()));
        // get(0) is null when no account is saved, and the prefill is then skipped.
        BasicNameValuePair resultInfo = LoginUtils.getInstance().accountListAdapter.get(0);
        if (mRememberPasswordCheckbox.isChecked() && resultInfo != null) {
            // The field gets a fixed string resource, not a stored password. When a token is
            // stored for the prefilled name, userLogin sends that token and leaves the password
            // out of the request.
            mPassowrd.setText(getString(R.string.com_solmera_sdk_login_pwd));
            mAccountNum.setText(resultInfo.getName());
            // Places the cursor at the end of the prefilled name.
            mAccountNum.setSelection(mAccountNum.getText().toString().length());
            // The default icon is the drawable named "icon_" plus the configured platform, so
            // platform "abc" looks up "icon_abc". A Facebook or Google account name replaces it
            // with that service's icon.
            Drawable drawable = getResources().getDrawable(
                    ResourceUtil.getDrawableId(this,
                            "icon_" + LoginUtils.getInstance().mConfigBean.platform));
            if (StringUtils.isFBLogin(resultInfo.getName())) {
                drawable = getResources().getDrawable(R.drawable.com_solmera_fbsdk_fb_icon);
            } else if (StringUtils.isGoogleLogin(resultInfo.getName())) {
                drawable = getResources()
                        .getDrawable(R.drawable.common_signin_btn_icon_normal_dark);
            }
            mAccountIcon.setImageDrawable(drawable);
        }
        mLogin.setOnClickListener(loginClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoLogin runs on every resume, so coming back from an unsuccessful registration runs
        // the automatic login again while it is switched on.
        autoLogin();
        // Gives LoginUtils the same callback that loginHandler calls on success or failure.
        LoginUtils.getInstance().setOnLoginListener(mLoginCallbackInterface);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_REGISTER_CODE:
            // A canceled or failed registration leaves this screen open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            break;
        default:
            // Other request codes are passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * 根据设置同步自动登录选项，开启时自动登录
     */
    private void autoLogin() {
        boolean isAutoLogin = PreferencesUtils.getBoolean(this, AUTOLOGIN);
        // Syncs the box with the stored flag. The login then uses whatever the fields hold, such
        // as the entry-0 prefill from initData.
        mAutoLoginCheckbox.setChecked(isAutoLogin);
        if (isAutoLogin) {
            userLogin();
        }
    }

    private void userLogin() {
        // Without a config there is no server url or secret, so the request is skipped with no
        // message to the user.
        if (LoginUtils.getInstance().mConfigBean == null) {
            return;
        }
        String url = LoginUtils.getInstance().mConfigBean.url + "/m/mapp/login";
        String username = mAccountNum.getText().toString().trim();
        // 如果为空,提示用户输入内容
        if (StringUtils.isEmpty(username)) {
            Toast.makeText(SDKLoginActivity.this,
                    getString(R.string.com_solmera_fbsdk_username_null_text), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String password = mPassowrd.getText().toString().trim();
        // 根据用户名获取已保存的token
        String token = LoginUtils.getInstance().accountListAdapter.get(username);
        // A stored token wins over the typed password: the request carries account, device and
        // token, with no password and no secret. An empty password is rejected only when no token
        // exists.
        if (token != null) {
            popDialog(R.string.com_solmera_fbsdk_logining_text);
            Map<String, String> params = new HashMap<String, String>();
            params.put("account", username);
            params.put("device", LoginUtils.getInstance().deviceId);
            params.put("token", token);
            // Both branches post to the same login path under the configured url and answer
            // through loginHandler tagged TYPE_LOGIN.
            LoginUtils.getInstance().loginMethod(url, params, loginHandler, LoginUtils.TYPE_LOGIN);
        }
        // 如果密码内容为空，提示用户填入密码
        else if (StringUtils.isEmpty(password)) {
            Toast.makeText(SDKLoginActivity.this,
                    getString(R.string.com_solmera_fbsdk_pwd_null_text), Toast.LENGTH_SHORT).show();
        } else {
            popDialog(R.string.com_solmera_fbsdk_logining_text);
            Map<String, String> params = new HashMap<String, String>();
            params.put("account", username);
            params.put("device", LoginUtils.getInstance().deviceId);
            params.put("password", password);
            // Password logins also send the app secret from the config.
            params.put("secret", LoginUtils.getInstance().mConfigBean.app_secret);
            LoginUtils.getInstance().loginMethod(url, params, loginHandler, LoginUtils.TYPE_LOGIN);
        }
    }

    /**
     * 下拉框触发器
     */
    private OnClickListener pullDwonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click toggles the list: the second click dismisses the open popup, and each
            // opening inflates a new list bound to the shared adapter.
            if (pullDwonPopupWindow != null && pullDwonPopupWindow.isShowing()) {
                pullDwonPopupWindow.dismiss();
            } else {
                // 获取自定义布局文件.xml的视图
                View pullDown = LayoutInflater.from(SDKLoginActivity.this).inflate(
                        R.layout.com_solmera_sdk_activity_login_popuwindow, null);
                ListView historyDatalist = (ListView) pullDown
                        .findViewById(R.id.com_solmera_fbsdk_account_listview);
                historyDatalist.setAdapter(LoginUtils.getInstance().accountListAdapter);
                historyDatalist.setOnItemClickListener(pullDownItemClickListener);

                View parentView = SDKLoginActivity.this.findViewById(R.id.view_com_solmera_sdk_login_line);
                // The popup takes the width of the divider line view and drops down below that
                // same view.
                int posWidth = parentView.getWidth();
                pullDwonPopupWindow = new PopupWindow(pullDown, posWidth, LayoutParams.WRAP_CONTENT);
                // The empty bitmap background, together with outside-touchable, lets a touch
                // outside the popup dismiss it.
                pullDwonPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
                pullDwonPopupWindow.setOutsideTouchable(true);
                pullDwonPopupWindow.setFocusable(true);
                View anchor = SDKLoginActivity.this.findViewById(R.id.view_com_solmera_sdk_login_line);
                pullDwonPopupWindow.showAsDropDown(anchor);
            }
        }
    };

    private OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            userLogin();
        }
    };

    private OnClickListener touristLoginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginUtils.getInstance().mConfigBean == null) {
                return;
            }
            if (!StringUtils.isEmpty(LoginUtils.getInstance().deviceId)) {
                // 登录
                popDialog(R.string.com_solmera_fbsdk_logining_text);
                String url = LoginUtils.getInstance().mConfigBean.url + "/m/mapp/login";
                Map<String, String> params = new HashMap<String, String>();
                // 使用账号如下
                params.put("account", LoginUtils.getInstance().deviceId
                        + "@tourist");
                params.put("device", LoginUtils.getInstance().deviceId);
                params.put("secret", LoginUtils.getInstance().mConfigBean.app_secret);
                LoginUtils.getInstance().loginMethod(url, params, loginHandler, LoginUtils.TYPE_LOGIN);
            } else {
                // 未获取到DeviceId,弹出提示需允许获取设备信息再尝试快速登录
                DialogUtils.showToast(
                        SDKLoginActivity.this,
                        R.string.com_solmera_fbsdk_can_get_device_id);
            }
        }
    };

    private OnClickListener registerLoginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 跳转到注册界面
            Intent intent = new Intent(SDKLoginActivity.this, SDKRegisterActivity.class);
            startActivityForResult(intent, REQUEST_REGISTER_CODE);
        }
    };

    private OnItemClickListener pullDownItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.e("solmera", String.valueOf(position));
            // Stores the picked index on the shared savePosition. Only the account name is copied
            // into the form, and the password field is left as it is.
            LoginUtils.savePosition = position;
            String accountname = LoginUtils.getInstance().accountListAdapter.get(position)
                    .getName();
            // The icon is chosen by the same account-name checks that initData uses.
            if (StringUtils.isFBLogin(accountname)) {
                mAccountNum.setText(accountname);
                Drawable drawable = getResources().getDrawable(
                        R.drawable.com_solmera_fbsdk_fb_icon);
                mAccountIcon.setImageDrawable(drawable);
            } else if (StringUtils.isGoogleLogin(accountname)) {
                mAccountNum.setText(accountname);
                Drawable drawable = getResources().getDrawable(
                        R.drawable.common_signin_btn_icon_normal_dark);
                mAccountIcon.setImageDrawable(drawable);
            } else {
                mAccountNum.setText(accountname);
                Drawable drawable = getResources().getDrawable(
                        ResourceUtil.getDrawableId(
                                SDKLoginActivity.this,
                                "icon_"
                                        + LoginUtils.getInstance().mConfigBean.platform));
                mAccountIcon.setImageDrawable(drawable);
            }
            // Closes the list after a pick.
            if (pullDwonPopupWindow != null && pullDwonPopupWindow.isShowing()) {
                pullDwonPopupWindow.dismiss();
            }
        }
    };

    /**
     * 登录状态回调处理
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 登录完成，取消掉Login弹出框
            hideDialog();
            String result = (String) msg.obj;
            // A null or empty result only closes the dialog; neither callback method runs.
            if (!StringUtils.isEmpty(result)) {
                Gson gson = new Gson();
                // The result is parsed twice: first as GenBean for ret and msg, then, only when
                // ret is 0, as ResultBean, whose msg holds the user fields.
                GenBean genBean = gson.fromJson(result, GenBean.class);
                // 登录成功
                if (genBean.ret == 0) {// 0-登录成功返回,
                    ResultBean resultBean = gson.fromJson(result, ResultBean.class);
                    LoginUtils.getInstance().saveCurrInfo(resultBean.msg);
                    // For tourists the stored count grows until it passes 3. A count of 3 becomes
                    // 4, and from then on each tourist login shows the welcome toast instead of
                    // counting. The uid is stored either way, so initView can show it in the
                    // tourist label.
                    if (StringUtils.isTourist(resultBean.msg.username)) {
                        // 快速登录
                        if (LoginUtils.getInstance().accountListAdapter.getTouristLoginCount() > 3) {
                            DialogUtils
                                    .showToast(SDKLoginActivity.this,
                                            StringUtils
                                                    .getLocalizedString(
                                                            SDKLoginActivity.this,
                                                            R.string.com_solmera_fbsdk_login_welcome_text));
                        } else {
                            LoginUtils.getInstance().accountListAdapter.addTouristLoginCount();
                        }
                        LoginUtils.getInstance().accountListAdapter
                                .setTouristUid(resultBean.msg.kingnetid);
                    } else {
                        // A named account stores its token under the username, which userLogin
                        // looks up later for token logins; the selection resets to entry 0.
                        LoginUtils.getInstance().accountListAdapter.put(resultBean.msg.username,
                                resultBean.msg.token);
                        LoginUtils.savePosition = 0;
                    }
                    // The list is saved after either branch, and every successful login sends the
                    // "registration" tracking event before the success callback runs.
                    LoginUtils.getInstance().accountListAdapter.save();
                    AppsFlyerLib.sendTrackingWithEvent(SDKLoginActivity.this,
                            "registration", "");
                    mLoginCallbackInterface.onLoginSuccess();
                } else {
                    // 绑定登录失败
                    if (msg.arg1 == LoginUtils.TYPE_TOURIST) {
                        DialogUtils.showToast(
                                SDKLoginActivity.this,
                                StringUtils.getLocalizedString(SDKLoginActivity.this,
                                        R.string.com_solmera_fbsdk_bind_failured_text)
                                        + " " + genBean.msg);
                    } else {
                        DialogUtils.showToast(SDKLoginActivity.this, genBean.msg.toString());
                    }
                    mLoginCallbackInterface.onLoginFailure();
                }
            }
        }
    };

    private LoginCallbackInterface mLoginCallbackInterface = new LoginCallbackInterface() {

        @Override
        public void onLoginSuccess() {
            // hideDialog checks isShowing, so calling it again after loginHandler has already
            // hidden the dialog does nothing more.
            hideDialog();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onLoginFailure() {
            // The screen stays open after a failure so the user can try again.
            hideDialog();
        }

    };

    private OnCheckedChangeListener rpcCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new state is stored right away on every change.
            PreferencesUtils.putBoolean(SDKLoginActivity.this, REMEMBERPASSWORD, isChecked);
        }

    };

    private OnCheckedChangeListener alCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferencesUtils.putBoolean(SDKLoginActivity.this, AUTOLOGIN, isChecked);
        }

    };

    public OnClickListener gooleClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // If showing the dialog throws, the exception is printed and the Google sign-in
                // still goes ahead.
                popDialog(R.string.com_solmera_fbsdk_logining_text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set on the shared LoginUtils before the availability check, so it stays
            // set even when that check fails.
            LoginUtils.getInstance().mSignInClicked = true;
            int available = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(SDKLoginActivity.this);
            // When Google Play services are not available, the loading dialog is closed and the
            // library's error dialog is shown with REQUEST_CODE_SIGN_IN.
            if (available != ConnectionResult.SUCCESS) {
                hideDialog();
                GooglePlayServicesUtil.getErrorDialog(available, SDKLoginActivity.this,
                        LoginUtils.REQUEST_CODE_SIGN_IN).show();
                return;
            }

            // With a connected client the Google login starts right away; otherwise this branch
            // only starts connecting and asks for no login.
            if (LoginUtils.getInstance().mGoogleApiClient.isConnected()) {
                LoginUtils.getInstance().loginWithGoogle();
            } else {
                LoginUtils.getInstance().mGoogleApiClient.connect();
            }
        }
    };

    /**
     * Each call dismisses the showing dialog, then replaces the dialog field with a new one.
     */
    public void popDialog(int msg) {
        hideDialog();
        dialog = DialogUtils.getLoadingDialog(this, msg);
        // getLoadingDialog may return null, and then nothing is shown.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void hideDialog() {
        // The reference is kept after dismissal; the next popDialog replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window does not outlive the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup hangs from a view in the old layout, so it is closed before getOrientation
        // builds a new layout and a new adapter. Typed text is not carried over; the form is
        // refilled from entry 0 only while remember-password is checked.
        if (pullDwonPopupWindow != null && pullDwonPopupWindow.isShowing()) {
            pullDwonPopupWindow.dismiss();
        }
        getOrientation();
    }

    @Override
    protected void onStop() {
        // Does nothing beyond the base class.
        super.onStop();
    }

}
