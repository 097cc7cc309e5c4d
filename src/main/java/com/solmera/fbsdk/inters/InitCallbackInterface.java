/*
 * Init callback pair; GameActivity opens the login screen on success.
 */
package com.solmera.fbsdk.inters;

public interface InitCallbackInterface {
	public void onInitSuccess();
	public void onInitFailure();
}
