/*
 * Wallet screen that shows the balance and an auto-payment switch, with a top-up button and a
 * withdrawal notice. onCreate starts three requests (balance, config and coupon description), and
 * all replies return on one handler, which closes the progress dialog and routes each reply by
 * message code. The switch is first set from the config reply; only after that does toggling it
 * send an update. The update reply records the new state on App and shows a toast. The balance is
 * shown at once from the LocalStorage cache and then replaced by the server value.
 */
package com.wellevex.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.thankall.switchbutton.AuListener;
import cn.thankall.switchbutton.SwitchButton;

import com.wellevex.R;
import com.wellevex.api.NA_GetCouponDescriptionApi;
import com.wellevex.api.NA_SetSwitchInfoApi;
import com.wellevex.api.V3_GetConfigInfoApi;
import com.wellevex.api.V3_WalletBalanceApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.ConfigInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;

import java.util.List;

/**
 * 我的钱包
 */
public class User_MyBalanceActivity extends BaseActivity {
	/**
	 * Message codes for replies on the shared handler; they must stay distinct from one another.
	 */
	public static final int	GET_BALANCE					= 3;
	public static final int	GET_CONFIGS					= 4;
	public static final int GET_COUPON					= 5;
	public static final int	UPDATE_AUTOPAY_STATUS_SUCCESS=2;	//更新自动支付状态 成功
	private TextView balanceTV;
	private Button withdrawals;
	private Button chargeBtn;
	private SwitchButton switchButton;
	private TextView tipsTV;
	private LinearLayout layoutCouponInfo;
	private TextView tvCouponInfo;
	private NA_SetSwitchInfoApi setSwitchInfoApi = null;
	private V3_GetConfigInfoApi getConfigInfoApi = null;
	private double balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_mybalance);
		initTopBar();
		findViews();
		getBalance();
		// Must run after findViews, which creates getConfigInfoApi.
		getconfiginfo();
		// The handler shows the description under GET_COUPON (5).
		new NA_GetCouponDescriptionApi(handler, getApplication()).get(GET_COUPON, Constants.TYPE_RECHARGE);
	}

	private void getconfiginfo(){
		// Without a connection no request is sent, so the switch stays unset and toggling sends no
		// updates.
		if(NetWorkUtils.isNetWorkConnectedWithTips(this)){
			dialog = DialogUtils.getCustomDialog("加载中……", this);
			getConfigInfoApi.query(GET_CONFIGS);
		}
	}
	
	private void findViews() {
		tipsTV = (TextView) findViewById(R.id.tips);
		tvCouponInfo = (TextView) findViewById(R.id.tvCouponInfo);
		layoutCouponInfo = (LinearLayout) findViewById(R.id.layoutCouponInfo);
		balanceTV = (TextView) findViewById(R.id.balanceTV);
		withdrawals = (Button) findViewById(R.id.withdrawals);
		withdrawals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showConfirmDialog(User_MyBalanceActivity.this, "暂不支持提现，如有疑问，请拨打客服电话：000-00000000");
			}
		});

		chargeBtn = (Button) findViewById(R.id.charge);
		chargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RedirectUtil.redirectToAccount_ChargeMoneyActivity(User_MyBalanceActivity.this);
			}
		});

		switchButton = (SwitchButton) findViewById(R.id.attentionSwitch);
		
		switchButton.setAuListener(new AuListener() {
			// Gates user toggles: a change is allowed only with a network connection and a
			// logged-in user. When the user is logged out, it opens the login screen and refuses.
			@Override
			public boolean allow() {
				App app = (App) getApplication();
				if(NetWorkUtils.isNetWorkConnectedWithTips(app)) {
					if(app.isLogin()) {
						return true;
					} else {
						RedirectUtil.redirectToLoginActivity(User_MyBalanceActivity.this);
					}
				}
				return false;
			}
		});
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				// configsLoaded stays false until configs arrive, so setting the switch from the
				// config does not send an update.
				if (configsLoaded) {
					// Turning the switch on with a zero or negative balance is refused: a top-up
					// dialog appears and the switch is set back to off.
					if (isChecked && balance <= 0) {
						DialogUtils.showMsgDialog(User_MyBalanceActivity.this, "余额不足，请先充值", "充值",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										RedirectUtil.redirectToAccount_ChargeMoneyActivity(mContext);
									}
								});
						buttonView.setChecked(false);
					} else {
						// Passes turnOff, the inverse of isChecked, so checking the switch sends 0
						// and unchecking sends 1.
						updateAutoPayStatus(isChecked ? false : true); 
					}
					
				}
			}
		});
		setSwitchInfoApi = new NA_SetSwitchInfoApi(handler,getApplication());
		getConfigInfoApi = new V3_GetConfigInfoApi(handler,getApplication());
		
		// Shows the cached balance until the server reply replaces it.
		balance = LocalStorage.balance(this);
		balanceTV.setText("￥" + balance);
		tipsTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(User_MyBalanceActivity.this, User_AutoPayRuleActivity.class));
			}
		});
	}

	private boolean configsLoaded = false;
	
	private void getBalance() {
		new V3_WalletBalanceApi(handler, getApplication()).query(GET_BALANCE);
	}

	private void updateAutoPayStatus(boolean turnOff) {
		if(NetWorkUtils.isNetWorkConnectedWithTips(this)){
			dialog = DialogUtils.getCustomDialog("操作中……", this);
			// Under the "AutoPayment" key, 1 turns auto-payment off and 0 turns it on.
			setSwitchInfoApi.update("AutoPayment", turnOff==true?1:0,UPDATE_AUTOPAY_STATUS_SUCCESS);
		}
	}
	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("我的余额");
		baseHeader.setRightText("");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				finish();
			}
		});
	}

	private void onGetCouponInfo(String desc) {
		layoutCouponInfo.setVisibility(View.VISIBLE);

		int color = Color.parseColor("#FAA000");

		SpannableStringBuilder builder = new SpannableStringBuilder(desc);
		// Each single character that ToolsUtils.isNumeric accepts gets its own orange span, so a
		// run of such characters is coloured as separate one-character spans.
		char[] cs = desc.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			if (ToolsUtils.isNumeric(String.valueOf(cs[i]))) {
				builder.setSpan(new ForegroundColorSpan(color), i, i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		tvCouponInfo.setText(builder);

		// Single line with marquee ellipsizing and a repeat limit of -1 keeps overlong text
		// scrolling without stop.
		tvCouponInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvCouponInfo.setSingleLine(true);
		tvCouponInfo.setMarqueeRepeatLimit(-1);
		tvCouponInfo.setHorizontallyScrolling(true);
	}

	private void onResultSuccess(Message msg) {
		double balance;
		try{
			// A reply such as "12.5" shows ￥12.5; one that does not parse as a number is shown and
			// cached as 0.0.
			balance = Double.parseDouble(msg.obj.toString());
		}catch(Exception e){
			balance = 0.0;
			AppLog.e(e);
		}
		
		this.balance = balance;
		balanceTV.setText(String.format("￥%s", balance));
		// Caching lets the next opening of this screen show the last known balance.
		LocalStorage.setBalance(this, balance);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_BALANCE:
				onResultSuccess(msg);
				break;
			case GET_CONFIGS:
				onGetConfigInfosSuccess(msg);
				break;
			case UPDATE_AUTOPAY_STATUS_SUCCESS:
				// State 0 means on, matching the 0 sent when the switch is checked.
				int state = (Integer) msg.obj;
				((App)getApplication()).setAutoPay(state == 0);
				ToastUtils.showWithShortTime("自动支付已" + ((state == 0) ? "打开" : "关闭"), User_MyBalanceActivity.this);
				break;
			case GET_COUPON: 
				onGetCouponInfo(msg.obj.toString());
				break;
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), User_MyBalanceActivity.this);
				break;
			}
		}
	};
	
	private void onGetConfigInfosSuccess(Message msg) {
		@SuppressWarnings("unchecked")
		List<ConfigInfo> configLists = (List<ConfigInfo>)msg.obj;
		// A null list leaves the switch untouched and updates disabled.
		if (configLists != null) {
			// The switch is on exactly when a config entry matching these two names exists. It is
			// set before configsLoaded turns true.
			ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(configLists, "Notification", "AutoPayment");
			switchButton.setChecked(configInfo != null);
			configsLoaded = true;
			((App) getApplication()).setAutoPay(configInfo == null ? false : true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending replies so the handler does not update views after the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
