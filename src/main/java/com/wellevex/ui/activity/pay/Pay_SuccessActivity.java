/*
 * Shows the result page after a payment, choosing its texts and gift lookup from the integer
 * "type" extra read in onCreate. onCreate reads the bundle before initTopBar and findViews because
 * both branch on type. Each branch asks NA_GetGiftInfoApi for a gift by order number, and the
 * shared handler opens the gift screen when that result arrives. For a recharge with auto-pay off,
 * it also sends a switch update, and the success reply rewrites the auto-pay label.
 */
package com.wellevex.ui.activity.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.api.NA_SetSwitchInfoApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.GiftInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;

/**
 * 支付结果页
 */
public class Pay_SuccessActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Payment category from the intent: 0 is parking, 1 is recharge, 2 and 18 are monthly, and 5
	 * and 51 are time-slot renewal. Any other value uses the monthly layout.
	 */
	private int type;
	private Bundle bundle ;
	private GiftInfo giftInfo;
	private NA_GetGiftInfoApi giftInfoApi;
	private static final int GET_GIFT_INFO=0x03;
	private TextView tvPayName,tvPayLabel,tvAutoPayLabel,tvAutoPay;
	private Button btnConfirm;
	/**
	 * This value and GET_GIFT_INFO both come back as msg.what on the shared handler, so they must
	 * stay distinct.
	 */
	private final int UPDATE_AUTOPAY_STATUS_SUCCESS = 0x07;
	private LinearLayout  layoutShowAutoPay;

	/** 支付项目标题*/
	private String[] titles = {"停车缴费", "充值", "月租缴费", "", "", "车位租赁", "时段月租续费", "缴费"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_act_success);
		
		// Extras are read first because the whole page depends on type and on the "orderno" string
		// passed to getGift.
		bundle=getIntent().getExtras();
		type=bundle.getInt("type");
		
		initTopBar();
		findViews();
	}
	
	private void findViews(){
		tvPayName=(TextView) findViewById(R.id.tvPayName);
		tvPayLabel=(TextView) findViewById(R.id.tvPayLabel);
		tvAutoPayLabel=(TextView) findViewById(R.id.tvAutoPayLabel);
		tvAutoPay=(TextView) findViewById(R.id.tvAutoPay);
		btnConfirm=(Button) findViewById(R.id.btnConfirm);
		layoutShowAutoPay=(LinearLayout) findViewById(R.id.layoutShowAutoPay);
		
		tvAutoPay.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		switch (type) {
		
		case 0: 																			//停车缴费
			onPayParking();
			break;
			
		case 1: 																			//充值
			onPayCharge();
			break;
			
		case 2: 																			//月租缴费
		case 18:
			onPayMonth();
			break;
			
		case 5: 																			//车位租赁
		case 51: 																			//时段月租续费
			onPayMonthTime();
			break;
		default:
			onPayMonth();
			break;
		}
	}
	
	/**
	 * 停车缴费
	 */
	private void onPayParking(){
		layoutShowAutoPay.setVisibility(View.VISIBLE);
		tvPayName.setText("缴费成功");
		tvPayLabel.setVisibility(View.VISIBLE);
		tvPayLabel.setText("请于15分钟内出场");
		getGift(bundle.getString("orderno"), Constants.TYPE_PARKING);						//获取礼包
	}

	/**
	 * 月租缴支付
	 */
	private void onPayMonth(){
		layoutShowAutoPay.setVisibility(View.GONE);
		tvPayName.setText("缴费成功");
		getGift(bundle.getString("orderno"), Constants.TYPE_MONTH);							//获取礼包
	}
	
	/**
	 * 时段月租续费
	 */
	private void onPayMonthTime(){
		layoutShowAutoPay.setVisibility(View.GONE);
		tvPayName.setText("缴费成功");
		getGift(bundle.getString("orderno"), Constants.TYPE_MONTHTIME);						//获取礼包
	}
	
	/**
	 * 充值支付
	 */
	private void onPayCharge(){
		layoutShowAutoPay.setVisibility(View.VISIBLE);
		tvPayName.setText("充值成功");
		App app = (App) getApplication();
		getGift(bundle.getString("orderno"), Constants.TYPE_RECHARGE);						//获取礼包
		if(app.isAutoPay()){																//已设置自动支付
			tvAutoPay.setVisibility(View.GONE);
		}else{																				//未设置自动支付
			// Runs only when the app reports auto-pay off. It sends the AutoPayment switch value
			// 0, and when the reply arrives as UPDATE_AUTOPAY_STATUS_SUCCESS, onAutoPay replaces
			// the label text.
			new NA_SetSwitchInfoApi(handler, getApplication()).update("AutoPayment", 0, UPDATE_AUTOPAY_STATUS_SUCCESS);
		}
	}
	
	/**
	 * 初始化导航栏
	 */
	private void initTopBar(){
		BaseHeader header = (BaseHeader) findViewById(R.id.headerContainer);
		// Type 51 gets its own title. Any type of 8 or more, such as 18, gets an empty title,
		// because titles only has indexes 0 to 7. Below 8 the array entry is used; for example, 5
		// gives the lease title.
		header.setMiddleLabel(type ==51 ? "时段月租续费" :type>=8? "" :titles[type]);
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			
			@Override
			public void onRightBtnClick() {
				
			}
			
			@Override
			public void onLeftBtnClick() {
				Pay_SuccessActivity.this.onBackPressed();
			}
		});
	}
	
	/**
	 * 处理自动支付设置与礼包查询结果
	 */
	private Handler handler = new Handler(){
		// Overriding dispatchMessage handles each message directly here. For the gift reply, obj
		// is cast to GiftInfo and passed to the gift screen.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_AUTOPAY_STATUS_SUCCESS:
				onAutoPay();													//显示自动支付提示文本
				break;
	
			case GET_GIFT_INFO:
				giftInfo=(GiftInfo) msg.obj;
				RedirectUtil.redirectToGiftActivity(Pay_SuccessActivity.this, giftInfo);
				break;
			}
		};
	};
	
	/**
	 * 自动支付显示文本
	 */
	private void onAutoPay(){
		tvAutoPayLabel.setText("已为你开启余额支付，即享不停车出场。");
		
	}
	
	/**
	 * 获取礼包
	 * @param orderNumber 订单号
	 * @param type 支付业务分类
	 */
	private void getGift(String orderNumber ,int type){
		// Created on first use and then reused, so later calls share one API object bound to this
		// handler.
		if(giftInfoApi == null){
			giftInfoApi = new NA_GetGiftInfoApi(handler, getApplication());
		}
		giftInfoApi.get(GET_GIFT_INFO, type ,orderNumber);
		
	}
	

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvAutoPay: 															//开启自动支付	
				RedirectUtil.redirectToUser_AutoPayActivity(this);
				break;
	
			case R.id.btnConfirm: 															//确定按钮
				onBackPressed();
				break;
			}
	}

	/**
	 * 返回键
	 */
	public void onBackPressed() {
		// Does not go through the default back behaviour. It calls App close and, only for
		// recharge (type 1), opens the wallet screen. The confirm button also routes here.
		App.getInstance().close();
		if(1 == type){																		// 充值进入钱包界面
			RedirectUtil.redirectToAccount_MainActivity(this);	
		}
	}
}
