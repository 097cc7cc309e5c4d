/*
 * Holds the store's currency code as one shared constant.
 */
package com.solmera.fbsdk;

public class SolmeRaApplication {
	/**
	 * 商店幣別 (googleplay_tw)
	 */
	public static final String CURRENCY_CODE = "TWD";
}
