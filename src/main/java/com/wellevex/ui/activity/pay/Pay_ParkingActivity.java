/*
 * Runs the parking-fee payment screen: it loads the user's plates, fetches the fee for the chosen
 * plate, lets the user apply a deduction voucher and a coupon, and submits an order through one of
 * four payment channels. Every server reply lands on the single Handler, which first dismisses the
 * current loading dialog and then routes by message code. Control runs from onStart to the vehicle
 * list, then getMoney and onGetMoneyInfo, then the coupon, balance and payment-option requests.
 * Paying runs from payMoney to the order reply, a confirm dialog and handlePay. Each channel's
 * outcome comes back through onActivityResult, the WeChat broadcast receiver or a Handler message,
 * and ends in confirmOrder or cancelOrder. Fields such as moneyInfo, deduction, couponInfo,
 * balance, payType, orderNumber and autoConfig are shared state that these callbacks read and
 * rewrite.
 */
package com.wellevex.ui.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellevex.R;
import com.wellevex.alipay.AlipayHelper;
import com.wellevex.alipay.Result;
import com.wellevex.api.CarImageApi;
import com.wellevex.api.NA_CancelOrderNoApi;
import com.wellevex.api.NA_ConfirmOrderNoApi;
import com.wellevex.api.NA_GetCouponsCanPayApi;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.api.NA_GetMoneyInfoApi;
import com.wellevex.api.NA_GetTNForParkApi;
import com.wellevex.api.NA_GetVehicleListApi;
import com.wellevex.api.NA_LockCouponApi;
import com.wellevex.api.NA_PayplatformEbopaycallbackApi;
import com.wellevex.api.V3_GetConfigInfoApi;
import com.wellevex.api.V3_WalletBalanceApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.ConfigInfo;
import com.wellevex.model.CouponInfo;
import com.wellevex.model.DeductionInfo;
import com.wellevex.model.MoneyInfo;
import com.wellevex.model.PayForParkingModel;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.ParkMap_FeeActivity;
import com.wellevex.ui.activity.user.User_RecommendActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.Timehelper;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.ActionSheetDialog;
import com.wellevex.view.AdvDialog;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车缴费
 */
