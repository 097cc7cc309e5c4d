/*
 * Server reply shape whose msg is a list of products.
 */
package com.solmera.fbsdk.bean;

import java.util.List;

public class ProductBean {
	public int ret;
	public List<ProductInfo> msg;
}
