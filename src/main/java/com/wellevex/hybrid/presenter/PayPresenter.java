/*
 * Runs payments requested from a web page. handlerPay splits a command into order JSON, payment
 * type, purpose and an optional callback, keeps them in fields, and dispatches by type to Alipay,
 * the balance API, UnionPay or WeChat. Replies from the worker thread and the APIs arrive on the
 * shared handler, which confirms or cancels the order, shows gifts or loads the callback page. The
 * public confirmOrder, cancelOrder, getGift and close calls act on the order from the last pay.
 */
package com.wellevex.hybrid.presenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.wellevex.alipay.AlipayHelper;
import com.wellevex.alipay.Result;
import com.wellevex.api.NA_CancelOrderNoApi;
import com.wellevex.api.NA_ConfirmOrderNoApi;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.api.NA_PayplatformEbopaycallbackApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.hybrid.view.ICommonView;
import com.wellevex.model.GiftInfo;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter {
	/**
	 * These are the what codes under which the worker thread and the API objects built with
	 * handler report back.
	 */
	private static final int PAY_BY_ALIPAY = 1;
	private static final int PAY_BY_WELLEVEX = 2;
	private static final int CANCEL_ORDER = 3;
	private static final int GET_GIFT_INFO = 4;

	private ICommonView commonView;

	private int payType;
	private int purpose;
	private JSONObject orderObj;
	private String orderNumber;
	public String callBackUrl;

	private NA_PayplatformEbopaycallbackApi eboPayApi;
	private NA_CancelOrderNoApi cancelOrderNoApi;
	private NA_ConfirmOrderNoApi confirmOrderNoApi;

	private NA_GetGiftInfoApi giftInfoApi;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAY_BY_ALIPAY:
				onPayByAlipay(msg);
				break;
			case PAY_BY_WELLEVEX:
				onPayByWellevex(msg);
				break;
			case GET_GIFT_INFO:
				GiftInfo giftInfo = (GiftInfo) msg.obj;
				RedirectUtil.redirectToGiftActivity(commonView.getCt(), giftInfo);
				break;
			// On a gift error, the view loads the callback URL wrapped by RedirectUtil, or closes
			// when no callback is set.
			case NA_GetGiftInfoApi.GIFT_ERROR:
				if (TextUtils.isEmpty(callBackUrl)) {
					commonView.close();
				} else {
					commonView.loadUrl(RedirectUtil.getWrapUrl(commonView.getCt(), callBackUrl));
				}
				break;
			default:
				break;
			}
		}
	};

	public PayPresenter(ICommonView commonView) {
		this.commonView = commonView;
	}

	/**
	 * @param payStr
	 *            去掉前8个字符与最后一个字符后为 orderjson&&paytype&&purpose[&&callbackurl]
	 */
	public void handlerPay(String payStr) {
		// Take ebo.pay({...}&&2&&7) as an example. The substring from index 8 to length minus 1
		// gives {...}&&2&&7, which splits into three parts and leaves callback empty.
		payStr = payStr.substring("ebo.pay".length() + 1, payStr.length() - 1);
		// Fewer than three parts throws here, outside pay's try block. An order JSON that contains
		// && would also be split apart.
		String[] paramArr = payStr.split("&&");
		String callback = "";
		// Only exactly four parts supply a callback; any extra parts are ignored.
		if (paramArr.length == 4) {
			callback = paramArr[3];
		}
		pay(paramArr[0], paramArr[1], paramArr[2], callback);
	}

	private void pay(String orderDesc, String payType, String purpose, String callbackUrl) {
		try {
			orderObj = new JSONObject(orderDesc);
			this.payType = Integer.valueOf(payType);
			this.purpose = Integer.valueOf(purpose);
			// An empty callback is replaced by a fixed page under Constants.WX_URL.
			this.callBackUrl = TextUtils.isEmpty(callbackUrl) ? Constants.WX_URL + "/index.php/Home/Order/activitySuccess" : callbackUrl;
			pay(orderObj);
		} catch (Exception e) {
			ToastUtils.showWithShortTime("参数错误", commonView.getCt());
		}
	}

	private void pay(JSONObject object) {
		// optString yields an empty string when orderno is missing, and the public confirm and
		// cancel calls then do nothing.
		orderNumber = object.optString("orderno");
		switch (payType) {
		case Constants.PAY_ALIPAY:
			// The pay request is built on the calling thread. Only the blocking PayTask.pay runs
			// on the worker, and its result is posted back as PAY_BY_ALIPAY.
			final String payInfo = AlipayHelper.getPayInfo_aplipay(object);
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask((Activity) commonView.getCt());
					String result = alipay.pay(payInfo, true);

					Message msg = new Message();
					msg.what = PAY_BY_ALIPAY;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			((App) commonView.getCt().getApplicationContext()).execute(payThread);
			break;
		case Constants.PAY_EBO:
			if (eboPayApi == null) {
				eboPayApi = new NA_PayplatformEbopaycallbackApi(handler, (Application) commonView.getCt().getApplicationContext());
			}
			eboPayApi.pay(PAY_BY_WELLEVEX, orderNumber);
			break;
		case Constants.PAY_UNION:
			try {
				// A missing extre object or tn field cancels the order and shows an error toast.
				// The WeChat branch treats any missing field the same way.
				String tn = object.getJSONObject("extre").getString("tn");
				UPPayAssistEx.startPay(commonView.getCt(), null, null, tn, Constants.UNION_TYPE);
			} catch (JSONException e) {
				AppLog.e(e);
				cancelOrder(orderNumber);
				ToastUtils.showWithShortTime("支付错误", commonView.getCt());
			}
			break;
		case Constants.PAY_WEIXIN:
			try {
				JSONObject json = object.getJSONObject("extre");
				PayReq req = new PayReq();
				req.appId = json.getString("appId");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("nonceStr");
				req.timeStamp = json.getString("timeStamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("paySign");
				IWXAPI api = WXAPIFactory.createWXAPI(commonView.getCt(), Constants.WX_APP_ID);
				api.sendReq(req);
			} catch (JSONException e) {
				AppLog.e(e);
				cancelOrder(orderNumber);
				ToastUtils.showWithShortTime("支付错误", commonView.getCt());
			}
			break;
		default:
			break;
		}
	}

	private void onPayByAlipay(Message msg) {
		Result resultObj = new Result((String) msg.obj);
		String resultStatus = resultObj.resultStatus;
		// Statuses 9000 and 8000 both confirm the order and differ only in the toast. Any other
		// status cancels it.
		if (TextUtils.equals(resultStatus, "9000")) {
			// 支付成功
			ToastUtils.showWithShortTime("支付成功", commonView.getCt());
			confirmOrder(orderNumber);
		} else if (TextUtils.equals(resultStatus, "8000")) {
			ToastUtils.showWithShortTime("支付结果确认中", commonView.getCt());
			confirmOrder(orderNumber);
		} else {
			// 支付失败
			ToastUtils.showWithShortTime("支付失败", commonView.getCt());
			cancelOrder(orderNumber);
		}
	}

	private void onPayByWellevex(Message msg) {
		commonView.getCt().sendBroadcast(new Intent(Constants.PAY_SUCCESS));
		// The toast shows whatever object the balance API put in its reply.
		ToastUtils.showWithShortTime(msg.obj.toString(), commonView.getCt());
	}

	private void confirmOrder(String orderNumber) {
		if (confirmOrderNoApi == null) {
			confirmOrderNoApi = new NA_ConfirmOrderNoApi(handler, (Application) commonView.getCt().getApplicationContext());
		}
		// The reply comes back as CANCEL_ORDER, which the handler's switch sends to default.
		confirmOrderNoApi.confirm(CANCEL_ORDER, orderNumber);
		// The success broadcast goes out at once, without waiting for the confirm reply.
		commonView.getCt().sendBroadcast(new Intent(Constants.PAY_SUCCESS));
	}

	private void cancelOrder(String orderNumber) {
		if (cancelOrderNoApi == null) {
			cancelOrderNoApi = new NA_CancelOrderNoApi(handler, (Application) commonView.getCt().getApplicationContext());
		}
		cancelOrderNoApi.cancel(CANCEL_ORDER, orderNumber);
	}

	/**
	 * Uses the order number from the last pay, and does nothing when no order number was parsed.
	 */
	public void confirmOrder() {
		if (!TextUtils.isEmpty(orderNumber)) {
			confirmOrder(orderNumber);
		}
	}

	public void cancelOrder() {
		if (!TextUtils.isEmpty(orderNumber)) {
			cancelOrder(orderNumber);
		}
	}

	public void getGift() {
		if (giftInfoApi == null) {
			giftInfoApi = new NA_GetGiftInfoApi(handler, (Application) commonView.getCt().getApplicationContext());
		}
		// Sends the purpose and order number from the last pay. The result arrives as
		// GET_GIFT_INFO or GIFT_ERROR.
		giftInfoApi.get(GET_GIFT_INFO, purpose, orderNumber);
	}

	public void close() {
		Bundle bundle = new Bundle();
		// The success screen gets type 0 and the last order number, and then the current Activity
		// is finished.
		bundle.putInt("type", 0);
		bundle.putString("orderno", orderNumber);
		RedirectUtil.redirectToPaySuccessActivity(commonView.getCt(), bundle);
		((Activity) commonView.getCt()).finish();
	}

}
