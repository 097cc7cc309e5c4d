/*
 * Callback with separate no-argument notifications for login success and failure.
 */
package com.solmera.fbsdk.inters;

public interface LoginCallbackInterface {
	public void onLoginSuccess();
	public void onLoginFailure();
}
