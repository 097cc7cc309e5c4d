/*
 * Lists purchasable products, runs an in-app billing purchase through IabHelper, then reports it
 * to a payment server in two requests and consumes the purchase once the server confirms delivery.
 * Products come either from the launching intent or from a server request, and both paths end in
 * startSetup, which connects billing and queries inventory. Tapping a product launches the
 * purchase flow. onActivityResult keeps the purchase data and signature and requests an order
 * number. The handler then posts the delivery callback, consumes mPurchase on success, notifies
 * mPayCallbackInterface and finishes. Worker threads pass each response to the handler as a
 * Message whose what is 1 for products, 2 for the order number and 3 for delivery.
 */
package com.solmera.fbsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solberen.resource.R;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.solmera.fbsdk.bean.GenBean;
import com.solmera.fbsdk.bean.PayChannelInfo;
import com.solmera.fbsdk.bean.ProductAdapter;
import com.solmera.fbsdk.bean.ProductBean;
import com.solmera.fbsdk.bean.ProductInfo;
import com.solmera.fbsdk.inters.PayCallbackInterface;
import com.solmera.fbsdk.utils.DialogUtils;
import com.solmera.fbsdk.utils.FBUtils;
import com.solmera.fbsdk.utils.HttpUtils;
import com.solmera.fbsdk.utils.LoginUtils;
import com.solmera.fbsdk.utils.PayUtils;
import com.solmera.fbsdk.utils.StringUtils;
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

/**
 * Holds the purchase state shared by the handler, the billing listeners and onActivityResult, so
 * those callbacks depend on the fields set earlier in the flow.
 */
public class SDKPayActivity extends Activity {
	// 支付页面回调接口
	public static PayCallbackInterface mPayCallbackInterface = null;

	private RelativeLayout rootview;
	/**
	 * Raw purchase JSON from the billing result intent, sent unchanged in the delivery request.
	 */
	private String purchaseData;
	/**
	 * Purchase signature from the same intent, URL-encoded before it is sent with the delivery
	 * request.
	 */
	private String dataSignature;
	private Dialog httpLoadingDialog;
	// 布局元素
	private TextView user_name_tv;
	private ListView productListView;
	/**
	 * Filled from the config's google_id in onCreate before the helper is built.
	 */
	private String base64EncodedPublicKey = "";
	private IabHelper mHelper;
	/**
	 * Set only by a successful inventory query, and read in case 3 to find the currency of
	 * productid's SKU.
	 */
	private Inventory mInventory;
	/**
	 * Set by the purchase listener only when the returned SKU equals productid, and consumed only
	 * after the server answers delivery with ret 0.
	 */
	private Purchase mPurchase;
	/**
	 * The SKU last tapped, recorded before the billing check so that later inventory queries look
	 * up the same product.
	 */
	private String productid;
	/**
	 * True only after billing setup succeeds, and product taps do nothing while it is false.
	 */
	private boolean isConnect = false;

