/*
 * Drives the home screen: a banner, a web view showing the main page, a footer with the pending
 * fee for the selected plate, and an auto-pay switch. Each server request is started with one of
 * the message codes below and this activity's handler, and results come back to that one Handler
 * on the main thread, which closes any progress dialog before switching on the code. onResume
 * restarts location, reloads plates, balance and config, and loads the main page if the web view
 * has no address yet. onStart queues the banner request and onPause stops location. Auto-pay state
 * is kept in App and shown by initAutoPay, which both the resume path and the config result call.
 */
package com.wellevex.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.thankall.switchbutton.AuListener;
import cn.thankall.switchbutton.SmallSwitchButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.wellevex.R;
import com.wellevex.api.NA_GetBannerApi;
import com.wellevex.api.NA_GetMoneyOnMainApi;
import com.wellevex.api.NA_GetVehicleListApi;
import com.wellevex.api.NA_SetSwitchInfoApi;
import com.wellevex.api.V3_GetConfigInfoApi;
import com.wellevex.api.V3_WalletBalanceApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.dao.MainHtmlDao;
import com.wellevex.hybrid.presenter.CommonJsPresenter;
import com.wellevex.hybrid.view.EboWebClient;
import com.wellevex.hybrid.view.ICommonView;
import com.wellevex.model.Account;
import com.wellevex.model.ConfigInfo;
import com.wellevex.model.MoneyInfo;
import com.wellevex.service.LocationService;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.NewVersionUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.Timehelper;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.view.SlideShowView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ICommonView {
	/**
	 * Each code is handed to a request object together with the handler and comes back as the what
	 * value the handler switches on, so codes must stay distinct.
	 */
	private static final int GET_VEHICLE_LIST = 11;
	private static final int LOAD_BANNER = 21;
	public static final int GET_BANNER_SUCCESS = 22;
	public static final int GET_MAIN_HTML = 23;
	private static final int GET_MONEY = 24;
	private static final int GET_CONFIGS = 25;
	private static final int GET_BALANCE = 26;
	private static final int UPDATE_AUTOPAY_STATUS_SUCCESS = 27;
	private SlideShowView slideShowView;
	private EboWebClient webview; // 主页
	/** 主页网页开始加载的页面地址；还没有时是正在打开的首页。JS 接口在它自己的线程上读 */
	private volatile String pageUrl;
	private ImageView arrowImg, myWellevexImg, moreImg;
	private NewVersionUtils newVersionUtils;
	private ImageView addCarsImg, toPayImg, viewEboParks;
	private PopupWindow popupWindow;
	private LocationService locService;
	private BDLocation location;
	/** 定位成功时记下位置，banner 随它上传 */
	private final BDLocationListener locListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation loc) {
			// Only network or offline fixes are kept; any other type, including a failed fix,
			// leaves the last kept location in place, which may still be null.
			if (loc != null && (loc.getLocType() == BDLocation.TypeNetWorkLocation
					|| loc.getLocType() == BDLocation.TypeOffLineLocation)) {
				location = loc;
			}
		}
	};
	private NA_GetVehicleListApi getVehicleListApi;
	private NA_GetMoneyOnMainApi getMoneyInfoApi;
	private NA_GetBannerApi getBannerApi;
	private MoneyInfo moneyInfo;
	private View footer_top;
	private PushAgent mPushAgent;
	private boolean hasRegisterUmeng = false;
	/**
	 * Plate numbers from the latest list result, in the order received; selectedCarnoIndex points
	 * into this list and stays -1 until a non-empty list arrives.
	 */
	private ArrayList<String> vehicleNoList = new ArrayList<String>();
	private NA_SetSwitchInfoApi setSwitchInfoApi = null;
	private V3_GetConfigInfoApi getConfigInfoApi = null;
	private View notFee;
	private View notEntrance;
	private View notCars;
	private SmallSwitchButton switchEbo;
	/**
	 * Seeded from LocalStorage in onCreate and replaced by each balance result; the switch
	 * listener refuses to turn auto-pay on while this is zero or less.
	 */
	private double balance;
	LinearLayout carnoContainerLt;
	private int selectedCarnoIndex = -1;
	private TextView selectedCarnoTv, main_parkname, main_parktime, payValueTv;
	/**
	 * Time of the last back press that showed the exit hint; 0 until then, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	private boolean configLoaded = false;
	private CustomProgressDialog dialog;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its code, first closes a showing progress dialog, such as
			// the one opened by updateAutoPayStatus.
			dismissDialog();
			switch (msg.what) {
				case LOAD_BANNER:
					initBanner();
					// Drops any other LOAD_BANNER still queued, so several onStart calls before it
					// runs give a single banner request.
					removeMessages(LOAD_BANNER);
					break;
				case GET_BANNER_SUCCESS:
					slideShowView.update((List) msg.obj);
					break;
				case GET_MAIN_HTML:
					onGetMainHtmlSuccess(msg.obj.toString());
					break;
				case GET_MONEY:
					onGetMoneyInfo(msg);
					break;
				case GET_VEHICLE_LIST:
					onGetVehicleList(msg);
					break;
				case GET_BALANCE:
					onGetBalanceSuccess(msg);
					break;
				case GET_CONFIGS:
					onGetConfigInfosSuccess(msg);
					break;
				case UPDATE_AUTOPAY_STATUS_SUCCESS:
					// State 0 is read as on, which matches updateAutoPayStatus sending 0 when the
					// switch has just been turned on.
					int state = ((Integer) msg.obj);
					App.getInstance().setAutoPay(state == 0);
					Map<String, String> params = new HashMap<>();
					params.put("来源", "App首页");
					zhuge("开启自动支付", params);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		newVersionUtils = new NewVersionUtils(this);
		balance = LocalStorage.balance(this);
		// Views must be bound before setListeners attaches click handlers and before onResume
		// calls initAutoPay and webview.getUrl.
		findViews();
		setListeners();
		checkVersion();
		zhuge("APP首页", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerMessageBroadCast();
		// With no kept location the banner is asked for at once; once a location exists the
		// request waits 2000 ms, so a fix picked up after the restart in onResume can be sent with
		// it.
		handler.sendEmptyMessageDelayed(LOAD_BANNER, location == null ? 0 : 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// initLoc in onResume starts it again.
		locService.unregisterListener(locListener);
		locService.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startUmengPush();
		MobclickAgent.onResume(this);
		initAutoPay();
		initLoc();
		getVehicleNoList();

		// The main page is loaded only while the web view has no address, for example when
		// findViews found no network; a page already shown is kept across resumes.
		if (TextUtils.isEmpty(webview.getUrl())) {
			if (NetWorkUtils.isNetworkConnected(this)) {
				webview.loadUrl("https://app.portal.example/ebo/main/index");
			}
		}
		getBalance();
		getConfigInfo();
		initZhuge();
	}

	private void getBalance() {
		// The result arrives as GET_BALANCE and is handled by onGetBalanceSuccess.
		new V3_WalletBalanceApi(handler, getApplication()).query(GET_BALANCE);
	}

	private void findViews() {
		arrowImg = (ImageView) findViewById(R.id.arrowImg);
		myWellevexImg = (ImageView) findViewById(R.id.myWellevex);
		moreImg = (ImageView) findViewById(R.id.richScan);
		slideShowView = (SlideShowView) findViewById(R.id.sideShowView);
		webview = (EboWebClient) this.findViewById(R.id.main_webview);
		carnoContainerLt = (LinearLayout) this.findViewById(R.id.carnoContainerLt);
		footer_top = findViewById(R.id.footer_top);
		notFee = findViewById(R.id.notFee);
		notEntrance = findViewById(R.id.notEntrance);
		notCars = findViewById(R.id.notCars);
		addCarsImg = (ImageView) findViewById(R.id.addCarsImg);
		toPayImg = (ImageView) findViewById(R.id.toPayImg);
		viewEboParks = (ImageView) findViewById(R.id.viewEboParks);
		main_parkname = (TextView) findViewById(R.id.main_parkname);
		main_parktime = (TextView) findViewById(R.id.main_parktime);
		payValueTv = (TextView) findViewById(R.id.payValueTv);
		selectedCarnoTv = (TextView) findViewById(R.id.selectedCarnoTv);

		switchEbo = (SmallSwitchButton) findViewById(R.id.switchEbo);
		// The bridge object is given this activity, which implements ICommonView, so page scripts
		// reach showToast, loadUrl, isOwnPage and the other methods below through it.
		webview.addJavascriptInterface(new CommonJsPresenter(this), "ebo");
		webview.setListener(null, new EboWebClient.Listener() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onPageStarted(WebView view, String url) {
				// Recorded at every page start so isOwnPage judges the page currently loading, not
				// the first one.
				pageUrl = url;
			}
		});
		// Unlike the check in onResume, this one also shows the offline tip to the user.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			webview.loadUrl("https://app.portal.example/ebo/main/index");
		}
	}

	/**
	 * 获取配置信息成功
	 *
	 * @param msg
	 */
	private void onGetConfigInfosSuccess(Message msg) {
		@SuppressWarnings("unchecked")
		List<ConfigInfo> configLists = (List<ConfigInfo>) msg.obj;
		// A null list leaves the stored auto-pay flag and the switch as they were.
		if (configLists != null) {
			/**
			 * 是否已经开启自动支付
			 */
			ConfigInfo configInfo = ToolsUtils.getConfigInfoByClassName(
					configLists, "Notification", "AutoPayment");
			configLoaded = true;
			// Auto-pay counts as on when the Notification/AutoPayment entry is present at all; its
			// contents are not read.
			App.getInstance().setAutoPay(configInfo == null ? false : true);
			// initAutoPay shows the flag with the listener detached, so showing it sends no update.
			initAutoPay();
			dismissDialog();
		}
	}

	private void onGetBalanceSuccess(Message msg) {
		// A value that fails to parse leaves 0, which is then stored too; for example "12.5" gives
		// 12.5 and a non-numeric string gives 0, which blocks turning auto-pay on.
		double balance = 0;
		try {
			balance = Double.valueOf(msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.balance = balance;
		LocalStorage.setBalance(this, this.balance);
	}

	private void initAutoPay() {
		// The stored state is shown before the listener is attached, so it is not taken for a toggle.
		switchEbo.setOnCheckedChangeListener(null);
		switchEbo.setChecked(App.getInstance().isAutoPay());
		switchEbo.setAuListener(new AuListener() {
			@Override
			public boolean allow() {
				// Runs before a toggle is accepted: offline it returns false after the tip, logged
				// out it opens the login screen and returns false, and only a logged-in, connected
				// user may toggle.
				App app = (App) getApplication();
				if (NetWorkUtils.isNetWorkConnectedWithTips(app)) {
					if (!app.isLogin()) {
						RedirectUtil.redirectToLoginActivity(MainActivity.this);
						return false;
					} else {
						return true;
					}
				}
				return false;
			}
		});
		switchEbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Turning on with no balance shows the recharge dialog and flips the switch back;
				// that flip calls this listener again with false, and because the balance is still
				// at or below zero no update is sent.
				if (isChecked && balance <= 0) {
					DialogUtils.showMsgDialog(MainActivity.this, "提示", "余额不足，请进行充值，充值后将为你开启自动支付",
							"充值", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 跳转到充值页面
									RedirectUtil.redirectToAccount_ChargeMoneyActivity(mContext);
								}
							});
					buttonView.setChecked(false);
				} else {
					// The value sent is inverted: turning on with balance 5.0 calls
					// updateAutoPayStatus(false), which sends 0, and turning off with a positive
					// balance sends 1.
					if (isChecked || !(balance <= 0))
						updateAutoPayStatus(!isChecked);
				}
			}
		});

	}

	/**
	 * 设置自动支付状态
	 *
	 * @param status
	 */
	private void updateAutoPayStatus(boolean status) {
		// When offline nothing is sent, and the switch keeps the position the user gave it.
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			// Held in the field so that dismissDialog, called by the handler on the result, can
			// close it.
			dialog = DialogUtils.getCustomDialog("操作中……", this);
			// The request object is created once and reused on later toggles.
			if (setSwitchInfoApi == null) {
				setSwitchInfoApi = new NA_SetSwitchInfoApi(handler, getApplication());
			}
			setSwitchInfoApi.update("AutoPayment", status ? 1 : 0, UPDATE_AUTOPAY_STATUS_SUCCESS);
		}
	}

	/**
	 * 获取配置信息
	 */
	private void getConfigInfo() {// 获取配置信息
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			if (getConfigInfoApi == null) {
				getConfigInfoApi = new V3_GetConfigInfoApi(handler, getApplication());
			}
			getConfigInfoApi.query(GET_CONFIGS);
		}
	}

	/**
	 * 请求车辆牌号列表
	 */
	private void getVehicleNoList() {
		// Offline and logged-out users both get footer type 0, the no-plate view, and no request
		// is made.
		if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			refreshFooterPage(0);

		} else if (!App.getInstance().isLogin()) {
			refreshFooterPage(0);
		} else {
			if (getVehicleListApi == null) {
				getVehicleListApi = new NA_GetVehicleListApi(handler, getApplication());
			}
			getVehicleListApi.get(GET_VEHICLE_LIST);
		}
	}

	@Override
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@SuppressWarnings("unused")
	private void loadMainHtml() {
		new MainHtmlDao(this, handler, GET_MAIN_HTML).getHtml();
	}

	private void onGetMainHtmlSuccess(String htmlContent) {
		// The fetched HTML is not used; the main page is loaded by its address instead.
		webview.loadUrl("https://app.portal.example/ebo/main/index");
	}

	/**
	 * 订单数据获取成功：money 金额，parkname 车场名字，moneytime 驶出时间
	 */
	private void onGetMoneyInfo(Message msg) {
		// arg1 0 means the result carries a MoneyInfo; any other value is treated as no fee data
		// and shows footer type 1.
		switch (msg.arg1) {
			case 0: {
				moneyInfo = (MoneyInfo) msg.obj;
				String parkingTime = Timehelper.getMainParkTime(moneyInfo.getMoneytime());
				int money = moneyInfo.getMoney();
				String parkname = moneyInfo.getParkname();

				main_parkname.setText(parkname);
				main_parktime.setText(parkingTime);
				// The amount is shown as a whole number with ".0" appended, so a money value of 12
				// shows as "￥12.0".
				payValueTv.setText("￥" + money + ".0");
				refreshFooterPage(2);
			}
			break;
			// 无数据
			default:
				refreshFooterPage(1);
				break;
		}
	}

	/**
	 * 车牌数据获取到
	 *
	 * @param msg
	 */
	private void onGetVehicleList(Message msg) {
		// Clearing before adding makes the list mirror only the latest result, so indices from an
		// older popup no longer apply.
		vehicleNoList.clear();
		vehicleNoList.addAll((ArrayList<String>) msg.obj);
		if (vehicleNoList.size() == 0) {
			refreshFooterPage(0);// 未添加车牌
		} else {
			// A non-empty result always reselects the first plate, replacing any earlier choice,
			// and fetches its fee.
			selectedCarnoIndex = 0;
			getMoney(vehicleNoList.get(selectedCarnoIndex));
		}

	}

	private void getMoney(String vehicleNo) {
		selectedCarnoTv.setText(vehicleNo);
		if (getMoneyInfoApi == null) {
			getMoneyInfoApi = new NA_GetMoneyOnMainApi(handler, getApplication());
		}
		getMoneyInfoApi.get(GET_MONEY, vehicleNo);
	}

	/**
	 * type : 0 未添加车牌 1 无泊位二次支付查询 2 有泊位二次支付查询提示
	 *
	 * @param type
	 */
	private void refreshFooterPage(int type) {
		// All four groups are hidden first so exactly the chosen group shows; any type other than
		// 0, 1 or 2 leaves all of them hidden.
		footer_top.setVisibility(View.GONE);
		notFee.setVisibility(View.GONE);
		notEntrance.setVisibility(View.GONE);
		notCars.setVisibility(View.GONE);
		switch (type) {
			case 0:// 未添加车牌
				notCars.setVisibility(View.VISIBLE);
				break;
			case 1:// 无泊位二次支付
				footer_top.setVisibility(View.VISIBLE);
				notEntrance.setVisibility(View.VISIBLE);
				break;
			case 2:// 有泊位二次支付
				footer_top.setVisibility(View.VISIBLE);
				notFee.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化banner，已登录加载banner
	 */
	private void initBanner() {
		// Logged-out users get no banner request; location may still be null if no accepted fix
		// has arrived.
		if (App.getInstance().isLogin()) {
			if (getBannerApi == null) {
				getBannerApi = new NA_GetBannerApi(handler, getApplication());
			}
			getBannerApi.get(GET_BANNER_SUCCESS, location);
		}
	}

	/**
	 * 启动友盟推送服务
	 */
	private void startUmengPush() {
		// The callback is registered through enable and later runs off the main thread.
		if (App.getInstance().isLogin()) {
			if (!hasRegisterUmeng) {
				mPushAgent = PushAgent.getInstance(this);
				mPushAgent.setPushCheck(true);
				mPushAgent.enable(mRegisterCallback);
			}
		}
	}

	// 推送服务注册回调
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			//因为这个回调不是在主线程中，如果要做UI更新，需要在主线程执行

			handler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	/**
	 * 显示设备token
	 */
	private void updateStatus() {
		// This local shadows the field; AddAliasThread uses the field, which startUmengPush set
		// before registration.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		String pkgName = getApplicationContext().getPackageName();
		String info = String.format(
				"enabled:%s  isRegistered:%s  DeviceToken:%s SdkVersion:%s AppVersionCode:%s AppVersionName:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId(), "2.8.1L_Beta",
				UmengMessageDeviceConfig.getAppVersionCode(this),
				UmengMessageDeviceConfig.getAppVersionName(this));
		AppLog.i("应用包名：" + pkgName + "\n" + info);
		// The alias calls run on App's executor, off the main thread.
		App.getInstance().execute(new AddAliasThread());
	}

	class AddAliasThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Account user = App.getInstance().getAccount();
				if (user != null) {
					// The alias for the mobile number is removed before it is added as exclusive
					// under the same type; errors are only logged.
					mPushAgent.removeAlias(user.getMobile(), "wellevex");
					mPushAgent.addExclusiveAlias(user.getMobile(), "wellevex");
				}
			} catch (Exception e) {
				AppLog.e(e);
			}
		}
	}

	/**
	 * 检查新版本
	 */
	private void checkVersion() {
		newVersionUtils.checkVersion();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A logout intent closes the home screen; any other intent leaves it running.
		boolean logout = intent.getBooleanExtra("logout", false);
		if (logout) {
			finish();
		}
	}

	private void registerMessageBroadCast() {
		// Paired with the unregister in onStop, so the receiver is only registered while the
		// activity is started.
		newVersionUtils.registerReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		newVersionUtils.unregisterReceiver();
	}

	private void setListeners() {
		moreImg.setOnClickListener(this);
		carnoContainerLt.setOnClickListener(this);
		myWellevexImg.setOnClickListener(this);
		addCarsImg.setOnClickListener(this);
		toPayImg.setOnClickListener(this);
		viewEboParks.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued results and posted runnables so none reach views after destruction.
		handler.removeCallbacksAndMessages(null);
		ZhugeSDK.getInstance().flush(getApplicationContext());
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Popup rows are tagged "carnolist_<index>": "carnolist_2" selects the third plate, and
		// "carnolist_-1" splits to "-1" and opens the add-plate screen.
		if (tag != null && tag.toString().indexOf("carnolist_") != -1) {
			int index = Integer.valueOf(tag.toString().split("_")[1]);
			if (index == -1) {// 添加车牌号码
				RedirectUtil.redirectToUser_AddVehicleActivity(this, null);
			} else {
				selectedCarnoIndex = index;
				getMoney(vehicleNoList.get(selectedCarnoIndex));
			}
			// The popup always exists here, since tagged rows are only created inside
			// showPopupWindow.
			popupWindow.dismiss();
		} else {
			switch (view.getId()) {
				case R.id.carnoContainerLt:
					showPopupWindow(view);
					break;
				case R.id.toPayImg:
					// The current selectedCarnoIndex is passed on; it is still -1 when no plate
					// list has arrived.
					RedirectUtil.redirectToPayActivity(this, selectedCarnoIndex);
					break;
				case R.id.viewEboParks:
					String url = Constants.WX_URL + "/index.php/Home/FeedBack/skipToPayable";
					RedirectUtil.toEboWebClientActivity(this, url);
					break;
				case R.id.addCarsImg:// 首页，添加车牌
					RedirectUtil.redirectToUser_AddVehicleActivity(this, null);
					break;
				case R.id.myWellevex:
					RedirectUtil.redirectToUserCenterActivity(this);
					break;
				case R.id.richScan:
					RedirectUtil.redirectToQRcodeActivity(this);
					break;

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows the hint and records the time; a second press within 2000 ms
			// finishes the activity, while a later one shows the hint again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				return true;
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void showPopupWindow(View parent) {
		arrowImg.setImageResource(R.drawable.btn_shut_down);
		View layout = LayoutInflater.from(this).inflate(R.layout.popwin_main, null);
		LinearLayout carnoListContainer = (LinearLayout) layout.findViewById(R.id.carnoListContainer);
		// Each row's tag holds its position in vehicleNoList, which onClick reads back, and a
		// divider follows each row.
		carnoListContainer.removeAllViews();
		for (int index = 0; index < vehicleNoList.size(); index++) {// 初始化添加车牌号码列表
			String carno = vehicleNoList.get(index);
			TextView carnoTv = (TextView) View.inflate(this, R.layout.main_carnolist_textview, null);
			carnoTv.setText(carno);
			carnoTv.setTag("carnolist_" + index);
			carnoTv.setGravity(Gravity.CENTER);
			carnoTv.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolsUtils.dp2px(this, 30));
			carnoTv.setLayoutParams(params);
			// The selected row is found by comparing plate text with the plate at
			// selectedCarnoIndex.
			if (carno.equals(vehicleNoList.get(selectedCarnoIndex))) {
				carnoTv.setBackgroundColor(getResources().getColor(
						R.color.header_drop_bg));
			}
			carnoListContainer.addView(carnoTv, index);
			LinearLayout dividerLine = getDividerLine();
			carnoListContainer.addView(dividerLine);
		}
		// The add-plate row is offered only below five plates: with four it appears, with five it
		// does not.
		if (vehicleNoList.size() < 5) {
			TextView addcarnoTv = (TextView) View.inflate(this, R.layout.main_carnolist_textview_addcarno, null);
			addcarnoTv.setTag("carnolist_-1");
			addcarnoTv.setGravity(Gravity.CENTER);
			addcarnoTv.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolsUtils.dp2px(this, 30));
			addcarnoTv.setLayoutParams(params);
			carnoListContainer.addView(addcarnoTv);
		}
		carnoListContainer.setOnClickListener(this);
		// Passing true makes the popup focusable; together with the background drawable this lets
		// a touch outside close it.
		popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The arrow returns to its closed image however the popup is dismissed.
				arrowImg.setImageResource(R.drawable.btn_an);
			}
		});
		popupWindow.showAsDropDown(parent);
	}

	private LinearLayout getDividerLine() {
		LinearLayout dividerLine = new LinearLayout(this);
		// A divider is 0.6 dp tall and spans the full width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolsUtils.dp2px(this, 0.6f));
		dividerLine.setLayoutParams(params);
		dividerLine.setBackgroundColor(getResources().getColor(
				R.color.divider_line_bg));
		return dividerLine;
	}

	/**
	 * 百度定位
	 */
	private void initLoc() {
		// Location restarts on every resume, in battery-saving mode, and stops on pause.
		locService = ((App) getApplication()).locationService;
		// The default option from the shared service is changed to battery-saving mode and bd09ll
		// coordinates before the service is started.
		LocationClientOption mOption = locService.getDefaultLocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		mOption.setCoorType("bd09ll");// 返回百度经纬度坐标
		locService.setLocationOption(mOption);
		locService.registerListener(locListener);
		locService.start();// 启动定位SDK
	}

	@Override
	public void showToast(String msg) {
		ToastUtils.showWithShortTime(msg, this);
	}

	@Override
	public Context getCt() {
		return this;
	}

	@Override
	public void close() {

	}

	@Override
	public void loadUrl(String url) {
		webview.loadUrl(url);
	}

	/**
	 * A null pageUrl counts as own, covering the time before the first onPageStarted; otherwise
	 * the host is compared ignoring case before RedirectUtil is asked.
	 */
	@Override
	public boolean isOwnPage() {
		// The home page's own host, or one of the app's page hosts.
		return pageUrl == null || "app.portal.example".equalsIgnoreCase(Uri.parse(pageUrl).getHost())
				|| RedirectUtil.isOwnHost(pageUrl);
	}

	private void initZhuge() {
		// Any exception, such as a logged-in state with no account, is swallowed, so analytics
		// cannot break onResume.
		try {
			if (App.getInstance().isLogin()) {
				Account account = App.getInstance().getAccount();
				JSONObject personObject = new JSONObject();
				// The user is identified by mobile number with an empty property object.
				ZhugeSDK.getInstance().identify(getApplicationContext(), account.getMobile(), personObject);
			}
		} catch (Exception e) {

		}
	}
}
