/*
 * Shows a gift's name and its coupon list from the giftInfo extra and offers two actions. One
 * opens the user's coupons and leaves this screen; the other shares a page to WeChat. While the
 * screen is visible it listens for the com.wellevex.sharesuccess broadcast and closes when it
 * arrives. The WeChat API handle is created and registered once in onCreate, and share() uses it
 * afterwards.
 */
package com.wellevex.ui.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.model.GiftInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.CouponAdapter;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Coupon_GiftActivity extends BaseActivity implements View.OnClickListener {

	private IWXAPI wxApi;

	private GiftInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_act_gift);
		// initData must run first because the header and the list both read info.
		initData();
		initTopBar();
		findViews();
		regToWx();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so the receiver is active only while the
		// screen is visible and each registration is matched by one removal.
		IntentFilter intentFilter = new IntentFilter("com.wellevex.sharesuccess");
		registerReceiver(shareReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (shareReceiver != null)
			unregisterReceiver(shareReceiver);
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		this.info = getIntent().getParcelableExtra("giftInfo");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化头部
	 */
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(info.getName());
		baseHeader.setLeftBtnImageView(R.drawable.close);
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				// onBackPressed is overridden to finish, so both header buttons close the screen.
				onBackPressed();
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	/**
	 * 绑定相应组件
	 */
	private void findViews() {
		TextView tvShow = (TextView) findViewById(R.id.tv_show);
		tvShow.setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		// The coupon list gets no adapter when the gift has no coupons.
		if (info.getCoupons() != null) {
			((ListView) findViewById(R.id.lvCoupons)).setAdapter(
					new CouponAdapter(this, info.getCoupons(), getResources().getDisplayMetrics().widthPixels));
		}
	}

	/**
	 * 注册到微信
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// 将应用的appId注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_show:
			RedirectUtil.redirectToUser_CouponActivity(this);
			finish();
			break;
		case R.id.tv_share:
			share();
			break;
		default:
			break;
		}
	}

	// 微信分享
	private void share() {
		// Checks run in order: first whether WeChat is installed, then whether it supports the
		// API, each failing with its own toast. The request is built only when both pass.
		if (!wxApi.isWXAppInstalled()) {
			ToastUtils.showWithShortTime("未安装微信客户端！", this);
		} else if (!wxApi.isWXAppSupportAPI()) {
			ToastUtils.showWithShortTime("微信版本不支持", this);
		} else {
			WXWebpageObject webPageObject = new WXWebpageObject();

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webPageObject;
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_coupon_share);
			// The share thumbnail comes from a bundled drawable converted to bytes.
			msg.thumbData = ImageUtils.Bitmap2Bytes(bmp);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id for this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = 1;
			req.message = msg;

			wxApi.sendReq(req);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already admits only this action; the check repeats it before closing.
			if (intent.getAction().equals("com.wellevex.sharesuccess")) {
				finish();
			}
		}
	};
}
