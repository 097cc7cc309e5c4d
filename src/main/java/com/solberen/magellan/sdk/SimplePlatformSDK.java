/*
 * Links a Unity game's platform layer to Google Play in-app billing, Play Games sign-in,
 * achievements and leaderboards, and push registration, and reports results to the game through
 * UnityPlatformDelegate messages. onCreate builds the billing helper, whose setup callback sets
 * isInitGooglePay_ and queries inventory. Purchases started by pay come back through
 * onActivityResult under RC_REQUEST, then pass from the purchase listener to the consume listener,
 * which posts the order. Game sign-in runs through mGoogleApiClient, whose connection callbacks
 * turn results into login or fail messages; isLoginGameCenter_ marks a login started by login()
 * until a callback reports its outcome and clears it. onDestroy disposes the helper and nulls
 * mHelper, which each billing callback checks before acting.
 */
package com.solberen.magellan.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.solberen.android.iap.util.IabHelper;
import com.solberen.android.iap.util.IabResult;
import com.solberen.android.iap.util.Inventory;
import com.solberen.android.iap.util.Purchase;
import com.solberen.android.iap.util.SkuDetails;
import com.solberen.magellan.gcm.BJGCMRegistrationIntentService;
import com.solberen.resource.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimplePlatformSDK extends UnityPlatformSDK implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "SimplePlatformSDK";
	/**
	 * Request code given to launchPurchaseFlow in pay; onActivityResult hands results with this
	 * code to mHelper.
	 */
	static final int RC_REQUEST = 10001;
	static final int APP_NOTIFY_REQUEST = 10009;
	static final int MAX_NOTIFY_ID = 5;
	/** * gameservice request 请求码 */
	static final int GAME_SERVICE_REQUEST = 20001;
	/** * gameservice 游戏成就 请求码 */
	static final int GAME_SERVICE_ACHIEVEMENTS_REQUEST = 20002;
	/** * gameservice 游戏排行榜 请求码 */
	static final int GAME_SERVICE_LEADERBOARD_REQUEST = 20003;
	/**
	 * Set to true only when billing setup succeeds, and never reset here; loadAppShop will not
	 * query until it is true.
	 */
	protected boolean isInitGooglePay_ = false;
	/**
	 * Stays null unless initGoogleGameService built it; each game-service method here returns
	 * early or reports failure when it is null.
	 */
	protected GoogleApiClient mGoogleApiClient;
	/**
	 * Created in onCreate and set to null after dispose in onDestroy, so async listeners that fire
	 * later see null and stop.
	 */
	protected IabHelper mHelper;
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Serves both the setup query and loadAppShop's SKU query: each owned purchase is consumed
		// first, then SKU prices are collected. With two owned purchases, two consumeAsync calls
		// are made, each with mConsumeFinishedListener as its callback.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;
			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}
			// Consuming owned items here means a purchase left unconsumed, for example by an
			// interrupted earlier session, still reaches the consume listener and is reported to
			// the game.
			for (Purchase p : inventory.getAllPurchases()) {
				if (p != null) {
					Log.d(TAG, "Consuming it.");
					mHelper.consumeAsync(p, mConsumeFinishedListener);
				}
			}
			
			// Keyed by SKU, so a repeated SKU keeps its last price; details for "gem_10" and
			// "gem_50" give a two-entry map.
			Map<String, String> goodData = new HashMap<String, String>();
			for(SkuDetails item : inventory.getAllDetails()){
				if(item != null)
				{
					Log.d(TAG, "SKU ITEM SKU:" + item.getSku() + " Price:" + item.getPrice());
					goodData.put(item.getSku(), item.getPrice());
				}
			}
			
			// An empty map sends nothing, so the game gets no shop message when the query returned
			// no details.
			if(goodData.size() > 0){
				Log.d(TAG, "Query SKU Details");
				UnityPlatformDelegate.sendMessage("kNdLoadAppShopNotification", goodData);
			}
			Log.d(TAG, "Query inventory was successful.");
		}
	};
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A successful purchase is not reported here; it goes straight to consumeAsync, and the
		// game hears of it only after consumption succeeds.
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} else {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				Log.d(TAG, "Purchase successful.");
			}
		}
	};
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// The developer payload written by pay is loaded back into an OrderEntity, which picks the
		// notification: kNdCPBuyResultNotification when isBenjieOrder() is true,
		// kNdCPHttpPayNotification otherwise.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			if (result.isSuccess()) {
				// successfully consumed, so report the order to the game
				Log.d(TAG, "Consumption successful. Provisioning.");
				Log.d(TAG, "purchase_data: " + purchase.getOriginalJson());
				Log.d(TAG, "signature: " + purchase.getSignature());
				OrderEntity order = new OrderEntity();
				order.load(purchase.getDeveloperPayload());
				if(order.isBenjieOrder())
				{
					UnityPlatformDelegate.sendMessage("kNdCPBuyResultNotification", order.getBenjiePayData(purchase));					
				}
				else
				{
					UnityPlatformDelegate.sendMessage("kNdCPHttpPayNotification", order.getSolmeraPayData(purchase));
				}
			} else {
				// A failed consume is only logged; the purchase stays owned, so the next inventory
				// query consumes it again.
				Log.e(TAG, "Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Billing setup is asynchronous, and the inventory query starts only after setup succeeds. The
	 * game-service client is built here but not connected, and the push registration service
	 * starts only when Play services report SUCCESS.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity, getDataString(DATA_KEY_GOOGLE_IAP));
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				}
				// Set before the disposal check, so it can be true while mHelper is already null;
				// loadAppShop tests both.
				isInitGooglePay_ = true;
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					Log.d(TAG, "mHelper == null");
					return;
				}
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
		//init google gameservice;
		initGoogleGameService();
		//init google gcm notification;
		if(checkPlayServices(activity))
		{
			Intent intent = new Intent(activity, BJGCMRegistrationIntentService.class);
			activity.startService(intent);
		}
	}
	
	/**
	 * Any status other than SUCCESS, including ones the user could resolve, gives false, so the
	 * registration service is just not started.
	 */
	private boolean checkPlayServices(Context context) {
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        return false;
	    }
	    return true;
	}
	
	//init google game service
	private void initGoogleGameService(){
		// The client exists only on an R2 platform whose channel is not R2gameNPay; building it
		// does not connect. LoginGameCenter calls this again to replace the client on reconnect.
		if(UnityPlatformDelegate.isR2Platform(contextActivity) && PlatformChannelType.R2gameNPay != this.getChannelType()){
			mGoogleApiClient = new GoogleApiClient.Builder(this.contextActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
		}
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
	}
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
	}
	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}
	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		// Disconnects but keeps the reference, so later game-service calls still see a non-null
		// client.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		if(FILECHOOSER_RESULTCODE == requestCode)
			super.onActivityResult(requestCode, resultCode, data);
		// Purchase results arrive under RC_REQUEST; results the helper does not claim fall through
		// to the base class.
		if(RC_REQUEST == requestCode)
		{
			// Pass on the activity result to the helper for handling
			if (mHelper == null)
				return;
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
		/* GameCenter */
		if (GAME_SERVICE_REQUEST == requestCode && Activity.RESULT_OK == resultCode) {
			this.LoginGameCenter(GAME_CENTER_LOGIN_CONNECT);
		}
		// A cancelled resolution reports failure only while a login() is pending, then clears the
		// flag so it is reported once.
		if (GAME_SERVICE_REQUEST == requestCode && Activity.RESULT_OK != resultCode && isLoginGameCenter_) {
			gameCenterloginFailCallback();
			isLoginGameCenter_ = false;
		}
		if ( (GAME_SERVICE_ACHIEVEMENTS_REQUEST == requestCode
				|| GAME_SERVICE_LEADERBOARD_REQUEST == requestCode) && resultCode == 10001 ) {
			signOutGameCenter();
		} 
	}
	@Override
	public void checkUpdate(final int nFlag) {
		Dialog dialog = new AlertDialog.Builder(contextActivity)
				.setTitle(R.string.info_title)
				.setMessage(R.string.need_update)
				.setPositiveButton(R.string.enter_btn_name,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								goURL("market://search?q=pname:" + contextActivity.getPackageName());
							}
						})
				.setNegativeButton(R.string.cancel_btn_name,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (nFlag == 1) {
									UnityPlatformDelegate.exitApp();
								}
							}
						}).create();
		dialog.show();
	}
	@Override
	public void quit()
	{
		// The message joins quit_msg, a space, the app label and "?"; confirming exits and cancel
		// does nothing.
		String title = contextActivity.getString(R.string.info_title);
		ApplicationInfo info = contextActivity.getApplicationInfo();
		String appName = contextActivity.getString(info.labelRes);
		String msg = contextActivity.getString(R.string.quit_msg)+ " " + appName + "?";
		Dialog dialog = new AlertDialog.Builder(contextActivity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.enter_btn_name,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								UnityPlatformDelegate.exitApp();
							}
						})
				.setNegativeButton(contextActivity.getString(R.string.cancel_btn_name),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	@Override
	public void stat(int nType, String data) {
		super.stat(nType, data);
		if (null != mGoogleApiClient) {
			try {
				// 22001: unlock achievement, 22002: submit leaderboard score
				if (22001 == nType) {
					JSONObject dataJSON = parseJson(data);
					Games.Achievements.unlock(mGoogleApiClient,
							dataJSON.getString("achievementId"));
				} else if (22002 == nType) {
					JSONObject dataJSON = parseJson(data);
					Games.Leaderboards.submitScore(mGoogleApiClient,
							dataJSON.getString("leaderboardId"),
							dataJSON.getLong("score"));
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	@Override
	public void pay(String orderId, String itemId) {
		if (mHelper != null) {
			Log.d(TAG, "OrderId: " + orderId + " ItemId: " + itemId);
			OrderEntity order = new OrderEntity();
			order.setOrderId(orderId);
			order.setOrderType(OrderType.Benjie);
			mHelper.launchPurchaseFlow(contextActivity, itemId, RC_REQUEST,
					mPurchaseFinishedListener, order.toBenjiePayload());
		}
	}
	@Override
	public void payConfirm(String itemId, double price, String extra) {
		Log.d(TAG, "PayConfirm: itemId=" + itemId + " price=" + price);
	}
	@Override
	public void gameViewPay(String itemId, String loginId, String areaId, String gpId, String money){
	}
	@Override
	public void gameViewThirdPay(String itemId, String loginId, String areaId, String gpId, String money){
	}
	@Override
	public void subscribeNotify(String url, String channels) {
		Log.d(TAG, "subscribeNotify: url=" + url + " channels=" + channels);
	}

	@Override
	public void loadAppShop(String message) {
		Log.d(TAG, "LoadAppShop: " + message + "isInitGooglePay_ " + isInitGooglePay_ );
		if(mHelper != null && isInitGooglePay_)
		{
			try {
				List< String> moreSkus = new ArrayList < String >();
				JSONArray skuArray = new JSONArray(message);
				for(int i = 0; i < skuArray.length(); i++){
					moreSkus.add(skuArray.getString(i));
				}
				mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	/**
	 * True from login() with sdkType 106 until a connection callback or activity result reports
	 * success or failure.
	 */
	protected boolean isLoginGameCenter_ = false;
	@Override
	public void login(){
		super.login();
		// Only sdkType 106 starts a game-center login here; other types rely on super.login().
		switch (sdkType) {
		case 106:
			isLoginGameCenter_ = true;
			this.LoginGameCenter(GAME_CENTER_LOGIN_ACCOUNT);
			break;
		default:
			break;
		}
	}
	@Override
	public void LoginGameCenter(int type) {
		if(null == mGoogleApiClient)
		{
			if(isLoginGameCenter_){
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
			return;
		}
		try {
			if(type == GAME_CENTER_LOGIN_CONNECT){
				mGoogleApiClient.connect();
			} else if (type == GAME_CENTER_LOGIN_RECONNECT ||
					   type == GAME_CENTER_LOGIN_ACCOUNT) {
				Log.i(TAG, "[LoginGameCenter] Login reconnect!!!!!");
				mGoogleApiClient.disconnect();
				// The field is reassigned before the next line, so connect runs on the newly built
				// client.
				initGoogleGameService();
				mGoogleApiClient.connect();
				changeGameCenterSignOutState(false);
			} else if (type == GAME_CENTER_LOGIN_SIGN_OUT) {
				signOutGameCenter();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(isLoginGameCenter_){
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
		}
	}

	/**
	 * Both state messages go to the game even when the client is not connected; only a connected
	 * client is signed out and disconnected.
	 */
	protected void signOutGameCenter() {
		if (null == mGoogleApiClient) return;
		try {
			signOutGameCenterCallback();
			if(mGoogleApiClient.isConnected()){
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void signOutGameCenterCallback(){
		changeGameCenterLoginState(false);
		changeGameCenterSignOutState(true);
	}

	/**
	 * Sends {"type": login-state type, "state": "1" or "0"}; sign-out state shares this
	 * notification name and is told apart by type.
	 */
	private void changeGameCenterLoginState(boolean isLogin) {
		Map<String, String> loginStateDate = new HashMap<String, String>();
		loginStateDate.put("type", GAME_CENTER_LOGIN_STATE_TYPE + "");
		loginStateDate.put("state", isLogin ? "1" : "0");
		UnityPlatformDelegate.sendMessage("kNdGameCenterNotification",
				loginStateDate);
	}

	/* 注销 */
	private void changeGameCenterSignOutState(boolean isSignOut) {
		Map<String, String> signOutStateDate = new HashMap<String, String>();
		signOutStateDate.put("type", GAME_CENTER_SIGN_OUT_STATE_TYPE + "");
		signOutStateDate.put("state", isSignOut ? "1" : "0");
		UnityPlatformDelegate.sendMessage("kNdGameCenterNotification",
				signOutStateDate);
	}
	
	@Override
	public void openGameCenter (int type, String param) {
		if(null == mGoogleApiClient){
			return;
		}
		try {
			// 23001: achievements UI, 23002: leaderboard UI
			if (23001 == type) {
				contextActivity.startActivityForResult(Games.Achievements
						.getAchievementsIntent(mGoogleApiClient),
						GAME_SERVICE_ACHIEVEMENTS_REQUEST);
			} else if (23002 == type) {
				JSONObject dataJSON = parseJson(param);
				contextActivity
						.startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(
										mGoogleApiClient, 
										dataJSON.getString("leaderboardId")),
								GAME_SERVICE_LEADERBOARD_REQUEST);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected() called");
		this.changeGameCenterLoginState(true);
		Log.d(TAG, "isLoginGameCenter_－－－: " + isLoginGameCenter_);
		if(isLoginGameCenter_){
			try{
				Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
				this.loginSuccessCallback(player.getPlayerId(), player.getDisplayName());
			}catch(Exception e){
				e.printStackTrace();
				this.gameCenterloginFailCallback();
			}
			isLoginGameCenter_ = false;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed() called, result: " + result);
		if (!result.hasResolution()) {
			if(isLoginGameCenter_){
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
			return;
		}
		try {
			result.startResolutionForResult(contextActivity, GAME_SERVICE_REQUEST);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			if(isLoginGameCenter_){
				gameCenterloginFailCallback();
				isLoginGameCenter_ = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect. cause:" + cause);
		LoginGameCenter(GAME_CENTER_LOGIN_CONNECT);
		if(isLoginGameCenter_){
			gameCenterloginFailCallback();
			isLoginGameCenter_ = false;
		}
	}
	
	/**
	 * Sends state "1" (fail) with accountType set to sdkType, for example "106".
	 */
	protected void gameCenterloginFailCallback(){
		Log.d(TAG, "gameCenterloginFailCallback");
		Map<String, String> params = new HashMap<String, String>();
		params.put("state", "1");//1 = fail
		params.put("accountType", sdkType + "");
		UnityPlatformDelegate.sendMessage("kNdCPLoginNotification", params);
	}
}
