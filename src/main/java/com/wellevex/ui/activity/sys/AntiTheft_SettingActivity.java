/*
 * Lists the user's vehicles with enable and disable buttons per car, and edits a list of automatic
 * disable times. The vehicle list arrives through the handler and resets carNos and infos to the
 * same length, with every status slot null. Each enable or disable request carries its row
 * position, which returns as arg1 so the reply fills the right slot. Times are picked with a
 * TimePickerDialog, kept sorted and unique as "HH:mm" strings, and reach the server only when the
 * save button is pressed.
 */
package com.wellevex.ui.activity.sys;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellevex.R;
import com.wellevex.api.NA_GetVehicleListApi;
import com.wellevex.api.NA_SetDisableTimeForVerifyingCode;
import com.wellevex.api.NA_VerifingCodeApi;
import com.wellevex.common.Constants;
import com.wellevex.model.AntiThiefInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 防盗设置：按车牌布防/撤防，设置自动撤防时间
 */
public class AntiTheft_SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * NA_VerifingCodeApi 固定用 1 回复，arg1 为行号
	 */
	private static final int VERIFING_CODE = 1;
	/**
	 * Reply codes for the vehicle list and the time save; the handler's switch needs them distinct
	 * from VERIFING_CODE and Constants.GET_ERROR.
	 */
	private static final int GET_CARS = 1001;
	private static final int SET_TIME = 1002;

	/**
	 * 防盗状态 0:还未开启防盗，1：正在防盗，2：已经防盗，3:防盗取消
	 */
	private static final String[] STATUS = { "未布防", "布防中", "已布防", "已撤防" };

	private ListView listView;
	private TextView tvEmpty;
	private TextView tvTimes;
	/**
	 * carNos and infos are parallel lists indexed by row; infos holds null for a car until a reply
	 * for that row arrives.
	 */
	private List<String> carNos = new ArrayList<String>();
	private List<AntiThiefInfo> infos = new ArrayList<AntiThiefInfo>();
	/**
	 * Chosen times as zero-padded "HH:mm" strings, sorted and without duplicates. The list starts
	 * empty on each launch.
	 */
	private List<String> times = new ArrayList<String>();
	private CarAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_CARS:
				carNos.clear();
				infos.clear();
				carNos.addAll((List<String>) msg.obj);
				// One null status per car keeps infos the same size as carNos, so
				// infos.get(position) in getView stays in range.
				for (int i = 0; i < carNos.size(); i++) {
					infos.add(null);
				}
				adapter.notifyDataSetChanged();
				tvEmpty.setVisibility(carNos.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case VERIFING_CODE:
				AntiThiefInfo info = (AntiThiefInfo) msg.obj;
				// The guard skips replies for rows that no longer exist after a reload. For
				// example, arg1 = 3 after reloading to 2 cars is left out of the list, but the
				// toast still shows.
				if (msg.arg1 < infos.size()) {
					infos.set(msg.arg1, info);
					adapter.notifyDataSetChanged();
				}
				ToastUtils.showWithShortTime(getStatus(info), mContext);
				break;
			case SET_TIME:
				ToastUtils.showWithShortTime("设置成功", mContext);
				break;
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_act_setting);
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("防盗设置");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		tvEmpty = (TextView) findViewById(R.id.tv_load_empty);
		tvTimes = (TextView) findViewById(R.id.tvTimes);
		adapter = new CarAdapter();
		listView.setAdapter(adapter);
		findViewById(R.id.btnAddTime).setOnClickListener(this);
		findViewById(R.id.btnClearTime).setOnClickListener(this);
		findViewById(R.id.btnSaveTime).setOnClickListener(this);
		// Shows the not-set label, since times starts empty.
		showTimes();
		getCars();
	}

	private void getCars() {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			dialog = DialogUtils.getCustomDialog("加载中……", this);
			new NA_GetVehicleListApi(handler, getApplication()).get(GET_CARS);
		}
	}

	/**
	 * 布防或撤防一辆车
	 */
	private void setVerifingCode(int position, int type) {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			dialog = DialogUtils.getCustomDialog("操作中……", this);
			// The car number is looked up by position now, and the same position travels with the
			// request and comes back with the reply.
			new NA_VerifingCodeApi(handler, getApplication(), carNos.get(position), type, position).getData();
		}
	}

	/**
	 * Returns "" for null info. Otherwise it returns the status label, followed by two spaces and
	 * the code when the code is non-empty.
	 */
	private String getStatus(AntiThiefInfo info) {
		if (info == null) {
			return "";
		}
		int status = info.getAntithiefstatus();
		// A status outside 0..3, such as 4 or -1, gives an empty label, but a verifying code is
		// still appended if present.
		String text = status >= 0 && status < STATUS.length ? STATUS[status] : "";
		if (!TextUtils.isEmpty(info.getVerifyingcode())) {
			text += "  验证码：" + info.getVerifyingcode();
		}
		return text;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddTime:
			// The picker opens at 08:00 in 24-hour mode.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Zero-padding makes string order match time order: "08:05" sorts before
					// "10:00", whereas "8:5" would sort after it.
					String time = String.format("%02d:%02d", hourOfDay, minute);
					// A duplicate time is ignored and the display is not redrawn.
					if (!times.contains(time)) {
						times.add(time);
						Collections.sort(times);
						showTimes();
					}
				}
			}, 8, 0, true).show();
			break;
		case R.id.btnClearTime:
			// Clearing is local only; the server sees the change after the next save.
			times.clear();
			showTimes();
			break;
		case R.id.btnSaveTime:
			if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
				dialog = DialogUtils.getCustomDialog("操作中……", this);
				NA_SetDisableTimeForVerifyingCode api = new NA_SetDisableTimeForVerifyingCode(handler,
						getApplication(), SET_TIME);
				// Sends the list as it stands, which may be empty after a clear.
				api.setTime(times);
				api.getData();
			}
			break;
		}
	}

	private void showTimes() {
		tvTimes.setText(times.size() == 0 ? "未设置" : TextUtils.join(", ", times));
	}

	private class CarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return carNos.size();
		}

		@Override
		public Object getItem(int position) {
			return carNos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. Every call rebinds both texts
			// and both listeners, so a recycled row acts on its new position.
			if (convertView == null) {
				convertView = View.inflate(AntiTheft_SettingActivity.this, R.layout.antitheft_item_car, null);
			}
			((TextView) convertView.findViewById(R.id.tvCarNo)).setText(carNos.get(position));
			((TextView) convertView.findViewById(R.id.tvStatus)).setText(getStatus(infos.get(position)));
			((Button) convertView.findViewById(R.id.btnEnable)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVerifingCode(position, NA_VerifingCodeApi.TYPE_ENABLE);
				}
			});
			((Button) convertView.findViewById(R.id.btnDisable)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVerifingCode(position, NA_VerifingCodeApi.TYPE_DISABLE);
				}
			});
			return convertView;
		}
	}
}
