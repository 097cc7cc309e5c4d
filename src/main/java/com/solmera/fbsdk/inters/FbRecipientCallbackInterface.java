/*
 * Callback receiving request data plus recipient and sender ids and names.
 */
package com.solmera.fbsdk.inters;

public interface FbRecipientCallbackInterface {
	public void onRecipientInfo(String data,String recipientId,String recipientName,String senderId,String senderName);
}
