/*
 * Holds a server reply code and a channel list, and filters the channels by the current payment
 * switches.
 */
package com.solmera.fbsdk.bean;

import com.solmera.fbsdk.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class PayChannelBean {
	public int ret;
	public List<PayChannelInfo> msg;

	/**
	 * msg must be non-null. Returns a new list: official channels are kept only if
	 * isOfficialPayAvailable, and others only if isPlatPayAvailable.
	 */
	public List<PayChannelInfo> filterBySwitch() {
		List<PayChannelInfo> payChannels = new ArrayList<PayChannelInfo>();
		for (PayChannelInfo payChannelInfo : msg) {
			if (payChannelInfo.isOfficial()) {
				if (LoginUtils.getInstance().isOfficialPayAvailable()) {
					payChannels.add(payChannelInfo);
				}
			} else {
				if (LoginUtils.getInstance().isPlatPayAvailable()) {
					payChannels.add(payChannelInfo);
				}
			}
		}
		return payChannels;
	}

}