	// 获取的所有商品列表
	private List<ProductInfo> productList = null;
	// 商品适配器
	private ProductAdapter productAdapter;
	// 处理网络请求返回结果
	private Handler handler = new Handler() {

		// Runs on the thread that built the activity, because the Handler is created without a
		// Looper during construction, so UI calls here are allowed.
		@Override
		public void handleMessage(Message message) {
			if (httpLoadingDialog == null) {
				return; // the screen was destroyed while the request ran
			}
			httpLoadingDialog.dismiss();
			String result = (String) message.obj;
			Gson gson = new Gson();
			// An empty response means the request failed. For what 1 the dialog is only closed.
			// For what 2 the order-number failure text is reported and the screen stays open. For
			// what 3 the delivery failure text is reported and the screen closes.
			if (StringUtils.isEmpty(result)) {
				httpLoadingDialog.dismiss();
				if (message.what != 1 && mPayCallbackInterface != null) {
					mPayCallbackInterface.onPayFailure(message.what == 2 ? "獲取訂單號失敗" : "發貨失敗");
				}
				if (message.what == 3) {
					SDKPayActivity.this.finish();
				}
			} else {

				switch (message.what) {
				case 1:// 获取产品列表
					// 设置背景
					httpLoadingDialog.dismiss();
					getWindow()
							.setBackgroundDrawableResource(
									R.drawable.com_solmera_fbsdk_pay_channel_bg);
					rootview.setVisibility(View.VISIBLE);
					// The response is parsed first as GenBean just to read ret, and only ret 0
					// parses it again as ProductBean. Otherwise msg is cast to String and shown,
					// and a failed cast is caught.
					GenBean genBean = gson.fromJson(result, GenBean.class);
					if (genBean.ret == 0) {
						ProductBean productBean = gson.fromJson(result,
								ProductBean.class);
						productList = productBean.msg;
						Log.e("paysdk", "获得的产品列表" + productList);
						productAdapter = new ProductAdapter(SDKPayActivity.this,
								productList);
						productListView.setAdapter(productAdapter);
						// Billing setup starts only after the list is shown, so early taps are
						// ignored through isConnect.
						startSetup();
					} else {
						try {
							String error = (String) genBean.msg;
							DialogUtils.showToast(SDKPayActivity.this, error);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:// 获取到订单号发送给游戏服务器
					String order_id;
					save2Log("游戏服务器端返回的訂單號数据" + result);
					try {
						// Expects ret and f_id. A non-zero ret or a parse error reports failure
						// and returns before the delivery request is made.
						JSONObject json = new JSONObject(result);
						if (json.getInt("ret") == 0) {
							order_id = json.getString("f_id");
							Log.e("paysdk", "获取的订单号" + order_id);
						} else {
							httpLoadingDialog.dismiss();
							DialogUtils.showToast(SDKPayActivity.this,
									json.getString("msg"));
							if (mPayCallbackInterface != null) {
								mPayCallbackInterface.onPayFailure(json
										.getString("msg"));
							}
							return;
						}
					} catch (JSONException e) {
						httpLoadingDialog.dismiss();
						if (mPayCallbackInterface != null) {
							mPayCallbackInterface.onPayFailure("獲取訂單號失敗");
						}
						e.printStackTrace();
						return;
					}

					// Without config, nothing is sent and the screen stays open with no callback.
					if (LoginUtils.getInstance().mConfigBean != null) {
						String url = LoginUtils.getInstance().mConfigBean.isdebug ? "https://dev4.payment.example/?action=gp/callback&resource_id="
								: "https://pay4.payment.example/?action=gp/callback&resource_id=";
						final String path = url
								+ LoginUtils.getInstance().mConfigBean.resource_id;
						final Map<String, String> args = new HashMap<String, String>();
						args.put("order_id", order_id);
						args.put("inapp_purchase_data", purchaseData);
						// If encoding fails, the signature key is left out of args.
						try {
							args.put("inapp_data_signature", URLEncoder.encode(
									dataSignature, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Copies the order id into a final local so that the worker thread can
						// capture it.
						final String orderId = order_id;
						if (HttpUtils.isNetworkAvailable(SDKPayActivity.this)) {

							new Thread() {
								@Override
								public void run() {
									String result = HttpUtils.doPost(path,
											args);
									Message message = Message
											.obtain(handler);
									message.obj = result;
									message.what = 3;
									Bundle data = new Bundle();
									data.putString("orderNo", orderId);
									message.setData(data);
									message.sendToTarget();
								}
							}.start();

						} else {
							DialogUtils.showToast(SDKPayActivity.this,
									R.string.com_solmera_fbsdk_no_network_text);
						}
					}

					break;
				case 3:
					httpLoadingDialog.dismiss();
					save2Log("游戏服务器端返回的发货数据" + result);
					GenBean bean = gson.fromJson(result, GenBean.class);
					// On ret 0, extra_data.amount and num are read. For example, amount 100 and
					// num 5 give onPaySuccess(100, 5), an analytics purchase event with "100", and
					// logPurchase of 100 in SolmeRaApplication.CURRENCY_CODE. A missing field
					// falls into the catch and calls the no-argument onPaySuccess.
					if (bean.ret == 0) {
						if (mPurchase != null) {
							mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
							Log.e("paysdk", "调用消耗商品的方法");
						}
						try {
							JSONObject jsonobj = new JSONObject(result);
							JSONObject json = jsonobj
									.getJSONObject("extra_data");
							int income = json.getInt("amount");
							int num = json.getInt("num");
							// The currency code is set only if inventory was queried and holds
							// details for productid.
							if (mInventory != null) {
								SkuDetails detail = mInventory
										.getSkuDetails(productid);
								if (detail != null) {
									String currencyCode = detail.getCurrency();
									AppsFlyerLib
											.setCurrencyCode(currencyCode);
								}
							}
							if (mPayCallbackInterface != null) {
								mPayCallbackInterface.onPaySuccess(income,
										num);
							}
							AppsFlyerLib.sendTrackingWithEvent(
									getApplicationContext(), "purchase", income
											+ "");
							FBUtils.logger.logPurchase(
									BigDecimal.valueOf(income),
									Currency.getInstance(SolmeRaApplication.CURRENCY_CODE));
						} catch (JSONException e) {
							e.printStackTrace();
							if (mPayCallbackInterface != null) {
								mPayCallbackInterface
										.onPaySuccess();
							}
						}
					} else {
						if (mPayCallbackInterface != null) {
							mPayCallbackInterface.onPayFailure("發貨失敗");
						}
						try {
							String error = (String) bean.msg;
							DialogUtils.showToast(SDKPayActivity.this, error);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The screen closes after any non-empty delivery response, success or not.
					SDKPayActivity.this.finish();
					break;
				default:
					httpLoadingDialog.dismiss();
					break;
				}
			}
		}
	};

	// 初始化界面
	private void initView() {
		// findViewById needs setContentView to have run first, which onCreate does.
		user_name_tv = (TextView) findViewById(R.id.com_solmera_fbsdk_user_name_tv);
		user_name_tv.setText(StringUtils.getLocalizedString(this,
				R.string.com_solmera_fbsdk_user_text)
				+ LoginUtils.getInstance().currKingnetid);
		productListView = (ListView) findViewById(R.id.com_solmera_fbsdk_product_listview);
		productListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Taps before the product list loads are ignored.
						if (productList != null) {
							ProductInfo productInfo = productList.get(position);
							productid = productInfo.id;
							if (isConnect) {
								// Clears the helper's in-progress flag so a new purchase can start
								// even if an earlier async operation never reported that it
								// finished.
								mHelper.flagEndAsync();
								// Request code 10001 must match the check in onActivityResult. The
								// last string is passed unchanged as the developer payload.
								mHelper.launchPurchaseFlow(SDKPayActivity.this,
										productInfo.id, 10001,
										mPurchaseFinishedListener,
										"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
							}
						}
					}
				});
		// initArgs uses rootview, so initView has to run before it.
		rootview = (RelativeLayout) findViewById(R.id.com_solmera_fbsdk_rootview);
	}

	/**
	 * A PayChannelInfo under the "taocan" extra skips the product request and fills the list
	 * directly.
	 */
	private void initArgs() {
		PayChannelInfo payChannelInfo = (PayChannelInfo) getIntent()
				.getSerializableExtra("taocan");
		if (payChannelInfo == null) {
			getProducts();
		} else {
			getWindow().setBackgroundDrawableResource(
					R.drawable.com_solmera_fbsdk_pay_channel_bg);
			rootview.setVisibility(View.VISIBLE);
			productList = payChannelInfo.taocan;
			productAdapter = new ProductAdapter(this, productList);
			productListView.setAdapter(productAdapter);
			startSetup();
		}
	}

	/**
	 * Without config no request is made, so billing setup never starts.
	 */
	private void getProducts() {
		if (LoginUtils.getInstance().mConfigBean != null) {
			String url = LoginUtils.getInstance().mConfigBean.url;
			// The token and taocan_type travel in the query string, so the post body map is empty.
			final String path = url + "/m/mapp/payProduct?token="
					+ LoginUtils.getInstance().currToken + "&taocan_type="
					+ PayUtils.getInstance().getArgs().taocan_type;
			final Map<String, String> args = new HashMap<String, String>();
			doPost(this, path, args, handler, 1);
		}
	}

	/**
	 * type becomes message.what. The loading dialog is created before the thread starts because
	 * the handler ignores messages while it is null.
	 */
	private void doPost(final Context context, final String path,
			final Map<String, String> args, final Handler handler, final int type) {
		if (HttpUtils.isNetworkAvailable(context)) {
			httpLoadingDialog = DialogUtils.getLoadingDialog(context,
					R.string.com_solmera_fbsdk_loading_text);
			httpLoadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					String result = HttpUtils.doPost(path, args);
					Message message = Message.obtain(handler);
					message.obj = result;
					message.what = type;
					message.sendToTarget();
				}
			}.start();
		} else {
			DialogUtils
					.showToast(context, R.string.com_solmera_fbsdk_no_network_text);
		}
	}

	/**
	 * Writes only when the config is in debug mode. Each call appends one line ending in CRLF to
	 * fb_debug.txt in external storage, and I/O errors are only printed.
	 */
	private void save2Log(String string) {
		if (LoginUtils.getInstance().mConfigBean != null
				&& LoginUtils.getInstance().mConfigBean.isdebug) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "fb_debug.txt");
			try {
				FileOutputStream fos = new FileOutputStream(file, true);
				try {
					// getBytes uses the platform default charset.
					fos.write((string + "\r\n").getBytes());
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters here: the views first, then the helper with the configured key, then initArgs,
	 * which may call startSetup on that helper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_solmera_fbsdk_activity_sdk_pay);
		Log.e("paysdk", "onCreate()");

		initView();
		if (LoginUtils.getInstance().mConfigBean != null) {
			base64EncodedPublicKey = LoginUtils.getInstance().mConfigBean.google_id;
		}
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		initArgs();
	}

	/**
	 * On success it queries inventory so that an owned purchase of productid is consumed. On
	 * failure it shows the billing-init toast and taps stay disabled.
	 */
	private void startSetup() {
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					isConnect = false;
					Log.d("SDKPayActivity",
							"Problem setting up In-app Billing: " + result);
				} else {
					isConnect = true;
				}
				// mHelper is null once onDestroy has run, and then the callback does nothing more.
				if (mHelper != null) {
					Log.e("paysdk", "Setup successful. Querying inventory."
							+ isConnect);
					if (isConnect) {
						try {
							// Clears any stuck async flag, since queryInventoryAsync refuses to
							// start while another operation is marked active.
							mHelper.flagEndAsync();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} else {
						DialogUtils
								.showToast(
										SDKPayActivity.this,
										StringUtils
												.getLocalizedString(SDKPayActivity.this,
														R.string.com_solmera_fbsdk_google_pay_init_text));
					}
				}
			}
		});
	}

