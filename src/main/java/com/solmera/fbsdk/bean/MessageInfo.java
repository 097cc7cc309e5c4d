/*
 * Holds the message count carried by a server reply.
 */
package com.solmera.fbsdk.bean;

public class MessageInfo {
	/**
     * num:消息数量
     * 
     */
	public int num;
}
