/*
 * Shows a web page in a WebView and exposes a JavaScript object named "ebopark" that pages on the
 * app's own host can use to dial, pay, request user data, open recharge or close the screen. Data
 * requests form a chain: readyToPullData fetches carnos, then coupons, then wallet balance, each
 * reply arriving on the handler and starting the next, and the last one pushes all values into the
 * page through javascript:refresh. Payment runs from pay() to an order request, a confirm dialog
 * and handlePay; the WeChat SDK result comes back as a local broadcast that confirms or cancels
 * orderNumber. The fields url, dialog, payType and orderNumber are shared across these steps.
 */
package com.wellevex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevex.R;
import com.wellevex.api.NA_CancelOrderNoApi;
import com.wellevex.api.NA_ConfirmOrderNoApi;
import com.wellevex.api.NA_GetCouponsCanPay_JSONApi;
import com.wellevex.api.NA_GetPersonalCarnosApi;
import com.wellevex.api.NA_PayplatformEbopaycallbackApi;
import com.wellevex.api.OrdersGetActivityOrderNoApi;
import com.wellevex.api.V3_WalletBalanceApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WAPActivity
 * @Description: 广告页面，新活动页面
 */
public class WAPActivity extends BaseActivity {
	// region Attribute
	private BaseHeader header;
	private WebView webView;
	/** 当前页面的地址：先是要打开的地址，之后随页面开始加载更新；JS 接口只应答本应用自己的页面 */
	private volatile String url = "";
	/**
	 * Holds only the latest progress dialog; each load step assigns a new one and every handler
	 * message dismisses the current one.
	 */
	private CustomProgressDialog dialog;
	/**
	 * carnos, coupons and balance are filled in that order by the request chain and read together
	 * in updateToWebView.
	 */
	private String carnos;
	private String coupons;
	private double balance;
	private NA_GetPersonalCarnosApi getCarnosApi;
	private String activityId;