public class Pay_ParkingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These codes serve as Handler message codes, and GET_COUPON_LIST, GET_DEDUCTION_LIST and
	 * MANAGE_AUTOPAY also serve as startActivityForResult request codes. They must stay distinct
	 * from each other, from Constants.GET_ERROR, from NA_GetGiftInfoApi.GIFT_ERROR and from the
	 * literal 10 in onActivityResult, because a Java switch rejects duplicate labels.
	 */
	private final static int GET_VEHICLE_LIST = 11;
	private final static int GET_MONEY = 12;
	private final static int GET_COUPON_LIST = 14;
	private final static int GET_DEDUCTION_LIST = 16;
	private final static int GET_TN_FOR_PARK = 15;
	private final static int UPDATE_COUPON = 5;
	private final static int CANCEL_ORDER = 6;
	private final static int CONFIRM_ORDER = 7;
	private final static int GET_AUTO_CONFIG = 4;
	private final static int GET_ACCOUNT = 13;
	private final static int MANAGE_AUTOPAY = 8;
	private final static int PAY_BY_ALIPAY = 21;
	private final static int PAY_BY_WELLEVEX = 22;
	private final static int GET_IMG = 23;

	/**
	 * Holds the server's plates, plus a trailing "添加车牌" entry when there are fewer than five. It
	 * backs both the action sheet and the plate chosen by index.
	 */
	private ArrayList<String> vehicleNoList = new ArrayList<String>();
	/**
	 * Replaced on every request. The Handler dismisses whichever dialog this field holds when any
	 * reply arrives.
	 */
	private CustomProgressDialog loadingDialog;

	private Button btnPay;
	private LinearLayout btnChange;
	private TextView tvVehicle;
	private TextView tvParkName;
	private TextView tvEnterTime;
	private TextView tvExitTime;
	private TextView tvSpanTime;
	private TextView tvMoney;
	private TextView tvCoupon;
	private TextView tvDeduction;
	private TextView tvAll;
	private TextView tvMsg;
	private TextView tvExpansion;
	private ImageView ivParkFee;
	private LinearLayout viewFeeDetailLt;
	private ImageView showEntranceImg;

	/**
	 * An empty value means no fee is loaded. The fee-map click checks this before opening
	 * ParkMap_FeeActivity, and payMoney sends it as the order's park code.
	 */
	private String parkCode = "";
	/**
	 * Set to true only by the expired-fee reload in payMoney. While true, onGetMoneyInfo keeps the
	 * coupons and payment options already loaded instead of requesting and rebuilding them.
	 */
	private boolean loadAgain;
	/**
	 * Auto-pay flag, seeded from App in onCreate and overwritten by the config reply. It forces
	 * coupon availability, auto-selects the first coupon, keeps the deduction label unclickable
	 * and chooses the message in setMsg.
	 */
	private boolean autoConfig;
	/**
	 * Timestamp of the last successful fee fetch. payMoney rejects payment once 60 000 ms or more
	 * have passed since it.
	 */
	private long oldTime;
	private LinearLayout viewParkFee;

	/**
	 * Position in vehicleNoList to show next. It comes from the "index" intent extra and is
	 * updated by each action-sheet pick, including the add-plate entry.
	 */
	private int index = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cached flag is used until the config query in onStart replies.
		autoConfig = ((App) getApplication()).isAutoPay();
		setContentView(R.layout.pay_act_parking);
		index = getIntent().getIntExtra("index", 0);
		initTopBar();
		findViews();
		this.zhuge("停车缴费", null);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every onStart, so coming back from the add-plate screen reloads the list and the
		// fee.
		getVehicleNoList();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Constants.ACTION_WX_PAY);
		// Registered here and unregistered in onStop, so WeChat results are handled only while the
		// screen is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, mFilter);

		// Builds the payment radios and clears coupon and deduction state before any fee reply can
		// rebuild them through handleSupports.
		resetPayTypes();
		resetCoupon();
		resetDeduction();
		if (getConfigInfoApi == null) {
			getConfigInfoApi = new V3_GetConfigInfoApi(handler, getApplication());
		}
		getConfigInfoApi.query(GET_AUTO_CONFIG);
		// On a first start tvMoney is empty, so payment stays disabled until a fee arrives. On a
		// later start any fee already shown keeps the button enabled.
		buttonEnable(btnPay, !TextUtils.isEmpty(tvMoney.getText().toString()));
		setMsg();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wxPayReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
		}
	}

	/**
	 * Each channel's radio is created once by getRadioButton and reused on later onStart calls.
	 */
	private LinearLayout layoutExpansion;
	private RadioGroup radioGroup_paytype;
	private RadioButton rbUnion;
	private RadioButton rbWx;
	private RadioButton rbAlipay;
	private RadioButton rbEbo;
	private RadioButton rbBest;

	/**
	 * All four channel radios in the order resetPayTypes chose, with the saved channel first.
	 * payTypes holds the subset currently offered.
	 */
	private List<RadioButton> payRadios;

	/**
	 * Must run before onStart, because resetPayTypes and handleSupports use the lists and the
	 * expansion views created here.
	 */
	private void findViews() {
		btnPay = (Button) findViewById(R.id.btnPay);
		btnChange = (LinearLayout) findViewById(R.id.btnChange);
		tvVehicle = (TextView) findViewById(R.id.tvVehicle);
		tvParkName = (TextView) findViewById(R.id.tvParkname);
		tvEnterTime = (TextView) findViewById(R.id.tvEnterTime);
		tvExitTime = (TextView) findViewById(R.id.tvExitTime);
		tvSpanTime = (TextView) findViewById(R.id.tvSpantime);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvDeduction = (TextView) findViewById(R.id.tvDeduction);
		tvCoupon = (TextView) findViewById(R.id.tvCoupon);
		tvAll = (TextView) findViewById(R.id.tvAll);
		TextView tvRecommend = (TextView) findViewById(R.id.tvRecommend);
		TextView tvAutoPay = (TextView) findViewById(R.id.tvAutoPay);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		ivParkFee = (ImageView) findViewById(R.id.ivParkFee);
		showEntranceImg = (ImageView) findViewById(R.id.showEntranceImg);

		radioGroup_paytype = (RadioGroup) findViewById(R.id.radioGroup_paytype);
		
		tvExpansion = (TextView) findViewById(R.id.tvExpansion);
		layoutExpansion = (LinearLayout) findViewById(R.id.layout_expansion);

		viewParkFee = (LinearLayout) findViewById(R.id.viewParkFee);
		viewFeeDetailLt = (LinearLayout)findViewById(R.id.viewFeeDetailLt);

		// Both lists are created here and only cleared or refilled later, so they are never null
		// after onCreate.
		payTypes = new ArrayList<>();
		payRadios = new ArrayList<>();
		radioGroup_paytype.setOnCheckedChangeListener(new PayTypeCheckedChangeListener());

		btnPay.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		tvDeduction.setOnClickListener(this);
		tvCoupon.setOnClickListener(this);
		tvAutoPay.setOnClickListener(this);
		tvRecommend.setOnClickListener(this);
		ivParkFee.setOnClickListener(this);
		layoutExpansion.setOnClickListener(this);
		viewParkFee.setOnClickListener(this);
		viewFeeDetailLt.setOnClickListener(this);
		showEntranceImg.setOnClickListener(this);

		// setCompoundDrawables draws nothing unless a drawable has bounds, so each arrow drawable
		// is sized once to its intrinsic minimum.
		go_to = getResources().getDrawable(R.drawable.user_goto);
		go_to.setBounds(0, 0, go_to.getMinimumWidth(), go_to.getMinimumHeight());

		up = getResources().getDrawable(R.drawable.paytype_up);
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());

		down = getResources().getDrawable(R.drawable.paytype_down);
		down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
	}

	private void initTopBar() {
		BaseHeader header = (BaseHeader) this.findViewById(R.id.headerContainer);
		header.setMiddleLabel("停车缴费");
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				Pay_ParkingActivity.this.finish();
			}

		});
	}

	/**
	 * The reply arrives as GET_VEHICLE_LIST and continues in onGetVehicleList.
	 */
	private void getVehicleNoList() {
		if (getVehicleListApi == null) {
			getVehicleListApi = new NA_GetVehicleListApi(handler, getApplication());
		}
		getVehicleListApi.get(GET_VEHICLE_LIST);
		// The dialog is created after the request is sent. The Handler dismisses whatever
		// loadingDialog holds when the reply arrives.
		loadingDialog = DialogUtils.getCustomDialog("正在获取车牌列表", this);

	}

	private void getMoney(String vehicleNo) {
		if (getMoneyInfoApi == null) {
			getMoneyInfoApi = new NA_GetMoneyInfoApi(handler, getApplication());
		}
		// Clearing moneyInfo makes reduceMoney, loadImg and showDeductionList treat the screen as
		// having no fee while this request is pending.
		this.moneyInfo = null;
		getMoneyInfoApi.get(GET_MONEY, vehicleNo);
		loadingDialog = DialogUtils.getCustomDialog("正在获取费用……", this);
	}

	/**
	 * A msg.arg1 of 0 marks success, with a MoneyInfo in msg.obj. Any other value carries an error
	 * text in msg.obj.
	 */
	private void onGetMoneyInfo(Message msg) {
		switch (msg.arg1) {
		case 0:
			moneyInfo = (MoneyInfo) msg.obj;
			tvParkName.setText(moneyInfo.getParkname());
			tvEnterTime.setText(moneyInfo.getEntertime());
			tvExitTime.setText(moneyInfo.getExittime());
			tvSpanTime.setText(Timehelper.getParkTime(moneyInfo.getMoneytime()));
			// Starts the 60-second validity window that payMoney checks.
			oldTime = System.currentTimeMillis();
			tvMoney.setText(String.format("%s元", moneyInfo.getMoney()));
			// Shows the undiscounted fee. reduceMoney later rewrites this label once a voucher or
			// coupon applies.
			tvAll.setText(String.format("￥%s.0", moneyInfo.getMoney()));
			
			// Only a first load fetches coupons, and only when enablecoupon is 1, and rebuilds
			// payment options from the fee's supported channels.
			if (!loadAgain) {
				if (moneyInfo.getEnablecoupon() == 1) {
					getCoupon(moneyInfo.getParkcode(), moneyInfo.getVehicleno());
				}
				
				handleSupports(moneyInfo.getPaysupports());
			}
			if (moneyInfo.getDeductions() != null
					&& moneyInfo.getDeductions().size() > 0) {
				tvDeduction.setText("请选择抵扣券");
				if (!autoConfig) {
					tvDeduction.setClickable(true);
					tvDeduction.setCompoundDrawables(null, null, go_to, null);
				}
				
				// Defaults to the first deduction when none is chosen. A previously chosen
				// deduction is kept only while the new list still contains it, compared with
				// equals.
				if (deduction == null) {
					deduction = moneyInfo.getDeductions().get(0);
				}
				if (!moneyInfo.getDeductions().contains(deduction)) {
					deduction = null;
				}
				setDeduction(deduction);
			}

			parkCode = moneyInfo.getParkcode();
			ivParkFee.setVisibility(View.VISIBLE);
			buttonEnable(btnPay, true);
			break;

		// On failure the fee fields are cleared, all four channels are offered, and the server's
		// message is shown.
		default:
			resetInfo();
			handleSupports(Arrays.asList(Constants.PAY_UNION, Constants.PAY_WEIXIN, Constants.PAY_ALIPAY, Constants.PAY_EBO));
			ToastUtils.showWithShortTime(msg.obj.toString(), this);
			break;
		}
		setMsg();
	}

	/**
	 * Computes the payable total from the fee. A deduction of type 1 zeroes it, any other type
	 * subtracts its amount, and a coupon subtracts its value. Example: fee 10, a type-0 deduction
	 * of 3 and a coupon of 2 give 5. A fee of 10 with a deduction of 8 and a coupon of 5 gives -3,
	 * which is clamped to 0.
	 */
	private void reduceMoney() {
		if (moneyInfo != null) {
			double money = moneyInfo.getMoney();
			if (deduction != null) {
				if (deduction.getType() == 1) {
					money = 0;
				} else {
					money -= deduction.getMoney();
				}
			}
			if (couponInfo != null) {
				money -= couponInfo.getCouponmoney();
			}
			
			if (money < 0) {
				money = 0;
			}
			// A zero total leaves only balance payment. Otherwise the fee's own channel list is
			// offered again, which also triggers a fresh balance query.
			if (money == 0) {
				handleSupports(Collections.singletonList(Constants.PAY_EBO));
			} else {
				handleSupports(moneyInfo.getPaysupports());
			}
			// The "￥" prefix is one character, and payMoney and setMsg strip it with substring(1)
			// before parsing.
			tvAll.setText(String.format("￥%s", money));
		}
	}

	/**
	 * The reply arrives as GET_COUPON_LIST and continues in onGetCoupon.
	 */
	private void getCoupon(String parkCode, String carNo) {
		if (getCouponListApi == null) {
			getCouponListApi = new NA_GetCouponsCanPayApi(handler,
					getApplication());
		}
		getCouponListApi.get(GET_COUPON_LIST, parkCode, carNo, Constants.TYPE_PAYFORPARKING);
	}

	private ArrayList<CouponInfo> couponInfos = new ArrayList<>();

	/**
	 * A null or empty list leaves the coupon UI in its reset state.
	 */
	private void onGetCoupon(Message msg) {
		couponInfos = (ArrayList<CouponInfo>) msg.obj;
		if (couponInfos == null || couponInfos.size() < 1) {
			return;
		}

		// Re-applies the current deduction so that enableCoupon sees the newly loaded list.
		setDeduction(deduction);
		// In auto-pay mode the first coupon is selected without asking the user.
		if (autoConfig) {
			couponInfo = couponInfos.get(0);
			setCoupon(couponInfo);
		}
	}

	/**
	 * True only when a fee is loaded and it carries at least one deduction.
	 */
	private boolean haveDeduction() {
		return moneyInfo != null
				&& moneyInfo.getDeductions() != null
				&& moneyInfo.getDeductions().size() > 0;
	}

	private DeductionInfo deduction;

	/**
	 * With no deduction, the label depends on whether the fee offers any, and coupons stay
	 * allowed. With a deduction, coupons are allowed only for type 0 whose amount is below the
	 * fee. Example: fee 10 with a type-0 deduction of 8 allows coupons. Fee 10 with a deduction of
	 * 10, or any type 1, blocks them.
	 */
	private void setDeduction(DeductionInfo deduction) {
		this.deduction = deduction;
		if (deduction == null) {
			tvDeduction.setText(haveDeduction() ? "请选择抵扣券" : "暂无可用抵扣券");
			enableCoupon(true);
		} else {
			tvDeduction.setText(deduction.getName());
			enableCoupon(deduction.getType() == 0
					&& deduction.getMoney() < moneyInfo.getMoney());
			reduceMoney();
		}
	}
	
	/**
	 * autoConfig overrides enable, but coupons still need a non-empty couponInfos. The current
	 * coupon survives only if the list still contains it. Otherwise the coupon is cleared and the
	 * label is disabled, without recomputing the total.
	 */
	private void enableCoupon(boolean enable) {
		if (autoConfig || enable) {
			if (couponInfos != null && couponInfos.size() > 0) {
				tvCoupon.setText("请选择优惠券");
				tvCoupon.setClickable(true);
				tvCoupon.setCompoundDrawables(null, null, go_to, null);
				
				if (!couponInfos.contains(couponInfo)) {
					couponInfo = null;
				}
				setCoupon(couponInfo);
				
				return;
			}
		}
		couponInfo = null;
		tvCoupon.setText("暂无可用优惠券");
		tvCoupon.setClickable(false);
		tvCoupon.setCompoundDrawables(null, null, null, null);
	}

	private CouponInfo couponInfo;

	/**
	 * Recomputes the total before updating the label. A coupon with an empty id shows as "不使用优惠券"
	 * and is not sent by payMoney.
	 */
	private void setCoupon(CouponInfo couponInfo) {
		this.couponInfo = couponInfo;
		reduceMoney();
		
		if (couponInfo == null) {
			tvCoupon.setText("请选择优惠券");
		} else if (TextUtils.isEmpty(couponInfo.getCouponid())) {
			tvCoupon.setText("不使用优惠券");
		} else {
			tvCoupon.setText(String.format("优惠%s元",
					couponInfo.getCouponmoney()));
			setMsg();
		}
	}

	/**
	 * Created on the first getAccount call and reused afterwards.
	 */
	private V3_WalletBalanceApi walletBalanceApi;
	/**
	 * Defaults to 0 until the first balance reply. payMoney and setMsg compare the payable total
	 * against it.
	 */
	private double balance; // 账户余额

	/**
	 * Called from every handleSupports call, so each rebuild of the payment options also refreshes
	 * the balance.
	 */
	private void getAccount() {
		if (walletBalanceApi == null) {
			walletBalanceApi = new V3_WalletBalanceApi(handler,
					getApplication());
		}
		walletBalanceApi.query(GET_ACCOUNT);
	}

	
	/**
	 * A reply that cannot be parsed as a number leaves the balance at 0. The value is also saved
	 * to LocalStorage.
	 */
	private void onGetAccount(Message msg) {
		double balance = 0;
		try {
			balance = Double.valueOf(msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.balance = balance;
		LocalStorage.setBalance(this, this.balance);
		
		// Scans only payTypes, so the balance-payment label is rewritten only while that channel
		// is offered.
		for (RadioButton radio: payTypes) {
			if (Integer.parseInt(radio.getTag().toString()) == Constants.PAY_EBO) {
				radio.setText(String.format("余额支付（余额:%s元）", this.balance));
				break;
			}
		}

		setMsg();
	}

	/**
	 * Acts only when the state changes. Padding is reset to zero because setting a background
	 * resource can replace the padding with the drawable's own.
	 */
	private void buttonEnable(Button button, boolean enable) {
		if (button.isEnabled() != enable) {
			button.setEnabled(enable);
			if (enable) {
				button.setBackgroundResource(R.drawable.bg_button);
			} else {
				button.setBackgroundResource(R.drawable.bg_btn_disable);
			}
			button.setPadding(0, 0, 0, 0);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChange:

			// Picking an entry stores its position first. For the add-plate entry this matters:
			// with 2 plates the entry sits at 2, and after a plate is added, onStart reloads a
			// list in which position 2 is the new plate.
			DialogUtils.showActionSheet(this,
					vehicleNoList.toArray(new String[vehicleNoList.size()]),
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							index = which;
							if (vehicleNoList.get(which).equals("添加车牌")) {
								RedirectUtil.redirectToPay_AddVehicleActivity(
										Pay_ParkingActivity.this, null);
							} else {
								// Clears the old fee, coupons and deduction before fetching, so
								// the old plate's vouchers are not applied to the new plate's fee.
								resetInfo();
								resetCoupon();
								resetDeduction();
								loadAgain = false;
								tvVehicle.setText(vehicleNoList.get(which));
								getMoney(vehicleNoList.get(which));
							}
						}
					});
			break;
		case R.id.tvCoupon:
			showCouponList();
			break;
		case R.id.btnPay:
			// payType stays -1 until a payment radio has been checked.
			if (payType == -1) {
				ToastUtils.showWithShortTime("暂无支付方式", this);
				break;
			}
			payMoney();
			break;
		case R.id.showEntranceImg:
			loadImg();
			break;
		case R.id.viewFeeDetailLt:
			RedirectUtil.toEboWebClientActivity(this, Constants.WX_URL+"/index.php/Home/ParkFee/tips" );
			break;
		case R.id.viewParkFee:
		case R.id.ivParkFee:
			// Opens the fee map only after a successful fee load has set parkCode.
			if (!TextUtils.isEmpty(parkCode)) {
				Intent intent = new Intent(this, ParkMap_FeeActivity.class);
				intent.putExtra("parkname", tvParkName.getText().toString());
				intent.putExtra("parkcode", parkCode);
				intent.putExtra("parkowner", 0);
				startActivity(intent);				
			}
			break;
		case R.id.tvDeduction:
			showDeductionList();
			break;
		case R.id.tvRecommend:
			startActivity(new Intent(this, User_RecommendActivity.class));
			break;
		case R.id.tvAutoPay:
			RedirectUtil.redirectToUser_AutoPayActivity(this);
			break;
		// layout_expansion shows or hides the extra payment channels.
		case R.id.layout_expansion:
			expansion();
		default:
			break;
		}
	}
	
	/**
	 * 加载入场图片数据
	 */
	private void loadImg() {
		// Returns early when there is no network.
		if(!NetWorkUtils.isNetWorkConnectedWithTips(this)){
			return ;
		}
		// The entry image needs carinimgid and parkcode from the loaded fee. The reply arrives as
		// GET_IMG.
		if(moneyInfo ==null ){
			ToastUtils.showWithShortTime("图片获取失败", this);
		}else{
			loadingDialog = DialogUtils.getCustomDialog("加载图片……", this);
			CarImageApi request = new CarImageApi(handler, getApplication());
			request.getImage(GET_IMG, moneyInfo.getCarinimgid()+"", moneyInfo.getParkcode());
		}
	}

	/**
	 * An empty reply, a decode exception and a null bitmap all end in the same failure toast.
	 */
	private void onGetImgSuccess(String base64Str){
		if(base64Str.equals("")){
			ToastUtils.showWithShortTime("图片加载失败,请稍后再试!", this);
		}else{
			try{
				Bitmap bitmap = ImageUtils.base64ToBitmap(base64Str);
				if(bitmap ==null){
					throw new Exception("图片转化成bitmap失败");
				}
				AdvDialog advDialog = AdvDialog.newInstance(bitmap);
				advDialog.show(getFragmentManager(), "show img");
			}catch (Exception e) {
				ToastUtils.showWithShortTime("图片加载失败,请稍后再试!", this);
			}
		}
	}
	
	
	
	private Drawable go_to, up, down;

	/**
	 * Toggles by the label text. "收起" collapses the list to payTypes.get(0) and hides the rest,
	 * and any other text shows every channel. Callers set the text to "收起" and then call this
	 * method to force the collapsed state.
	 */
	private void expansion() {
		if (tvExpansion.getText().toString().equals("收起")) {
			tvExpansion.setText("更多支付方式");
			tvExpansion.setCompoundDrawables(null, null, down, null);
			payTypes.get(0).setVisibility(View.VISIBLE);
			for (int i = 1; i < payTypes.size(); i++) {
				payTypes.get(i).setVisibility(View.GONE);
			}
		} else {
			tvExpansion.setText("收起");
			tvExpansion.setCompoundDrawables(null, null, up, null);
			for (int i = 1; i < payTypes.size(); i++) {
				payTypes.get(i).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Used on fee failure and before switching plates. It leaves no park code, offers all four
	 * channels and disables payment.
	 */
	private void resetInfo() {
		tvParkName.setText("");
		tvEnterTime.setText("");
		tvExitTime.setText("");
		tvSpanTime.setText("");
		tvMoney.setText("");
		tvAll.setText("￥0.0");
		parkCode = "";
		ivParkFee.setVisibility(View.GONE);
		handleSupports(Arrays.asList(Constants.PAY_UNION, Constants.PAY_WEIXIN, Constants.PAY_ALIPAY, Constants.PAY_EBO));
		buttonEnable(btnPay, false);
		setMsg();
	}

	/**
	 * Clears the chosen deduction and makes the label unclickable. onGetMoneyInfo re-enables it
	 * when the next fee carries deductions.
	 */
	private void resetDeduction() {
		tvDeduction.setText("暂无可用抵扣券");
		tvDeduction.setCompoundDrawables(null, null, null, null);
		tvDeduction.setClickable(false);
		deduction = null;
	}

	/**
	 * Empties the coupon list first, so enableCoupon takes its disabling branch even in auto-pay
	 * mode.
	 */
	private void resetCoupon() {
		couponInfos.clear();
		enableCoupon(false);
		setMsg();
	}

	private void showConfirmDialog(String title, String optName,
			View.OnClickListener listener) {
		DialogUtils.showMsgDialog(this, title, optName, listener);
	}

	private void showAlertDialog(String title) {
		DialogUtils.showConfirmDialog(this, title);
	}

	/**
	 * Does nothing unless the loaded fee carries deductions. The choice returns under
	 * GET_DEDUCTION_LIST in onActivityResult.
	 */
	private void showDeductionList() {
		if (moneyInfo == null || moneyInfo.getDeductions() == null
				|| moneyInfo.getDeductions().size() == 0) {
			return;
		}
		
		Intent intent = new Intent(this, Pay_SelectDeductionActivity.class);
		intent.putParcelableArrayListExtra("deductionList",
				moneyInfo.getDeductions());
		startActivityForResult(intent, GET_DEDUCTION_LIST);
	}

	/**
	 * The list travels as Gson JSON, and the current coupon travels as its own extra so the
	 * selector can mark it.
	 */
	private void showCouponList() {
		if (couponInfos == null || couponInfos.size() == 0) {
			return;
		}
		
		Intent intent = new Intent(this, Pay_SelectCouponActivity.class);
		intent.putExtra("couponList", new Gson().toJson(couponInfos));
		intent.putExtra("couponInfo", couponInfo);
		startActivityForResult(intent, GET_COUPON_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, including cancelled selections.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_COUPON_LIST:
				CouponInfo couponInfo = data.getParcelableExtra("couponInfo");
				// Picking the coupon that is already applied, compared by id, changes nothing.
				if (this.couponInfo != null
						&& couponInfo.getCouponid().equals(
								this.couponInfo.getCouponid())) {
					break;
				}
				// In auto-pay mode a real coupon is also locked on the server. The UPDATE_COUPON
				// reply sets the coupon again from the server's copy.
				if (autoConfig && !TextUtils.isEmpty(couponInfo.getCouponid())) {
					updateCoupon(couponInfo);
				}
				
				this.couponInfo = couponInfo;
				setCoupon(couponInfo);
				break;
			case GET_DEDUCTION_LIST:
				DeductionInfo deduction = data.getParcelableExtra("deduction");
				// A null extra means "don't use a deduction". Only the total is recomputed, and
				// coupon availability is left as it was.
				if (deduction == null) {
					tvDeduction.setText("不使用抵扣券");
					this.deduction = null;
					reduceMoney();
					break;
				}

				if (this.deduction != null
						&& deduction.getId().equals(this.deduction.getId())) {
					break;
				}

				this.deduction = deduction;
				setDeduction(deduction);

				break;

			// Results under request code 10 are read as UnionPay outcomes. "success" confirms the
			// order, "fail" and "cancel" cancel it, and any other value only shows "支付通知".
			case 10: // 银联支付
				Bundle bundle = data.getExtras();
				String str = bundle.getString("pay_result");
				String msg = "支付通知";
				if ("success".equalsIgnoreCase(str)) {
					msg = "支付成功！";
					confirmOrder(orderNumber);
				} else if ("fail".equalsIgnoreCase(str)) {
					msg = "支付失败！";
					cancelOrder(orderNumber);
				} else if ("cancel".equalsIgnoreCase(str)) {
					msg = "支付取消";
					cancelOrder(orderNumber);
				}
				ToastUtils.showWithShortTime(msg, this);
				break;

			// The fee is fetched again only when the auto-pay flag really changed, since that flag
			// alters coupon and deduction handling.
			case MANAGE_AUTOPAY:
				boolean autoPay = App.getInstance().isAutoPay();
				if (autoConfig != autoPay) {
					autoConfig = autoPay;
					if (!TextUtils.isEmpty(tvVehicle.getText().toString())) {
						getMoney(tvVehicle.getText().toString());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Goes to the success screen with the parking type and current order number, then closes this
	 * screen.
	 */
	public void close() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", Constants.TYPE_PAYFORPARKING);
		bundle.putString("orderno", orderNumber);
		RedirectUtil.redirectToPaySuccessActivity(this, bundle);
		finish();
	}

	/** 用于判断当前是否可用支付，当前获取费用时间不能大于60秒 */
	private void payMoney() {
		// Makes three checks in order: stale fee, zero fee, then insufficient balance for balance
		// payment. Example: if the fee was fetched at t and Pay is pressed at t+61 s, the user is
		// asked to reload, and the reload sets loadAgain so coupons and channels are kept.
		String enterTime = tvEnterTime.getText().toString();
		String exitTime = tvExitTime.getText().toString();

		if (System.currentTimeMillis() - oldTime >= 60 * 1000) {
			showConfirmDialog("信息过期，请重新获取费用", "确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadAgain = true;
							getMoney(tvVehicle.getText().toString());
						}
					});
			return;
		}

		// Uses the discounted total, not the fee, as the order amount, with the leading "￥"
		// removed.
		String orderMoney = tvAll.getText().toString().substring(1);
		if (tvMoney.getText().toString().startsWith("0")) {
			showAlertDialog("无需缴费，可以直接离场");
			return;
		}
		// The balance check applies only to balance payment. Other channels are charged outside
		// the app.
		if (payType == Constants.PAY_EBO && Double.parseDouble(orderMoney) > balance) {
			showConfirmDialog("你的账户余额不足，立即充值？", "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 转去充值
							RedirectUtil
									.redirectToAccount_ChargeMoneyActivity(Pay_ParkingActivity.this);
						}
					});
			return;
		}

		PayForParkingModel payForParkingModel = new PayForParkingModel();
		payForParkingModel.parkcode = parkCode;
		payForParkingModel.carno = tvVehicle.getText().toString();
		payForParkingModel.ordermoney = orderMoney;
		payForParkingModel.entertime = enterTime;
		payForParkingModel.exittime = exitTime;
		payForParkingModel.paymenttype = payType;
		payForParkingModel.orderdesc = "停车缴费";
		
		if (couponInfo != null && !TextUtils.isEmpty(couponInfo.getCouponid())) {
			payForParkingModel.couponid = couponInfo.getCouponid();
		}
		if (deduction != null && !TextUtils.isEmpty(deduction.getId())) {
			payForParkingModel.deductionId = deduction.getId();
			// A type-1 deduction reports the whole fee as its amount, matching how reduceMoney
			// zeroes the total.
			payForParkingModel.deductionMoney = deduction.getType() == 1 ? moneyInfo.getMoney() : deduction.getMoney();
		}
		if (getTNforParkApi == null) {
			getTNforParkApi = new NA_GetTNForParkApi(handler, getApplication());
		}
		// The reply arrives as GET_TN_FOR_PARK, carrying a JSON object with the order number and
		// channel data.
		getTNforParkApi.get(GET_TN_FOR_PARK, payForParkingModel);
		loadingDialog = DialogUtils.getCustomDialog("正在提交订单……", this);
	}

	/**
	 * The order already exists at this point, so declining in the dialog cancels it by its
	 * "orderno".
	 */
	private void onGetTNForPark(Message msg) {
		final JSONObject object = (JSONObject) msg.obj;
		DialogUtils.showMsgDialog(this, "确认支付？", "支付",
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

	private NA_CancelOrderNoApi cancelOrderNoApi;

	private void cancelOrder(String orderNumber) {
		if (cancelOrderNoApi == null) {
			cancelOrderNoApi = new NA_CancelOrderNoApi(handler, getApplication());
		}
		cancelOrderNoApi.cancel(CANCEL_ORDER, orderNumber);
	}

	private NA_ConfirmOrderNoApi confirmOrderNoApi;

	/**
	 * Records the event, sends the confirmation and goes straight to the success screen without
	 * waiting for the reply.
	 */
	private void confirmOrder(String orderNumber) {
		this.zhuge("成功停车缴费", null);
		if (confirmOrderNoApi == null) {
			confirmOrderNoApi = new NA_ConfirmOrderNoApi(handler, getApplication());
		}
		confirmOrderNoApi.confirm(CANCEL_ORDER, orderNumber);
		close();
	}

	private String orderNumber;

	private void handlePay(JSONObject object) {
		// Stored before any channel starts, because every channel's result arrives later and
		// refers back to this field.
		orderNumber = object.optString("orderno");
		switch (payType) {
		case Constants.PAY_UNION:
			try {
				// The UnionPay trade number is read from the "extre" object. A JSON error cancels
				// the order that was just created.
				String tn = object.getJSONObject("extre").getString("tn");
				String mode = "00";
				UPPayAssistEx.startPay(this, null, null, tn, mode);
			} catch (JSONException e) {
				AppLog.e(e);
				cancelOrder(orderNumber);
				ToastUtils.showWithShortTime("支付错误", this);
			}

			break;
		case Constants.PAY_WEIXIN:
			try {
				// Copies the server-signed fields into a WeChat PayReq. The outcome returns
				// through the ACTION_WX_PAY broadcast handled by wxPayReceiver.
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
				api.sendReq(req);
			} catch (JSONException e) {
				AppLog.e(e);
				cancelOrder(orderNumber);
				ToastUtils.showWithShortTime("支付错误", this);
			}
			break;
		case Constants.PAY_ALIPAY:
			// PayTask.pay blocks, so it runs on the App's executor. Its result string is posted
			// back to the Handler as PAY_BY_ALIPAY.
			final String payInfo = AlipayHelper.getPayInfo_aplipay(object);
			Thread payThread = new Thread(new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(Pay_ParkingActivity.this);
					String result = alipay.pay(payInfo, true);
					handler.obtainMessage(PAY_BY_ALIPAY, result).sendToTarget();
				}
			});
			((App)getApplication()).execute(payThread);

			break;
		case Constants.PAY_EBO:
			// Balance payment is settled by the server. The reply message is shown and the screen
			// closes.
			if (eboPayApi == null) {
				eboPayApi = new NA_PayplatformEbopaycallbackApi(handler,
						getApplication());
			}
			eboPayApi.pay(PAY_BY_WELLEVEX, orderNumber);
			break;

		default:
			break;
		}
	}

	/**
	 * Both "9000" (success) and "8000" (result pending) confirm the order. Every other status
	 * cancels it.
	 */
	private void onPayByAlipay(Message msg) {
		Result resultObj = new Result((String) msg.obj);
		String resultStatus = resultObj.resultStatus;

		// resultStatus 为“9000”表示支付成功，“8000”表示结果确认中
		if (TextUtils.equals(resultStatus, "9000")) {
			ToastUtils.showWithShortTime("支付成功", this);
			confirmOrder(orderNumber);
		} else if (TextUtils.equals(resultStatus, "8000")) {
			ToastUtils.showWithShortTime("支付结果确认中", this);
			confirmOrder(orderNumber);
		} else {
			ToastUtils.showWithShortTime("支付失败", this);
			cancelOrder(orderNumber);
		}
	}

	private void onPayByWellevex(Message msg) {
		ToastUtils.showWithShortTime(msg.obj.toString(), this);
		close();
	}

	private V3_GetConfigInfoApi getConfigInfoApi;

	/**
	 * Auto-pay is on exactly when the config list has a "Notification"/"AutoPayment" entry. The
	 * result is written back to App so later screens start from it.
	 */
	private void onGetConfigInfo(Message msg) {
		List<ConfigInfo> configInfos = (List<ConfigInfo>) msg.obj;
		ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(
				configInfos, "Notification", "AutoPayment");
		autoConfig = configInfo != null;
		((App) this.getApplication()).setAutoPay(autoConfig);
		setMsg();
	}

	private NA_LockCouponApi updateCouponApi;

	/**
	 * The old dialog is dismissed before being replaced, because the Handler can only dismiss the
	 * one the field holds when the reply comes.
	 */
	private void updateCoupon(CouponInfo couponInfo) {
		if (updateCouponApi == null) {
			updateCouponApi = new NA_LockCouponApi(handler, getApplication());
		}
		updateCouponApi.get(UPDATE_COUPON, couponInfo, parkCode, tvVehicle
				.getText().toString());
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = DialogUtils.getCustomDialog("操作中...", this);
	}

	/**
	 * An errCode of 0 confirms the order. Any other value, including the -1 default for a missing
	 * extra, cancels it.
	 */
	private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.ACTION_WX_PAY)) {
				int result = intent.getIntExtra("errCode", -1);

				if (result == 0) {
					confirmOrder(orderNumber);
				} else {
					cancelOrder(orderNumber);
				}
			}
		}
	};

	private NA_GetTNForParkApi getTNforParkApi;
	private NA_GetCouponsCanPayApi getCouponListApi;
	private NA_GetVehicleListApi getVehicleListApi;
	private NA_GetMoneyInfoApi getMoneyInfoApi;
	private MoneyInfo moneyInfo;
	private NA_PayplatformEbopaycallbackApi eboPayApi;

	/**
	 * -1 means no channel is selected, and the Pay button refuses to proceed in that case.
	 */
	private int payType = -1;

	/**
	 * Each radio's tag holds its channel constant. The choice is saved so that resetPayTypes lists
	 * that channel first next time.
	 */
	class PayTypeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			RadioButton btn = (RadioButton) radioGroup
					.findViewById(radioGroup.getCheckedRadioButtonId());

			payType = Integer.valueOf(btn.getTag().toString());
			LocalStorage.setPayType(Pay_ParkingActivity.this, payType);
		}
	}

	/**
	 * Dismissing the dialog first means every reply, including errors, ends the current loading
	 * state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			switch (msg.what) {
			// This error sends the user to the account screen and closes this one.
			case NA_GetGiftInfoApi.GIFT_ERROR:
				RedirectUtil.redirectToAccount_MainActivity(Pay_ParkingActivity.this);
				Pay_ParkingActivity.this.finish();
				break;

			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), Pay_ParkingActivity.this);
				break;

			case GET_VEHICLE_LIST:
				onGetVehicleList(msg);
				break;

			case GET_MONEY:
				onGetMoneyInfo(msg);
				break;

			case GET_COUPON_LIST:
				onGetCoupon(msg);
				break;

			case GET_ACCOUNT:
				onGetAccount(msg);
				break;

			case GET_AUTO_CONFIG:
				onGetConfigInfo(msg);
				break;

			case GET_TN_FOR_PARK:
				onGetTNForPark(msg);
				break;

			case CONFIRM_ORDER:
				close();
				break;

			// Replaces the local coupon with the copy returned by the lock request and recomputes
			// the total.
			case UPDATE_COUPON:
				ToastUtils.showWithShortTime("优惠券修改成功", Pay_ParkingActivity.this.mContext);
				couponInfo = (CouponInfo) msg.obj;
				setCoupon(couponInfo);
				break;

			case PAY_BY_ALIPAY:
				onPayByAlipay(msg);
				break;

			case PAY_BY_WELLEVEX:
				onPayByWellevex(msg);
				break;
				
			case GET_IMG:
				onGetImgSuccess(msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * Example: 3 plates become 4 entries with "添加车牌" last, while 5 plates get no add entry. A
	 * stored index past the end falls back to 0.
	 */
	private void onGetVehicleList(Message msg) {
		vehicleNoList.clear();
		vehicleNoList.addAll((ArrayList<String>) msg.obj);
		if (vehicleNoList.size() < 5) {
			vehicleNoList.add("添加车牌");
		}

		int index = this.index < vehicleNoList.size() ? this.index : 0;

		tvVehicle.setText(vehicleNoList.get(index));
		loadAgain = false;
		// Each list load starts a fresh fee load rather than an expiry reload.
		getMoney(vehicleNoList.get(index));
	}

	/**
	 * Without auto-pay the default message is shown. With auto-pay, pay_msg_2 replaces pay_msg_1
	 * when the balance is below the total. Example: a balance of 3 and "￥5.0" give pay_msg_2.
	 */
	private void setMsg() {
		if (!autoConfig) {
			tvMsg.setText(R.string.pay_msg_default);
			return;
		}

		tvMsg.setText(R.string.pay_msg_1);
		if (!TextUtils.isEmpty(tvAll.getText().toString())
				&& balance < Double
						.parseDouble(tvAll.getText().toString().substring(1))) {
			tvMsg.setText(R.string.pay_msg_2);
		}
	}
	
	private List<RadioButton> payTypes;
	/**
	 * Starts from all radios in payRadios and removes and hides each channel missing from
	 * supports. A null or empty list removes them all. The expander shows only with two or more
	 * channels left. The first remaining channel is checked and the list collapsed to it.
	 */
	private void handleSupports(List<Integer> supports) {
		payTypes.clear();
		payTypes.addAll(payRadios);
		
		// Every rebuild also refreshes the balance, so the balance label and checks stay current.
		getAccount();
		
		Map<Integer, Object> map = new HashMap<>();
		int length = supports == null ? 0 : supports.size();
		for (int i = 0; i < length; i++) {
			map.put(supports.get(i), "");
		}

		if (map.get(Constants.PAY_UNION) == null) {
			payTypes.remove(rbUnion);
			rbUnion.setVisibility(View.GONE);
		}
		if (map.get(Constants.PAY_WEIXIN) == null) {
			payTypes.remove(rbWx);
			rbWx.setVisibility(View.GONE);
		}
		if (map.get(Constants.PAY_ALIPAY) == null) {
			payTypes.remove(rbAlipay);
			rbAlipay.setVisibility(View.GONE);
		}
		if (map.get(Constants.PAY_EBO) == null) {
			payTypes.remove(rbEbo);
			rbEbo.setVisibility(View.GONE);
		}
		
		layoutExpansion.setVisibility(payTypes.size() > 1 ? View.VISIBLE : View.GONE);

		if (payTypes.size() > 0) {
			tvExpansion.setText("收起");
			radioGroup_paytype.check(payTypes.get(0).getId());
			expansion();
		}


	}
	
	/**
	 * Returns the existing radio for a channel, so each channel gets at most one radio in the
	 * group. A new radio uses the channel constant as both id and tag, which lets check() and the
	 * change listener work directly with channel codes.
	 */
	private RadioButton getRadioButton(int type) {
		RadioButton radioButton = null;
		
		Drawable img = null;
		switch (type) {
		case Constants.PAY_UNION:			
			if (rbUnion != null) {
				return rbUnion;
			}
			
			radioButton = new RadioButton(this);
			img = ContextCompat.getDrawable(this, R.drawable.paytype_union);
			radioButton.setText("银联支付");
			break;
		case Constants.PAY_WEIXIN:
			if (rbWx != null) {
				return rbWx;
			}
			
			radioButton = new RadioButton(this);
			img = ContextCompat.getDrawable(this, R.drawable.paytype_wx);
			radioButton.setText("微信支付");
			break;
		case Constants.PAY_ALIPAY:
			if (rbAlipay != null) {
				return rbAlipay;
			}
			
			radioButton = new RadioButton(this);
			img = ContextCompat.getDrawable(this, R.drawable.paytype_alipay);
			radioButton.setText("支付宝支付");
			break;
		case Constants.PAY_EBO:
			if (rbEbo != null) {
				return rbEbo;
			}
			
			radioButton = new RadioButton(this);
			img = ContextCompat.getDrawable(this, R.drawable.paytype_ebo);
			radioButton.setText(String.format("余额支付（余额:%s元）", balance));
			break;

		default:
			break;
		}
		
		radioButton.setId(type);
		// The icon is sized to 19 dp because setCompoundDrawables needs bounds to draw.
		img.setBounds(0, 0, ToolsUtils.dp2px(this, 19), ToolsUtils.dp2px(this, 19));
		radioButton.setCompoundDrawables(img, null, null, null);
		radioButton.setButtonDrawable(R.drawable.bg_radio_payway);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, ToolsUtils.dp2px(this, 48));
		params.leftMargin = ToolsUtils.dp2px(this, 15);
		radioButton.setLayoutParams(params);
		radioButton.setCompoundDrawablePadding(ToolsUtils.dp2px(this, 10));
		radioButton.setGravity(Gravity.CENTER_VERTICAL);
		radioButton.setPadding(ToolsUtils.dp2px(this, 15), 0, 0, 0);
		radioButton.setTextColor(getResources().getColor(R.color.text_color));
		radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		radioButton.setTag(type);
        // On API level 16 the left padding is widened to 30 dp.
        if (Build.VERSION.SDK_INT==Build.VERSION_CODES.JELLY_BEAN)
        {
            int padding = ToolsUtils.dp2px(mContext, 30);
            radioButton.setPadding(padding, 0, 0, 0);
        }


		// Only newly created radios are added to the group, so each channel joins it once.
		radioGroup_paytype.addView(radioButton);
		return radioButton;
	}
	
	/**
	 * Orders the channels with the saved one first, then Alipay, WeChat, balance and UnionPay.
	 * Example: with WeChat saved the order is WeChat, Alipay, balance, UnionPay. After the first
	 * run the radios are reused, so this list order, not the group's child order, decides which
	 * radio is checked and kept visible.
	 */
	private void resetPayTypes() {
		payRadios.clear();
		
		int type = LocalStorage.payType(this);
		switch (type) {
		case Constants.PAY_UNION:
			rbUnion = getRadioButton(Constants.PAY_UNION);
			payRadios.add(rbUnion);
			break;
		case Constants.PAY_WEIXIN:
			rbWx = getRadioButton(Constants.PAY_WEIXIN);
			payRadios.add(rbWx);
			break;
		case Constants.PAY_ALIPAY:
			rbAlipay = getRadioButton(Constants.PAY_ALIPAY);
			payRadios.add(rbAlipay);
			break;
		case Constants.PAY_EBO:
			rbEbo = getRadioButton(Constants.PAY_EBO);
			payRadios.add(rbEbo);
			break;

		default:
			break;
		}

		if (type != Constants.PAY_ALIPAY) {
			rbAlipay = getRadioButton(Constants.PAY_ALIPAY);
			payRadios.add(rbAlipay);
		}
		if (type != Constants.PAY_WEIXIN) {
			rbWx= getRadioButton(Constants.PAY_WEIXIN);
			payRadios.add(rbWx);
		}
		if (type != Constants.PAY_EBO) {
			rbEbo = getRadioButton(Constants.PAY_EBO);
			payRadios.add(rbEbo);
		}
		if (type != Constants.PAY_UNION) {
			rbUnion = getRadioButton(Constants.PAY_UNION);
			payRadios.add(rbUnion);
		}

		layoutExpansion.setVisibility(View.VISIBLE);
		tvExpansion.setText("收起");



		payTypes.addAll(payRadios);
		// Checks the first channel in this order and collapses the list, leaving only that radio
		// visible.
		radioGroup_paytype.check(payTypes.get(0).getId());
		expansion();

	}
	

}
