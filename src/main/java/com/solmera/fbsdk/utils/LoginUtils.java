/*
 * Keeps one shared SDK state object that initializes the SDK, signs a user in through Facebook,
 * Google or a direct server login, and holds the signed-in user. initSDK must run first: it sets
 * the context and reads config/config.xml from assets into mConfigBean. It then posts to
 * /m/mapp/init, turns the reply into feature switch bits, caches two remote images, reports
 * through InitCallbackInterface and starts the Google API client. Each login posts to
 * /m/mapp/login on a worker thread, and loginHandler parses the JSON reply, stores the user,
 * updates the account list and calls LoginCallbackInterface; logout resets that state.
 */
package com.solmera.fbsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solberen.resource.R;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.solmera.fbsdk.UserCenterActivity;
import com.solmera.fbsdk.bean.AccountListAdapter;
import com.solmera.fbsdk.bean.ConfigBean;
import com.solmera.fbsdk.bean.GenBean;
import com.solmera.fbsdk.bean.ResultBean;
import com.solmera.fbsdk.bean.ResultInfo;
import com.solmera.fbsdk.inters.InitCallbackInterface;
import com.solmera.fbsdk.inters.LoginCallbackInterface;
import com.solmera.fbsdk.inters.UserCenterCallbackInterface;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginUtils implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	private static LoginUtils mLoginUtils;
	private LoginUtils() {
	}
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static LoginUtils getInstance() {
		if(mLoginUtils == null) {
			mLoginUtils = new LoginUtils();
		}
		return mLoginUtils;
	}

	private Context context;
	public ConfigBean mConfigBean;
	/**
	 * Zero means nobody is logged in: isLogined tests it and logout resets it to 0.
	 */
	public long currKingnetid;
	public Session facebookSession;
	public String deviceId ;    //设备号
	public LoginCallbackInterface mLoginCallbackInterface;
	public UserCenterCallbackInterface mUserCenterCallbackInterface;
	public InitCallbackInterface mInitCallbackInterface;

	public String currUserName = "";
	public String currToken = "";
	public String currSid = "";
	public String currRoleid = "";
	/**
	 * Copies id, name and token from the server reply and registers the id as the AppsFlyer user
	 * id.
	 */
	public void saveCurrInfo(ResultInfo resultInfo) {
		 currKingnetid = resultInfo.kingnetid;
		 currUserName = resultInfo.username;
		 currToken = resultInfo.token;
		 AppsFlyerLib.setAppUserId(String.valueOf(currKingnetid));
	}
	
	/**
	 * Stores the chosen server and role, then sends the login log, which runs after these fields
	 * are set.
	 */
	public void setRoleInfo(String serverId,String roleId) {
		currSid = serverId;
		currRoleid = roleId;
		SolmeraLogUtils.sendLogin();
	}
	
	/**
	 * Bit set filled by initInfo: 1 is user center, 2 is official pay, 4 is platform pay. For
	 * example, is_custom=1 and is_ucenter=1 give 4|1 = 5, so isUsrVisible and isPlatPayAvailable
	 * return true and isOfficialPayAvailable returns false.
	 */
	public int switchs = 0;

	public int gid;
	public String cacheFileLogo = "";
	public String ucButton = "";
	public static final int USER_CENTER_STATUS_MASK = 1;
	public static final int OFFICIAL_PAY_STATUS_MASK = 2;
	public static final int PLAT_PAY_STATUS_MASK = 4;
	
	public static final int TYPE_TOURIST = 1000;
	public static final int TYPE_USER = 2000;
	
	/**
	 * loginWithGoogle passes TYPE_LOGIN as arg1, and loginHandler treats it like any other type
	 * that is neither TYPE_USER nor TYPE_TOURIST.
	 */
	public static final int TYPE_LOGIN = 3000;
	public static final int TYPE_LOGOUT = 4000;
	
	public boolean isUsrVisible() {
		return (switchs&USER_CENTER_STATUS_MASK)!=0;
	}
	
	public boolean isPlatPayAvailable() {
		return (switchs&PLAT_PAY_STATUS_MASK)!=0;
	}
	
	public boolean isOfficialPayAvailable() {
		return (switchs&OFFICIAL_PAY_STATUS_MASK)!=0;
	}
	
	public boolean isLogined() {
		return currKingnetid!=0;
	}
	
	/**
	 * Starts UserCenterActivity only when the user center bit is set and a user id is held;
	 * otherwise it does nothing.
	 */
	public void jump2UsrCenter(Context context) {
		if(isUsrVisible() && isLogined()) {
			Intent intent = new Intent(context, UserCenterActivity.class);
			context.startActivity(intent);
		}
	}
	
	public void setOnLoginListener(LoginCallbackInterface loginInterface) {
		this.mLoginCallbackInterface = loginInterface;
	}
	
	public void setUserCenterCallbackInterface(UserCenterCallbackInterface ucInterface) {
		this.mUserCenterCallbackInterface = ucInterface;
	}
	
	public void onUserCenterLogout() {
		if(mUserCenterCallbackInterface != null)
			mUserCenterCallbackInterface.onLogout();
	}
	
	 public static int savePosition = 0;
	 public AccountListAdapter accountListAdapter;
	 /**
	  * Built without a Looper argument, so it runs on the looper of the thread that first builds
	  * the singleton. Worker threads post here with the raw response string in obj and the login
	  * type in arg1.
	  */
	 public Handler loginHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				// A null or empty response skips parsing and only reports failure.
				if(!StringUtils.isEmpty(result)) {
					Log.e("solmera", "return:"+result);
					Gson mGson = new Gson();
					// The reply is first read as GenBean to get ret, and only ret 0 is parsed
					// again as ResultBean, whose msg holds the user fields.
					GenBean mBean = mGson.fromJson(result, GenBean.class);
					// With no login callback registered, the reply is parsed but nothing is stored
					// or shown.
					if(mLoginCallbackInterface!=null) {
						if(mBean.ret == 0) {
							ResultBean resultBean = mGson.fromJson(result, ResultBean.class);
							saveCurrInfo(resultBean.msg);
							// Tourist accounts are never added to the account list. The tourist
							// login count is raised until it passes 3, and from then on each
							// tourist login shows the welcome toast: at count 3 it becomes 4, and
							// the next tourist login shows the toast.
							if(StringUtils.isTourist(resultBean.msg.username)) {
								if(accountListAdapter.getTouristLoginCount() > 3) {
									DialogUtils.showToast(context, R.string.com_solmera_fbsdk_login_welcome_text);
								}else {
									accountListAdapter.addTouristLoginCount();
								}
							}else {
								// Named accounts are stored with their token, and savePosition
								// goes back to 0.
								accountListAdapter.put(resultBean.msg.username, resultBean.msg.token);
								savePosition = 0;
							}
							accountListAdapter.save();
							// Only TYPE_USER and TYPE_TOURIST show a success toast, so TYPE_LOGIN
							// and the arg1 of 1 used by fbGetId succeed silently.
							if(msg.arg1 == TYPE_USER) {
								DialogUtils.showToast(context, R.string.com_solmera_fbsdk_reg_success_text);
							}else if(msg.arg1 == TYPE_TOURIST) {
								DialogUtils.showToast(context, R.string.com_solmera_fbsdk_bind_success_text);
							}
							
							mLoginCallbackInterface.onLoginSuccess();
							// Sent after every successful reply, whatever the login type.
							AppsFlyerLib.sendTrackingWithEvent(context, "registration", "");
						}else {
							// Failure toasts append the server's msg text to the localized
							// message, and other types show that msg alone.
							if(msg.arg1 == TYPE_TOURIST) {
								DialogUtils.showToast(context,StringUtils.getLocalizedString(context,R.string.com_solmera_fbsdk_bind_failured_text)+" "+mBean.msg);
							}else if(msg.arg1 == TYPE_USER) {
								DialogUtils.showToast(context, StringUtils.getLocalizedString(context,R.string.com_solmera_fbsdk_reg_failed_text)+" "+mBean.msg);
							}else {
								DialogUtils.showToast(context, mBean.msg.toString());
							}
							mLoginCallbackInterface.onLoginFailure();
						}
					}
				}else if(mLoginCallbackInterface!=null) {
					mLoginCallbackInterface.onLoginFailure();
				}
			}
			
		};
		
		
		/**
		 * Posts params to path on a new thread and delivers the response to handler with type in
		 * arg1. With no network it only shows a toast, and no login callback runs.
		 */
		public void loginMethod(final String path,final Map<String,String> params,final Handler handler,final int type) {
			if(HttpUtils.isNetworkAvailable(context)) {
				new Thread(){
					public void run() {
						String result = HttpUtils.doPost(path, params);
						// Message.obtain(handler) makes handler the target, so sendToTarget runs
						// handleMessage on that handler's thread rather than on this worker.
						Message msg = Message.obtain(handler);
						msg.obj = result;
						msg.arg1 = type;
						msg.sendToTarget();
					};
				}.start();
			}else {
					DialogUtils.showToast(context,StringUtils.getLocalizedString(context,R.string.com_solmera_fbsdk_no_network_text));
			}
		}
		
		/**
		 * Needs an open facebookSession. It requests the "me" graph node, reads the email and
		 * passes it to fbGetId, and a missing email or an empty graph result still goes on with an
		 * empty email. A null or closed session is only logged: the dialog is not shown and no
		 * callback runs.
		 */
		public void doFbGet(final Context curContext,Dialog progDialog) {
			Log.e("fb", "doFbGet");
			// A debug config turns on request logging in the Facebook SDK.
			if(getInstance().mConfigBean.isdebug) {
				Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
			}
			final String GRAPH_PATH = "me";
			if(facebookSession!=null) {
				if(facebookSession.isOpened()) {
					// Any exception from show() is printed and the graph request still goes ahead.
					try{
						progDialog.show();
					}catch(Exception e) {
						e.printStackTrace();
					}
					Request request = new Request(facebookSession,GRAPH_PATH, null, HttpMethod.GET, new Request.Callback(){  
		                @Override  
		                public void onCompleted(Response response) { 
		                	FacebookRequestError error = response.getError();
		                	GraphObject graphObject = response.getGraphObject();
		                	if(graphObject != null) {
		        				JSONObject jsonObject = graphObject.getInnerJSONObject();
		        				try {
									String email = jsonObject.getString("email");
									// With no network this branch only shows a toast, fbGetId is
									// not called, and no login callback runs.
									if(HttpUtils.isNetworkAvailable(curContext)) {
										Log.e("fb", "onCompleted****");
										Log.e("fb", "email is"+email);
										fbGetId(email);
									}else{
										DialogUtils.showToast(curContext, R.string.com_solmera_fbsdk_no_network_text);
									}
								} catch (JSONException e) {
									Log.e("fb", e.getMessage());
									fbGetId("");
								}
		                	}else {
		                		Log.e("fb", "can get graphUser:"+error.getErrorMessage());
		                		fbGetId("");
		                	}
		                }  
		            });  
					request.executeAsync();  
				}else {
					Log.e("fb", "facebookSession状态为"+facebookSession.getState());
				}
			}else {
				Log.e("fb", "facebookSession為空");
			}
		}
		
		/**
		 * Requests me/ids_for_business, turns the JSON into an account string with
		 * StringUtils.getStrngFromJson, and posts it with the email and is_fb_business=1 to the
		 * login endpoint. The reply goes to loginHandler.
		 */
		private void fbGetId(final String email) {
			final String GRAPH_PATH = "me/ids_for_business";
			Request request = new Request(facebookSession,GRAPH_PATH, null, HttpMethod.GET, new Request.Callback(){  
                @Override  
                public void onCompleted(Response response) {  
                	GraphObject graphObject = response.getGraphObject();
                	FacebookRequestError error = response.getError();
                	if(graphObject != null) {
        				JSONObject jsonObject = graphObject.getInnerJSONObject();
        				String fb_account = StringUtils.getStrngFromJson(jsonObject);
        				Log.e("fb", "response:"+fb_account);
        				final String path = mConfigBean.url+"/m/mapp/login";
        				final Map<String,String> args = new HashMap<String,String>();
        				args.put("account", fb_account);
        				args.put("secret", mConfigBean.app_secret);
        				args.put("email", email);
        				args.put("is_fb_business", "1");
        				Log.e("fb", "提交参数"+args.keySet());
    					new Thread(){
    	    				public void run() {
    	    					String result = HttpUtils.doPost(path, args);
    	    					Message msg = Message.obtain(loginHandler);
    	    					Log.e("fb", String.valueOf(result));
    	    					msg.obj = result;
    	    					// 1 matches neither TYPE_USER nor TYPE_TOURIST, so success shows
    	    					// no toast and failure shows only the server's msg.
    	    					msg.arg1 = 1;
    	    					msg.sendToTarget();
    	    				};
    	    			}.start();
        				
                	}else if(error != null) {
                		Log.e("fb", "/me/ids_for_business:"+error.getErrorMessage());
                		if(mLoginCallbackInterface!=null) {
                			mLoginCallbackInterface.onLoginFailure();
                		}
                	}
                }  
            });  
			request.executeAsync();
		}
		
		/**
		 * Handles only REQUEST_CODE_SIGN_IN and returns true for every request code. Clearing
		 * mIntentInProgress lets onConnectionFailed store results again; on RESULT_OK it
		 * reconnects unless the client is already connected or connecting, and any other result
		 * ends the pending sign-in.
		 */
		public PreferenceManager.OnActivityResultListener activityResultListener = new PreferenceManager.OnActivityResultListener() {
			
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == REQUEST_CODE_SIGN_IN) {
					mIntentInProgress = false;
					if (resultCode == Activity.RESULT_OK) {
						if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
							mGoogleApiClient.connect();
						}
					} else {
						mSignInClicked = false;
						if (resultCode != Activity.RESULT_CANCELED) {
							Log.e("solmera", "Error during resolving recoverable error.");
						}
					}
				}
				return true;
			}
		};

		/**
		 * Sets context and mConfigBean, which every other method reads, so it has to come before
		 * them. If the device id lookup throws, deviceId becomes an empty string; a config read
		 * failure is only printed.
		 */
		public void initSDK(Context curContext,InitCallbackInterface initInterface) {
			context = curContext;
			try {
				deviceId = StringUtils.getDeviceNo(context);
			}catch(Exception e) {
				deviceId = "";
			}
			
			mInitCallbackInterface = initInterface;
			try {
				mConfigBean = readConfigXML("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.e("fb", mConfigBean.toString());
			initInfo();
		}
		
		private void initInfo() {
			// what 0 reports init success and what 1 reports init failure; any other value is
			// ignored.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if(mInitCallbackInterface!=null)
							mInitCallbackInterface.onInitSuccess();
						break;
					case 1:
						if(mInitCallbackInterface!=null)
							mInitCallbackInterface.onInitFailure();
						break;
					default:
						break;
					}
				}
			};

			final String path = mConfigBean.url+"/m/mapp/init";
			final Map<String,String> args = new HashMap<String,String>();
			// The package name falls back to the app's own. A missing app_secret fails init at
			// once, before any request is made and before the Google client is built.
			if(StringUtils.isEmpty(mConfigBean.package_name)) {
				mConfigBean.package_name = context.getPackageName();
			}
			if(StringUtils.isEmpty(mConfigBean.app_secret)) {
				handler.sendEmptyMessage(1);
				return;
			}
			args.put("packagename", mConfigBean.package_name);
			args.put("secret", mConfigBean.app_secret);
			// zh_CN is used only when the default locale prints as empty; otherwise a value such
			// as en_US is sent.
			String localeStr = "zh_CN";
			if (!StringUtils.isEmpty(Locale.getDefault().toString()))
			{
				localeStr = Locale.getDefault().toString();
				Log.e("solmera", "locale:" + localeStr);
			}
			args.put("env", localeStr);
			if(HttpUtils.isNetworkAvailable(context)) {
				new Thread() {

					@Override
					public void run() {
						String result = HttpUtils.doPost(path, args);
						// An empty response, a nonzero ret, a JSON error or a cache failure all
						// fall through to what=1 below.
						if (!StringUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								int status = object.getInt("ret");
								if (status == 0) {
									JSONObject content = object.getJSONObject("msg");
									if (content.getInt("is_custom") == 1) {
										switchs |= PLAT_PAY_STATUS_MASK;
									}
									if (content.getInt("is_ucenter") == 1) {
										switchs |= USER_CENTER_STATUS_MASK;
									}
									if (content.getInt("is_official") == 1) {
										switchs |= OFFICIAL_PAY_STATUS_MASK;
									}
									gid = content.getInt("gid");
									String remoteFileLogo = content.getString("remote_logo");
									String remoteUCButton = content.getString("uc_button");
									// Keeps the last path segment as the cache file name:
									// ".../img/logo.png" becomes "logo.png". With no slash,
									// lastIndexOf gives -1, so +1 is 0 and the whole string is
									// kept.
									cacheFileLogo = remoteFileLogo.substring(remoteFileLogo
											.lastIndexOf("/") + 1);
									ucButton = remoteUCButton.substring(remoteUCButton
											.lastIndexOf("/") + 1);
									// Replaces the configured secret with the server's env_secret,
									// so later login requests send this value.
									mConfigBean.app_secret = content.getString("env_secret");
									// Debug mode sets all three bits (1|2|4 = 7), whatever the
									// server returned.
									if (mConfigBean.isdebug) {
										switchs = USER_CENTER_STATUS_MASK | OFFICIAL_PAY_STATUS_MASK | PLAT_PAY_STATUS_MASK;
									}

									try {
										FileCacheUtils.getFromRemote(context,
												remoteFileLogo, cacheFileLogo);
										FileCacheUtils.getFromRemote(context,
												remoteUCButton, ucButton);
										Message msg = Message
												.obtain(handler);
										msg.what = 0;
										msg.sendToTarget();
										// Returning here skips the failure message after the try
										// block.
										return;
									} catch (FileCacheUtils.FileCacheException e) {
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain(handler);
						msg.what = 1;
						msg.sendToTarget();
					};
				}.start();
			} else {
				handler.sendEmptyMessage(1);
			}
			
			// Runs after the init thread has started, with or without a network, and connect()
			// reports through the callbacks below.
			mGoogleApiClient = new GoogleApiClient.Builder(context)
					.addApi(Plus.API)
			        .addScope(Plus.SCOPE_PLUS_LOGIN)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			mGoogleApiClient.connect();
		}
		
		
		/**
		 * Reads only START_TAG events, stores the trimmed text of each known tag and skips unknown
		 * tags. attempt_num is capped at 5 (8 becomes 5), and text that doesn't parse becomes 3.
		 */
		private ConfigBean readConfigXML(String encode) throws Exception {
			InputStream inputStream = context.getResources().getAssets()
					.open("config/config.xml");
			XmlPullParserFactory mPullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser mPullParser = mPullParserFactory.newPullParser();
			mPullParser.setInput(inputStream, encode);
			int eventType = mPullParser.getEventType();
			ConfigBean mBean = new ConfigBean();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = mPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("app_secret".equals(nodeName)) {
						mBean.app_secret = mPullParser.nextText().trim();
					} else if ("google_id".equals(nodeName)) {
						mBean.google_id = mPullParser.nextText().trim();
					} else if ("product_icon_path".equals(nodeName)) {
						mBean.product_icon_path = mPullParser.nextText().trim();
					} else if ("platform".equals(nodeName)) {
						mBean.platform = mPullParser.nextText().trim();
					} else if ("url".equals(nodeName)) {
						mBean.url = mPullParser.nextText().trim();
					} else if ("isdebug".equals(nodeName)) {
						mBean.isdebug = Boolean.parseBoolean(mPullParser.nextText().trim());
					} else if ("resource_id".equals(nodeName)) {
						mBean.resource_id = mPullParser.nextText().trim();
					} else if ("package_name".equals(nodeName)) {
						mBean.package_name = mPullParser.nextText().trim();
					} else if ("attempt_num".equals(nodeName)) {
						try{
							mBean.attempt_num = Integer.parseInt(mPullParser.nextText().trim());
							if(mBean.attempt_num > 5)
								mBean.attempt_num = 5;
						}catch(Exception e){
							mBean.attempt_num = 3;
						}
					}
					break;
				}
				eventType = mPullParser.next();
			}
			inputStream.close();
			return mBean;
		}
		
		/**
		 * Closes the Facebook session and clears its token, turns off the autoLogin preference,
		 * and resets the ids so isLogined returns false. It also clears Google sign-in state and
		 * tells PayUtils about the logout.
		 */
		public void logout() {
			if (facebookSession != null && facebookSession.isOpened()) {
				facebookSession.closeAndClearTokenInformation();
			}
			facebookSession = null;
			PreferencesUtils.putBoolean(context, "autoLogin", false);
			currKingnetid = 0;
			currUserName = "";
			currToken = "";
			currRoleid = "";
			currSid = "";
			
			mSignInClicked = false;
			mConnectionResult = null;
			PayUtils.getInstance().onLogout();
		}
		
		/************* google plus 登录相关 *************/
		public GoogleApiClient mGoogleApiClient;
		/**
		 * Request code for the resolution activity, matched in activityResultListener.
		 */
		public static final int REQUEST_CODE_SIGN_IN = 0x1234;
		/**
		 * True while a resolution activity is showing, and during that time onConnectionFailed
		 * ignores new results.
		 */
		public boolean mIntentInProgress;
		/**
		 * When true, a connection failure starts a resolution and a successful connection runs
		 * loginWithGoogle.
		 */
		public boolean mSignInClicked;
		public ConnectionResult mConnectionResult;
		
		/**
		 * Casts context to Activity to launch the resolution, so initSDK must have received an
		 * Activity. If sending the intent fails, the flag is cleared and the client reconnects.
		 */
		private void resolveSignInError() {
			if (mConnectionResult != null && mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					mConnectionResult.startResolutionForResult((Activity) context, REQUEST_CODE_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
					Log.e("google", "Error sending the resolution Intent, connect() again.");
				}
			}
		}
		
		@Override
		public void onConnectionSuspended(int cause) {
			mGoogleApiClient.connect();
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (!mIntentInProgress) {
				mConnectionResult = result;
				if (mSignInClicked) {
					resolveSignInError();
				}
			}
		}

		/**
		 * Only a pending sign-in triggers a login, and the flag is cleared first so later
		 * reconnects don't log in again.
		 */
		@Override
		public void onConnected(Bundle connectionHint) {
			if(mSignInClicked) {
				mSignInClicked = false;
				loginWithGoogle();
			}
		}
		
		/**
		 * 使用google帐号登录
		 */
		public void loginWithGoogle() {
			Log.e("google", "clicked:"+String.valueOf(mSignInClicked));
			Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			if (person == null) {
				if(mLoginCallbackInterface!=null) {
					mLoginCallbackInterface.onLoginFailure();
				}
				return;
			}
			final String path = mConfigBean.url+"/m/mapp/login";
			final Map<String,String> args = new HashMap<String,String>();
			args.put("account", person.getId()+"@google");
			args.put("device", deviceId);
			args.put("secret", getInstance().mConfigBean.app_secret);
			loginMethod(path, args, loginHandler, TYPE_LOGIN);
		}
}
