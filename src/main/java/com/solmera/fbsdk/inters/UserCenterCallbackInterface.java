/*
 * Single-method callback notified when the user logs out.
 */
package com.solmera.fbsdk.inters;

public interface UserCenterCallbackInterface {
	public void onLogout();
}
