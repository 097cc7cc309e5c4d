/*
 * Callback receiving an invite request id, recipient ids and outcome flags.
 */
package com.solmera.fbsdk.inters;

import java.util.ArrayList;

public interface FbInviteCallbackInterface {
	public void onInviteFinish(String request, ArrayList<String> to,boolean dialog_complete,boolean error);
}
