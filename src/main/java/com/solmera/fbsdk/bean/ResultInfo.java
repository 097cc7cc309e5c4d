/*
 * Public fields for a login result: user name, id, token and flags.
 */
package com.solmera.fbsdk.bean;

public class ResultInfo {
	public String username;
	public long kingnetid;
	public String token;
	public int is_custom;
	public int is_ucenter;
	public String current_fbid;
	public String msgnum;
}
