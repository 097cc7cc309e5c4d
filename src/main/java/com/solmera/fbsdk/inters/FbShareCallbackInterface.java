/*
 * Callback reporting whether a share completed and whether an error occurred.
 */
package com.solmera.fbsdk.inters;

public interface FbShareCallbackInterface {
	public void onShareFinish(boolean completed,boolean error);
}
