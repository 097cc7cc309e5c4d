/*
 * One product entry, id and title, made Serializable for intent extras.
 */
package com.solmera.fbsdk.bean;

import java.io.Serializable;

public class ProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
}
