/*
 * Shows the signed-in user's center: the avatar, the mobile number, the unread message count, and
 * entries to the wallet, orders, vehicles, messages, lockers, car locating, recommendation,
 * feedback and settings. onStart registers a receiver for new-message broadcasts and counts unread
 * messages from the local LitePal table. It then re-reads the account and sends the user to login
 * when there is no private key; otherwise it fills the header and requests the recommendation
 * text. onStop unregisters the receiver. Every click goes through one onClick switch on the view
 * id, and network replies arrive on the Handler.
 */
package com.wellevex.ui.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetCouponDescriptionApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.message.UserMessage;
import com.wellevex.model.Account;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.QRcodeUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cached from App. onStart and showMessageAmount refresh it, and the trading record entry
	 * reads it.
	 */
	private Account account = null;

	private ImageView btnReturn;

	private ImageView ivAvatar;

	private ImageView layoutHeadAndName;

	private TextView tvLogin;

	private LinearLayout layoutCarManage;

	private LinearLayout layoutMessage;

	private LinearLayout layoutFeedBack;

	private LinearLayout layoutSetting;

	private LinearLayout tvRecommend;

	private TextView tvMessageLabel;

	private RelativeLayout layoutTop;

	private LinearLayout lockerLT;

	private LinearLayout markCarportLT;

	private LinearLayout walletTv;

	private LinearLayout tradingRecordC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the layout is set. onStart reads it again, since the login state can change
		// while the screen is stopped.
		account = ((App) getApplication()).getAccount();

		setContentView(R.layout.user_act_center);
		findViews();
		initTopBar();
		setListeners();
		// Passes the page name with no extra parameters, whereas the recommend click adds a source
		// entry.
		zhuge("我的e泊", null);
	}

	private void initTopBar() {
		BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
		header.setMiddleLabel("我的e泊");
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {

			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 动态注册接收者，接收消息更新消息盒子
		IntentFilter intentFilter = new IntentFilter(
				Constants.BC_TYPE_NEW_MESSAGES);
		// Registering here and unregistering in onStop means the count is only refreshed while the
		// screen is visible.
		registerReceiver(broadcastReceiver, intentFilter);
		// The count is refreshed before the login check, and showMessageAmount does nothing
		// without a private key.
		showMessageAmount();
		account = ((App)getApplication()).getAccount();
		// No account, or an empty private key, counts as logged out: the login screen opens and
		// this screen closes.
		if(account == null || account.getPrivatekey().equals("")){
			RedirectUtil.redirectToLoginActivity(this);
			finish();
		}else{
			// The avatar loads only when an image address exists. The default avatar shows while
			// loading and on error.
			if(!TextUtils.isEmpty(account.getImg())) {
				Picasso.with(this).load(account.getImg()).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar).into(ivAvatar);
			}
			tvLogin.setText(account.getMobile());
			// A new recommendation request is sent on every onStart.
			getRecommend();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	private void findViews() {
		btnReturn = (ImageView) findViewById(R.id.btnReturn);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvRecommend = (LinearLayout) findViewById(R.id.tv_recommend);
		walletTv = (LinearLayout) findViewById(R.id.walletTv);
		layoutCarManage = (LinearLayout) findViewById(R.id.layoutCarManage);
		layoutMessage = (LinearLayout) findViewById(R.id.layoutMessage);
		layoutFeedBack = (LinearLayout) findViewById(R.id.layoutFeedback);
		layoutSetting = (LinearLayout) findViewById(R.id.layoutSetting);
		layoutHeadAndName = (ImageView) findViewById(R.id.layoutHeadAndName);
		tvMessageLabel = (TextView) findViewById(R.id.tvMessageLabel);
		tradingRecordC = (LinearLayout) findViewById(R.id.tradingRecordC);
		lockerLT = (LinearLayout) findViewById(R.id.lockerLT);
		markCarportLT = (LinearLayout) findViewById(R.id.markCarportLT);
	}

	/**
	 * Serves as the request code passed to the API and as the Handler case that receives its
	 * reply.
	 */
	public static final int GET_RECOMMEND = 5;
	private NA_GetCouponDescriptionApi getCouponDescriptionApi;

	private void getRecommend() {
		// Created lazily on first use and reused on later onStart calls.
		if (getCouponDescriptionApi == null) {
			getCouponDescriptionApi = new NA_GetCouponDescriptionApi(handler,
					getApplication());
		}
		getCouponDescriptionApi.get(GET_RECOMMEND, Constants.TYPE_RECOMMEND);
	}

	private void setListeners() {
		btnReturn.setOnClickListener(this);
		layoutCarManage.setOnClickListener(this);
		layoutMessage.setOnClickListener(this);
		layoutFeedBack.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		tvRecommend.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tradingRecordC.setOnClickListener(this);
		walletTv.setOnClickListener(this);
		lockerLT.setOnClickListener(this);
		markCarportLT.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		layoutHeadAndName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReturn:
				finish();
				break;
			case R.id.layoutHeadAndName:
				RedirectUtil.redirectToUser_UserinfoActivity(this);
				break;
			//账户明细
			case R.id.walletTv:
				if(App.getInstance().isLogin()) {
					Account account = App.getInstance().getAccount();
					// The wallet address carries the token and private key of the current App
					// account and opens in the in-app web client.
					String walletUrl = Constants.WX_URL + "/index.php/Home/PersonalCenter/wallet?token=" + account.getToken() + "&privatekey=" + account.getPrivatekey();
					RedirectUtil.toEboWebClientActivity(this, walletUrl);
				}else{
					RedirectUtil.redirectToLoginActivity(this);
				}
				break;
			//交易详情
			case R.id.tradingRecordC:
				// After this check, the address is built from the account field that onStart
				// loaded.
				if (!App.getInstance().isLogin()) {
					RedirectUtil.redirectToLoginActivity(this);
					break;
				}
				String orderUrl = Constants.MY_ORDERS_LOG + "?token=" + account.getToken() + "&privatekey=" + account.getPrivatekey()
						+ "&mobile=" + account.getMobile();
				RedirectUtil.toEboWebClientActivity(this, orderUrl);
				break;
			case R.id.layoutCarManage:
				RedirectUtil.redirectToUser_CarManagementActivity(this);
				break;
			case R.id.layoutMessage:
				RedirectUtil.redirectToMessageActivity(this);
				break;
			case R.id.lockerLT:
				RedirectUtil.redirectToLockerMainActivity(this);
				break;
			case R.id.markCarportLT:
				// With a saved car location, the search screen opens when the owner location is
				// saved too, and the location screen otherwise. Without one, a saved location
				// photo or a search mode of -1 opens the photo screen; any other mode opens the LS
				// location screen.
				if (QRcodeUtils.existCarLocationInfo()) {
					if (QRcodeUtils.existOwnerLocationInfo()) {
						RedirectUtil.redirectToSearchCarMainActivity(this);
					} else {
						RedirectUtil.toLocationMainActivity(this);
					}
				} else {
					if(!TextUtils.isEmpty(LocalStorage.locationPhoto(this))) {
						RedirectUtil.toPhotoActivity(this);
					} else if(LocalStorage.searchMode(mContext) == -1) {
						RedirectUtil.toPhotoActivity(this);
					} else {
						RedirectUtil.toLS_LocationActivity(this);
					}
				}
				break;
			case R.id.tv_recommend:
				// Nothing happens without a connection. Otherwise the event is recorded with its
				// source before the recommend screen opens.
				if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
					Map<String, String> params = new HashMap<>();
					params.put("来源", "我的e泊");
					zhuge("推荐有礼", params);
					startActivity(new Intent(this, User_RecommendActivity.class));
				}
				break;
			case R.id.layoutFeedback:
				// The query carries the network type name, the app version name, the account
				// mobile and source=2, and opens in the in-app web client.
				String url = Constants.FEED_BACK_URL
						+ String.format(
								"?networkType=%s&versionName=%s&mobile=%s&source=2",
								NetWorkUtils.getConnectedTypeName(this), ToolsUtils.getVersionName(this), App.getInstance()
										.getAccount().getMobile());
				RedirectUtil.toEboWebClientActivity(this, url);
				break;
			case R.id.layoutSetting:
				RedirectUtil.redirectToUser_SettingActivity(this);
				break;
		}
	}

	/**
	 * GET_ERROR shows the text carried in msg.obj. A GET_RECOMMEND reply is accepted but changes
	 * nothing on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case Constants.GET_ERROR:
					ToastUtils.showWithShortTime(msg.obj.toString(), UserCenterActivity.this);
					break;
				case GET_RECOMMEND:
					break;
			}
		}
	};


	private void showMessageAmount() {
		// 当有未读信息时更新消息盒子
		account = ((App) getApplication()).getAccount();
		// Messages are tied to a user by the private key, so without one the label keeps its
		// current state.
		if (account != null && !TextUtils.isEmpty(account.getPrivatekey())) {
			// Counts only messages not yet viewed, marked for display, and owned by this user.
			String where = "viewed=0 and show=1 and userid=?";
			List<UserMessage> unreadMessages = DataSupport.where(where, account.getPrivatekey()).find(
					UserMessage.class);
			// For example, 3 matching rows show "3条新消息". With none, the label becomes INVISIBLE,
			// which keeps its space in the layout.
			if (unreadMessages != null && unreadMessages.size() != 0) {
				tvMessageLabel.setVisibility(View.VISIBLE);
				tvMessageLabel.setText(unreadMessages.size() + "条新消息");
			} else {
				tvMessageLabel.setVisibility(View.INVISIBLE);
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the new-messages action triggers a recount.
			if (action.equals(Constants.BC_TYPE_NEW_MESSAGES)) {
				showMessageAmount();
			}
		}
	};

}