	/**
	 * What-codes passed to the API objects and echoed back in handler messages; CANCEL_ORDER has
	 * no case in the handler, so its replies only dismiss the dialog.
	 */
	private static final int GET_CARNOS = 1;
	private static final int GET_COUPONS = 2;
	private static final int GET_BALANCE = 3;
	private static final int CANCEL_ORDER = 4;
	private static final int PAY_BY_WELLEVEX = 5;
	private static final int GET_ORDER_NO = 6;
	/**
	 * Raw string from the page, parsed later with Integer.parseInt in handlePay, so a non-numeric
	 * value throws there.
	 */
	private String payType;
	/**
	 * Set in handlePay and read afterwards by the payment broadcast receiver and by close().
	 */
	private String orderNumber;
	private NA_PayplatformEbopaycallbackApi eboPayApi;
	private NA_ConfirmOrderNoApi confirmOrderNoApi;
	private NA_CancelOrderNoApi cancelOrderNoApi;
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.ACTION_WX_PAY)) {
				// A missing errCode defaults to -1, which is treated like any other non-zero code
				// and cancels the order.
				int errorId = intent.getIntExtra("errCode",
						-1);
				if (errorId == 0) {
					confirmOrder(orderNumber);
				} else {
					cancelOrder(orderNumber);
				}
			}
		}
	};
	// endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brower);
		url = getIntent().getStringExtra("url");
		initTopBar();
		initView();
	}

	private void onGetCarnoError() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Constants.ACTION_WX_PAY);
		// The receiver is registered here and removed in onStop, so payment results are only
		// handled while the activity is started.
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, mFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wxPayReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
		}
	}

	// region Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply dismisses the dialog first, including errors and codes that fall through
			// to default.
			dismiss();
			if (msg.what == Constants.GET_ERROR) {
				ToastUtils.showWithLongTime(msg.obj.toString(), WAPActivity.this);

			} else {
				switch (msg.what) {
				case GET_CARNOS:
					onGetCarnosSuccess(msg);
					break;
				case GET_COUPONS:
					onGetCouponSuccess(msg);
					break;
				case GET_BALANCE:
					onGetBalanceSuccess(msg);
					break;
				case PAY_BY_WELLEVEX:
					onPayByWellevex(msg);
					break;
				case GET_ORDER_NO:
					onGetOrderNoSuccess(msg);
					break;

				default:
					break;
				}
			}
		}
	};

	private void onGetOrderNoSuccess(Message msg) {
		final JSONObject object = (JSONObject) msg.obj;
		// Confirm runs handlePay with the created order; the other button cancels the order by its
		// orderno.
		DialogUtils.showMsgDialog(WAPActivity.this, "确认支付？", "支付",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						handlePay(object);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelOrder(object.optString("orderno"));
					}
				}, false);
	}

	private void onPayByWellevex(Message msg) {
		ToastUtils.showWithShortTime(msg.obj.toString(), this);
		close();
	}

	/**
	 * Passes type 18 and the current orderNumber to the pay-success screen, then finishes this
	 * activity.
	 */
	public void close() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 18);
		bundle.putString("orderno", orderNumber);
		RedirectUtil.redirectToPaySuccessActivity(this, bundle);
		finish();
	}

	/**
	 * Each success handler stores its value and starts the next request, so balance only arrives
	 * after carnos and coupons succeeded.
	 */
	private void onGetCarnosSuccess(Message msg) {
		carnos = msg.obj.toString();
		getCoupons();
	}

	private void onGetCouponSuccess(Message msg) {
		coupons = msg.obj.toString();
		getBalance();
	}

	private void onGetBalanceSuccess(Message msg) {
		// The balance API must deliver a Double here, or the cast throws.
		balance = (Double) msg.obj;
		updateToWebView();
	}

	private void updateToWebView() {
		// The call below carries the account token, private key and mobile, so it is sent only
		// while the current page passes isOwnHost.
		if (!RedirectUtil.isOwnHost(url)) {
			return;
		}
		Account account = App.getInstance().getAccount();
		webView.loadUrl("javascript:refresh('" + carnos + "','" + coupons
				+ "','" + balance + "','" + account.getToken() + "','"
				+ account.getPrivatekey() + "','" + account.getMobile() + "')");
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// endregion

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		// LOAD_NO_CACHE makes every load fetch from the network instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				header.setMiddleLabel(title);
			}
		};
		webView.setWebChromeClient(wvcc);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links only open the dialer; every other URL is loaded in this same WebView,
				// and returning true keeps the WebView from handling it itself.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
					// The old dialog is dismissed before a new one replaces the reference, so none
					// is left showing.
					dismiss();
					dialog = DialogUtils.getCustomDialog("加载中",
							WAPActivity.this);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Keeps the field current so the isOwnHost checks in the JS interface and
				// updateToWebView judge the page actually loading.
				WAPActivity.this.url = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Calls the page's prepareToInit function after each finished load; a page that
				// then calls readyToPullData starts the data chain.
				webView.loadUrl("javascript:prepareToInit()");
			}
		});
		// Shown before the first load and dismissed in onPageFinished.
		dialog = DialogUtils.getCustomDialog("加载中", this);
		webView.loadUrl(url);
		webView.addJavascriptInterface(new JSInterface(), "ebopark");
	}

	private void initPersonalInfo() {
		// The API object is created once and reused on later data requests.
		if (getCarnosApi == null) {
			getCarnosApi = new NA_GetPersonalCarnosApi(handler,
					getApplication(), GET_CARNOS);
		}
		dialog = DialogUtils.getCustomDialog("加载中……", this);
		getCarnosApi.getData();
	}

	private void getCoupons() {
		dialog = DialogUtils.getCustomDialog("加载中……",
				WAPActivity.this);
		NA_GetCouponsCanPay_JSONApi api = new NA_GetCouponsCanPay_JSONApi(
				handler, getApplication());
		// The two empty strings and activityId from the page go with the activity payment type.
		api.get(GET_COUPONS, "", "", activityId, Constants.TYPE_PAYFORACTIVITY);
	}

	private void getBalance() {
		dialog = DialogUtils.getCustomDialog("加载中……",
				WAPActivity.this);
		V3_WalletBalanceApi api = new V3_WalletBalanceApi(handler,
				getApplication());
		api.query(GET_BALANCE);
	}

	// region initTopBar
	private void initTopBar() {
		this.header = (BaseHeader) findViewById(R.id.headerContainer);
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onLeftBtnClick() {
				backPressed();
			}

			@Override
			public void onRightBtnClick() {
			}
		});
	}

	// endregion

	class JSInterface {
		/**
		 * JS interface methods run off the UI thread, so most of them post their work to the
		 * handler.
		 */
		@JavascriptInterface
		public void callPhone(final String mobile) {
			if (!RedirectUtil.isOwnHost(url)) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					// ACTION_CALL places the call directly, unlike the tel: link handling that
					// only opens the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + mobile));
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void pay(final String paramsDesc, String payType) {
			if (!RedirectUtil.isOwnHost(url)) {
				return;
			}
			// Stored at once and read later when the user confirms the order in the dialog.
			WAPActivity.this.payType = payType;
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						OrdersGetActivityOrderNoApi api = new OrdersGetActivityOrderNoApi(
								handler, getApplication());
						// Invalid JSON from the page is only logged, and no order is requested.
						api.createOrder(GET_ORDER_NO, new JSONObject(paramsDesc));
					} catch (JSONException e) {
						AppLog.e(e.getMessage());
					}
				}
			});
		}

		@JavascriptInterface
		public void readyToPullData(final String activityId) {
			if (!RedirectUtil.isOwnHost(url)) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Assigned on the main thread before initPersonalInfo, because getCoupons
					// sends it with the coupon request.
					WAPActivity.this.activityId = activityId;
					initPersonalInfo();
				}
			});
		}

		@JavascriptInterface
		public void toRecharge() {
			if (!RedirectUtil.isOwnHost(url)) {
				return;
			}
			RedirectUtil.redirectToAccount_ChargeMoneyActivity(WAPActivity.this);
		}

		@JavascriptInterface
		public void close() {
			if (!RedirectUtil.isOwnHost(url)) {
				return;
			}
			finish();
		}
	}

	private void cancelOrder(String orderNumber) {
		if (cancelOrderNoApi == null) {
			cancelOrderNoApi = new NA_CancelOrderNoApi(handler, getApplication());
		}
		cancelOrderNoApi.cancel(CANCEL_ORDER, orderNumber);
	}

	private void handlePay(JSONObject object) {
		orderNumber = object.optString("orderno");
		// Only the WeChat and EBO pay types act; any other number does nothing.
		switch (Integer.parseInt(payType)) {
		case Constants.PAY_WEIXIN:
			try {
				// Each request field is read from "extre"; any missing key throws JSONException,
				// which cancels the order and shows an error toast.
				JSONObject json = object.getJSONObject("extre");
				PayReq req = new PayReq();
				req.appId = json.getString("appId");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("nonceStr");
				req.timeStamp = json.getString("timeStamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("paySign");

				IWXAPI api = WXAPIFactory.createWXAPI(this,
						"YOUR_WECHAT_APP_ID");
				// The payment result arrives later as an ACTION_WX_PAY local broadcast handled by
				// wxPayReceiver.
				api.sendReq(req);
			} catch (JSONException e) {
				AppLog.e(e);
				cancelOrder(orderNumber);
				ToastUtils.showWithShortTime("支付错误", this);
			}
			break;
		case Constants.PAY_EBO:
			if (eboPayApi == null) {
				eboPayApi = new NA_PayplatformEbopaycallbackApi(handler, getApplication());
			}
			// Its reply comes back as PAY_BY_WELLEVEX, which shows the message and calls close().
			eboPayApi.pay(PAY_BY_WELLEVEX, orderNumber);
			break;
		default:
			break;
		}
	}

	private void confirmOrder(String orderNumber) {
		if (confirmOrderNoApi == null) {
			confirmOrderNoApi = new NA_ConfirmOrderNoApi(handler, getApplication());
		}
		// The reply uses CANCEL_ORDER, which the handler only dismisses; close() runs right away
		// without waiting for that reply.
		confirmOrderNoApi.confirm(CANCEL_ORDER, orderNumber);
		close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return backPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean backPressed() {
		// Goes back in the page history if possible and returns false; otherwise finishes the
		// activity and returns true.
		if (webView.canGoBack()){
			webView.goBack();
			return false;
		} else {
			finish();
			return true;
		}
	}
}
