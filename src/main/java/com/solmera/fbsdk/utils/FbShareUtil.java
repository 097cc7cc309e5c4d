/*
 * Opens Facebook feed-share and request dialogs on top of a host Activity, and handles a request
 * link the Activity was launched with. doFbShare and doFbInvite write the dialog fields into the
 * shared params bundle. With no open session, they record a pending action and start
 * SDKFbLoginActivity, and the dialog opens only once the host forwards its onActivityResult here.
 * Dialog outcomes reach the callbacks set through the two setters. detectRecipient fetches the
 * Graph object of a linked request, reports its recipient and sender, then deletes that request.
 */
package com.solmera.fbsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.solmera.fbsdk.activity.SDKFbLoginActivity;
import com.solmera.fbsdk.inters.FbInviteCallbackInterface;
import com.solmera.fbsdk.inters.FbRecipientCallbackInterface;
import com.solmera.fbsdk.inters.FbShareCallbackInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FbShareUtil {
	/**
	 * The Activity is used to start the login screen, to host both dialogs and to read the
	 * launching intent.
	 */
	public FbShareUtil(Activity context) {
		mContext = context;
	}

	/**
	 * Records which dialog to open after login returns; it is set only when a login is started.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	private enum PendingAction {
		NONE, POST_FEED,POST_INVITE
	}

	private Activity mContext;

	/**
	 * This code is matched in onActivityResult, so the host must not reuse it for its own
	 * requests.
	 */
	public static final int FB_LOGIN_REQUEST_CODE = 13398;

	public void doFbShare(String name, String caption, String link, String description, String picture) {
		params = new Bundle();
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("link", link);
		params.putString("description", description);
		params.putString("picture", picture);

		// With no session, or one not yet opened, login runs first and the feed dialog waits for
		// the result.
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			pendingAction = PendingAction.POST_FEED;
			mContext.startActivityForResult(new Intent(mContext, SDKFbLoginActivity.class), FB_LOGIN_REQUEST_CODE);
		} else {
			openFeedDialog(session);
		}
	}

	/**
	 * The host Activity must call this from its own onActivityResult. Only an OK result with an
	 * opened session opens the pending dialog; a cancelled login ends with no callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FB_LOGIN_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					doPendingAction(session);
				}
			}
		}
	}

	private void doPendingAction(Session session) {
		switch (pendingAction) {
		case POST_FEED:
			openFeedDialog(session);
			break;
		case POST_INVITE:
			openInviteDialog(session);
		default:
			break;
		}

	}

	/**
	 * Filled by the latest doFbShare or doFbInvite call and read by whichever dialog opens next.
	 */
	private Bundle params;

	private void openFeedDialog(Session session) {

		WebDialog fdb = new WebDialog.FeedDialogBuilder(mContext, session, params).setOnCompleteListener(completeListener)
				.build();
		fdb.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fdb.show();

	}

	/**
	 * Maps the feed dialog result. A post_id gives (true, false); no post_id or a cancel exception
	 * gives (false, false); any other error gives (false, true). The share callback is called
	 * without a null check, so it must be set before a dialog can finish.
	 */
	private WebDialog.OnCompleteListener completeListener = new WebDialog.OnCompleteListener() {
		@Override
		public void onComplete(Bundle values, FacebookException error) {
			if (error == null) {
				final String postId = values.getString("post_id");
				if (postId != null) {
					Log.e("fb", "Posted story, id: " + postId);
					fbShareCallbackInterface.onShareFinish(true, false);
				} else {
					Log.e("fb", "Publish cancelled");
					fbShareCallbackInterface.onShareFinish(false, false);
				}
			} else if (error instanceof FacebookOperationCanceledException) {
				Log.e("fb", "Publish cancelled");
				fbShareCallbackInterface.onShareFinish(false, false);
			} else {
				Log.e("fb", "Error posting story");
				fbShareCallbackInterface.onShareFinish(false, true);
			}
		}
	};

	private FbShareCallbackInterface fbShareCallbackInterface;

	public void setOnFbShareCallBackInterface(FbShareCallbackInterface callbackInterface) {
		fbShareCallbackInterface = callbackInterface;
	}

	public void doFbInvite(String title,String data,String message) {
		params = new Bundle();
		params.putString("title", title);
		params.putString("data", data);
		params.putString("message", message);
		
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			pendingAction = PendingAction.POST_INVITE;
			mContext.startActivityForResult(new Intent(mContext, SDKFbLoginActivity.class), FB_LOGIN_REQUEST_CODE);
		} else {
			openInviteDialog(session);
		}
	}
	private void openInviteDialog(Session session){
		WebDialog fdb = new WebDialog.RequestsDialogBuilder(mContext, session, params).setOnCompleteListener(inviteCompleteListener)
				.build();
		fdb.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		fdb.show();
	}
	
	/**
	 * Unlike the share listener, this one checks for a missing callback. Success passes the
	 * request id and recipients with (true, false). A cancel passes nulls with (false, false), and
	 * other errors pass nulls with (false, true).
	 */
	private WebDialog.OnCompleteListener inviteCompleteListener = new WebDialog.OnCompleteListener() {
        @Override
        public void onComplete(Bundle values, FacebookException error) {
            if (error == null) {
            	String id = values.getString("request");
                final ArrayList<String> tos = new ArrayList<String>();
                // Recipients come back as keys to[0], to[1] and so on. Reading stops at the first
                // missing index, so keys to[0] and to[1] give a two-item list.
                for (int i = 0; values.getString("to[" + i + "]") != null; i++) {
                    tos.add(values.getString("to[" + i + "]"));
                }
                
                if(fbInviteCallbackInterface!=null){
                	fbInviteCallbackInterface.onInviteFinish(id, tos, true, false);
                }
            } else {
            	if (error instanceof FacebookOperationCanceledException) {
            		if(fbInviteCallbackInterface!=null){
            			fbInviteCallbackInterface.onInviteFinish(null, null, false, false);
            		}
                } else {
                	if(fbInviteCallbackInterface!=null){
            			fbInviteCallbackInterface.onInviteFinish(null, null, false, true);
            		}
                }
            }   
        }

		
    };
    private FbInviteCallbackInterface fbInviteCallbackInterface;
    public void setFbInviteCallbackInterface(FbInviteCallbackInterface callbackInterface){
    	fbInviteCallbackInterface = callbackInterface;
    }
    
    /**
     * Works only when the launching intent carries a URI whose host contains facebook.com and a
     * session is open; otherwise it returns without calling back.
     */
    public void detectRecipient(final FbRecipientCallbackInterface recipientCallbackInterface) {
		Intent intent = mContext.getIntent();
		Uri FBuri = intent.getData();
		if (FBuri != null) {
			String fbUrl = FBuri.getHost();
			if (fbUrl.contains("facebook.com")) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					Log.d("solmera", FBuri.toString());
					String graphRequestIDs = FBuri.getQueryParameter("request_ids");
					if (graphRequestIDs != null) {
						// request_ids may list several ids separated by commas, and only the last
						// is fetched; for example, "111,222" yields "222".
						String graphRequestIDsForSendingUsers[] = graphRequestIDs.split(",");

						String graphRequestIDForSendingUser = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length - 1];

						Request getFBRequestRequest = new Request(Session.getActiveSession(), graphRequestIDForSendingUser,
								new Bundle(), HttpMethod.GET, new Request.Callback() {
									@Override
									public void onCompleted(Response response) {
										FacebookRequestError error = response.getError();
										if (error != null) {
											Log.e("solmera", "Get fb Request failed: " + error.getErrorMessage());
										} else {
											try {
												// The response must hold data, to and from. A
												// missing key raises JSONException, which is printed
												// and skips both the callback and the delete.
												JSONObject graphObject = response.getGraphObject().getInnerJSONObject();
												Log.d("solmera","invite data:"+ graphObject.getString("data"));
												JSONObject recipientObj = graphObject.getJSONObject("to");
												JSONObject senderObj = graphObject.getJSONObject("from");
												
												recipientCallbackInterface.onRecipientInfo(
														graphObject.getString("data"), recipientObj.getString("id"),
														recipientObj.getString("name"),
														senderObj.getString("id"), senderObj.getString("name"));
												
												// The request is deleted under the id
												// requestId_recipientId, e.g. "222_333", and only
												// after the callback has run.
												deleteInviteRequest(graphRequestIDForSendingUser+"_"+recipientObj.getString("id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});

						Request.executeBatchAsync(getFBRequestRequest);
					}
				}
			}
		}
	}
    /**
     * Deletes a consumed request when a session is open; the outcome is only logged.
     */
    private void deleteInviteRequest(String face_auth_request_id){
    	Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request deleteFBRequestRequest = new Request(session, face_auth_request_id,
					new Bundle(), HttpMethod.DELETE, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e("solmera", "Deleting consumed Request failed: " + error.getErrorMessage());
							} else {
								Log.i("solmera", response.getGraphObject().getInnerJSONObject().toString());
							}
						}
			});

			Request.executeBatchAsync(deleteFBRequestRequest);
		}
    }
}
