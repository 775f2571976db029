/*
 * Hands WeChat pay results back to the app: the SDK parses the incoming intent and calls onResp(),
 * which forwards the result and closes the activity. Receivers must register through
 * LocalBroadcastManager to get it.
 */
package com.wellevex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellevex.common.Constants;

/**
 * 微信支付回调：把微信返回的 errCode 以应用内广播 "com.wellevex.wxpay" 发给等待支付结果的页面，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every result is forwarded, success or not; the int errCode extra lets the receiver tell
		// them apart.
		Intent intent = new Intent(Constants.ACTION_WX_PAY);
		intent.putExtra("errCode", resp.errCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
