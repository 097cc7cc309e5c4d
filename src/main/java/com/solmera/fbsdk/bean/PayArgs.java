/*
 * Builds the parameters for a payment request from per-purchase fields plus the current uid, sid
 * and role held by the LoginUtils singleton. toMap gives the named parameters. toList gives the
 * same nine values without keys, sorted, and sign() hashes the signing key followed by those
 * values with MD5. The no-argument constructor needs LoginUtils' config loaded, because it derives
 * the callback url from it.
 */
package com.solmera.fbsdk.bean;

import android.util.Log;

import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayArgs implements Serializable {
	private static final long serialVersionUID = 1L;

	public String taocan_type = "0";
	
	private String productid = "";
	
	private String imei = "00000001";
	
	private String agentid = "googleplay_tw";
	
	public String appExtra1 = "";
	
	public String appExtra2 = "";
	
	public String app_callback_url = "";
	
	/**
	 * Neither toMap nor toList includes this field or taocan_type, so neither affects the
	 * signature.
	 */
	public int charge_multiple = 1;//默认1
	
	
	public PayArgs(){
		// The callback url is the configured base plus "/m/delivery/index/" plus gid, so base U
		// with gid 7 gives U/m/delivery/index/7. The five-argument constructor leaves it empty.
		app_callback_url = LoginUtils.getInstance().mConfigBean.url+"/m/delivery/index/"+LoginUtils.getInstance().gid;
	}
	public PayArgs(String productid, String imei, String agentid, String appExtra1, String appExtra2) {
		super();
		this.productid = productid;
		this.imei = imei;
		this.agentid = agentid;
		this.appExtra1 = appExtra1;
		this.appExtra2 = appExtra2;
	}

	

	@Override
	public String toString() {
		return "PayArgs [taocan_type=" + taocan_type + ", sid=" + LoginUtils.getInstance().currSid + ", roleid=" + LoginUtils.getInstance().currRoleid + ", productid=" + productid + ", imei=" + imei + ", agentid=" + agentid + ", appExtra1=" + appExtra1 + ", appExtra2=" + appExtra2 + ", app_callback_url=" + app_callback_url + "]";
	}
	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setAgentid(String agentid) {
		// Empty or null input restores the default agent id instead of clearing it.
		if (StringUtils.isEmpty(agentid)) {
			this.agentid = "googleplay_tw";
		} else {
			this.agentid = agentid;
		}
	}

	public String getAgentid() {
		return agentid;
	}

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(LoginUtils.getInstance().currKingnetid));
		map.put("sid", LoginUtils.getInstance().currSid);
		// openuid is the uid alone when no role is set, otherwise uid and role joined by "|", so
		// uid 1001 with role r5 gives "1001|r5".
		if (StringUtils.isEmpty(LoginUtils.getInstance().currRoleid)) {
			map.put("openuid", String.valueOf(LoginUtils.getInstance().currKingnetid));
		} else {
			map.put("openuid", String.valueOf(LoginUtils.getInstance().currKingnetid) + "|" + LoginUtils.getInstance().currRoleid);
		}
		map.put("productid", this.getProductid());
		map.put("imei", this.getImei());
		map.put("agentid", this.getAgentid());
		map.put("appExtra1", this.appExtra1);
		map.put("appExtra2", this.appExtra2);
		map.put("app_callback_url", this.app_callback_url);
		return map;
	}

	public List<String> toList() {
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(LoginUtils.getInstance().currKingnetid));
		list.add(LoginUtils.getInstance().currSid);
		if (StringUtils.isEmpty(LoginUtils.getInstance().currRoleid)) {
			list.add(String.valueOf(LoginUtils.getInstance().currKingnetid));
		} else {
			list.add(String.valueOf(LoginUtils.getInstance().currKingnetid) + "|" + LoginUtils.getInstance().currRoleid);
		}
		list.add(this.getProductid());
		list.add(this.getImei());
		list.add(this.getAgentid());
		list.add(this.appExtra1);
		list.add(this.appExtra2);
		list.add(this.app_callback_url);
		// Values are sorted in String order with their keys dropped, so the signature depends only
		// on the values. A null value, such as an unset sid, makes the sort throw.
		Collections.sort(list);
		Log.e("solmera", list.toString());
		return list;
	}

	/* md5(签名密钥 + 排序后的参数值) */
	public String sign() {
		List<String> list = this.toList();
		StringBuilder sb = new StringBuilder("YOUR_PAY_SIGN_KEY");
		for (String val : list) {
			sb.append(val);
		}
		return StringUtils.md5(sb.toString());
	}

}
