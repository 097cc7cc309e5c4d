package com.solmera.fbsdk.bean;

/**
 * A server reply before its msg is known: msg is the message text or the payload.
 */
public class GenBean {
	public int ret;
	public Object msg;
}
