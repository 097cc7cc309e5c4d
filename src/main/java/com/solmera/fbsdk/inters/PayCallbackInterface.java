/*
 * Payment result callback: failure with a message, or success with or without counts.
 */
package com.solmera.fbsdk.inters;

public interface PayCallbackInterface {
	public void onPayFailure(String erromsg);
	public void onPaySuccess();
	/**
	 * 有vip返利和glbi返利
	 */
	public void onPaySuccess(int back_vip,int back_glbi);
}
