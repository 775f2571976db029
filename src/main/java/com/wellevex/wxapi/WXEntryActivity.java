/*
 * Receives WeChat SDK callbacks in a short-lived activity: onCreate() and onNewIntent() hand the
 * intent to the SDK, which calls onResp() with a share result. Success goes out as a system-wide
 * broadcast, unlike the pay result, which goes through LocalBroadcastManager.
 */
package com.wellevex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellevex.common.Constants;

/**
 * 微信分享回调：分享成功时发出广播 Constants.ACTION_SHARE_SUCCESS，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		// An intent the SDK does not handle closes the activity at once.
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent() makes getIntent() return the latest intent when the activity is reused.
		setIntent(intent);
		if (!api.handleIntent(intent, this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK)
			sendBroadcast(new Intent(Constants.ACTION_SHARE_SUCCESS));
		finish();
	}
}
