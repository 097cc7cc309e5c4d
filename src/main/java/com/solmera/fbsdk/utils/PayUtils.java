/*
 * Runs in-app payment for the SDK through a lazily created singleton that holds the pay arguments,
 * a context and an IabHelper. initPayArgs must run first: it stores the context, builds the helper
 * and, when official pay is available, starts setup and then queries inventory to consume owned
 * "inapp" purchases. doPay and doOfficialPay either open SDKPayActivity, launch a purchase flow,
 * or show a dialog of pay channels fetched over HTTP. After a purchase, onActivityResult creates
 * an order and then requests delivery on worker threads, and each step reports to the handler by
 * message code. Delivery success consumes the purchase, calls the pay callback and sends tracking
 * events.
 */
package com.solmera.fbsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solberen.resource.R;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmera.fbsdk.SolmeRaApplication;
import com.solmera.fbsdk.PayWebActivity;
import com.solmera.fbsdk.SDKPayActivity;
import com.solmera.fbsdk.bean.GenBean;
import com.solmera.fbsdk.bean.PayArgs;
import com.solmera.fbsdk.bean.PayChannelAdapter;
import com.solmera.fbsdk.bean.PayChannelBean;
import com.solmera.fbsdk.bean.PayChannelInfo;
import com.solmera.fbsdk.inters.PayCallbackInterface;
import com.solberen.android.iap.util.IabHelper;
import com.solberen.android.iap.util.IabResult;
import com.solberen.android.iap.util.Inventory;
import com.solberen.android.iap.util.Purchase;
import com.solberen.android.iap.util.SkuDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

	/**
	 * Passed to launchPurchaseFlow; the host activity must forward its onActivityResult here so
	 * handleActivityResult can match this code and start order creation.
	 */
	public static final int PURCHASE_REQUEST_CODE = 22136;

	/**
	 * Static, so it outlives the instance until initPayArgs replaces it or onLogout clears it;
	 * showPayChannelDialog and onActivityResult dereference it.
	 */
	private static PayArgs args;

	public PayArgs getArgs() {
		return args;
	}

	private static PayUtils mPayUtils;

	private static List<Dialog> dialoglist;

	private PayUtils() {
	}

	/**
	 * The instance and a fresh dialog list are created together, so after onLogout nulls both, the
	 * next call rebuilds both; the new object has no context or helper until initPayArgs runs
	 * again.
	 */
	public static PayUtils getInstance() {
		if (mPayUtils == null) {
			mPayUtils = new PayUtils();
			dialoglist = new ArrayList<Dialog>();
		}
		return mPayUtils;
	}

	/**
	 * Disposes the helper and nulls it; the billing listeners check mIabHelper for null and
	 * return, so callbacks that arrive after this do nothing. Pay arguments and tracked dialogs
	 * are left in place.
	 */
	public void onDestroy() {
		context = null;
		isConnected = false;
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}

	/**
	 * Dismisses every tracked dialog, then drops the list and the singleton so the next
	 * getInstance starts from an empty state.
	 */
	public void onLogout() {
		args = null;
		for (Dialog dialog : dialoglist) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		dialoglist.clear();
		dialoglist = null;
		mPayUtils = null;
	}

	private Context context;

	// what: 0 = pay channel list, 1 = order creation failed, 2 = delivery result
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that created the instance,
			// so results posted by the worker threads are handled there, where the dialogs can be
			// touched.
			String result = (String) msg.obj;

			Gson gson = new Gson();
			// A null or empty result means the HTTP call gave nothing back; the else branch then
			// only closes the loading dialog, and reports failure only for a delivery request
			// (what 2).
			if (!StringUtils.isEmpty(result)) {
				switch (msg.what) {
				case 0:
					httpLoadingDialog.dismiss();
					// The loading dialog is tracked so onLogout can dismiss it along with the
					// channel dialog.
					dialoglist.add(httpLoadingDialog);
					Log.e("solmera", "return:" + result);
					GenBean genBean = gson.fromJson(result, GenBean.class);
					// On a non-zero ret no adapter is set, so the list keeps showing its animated
					// empty view.
					if (genBean.ret == 0) {
						PayChannelBean payChannelBean = gson.fromJson(result,
								new TypeToken<PayChannelBean>() {
								}.getType());
						final List<PayChannelInfo> list = payChannelBean
								.filterBySwitch();
						// The click listener indexes into the same filtered list the adapter
						// shows, so a clicked position maps straight to the displayed channel.
						PayChannelAdapter adapter = new PayChannelAdapter(
								PayUtils.this.context, list);
						paychannel_listview.setAdapter(adapter);
						paychannel_listview
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										dialog.dismiss();
										PayChannelInfo payChannelInfo = list
												.get(position);
										// An official channel opens SDKPayActivity with the chosen
										// package as the "taocan" extra; any other channel opens
										// PayWebActivity with its payurl. If LoginUtils reports
										// that kind of pay as unavailable, the click only closes
										// the dialog.
										if (payChannelInfo.isOfficial()) {
											if (LoginUtils.getInstance()
													.isOfficialPayAvailable()) {
												Intent intent = new Intent(
														PayUtils.this.context,
														SDKPayActivity.class);
												intent.putExtra("taocan",
														payChannelInfo);
												PayUtils.this.context
														.startActivity(intent);
											}
										} else {
											if (LoginUtils.getInstance()
													.isPlatPayAvailable()) {
												Intent intent = new Intent(
														PayUtils.this.context,
														PayWebActivity.class);
												intent.putExtra("payurl",
														payChannelInfo.payurl);
												PayUtils.this.context
														.startActivity(intent);
											}
										}
									}
								});
					}
					break;
				case 1:
					httpLoadingDialog.dismiss();
					// The message text is either the server's msg or the localized create-order
					// failure string set in onActivityResult.
					if (SDKPayActivity.mPayCallbackInterface != null) {
						SDKPayActivity.mPayCallbackInterface.onPayFailure(result);
					}
					break;
				case 2:
					httpLoadingDialog.dismiss();
					save2Log("游戏服务器端返回的发货数据" + result);
					GenBean gb = gson.fromJson(result, GenBean.class);

					// The held purchase is consumed only after the server confirms delivery, so it
					// is never consumed before the goods are granted.
					if (gb.ret == 0) {
						if (mPurchase != null && mIabHelper != null) {
							mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
							Log.e("solmera", "调用消耗商品的方法");
						}
						try {

							JSONObject data = new JSONObject(result);
							JSONObject extra_data = data
									.getJSONObject("extra_data");
							// Example: extra_data {"amount":5,"num":100} gives onPaySuccess(5,
							// 100), a "purchase" tracking event with value "5" and logPurchase(5)
							// in SolmeRaApplication.CURRENCY_CODE.
							int amount = extra_data.getInt("amount");
							int num = extra_data.getInt("num");
							if (SDKPayActivity.mPayCallbackInterface != null) {
								SDKPayActivity.mPayCallbackInterface.onPaySuccess(amount,num);
							}
							// The currency comes from the SkuDetails of the productId set in
							// doOfficialPay, and only if the inventory query has returned and
							// holds that sku.
							if(mInventory!=null){
								SkuDetails details=mInventory.getSkuDetails(productId);
								if(details!=null){
									AppsFlyerLib.setCurrencyCode(details.getCurrency());
								}
							}
							AppsFlyerLib.sendTrackingWithEvent(PayUtils.this.context.getApplicationContext(), "purchase",
									amount+"");

							FBUtils.logger.logPurchase(
									BigDecimal.valueOf(amount),
									Currency.getInstance(SolmeRaApplication.CURRENCY_CODE));

						} catch (JSONException e) {
							// When extra_data, amount or num is missing, the no-argument
							// onPaySuccess is called and a "purchase" event with an empty value is
							// sent, both only if a callback is registered.
							e.printStackTrace();
							if (SDKPayActivity.mPayCallbackInterface != null) {
								SDKPayActivity.mPayCallbackInterface
										.onPaySuccess();
								AppsFlyerLib.sendTrackingWithEvent(PayUtils.this.context.getApplicationContext(), "purchase",
										"");
							}
						}

					} else {
						if (SDKPayActivity.mPayCallbackInterface != null) {
							SDKPayActivity.mPayCallbackInterface
									.onPayFailure("發貨失敗");
						}

						try {
							// If msg is not a String the cast throws, the catch just prints it and
							// no toast is shown; either return skips the trailing break with the
							// same effect.
							String error = (String) gb.msg;
							DialogUtils.showToast(context, error);
							return;
						} catch (Exception e) {
							e.printStackTrace();

							return;
						}
					}

					break;
				default:
					break;
				}
			} else {
				httpLoadingDialog.dismiss();
				if (msg.what == 2 && SDKPayActivity.mPayCallbackInterface != null) {
					SDKPayActivity.mPayCallbackInterface.onPayFailure("發貨失敗");
				}
			}
		}
	};

	private Dialog dialog;
	private boolean isConnected;
	private Dialog httpLoadingDialog;
	private IabHelper mIabHelper;

	private Inventory mInventory;
	private Purchase mPurchase;

	ListView paychannel_listview;

	/**
	 * Builds the channel dialog and starts the empty view's animation, which stays visible until
	 * the handler sets an adapter. Requires args to be set, since taocan_type is read from them.
	 */
	private void showPayChannelDialog() {
		dialog = new Dialog(context, R.style.solmeraHttpLoadingDialog);
		View paychannel_view = LayoutInflater.from(context).inflate(
				R.layout.com_solmera_fbsdk_pay_channel, null);

		TextView user_name_tv = (TextView) paychannel_view
				.findViewById(R.id.com_solmera_fbsdk_user_name_tv);

		paychannel_listview = (ListView) paychannel_view
				.findViewById(R.id.com_solmera_fbsdk_paychannel_listview);

		View emptyView = paychannel_view
				.findViewById(R.id.com_solmera_fbsdk_paychannel_empty);
		AnimationDrawable animationDrawable = (AnimationDrawable) emptyView
				.getBackground();
		animationDrawable.start();


		paychannel_listview.setEmptyView(emptyView);

		Log.e("solmera", "当前用户id=" + LoginUtils.getInstance().currKingnetid);

		Log.e("solmera", "当前的支付参数" + getInstance().getArgs().toString());

		user_name_tv
				.setText(StringUtils.getLocalizedString(context,
						R.string.com_solmera_fbsdk_your_user_id_text)
						+ ":"
						+ LoginUtils.getInstance().currKingnetid
						+ "\r\n"
						+ StringUtils
								.getLocalizedString(
										context,
										R.string.com_solmera_fbsdk_your_user_info_text));

		if (LoginUtils.getInstance().mConfigBean != null) {

			// The request path has the form configUrl +
			// "/m/mapp/payChannel?token=<currToken>&taocan_type=<taocan_type>"; without a config
			// bean no request is made and the dialog shows only the empty view.
			String path = LoginUtils.getInstance().mConfigBean.url
					+ "/m/mapp/payChannel?" + "token="
					+ LoginUtils.getInstance().currToken + "&taocan_type="
					+ getInstance().getArgs().taocan_type;

			Log.e("solmera", "获取支付渠道的地址" + LoginUtils.getInstance().mConfigBean.url
					+ "/m/mapp/payChannel");

			// No form parameters are sent and the type is 0, so the reply lands in the handler's
			// channel-list branch.
			requestMethod(context, path, null, handler, 0,
					R.string.com_solmera_fbsdk_logining_text);
		}
		dialog.setContentView(paychannel_view);
		dialog.setCancelable(true);
		dialog.show();
		// Tracked so onLogout can dismiss it.
		dialoglist.add(dialog);
	}

	/**
	 * Goes straight to SDKPayActivity only when official pay is available and platform pay is not;
	 * every other combination, including neither being available, shows the channel dialog.
	 */
	public void doPay() {
		LoginUtils loginUtils = LoginUtils.getInstance();
		if (loginUtils.isOfficialPayAvailable()
				&& !loginUtils.isPlatPayAvailable()) {
			Intent intent = new Intent(context, SDKPayActivity.class);
			context.startActivity(intent);
		} else
		{
			showPayChannelDialog();

		}
	}

	/**
	 * Remembered for the inventory re-query after a failed purchase and for the SkuDetails
	 * currency lookup after delivery.
	 */
	private String productId;

	/**
	 * On success it stores the inventory for the later currency lookup and consumes each owned
	 * purchase whose type is "inapp"; a failed query returns without logging the success line.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.e("solmera", "Query inventory finished.");
			save2Log("Query inventory finished.");
			if (mIabHelper == null)
				return;
			if (result.isFailure()) {
				return;
			}

			mInventory = inventory;

			List<Purchase> purchases = inventory.getAllPurchases();
			if (purchases.isEmpty())
				save2Log("purchase 消费购买后的商品為空");
			for (Purchase p : purchases) {
				if (!p.getItemType().equals("inapp")) {
					continue;
				}
				save2Log("purchase 消费购买后的商品" + p);
				mIabHelper.consumeAsync(p, mConsumeFinishedListener);
			}
			save2Log("Query inventory was successful.");
		}
	};

	/**
	 * Only logs the outcome; pay callbacks are not called from here, whether consumption succeeds
	 * or fails.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			save2Log("消耗商品完成");
			if (mIabHelper == null)
				return;

			if (result.isSuccess()) {
				Log.e("solmera", "消耗商品成功");
				save2Log("消耗商品成功");
			} else {
				Log.e("solmera", "消耗商品失败");
				save2Log("消耗商品失败");
			}
		}
	};

	/**
	 * Needs the setup started in initPayArgs to have succeeded (isConnected); otherwise it only
	 * shows a connect-failure toast. Without official pay it falls back to the channel dialog.
	 */
	public void doOfficialPay(String productId) {
		LoginUtils loginUtils = LoginUtils.getInstance();
		if (loginUtils.isOfficialPayAvailable()) {
			if (isConnected) {
				this.productId = productId;
				mIabHelper.flagEndAsync();
				mIabHelper.launchPurchaseFlow((Activity) context, productId,
						PURCHASE_REQUEST_CODE, mPurchaseFinishedListener);
			} else {
				DialogUtils.showToast(context,
						R.string.com_solmera_sdk_google_play_connect_fail);
			}
		} else
		{
			showPayChannelDialog();
		}
	}

	/**
	 * On failure it re-queries inventory for the attempted sku, so an owned unconsumed item of
	 * that sku is consumed, then shows a toast. On success it only keeps the purchase; order
	 * creation starts in onActivityResult.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("solmera", "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (mIabHelper == null)
				return;

			if (result.isFailure()) {
				List<String> skuList = new ArrayList<String>();
				skuList.add(productId);

				mIabHelper.queryInventoryAsync(true, skuList,
						mGotInventoryListener);
				save2Log("Purchase error...." + skuList.toString());
				DialogUtils.showToast(context,
						R.string.com_solmera_sdk_purchase_failed);

				return;
			}
			mPurchase = purchase; // consumed once the server has delivered it
		}
	};

	/**
	 * Must run before any pay call, since it sets the context used for dialogs, intents and toasts
	 * and reads mConfigBean for google_id and isdebug. Errors while reading the device number are
	 * printed and the args are still stored.
	 */
	public void initPayArgs(Context context, PayArgs _args) {
		args = _args;
		if (args != null) {
			try {
				args.setImei(StringUtils.getDeviceNo(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.context = context;

		mIabHelper = new IabHelper(context,
				LoginUtils.getInstance().mConfigBean.google_id);
		mIabHelper.enableDebugLogging(LoginUtils.getInstance().mConfigBean.isdebug);
		if (LoginUtils.getInstance().isOfficialPayAvailable()) {
			mIabHelper
					.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (!result.isSuccess()) {
								isConnected = false;
								Log.d("solmera",
										"Problem setting up In-app Billing: "
												+ result);

							} else {
								isConnected = true;
							}
							// Checked after the flag is set, so a helper disposed by onDestroy
							// during setup stops the inventory query.
							if (mIabHelper == null) {
								return;
							}

							Log.e("solmera",
									"Setup successful. Querying inventory."
											+ isConnected);
							if (isConnected) {
								try {
									mIabHelper.flagEndAsync();
								} catch (Exception e) {
									e.printStackTrace();
								}
								mIabHelper
										.queryInventoryAsync(mGotInventoryListener);

							} else {
								DialogUtils
										.showToast(
												context,
												R.string.com_solmera_fbsdk_google_pay_init_text);
							}
						}

					});
		}
	}

	/**
	 * Shows the loading dialog on the calling thread, posts on a worker thread and sends the raw
	 * result to the handler with what set to type. Without network only a toast is shown and no
	 * message is sent.
	 */
	private void requestMethod(final Context context, final String path,
			final Map<String, String> paramsMap, final Handler handler,
			final int type, int requestmsgid) {
		if (HttpUtils.isNetworkAvailable(context)) {
			httpLoadingDialog = DialogUtils.getLoadingDialog(context,
					requestmsgid);
			httpLoadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					String result = HttpUtils.doPost(path, paramsMap);
					Message msg = Message.obtain(handler);
					msg.obj = result;
					msg.what = type;
					msg.sendToTarget();
				}
			}.start();
		} else {
			DialogUtils.showToast(context,
					R.string.com_solmera_fbsdk_no_network_text);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mIabHelper != null) {
			// When handleActivityResult returns true the result belonged to the helper, and the
			// same intent extras are read again to start server delivery.
			if (!mIabHelper
					.handleActivityResult(requestCode, resultCode, data)) {
				Log.e("solmera", "onActivityResult");
			} else {
				final int RESPONSE_CODE = data.getIntExtra("RESPONSE_CODE", -1);
				final String purchaseData = data
						.getStringExtra("INAPP_PURCHASE_DATA");
				final String dataSignature = data
						.getStringExtra("INAPP_DATA_SIGNATURE");
				// Only response code 0 continues; -1 means the extra was absent.
				if (RESPONSE_CODE == 0 ) {
					try {
						JSONObject jo = new JSONObject(purchaseData);

						PayUtils mPayUtils = PayUtils.getInstance();
						String productid = jo.getString("productId");
						// The purchased product id is put into the args before toMap and sign, so
						// the order request and its signature both cover it.
						mPayUtils.getArgs().setProductid(productid);

						final Map<String, String> args = mPayUtils.getArgs()
								.toMap();
						final String sign = mPayUtils.getArgs().sign();

						Log.e("solmera", "sign=" + sign);


						if (LoginUtils.getInstance().mConfigBean != null) {
							// isdebug chooses the test or live order endpoint, and resource_id is
							// appended to the query.
							String path = (LoginUtils.getInstance().mConfigBean
									.isdebug ? "http://dev4.pay.example/?action=gpcreate&resource_id="
									: "http://pay4.pay.example/?action=gpcreate&resource_id=")
									+ LoginUtils.getInstance().mConfigBean.resource_id;

							save2Log("支付参数" + mPayUtils.getArgs().toString());

							if (HttpUtils.isNetworkAvailable(context)) {
								httpLoadingDialog = DialogUtils
										.getLoadingDialog(context,
												R.string.com_solmera_fbsdk_sending_text);
								httpLoadingDialog.show();
								// Create the order first, then send the Google purchase for delivery
								new Thread() {
									public void run() {
										String result = HttpUtils
												.getOrderNoByPost(path, args,
														sign);
										if (!StringUtils.isEmpty(result)) {
											save2Log("游戏服务器端返回的訂單號数据"
													+ result);
											JSONObject jsonObject = null;
											String order_id;
											try {
												jsonObject = new JSONObject(
														result);
												// A non-zero ret sends the server's msg as message 1
												// and stops; a reply without f_id or with malformed
												// JSON sends the localized failure string instead.
												if (jsonObject.getInt("ret") != 0) {
													Message msg = Message
															.obtain(handler);
													msg.what = 1;
													msg.obj = jsonObject
															.getString("msg");
													msg.sendToTarget();
													return;
												}
												order_id = jsonObject
														.getString("f_id");

												Log.e("solmera", "获取的订单号"
														+ order_id);

											} catch (JSONException e) {
												e.printStackTrace();
												Message msg = Message
														.obtain(handler);
												msg.what = 1;
												msg.obj = StringUtils
														.getLocalizedString(
																PayUtils.this.context,
																R.string.com_solmera_sdk_create_order_fail);
												msg.sendToTarget();
												return;
											}

											final String path = (LoginUtils
													.getInstance().mConfigBean.isdebug ? "http://dev4.pay.example/?action=gp/callback&resource_id="
													: "http://pay4.pay.example/?action=gp/callback&resource_id=")
													+ LoginUtils
															.getInstance().mConfigBean.resource_id;

											// The delivery request carries the order id, the raw
											// purchase JSON and the URL-encoded signature.
											final Map<String, String> params = new HashMap<String, String>();
											params.put("order_id", order_id);
											params.put(
													"inapp_purchase_data",
													purchaseData
);

											try {
												params.put(
														"inapp_data_signature",
														URLEncoder.encode(
																dataSignature,
																"UTF-8"));
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}

											// Runs on a second worker thread; the result arrives
											// as message 2, and the order number placed in the
											// bundle is not read by the handler.
											new Thread() {
												@Override
												public void run() {
													String result = HttpUtils
															.doPost(path, params);
													Message msg = Message
															.obtain(handler);
													msg.obj = result;
													msg.what = 2;
													Bundle bundle = new Bundle();
													bundle.putString("orderNo",
															order_id);
													msg.setData(bundle);
													msg.sendToTarget();
												}
											}.start();

										} else {
											// An empty order reply is reported as an
											// order-creation failure through message 1.
											Message msg = Message.obtain(handler);
											msg.what = 1;
											msg.obj = StringUtils.getLocalizedString(PayUtils.this.context,
													R.string.com_solmera_sdk_create_order_fail);
											msg.sendToTarget();
										}
									};
								}.start();
							} else {
								DialogUtils
										.showToast(
												context,
												R.string.com_solmera_fbsdk_no_network_text);
							}
						}
						// Logged whether or not the order request was started.
						save2Log("google返回的支付数据:" + purchaseData);
					} catch (JSONException e) {
						Log.e("solmera", e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Both activities get the same callback; the handler reports results through the
	 * SDKPayActivity field.
	 */
	public void setOnPayListener(PayCallbackInterface callbackInterface) {
		SDKPayActivity.mPayCallbackInterface = callbackInterface;
		PayWebActivity.mPayCallbackInterface = callbackInterface;
	}

	/**
	 * Writes only in debug mode, appending each entry with a CRLF to fb_debug.txt on external
	 * storage. Bytes use the platform default charset, and write errors are printed and ignored.
	 */
	private void save2Log(String string) {

		
		if (LoginUtils.getInstance().mConfigBean.isdebug) {

			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "fb_debug.txt");

			try {
				FileOutputStream fos = new FileOutputStream(file, true);
				try {
					fos.write((string + "\r\n").getBytes());
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
