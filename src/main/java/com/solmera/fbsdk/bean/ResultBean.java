/*
 * Server reply shape whose msg is a single ResultInfo.
 */
package com.solmera.fbsdk.bean;

public class ResultBean {
	public int ret;
	public ResultInfo msg;
}