	/**
	 * Closes at once if the user is not logged in. Otherwise it restores the background and
	 * content that onPause hid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!LoginUtils.getInstance().isLogined()) {
			finish();
		} else {
			FBUtils.initFb(this);
			Log.e("paysdk", "onResume()");
			getWindow().setBackgroundDrawableResource(
					R.drawable.com_solmera_fbsdk_pay_channel_bg);
			rootview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches to a transparent background and hides the content, for example while the billing
	 * purchase screen is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("paysdk", "onPause()");
		getWindow().setBackgroundDrawableResource(
				R.drawable.com_solmera_fbsdk_transparent_dialog_bg);
		rootview.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("paysdk", "onStop()");

	}

	/**
	 * Stores the inventory and consumes any owned purchase of productid, which clears leftovers
	 * from earlier attempts.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			Log.e("paysdk", "Query inventory finished.");
			save2Log("Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			mInventory = inventory;
			Purchase purchase = inventory.getPurchase(productid);
			if (purchase != null) {
				save2Log("purchase 消费购买后的商品"
						+ purchase);
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else {
				save2Log("purchase 消费购买后的商品为空");
			}
			save2Log("Query inventory was successful.");
		}
	};

	/**
	 * Only logs the outcome, and delivery has already been reported by the time this runs.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			save2Log("消耗商品完成");
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.e("paysdk", "消耗商品成功");
				save2Log("消耗商品成功");
			} else {
				Log.e("paysdk", "消耗商品失败");
				save2Log("消耗商品失败");
			}

		}
	};

	/**
	 * On failure it queries inventory for productid with details so that an already owned copy
	 * gets consumed, then shows the failure toast.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("paysdk", "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				List<String> skus = new ArrayList<String>();
				skus.add(productid);
				mHelper.queryInventoryAsync(true, skus,
						mGotInventoryListener);
				save2Log("Purchase error...."+skus.toString());
				DialogUtils.showToast(SDKPayActivity.this,
						R.string.com_solmera_sdk_purchase_failed);
				return;
			}

			if (purchase.getSku().equals(productid)) {
				mPurchase = purchase; // consumed once the server has delivered it
			}
		}
	};

	/**
	 * The helper sees the result first and fires the purchase listener, which sets mPurchase. This
	 * method then starts the server flow for the same result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) {
			return;
		}
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 10001 && data != null) {
			// The default of -1 is not 0, so a missing code sends nothing.
			int response = data.getIntExtra("RESPONSE_CODE", -1);
			purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response == 0) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					// 这是从google获取的产品id
					String sku = jo.getString("productId");
					PayUtils mPayUtils = PayUtils.getInstance();
					mPayUtils.getArgs().setProductid(sku);
					final Map<String, String> args = mPayUtils.getArgs()
							.toMap();

					// The signature is computed after setProductid, so it covers the SKU Google
					// returned.
					final String sign = mPayUtils.getArgs().sign();
					Log.e("paysdk", sign);
					if (LoginUtils.getInstance().mConfigBean != null) {
						String url = LoginUtils.getInstance().mConfigBean.isdebug ? "https://dev4.payment.example/?action=gpcreate&resource_id="
								: "https://pay4.payment.example/?action=gpcreate&resource_id=";
						final String path = url
								+ LoginUtils.getInstance().mConfigBean.resource_id;
						save2Log("支付参数"
								+ mPayUtils.getArgs().toString());
						if (HttpUtils.isNetworkAvailable(this)) {
							// Replaces the dialog reference, so the handler later closes this
							// dialog.
							httpLoadingDialog = DialogUtils
									.getLoadingDialog(
											this,
											R.string.com_solmera_fbsdk_sending_text);
							httpLoadingDialog.show();
							new Thread() {
								@Override
								public void run() {
									String result = HttpUtils
											.getOrderNoByPost(path, args, sign);
									Message message = Message.obtain(handler);
									message.obj = result;
									message.what = 2;
									message.sendToTarget();
								}
							}.start();
						} else {
							DialogUtils
									.showToast(
											this,
											R.string.com_solmera_fbsdk_no_network_text);
						}
					}
					save2Log("google返回的支付数据:"
							+ purchaseData);
				} catch (JSONException e) {
					Log.e("fb", e.getMessage());
				}
			}
		} else {
			Log.e("fb", "onActivityResult");
		}
	}

	/**
	 * Queued handler messages are removed. A thread that finishes later still posts, but the
	 * handler returns early because httpLoadingDialog is null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		rootview = null;
		purchaseData = null;
		dataSignature = null;
		if (httpLoadingDialog != null) {
			httpLoadingDialog.dismiss();
			httpLoadingDialog = null;
		}
		base64EncodedPublicKey = null;
		isConnect = false;
		if (productList != null) {
			productList.clear();
			productList = null;
		}
		if (productAdapter != null) {
			productAdapter.destroy();
			productAdapter = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		productListView = null;
		user_name_tv = null;

		productid = null;
		if (mHelper != null) {
			// Disposing the helper and nulling it makes every billing listener return early.
			mHelper.dispose();
			mHelper = null;
		}
	}
}
