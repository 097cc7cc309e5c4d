/*
 * Reply shape: status code ret plus a MessageInfo payload.
 */
package com.solmera.fbsdk.bean;

public class NewMessageBean {
	
	public int ret;
	
	public MessageInfo msg;

}
