/*
 * Describes a payment channel, which counts as official when taocan holds at least one product.
 */
package com.solmera.fbsdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PayChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String title;
	public String pic;
	public String payurl;
	public ArrayList<ProductInfo> taocan;
	
	public boolean isOfficial() {
		return taocan != null && taocan.size() != 0 ;
	}
}
