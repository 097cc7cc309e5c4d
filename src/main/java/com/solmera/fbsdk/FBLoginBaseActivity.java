package com.solmera.fbsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.solberen.resource.R;
import com.solmera.fbsdk.utils.DialogUtils;
import com.solmera.fbsdk.utils.LoginUtils;

/**
 * Base of the login screens: keeps LoginUtils.facebookSession on the Facebook session of the
 * screen once it opens (or is open already), and hands activity results to the session and to the Google sign-in.
 * dialog starts as the logging-in dialog that the Facebook login shows.
 */
public class FBLoginBaseActivity extends Activity {

	protected Dialog dialog;

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				LoginUtils.getInstance().facebookSession = session;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = DialogUtils.getLoadingDialog(this, R.string.com_solmera_fbsdk_logining_text);
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(this);
			Session.setActiveSession(session);
		}
		session.addCallback(statusCallback);
		if (session.isOpened()) {
			LoginUtils.getInstance().facebookSession = session;
		}
	}

	@Override
	protected void onDestroy() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(statusCallback);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		LoginUtils.getInstance().activityResultListener.onActivityResult(requestCode, resultCode, data);
	}
}
