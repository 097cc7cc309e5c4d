/*
 * Plain holder for app settings used by login and payment code, with debug on and three attempts
 * by default; toString leaves out package_name and attempt_num.
 */
package com.solmera.fbsdk.bean;

public class ConfigBean {
	public String app_secret;

	public String resource_id;

	public String google_id;

	public String product_icon_path;

	public String platform;

	public String url;
	
	public String package_name;
	
	public boolean isdebug = true;

	public int attempt_num = 3;

	@Override
	public String toString() {
		return "ConfigBean [app_secret=" + app_secret + ", resource_id=" + resource_id + ", google_id=" + google_id + ", product_icon_path=" + product_icon_path + ", platform=" + platform + ", url=" + url + ", isdebug=" + isdebug + "]";
	}

}
