package com.solberen.magellan.sdk;

/**
 * The BenJie QQ package's SDK: its orders are the Benjie orders SimplePlatformSDK.pay makes.
 */
public class BenJiePlatformSDK extends SimplePlatformSDK {
}
