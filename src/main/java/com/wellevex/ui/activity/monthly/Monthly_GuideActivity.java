/*
 * Lists parks that allow monthly renewal, filtered by city and loaded page by page. findViews sets
 * up the list and sends the first request through getHome, while later pages and city changes go
 * through get. Every reply lands in the handler, which stops the list's loading indicators and
 * passes the data to handleData. skip and take hold the paging position that the request builder,
 * onLoadMore and the city picker share; the picker resets skip to 0 so that the next reply
 * replaces the list. The city picker is a popup built on first use, and its options come from the
 * server replies.
 */
package com.wellevex.ui.activity.monthly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetCanRenewParksApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CanRenewParkInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.Monthly_RenewParksAdapter;
import com.wellevex.ui.adapter.Monthly_RenewalSelectAdapter;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 月租续费引导
 *
 */
@SuppressLint("InflateParams")
public class Monthly_GuideActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView listView;
	private TextView tvCity;
	private PopupWindow cityPop;
	private Monthly_RenewalSelectAdapter cityAdapter;
	private List<CanRenewParkInfo.RenewParkInfo> parkInfos;
	private Monthly_RenewParksAdapter adapter;
	/**
	 * Offset of the next request; 0 means the reply replaces the list instead of extending it.
	 */
	private int skip = 0;
	/**
	 * Page size, also used to detect the last page.
	 */
	private int take = 10;
	private NA_GetCanRenewParksApi canRenewParksApi;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Both loading states are stopped on every message, errors included.
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(),
						Monthly_GuideActivity.this.mContext);
				break;
			// A what of 1 carries a CanRenewParkInfo; codes other than this and the error code are
			// ignored.
			case 1:
				CanRenewParkInfo canRenewParkInfo = (CanRenewParkInfo) msg.obj;
				handleData(canRenewParkInfo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mothly_act_guide);
		this.initTopBar();
		this.findViews();
	}

	private void findViews() {
		tvCity = (TextView) findViewById(R.id.tv_city);
		listView = (XListView) findViewById(R.id.id_stickynavlayout_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		parkInfos = new ArrayList<CanRenewParkInfo.RenewParkInfo>();
		adapter = new Monthly_RenewParksAdapter(this, parkInfos);
		listView.setAdapter(adapter);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityPopupWindow(v);
			}
		};
		tvCity.setOnClickListener(onClickListener);

		cityAdapter = new Monthly_RenewalSelectAdapter(this,
				new ArrayList<String>());

		// The first load uses getHome; later loads use get.
		getHomeData();
	}

	private void getHomeData() {
		if (canRenewParksApi == null)
			canRenewParksApi = new NA_GetCanRenewParksApi(handler,
					getApplication());
		canRenewParksApi.getHome(getRequestParams());
	}

	private void getData() {
		if (canRenewParksApi == null)
			canRenewParksApi = new NA_GetCanRenewParksApi(handler,
					getApplication());
		canRenewParksApi.get(getRequestParams());
	}

	/**
	 * The city key is left out while the label still shows the placeholder, sent as an empty
	 * string for the all-cities label, and otherwise sent as the shown city name.
	 */
	private HashMap<String, Object> getRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("skip", skip);
		params.put("take", take);
		String city = tvCity.getText().toString();
		if (!city.equals("选择城市")) {
			if (city.equals("全部")) {
				city = "";
			}
			params.put("city", city);
		}
		return params;
	}

	private void handleData(CanRenewParkInfo canRenewParkInfo) {
		// 更新城市数据信息
		if (tvCity.getText().toString().equals("选择城市")) {
			tvCity.setText(TextUtils.isEmpty(canRenewParkInfo.getDefaultcity()) ? "全部"
					: canRenewParkInfo.getDefaultcity());
		}

		if (canRenewParkInfo.getCities() != null
				&& canRenewParkInfo.getCities().size() > 0) {
			// The city options are replaced only when the reply has cities, with the shown city
			// passed as the current choice.
			cityAdapter.notify(canRenewParkInfo.getCities(), tvCity.getText()
					.toString());
		}
		// Also called here, because the popup may already exist before this reply's cities arrive.
		setCityPopHeight();

		listView.showFooter();
		listView.setPullLoadEnable(true);
		// 第一条索引是0，第一次加载数据的时候清空列表信息
		if (skip == 0) {
			parkInfos.clear();
		}
		// 初始化列表
		parkInfos.addAll(canRenewParkInfo.getParks());
		adapter.notifyDataSetChanged();
		// An empty list turns off loading more.
		if (parkInfos.size() == 0) {
			listView.setPullLoadEnable(false);
		}
		// A page shorter than take is the last one.
		if (canRenewParkInfo.getParks().size() < take) {
			// With take 10, pages of 10 and then 4 leave 14 rows and hide the footer after the
			// second page.
			listView.hideFooter();
		}

	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("月租续费引导");
		baseHeader
				.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

					@Override
					public void onRightBtnClick() {
						RedirectUtil
								.redirectToMonthly_SettingActivity(Monthly_GuideActivity.this);

					}

					@Override
					public void onLeftBtnClick() {
						finish();
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void showCityPopupWindow(View v) {
		// Built once and reused; later calls only dim the window and show the popup again.
		if (cityPop == null) {
			if (cityAdapter == null)
				return;
			View view = LayoutInflater.from(this).inflate(
					R.layout.popwin_rent, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(cityAdapter);
			cityAdapter
					.setSelectListener(new Monthly_RenewalSelectAdapter.OnItemSelectListener() {
						@Override
						public void onSelect(String text) {
							// Choosing a city closes the popup, shows the choice and reloads from
							// offset 0, so the list is replaced.
							cityPop.dismiss();
							tvCity.setText(text);
							skip = 0;
							getData();
						}
					});

			final WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();

			// Half the screen wide and focusable, so it takes touches until it is dismissed.
			cityPop = new PopupWindow(view, width / 2,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			setCityPopHeight();
			// A background drawable lets the popup close on outside touches; dismissing it
			// restores full window opacity.
			cityPop.setBackgroundDrawable(new BitmapDrawable());
			cityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
		backgroundAlpha(0.5f);
		cityPop.showAsDropDown(v);
	}

	// 城市超过6个时限制弹窗高度
	private void setCityPopHeight() {
		if (cityPop != null) {
			// More than 6 entries fix the height at 281 dp, converted to pixels; otherwise the
			// height stays as set.
			if (cityAdapter.getCount() > 6) {
				cityPop.setHeight(ToolsUtils.dp2px(Monthly_GuideActivity.this,
						281f));
			}
		}
	}

	/**
	 * Left empty; pull-to-refresh is switched off in findViews.
	 */
	@Override
	public void onRefresh(XListView view) {
	}

	@Override
	public void onLoadMore(XListView view) {
		// The next page starts after the rows already shown, e.g. 10 loaded rows give skip 10.
		skip = parkInfos.size();
		getData();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, Monthly_GuideActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole window: 0.5 dims it behind the city popup and 1 restores it.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		this.getWindow().setAttributes(lp);
	}
}
