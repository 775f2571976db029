/*
 * Lists the user's parking locks and lets each row share or stop sharing that lock by phone
 * number. Locks load on every onResume and on pull-down through the get-locks API, and the reply
 * replaces the list contents in the handler. A row's share or cancel button stores that locker and
 * the operation in fields and then opens Ble_ShareLockerDialog. The dialog later calls shareLock
 * with a phone number, and shareLock reads those fields to send the grant request. Grant replies
 * come back as SHARED or CANCELED carrying a ShareUser, which is used in the toast.
 */
package com.wellevex.ui.activity.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_ParkLockGetParkLockInfosApi;
import com.wellevex.api.NA_ParkLockGrantParkLockApi;
import com.wellevex.common.Constants;
import com.wellevex.model.LockerInfo;
import com.wellevex.model.ShareUser;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.dialog.Ble_ShareLockerDialog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车位锁列表：共享、取消共享、添加
 */
public class LockerMainActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Reply code for the lock list; the handler's switch needs it distinct from SHARED, CANCELED
	 * and Constants.GET_ERROR.
	 */
	private static final int GET_LOCKS = 1001;
	/**
	 * NA_ParkLockGrantParkLockApi 固定用 2（共享）和 3（取消共享）回复
	 */
	private static final int SHARED = 2;
	private static final int CANCELED = 3;

	private XListView listView;
	private TextView tvEmpty;
	/**
	 * Backing list for LockerAdapter. It is cleared and refilled in place so the adapter keeps
	 * reading the same reference.
	 */
	private List<LockerInfo> lockers = new ArrayList<LockerInfo>();
	private LockerAdapter adapter;

	private NA_ParkLockGetParkLockInfosApi getLocksApi;
	private NA_ParkLockGrantParkLockApi grantApi;

	/**
	 * 共享对话框所针对的车位锁和操作（SHARE / CANCEL）
	 */
	private LockerInfo selectedLocker;
	/**
	 * Defaults to SHARE and is overwritten by every showShareDialog call, so shareLock uses the
	 * choice from the most recently opened dialog.
	 */
	private int operation = NA_ParkLockGrantParkLockApi.SHARE;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes any progress dialog left showing, including list loads, which
			// never open one themselves.
			dismissDialog();
			switch (msg.what) {
			case GET_LOCKS:
				listView.stopRefresh();
				lockers.clear();
				// A null list is treated as empty: the list stays cleared and tvEmpty becomes
				// visible.
				if (msg.obj != null) {
					lockers.addAll((List<LockerInfo>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				tvEmpty.setVisibility(lockers.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case SHARED: {
				ShareUser user = (ShareUser) msg.obj;
				ToastUtils.showWithShortTime("已共享给" + user.getNickname() + "（" + user.getUsername() + "）", mContext);
				break;
			}
			case CANCELED: {
				ShareUser user = (ShareUser) msg.obj;
				ToastUtils.showWithShortTime("已取消对" + user.getUsername() + "的共享", mContext);
				break;
			}
			case Constants.GET_ERROR:
				// stopRefresh also runs on errors, so a failed pull-down still ends its refresh
				// state.
				listView.stopRefresh();
				ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_act_locker_main);
		initTopBar();
		listView = (XListView) findViewById(R.id.listView);
		tvEmpty = (TextView) findViewById(R.id.tv_load_empty);
		// Only pull-down refresh is used; load-more is off and its footer hidden, which is why
		// onLoadMore is empty.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.hideFooter();
		adapter = new LockerAdapter();
		listView.setAdapter(adapter);
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("车位锁");
		baseHeader.setRightText("添加");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onLeftBtnClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
				// The add screen finishes after a successful registration, and onResume then
				// reloads the list.
				RedirectUtil.redirectToLockerAddActivity(LockerMainActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从添加页面返回时重新加载
		getLocks();
	}

	private void getLocks() {
		// Created on first use; onResume and onRefresh both reuse this instance and handler.
		if (getLocksApi == null) {
			getLocksApi = new NA_ParkLockGetParkLockInfosApi(handler, getApplication());
		}
		getLocksApi.getLocks(GET_LOCKS);
	}

	@Override
	public void onRefresh(XListView xListView) {
		getLocks();
	}

	@Override
	public void onLoadMore(XListView xListView) {
	}

	/**
	 * The dialog returns only a phone number, so the target locker and operation are kept in
	 * fields for shareLock to read later.
	 */
	private void showShareDialog(LockerInfo locker, int operation) {
		selectedLocker = locker;
		this.operation = operation;
		Ble_ShareLockerDialog shareDialog;
		// Only SHARE gets the share wording; any other value, CANCEL included, gets the cancel
		// wording.
		if (operation == NA_ParkLockGrantParkLockApi.SHARE) {
			shareDialog = Ble_ShareLockerDialog.newInstance("共享车位锁", "请输入对方手机号码", "共享");
		} else {
			shareDialog = Ble_ShareLockerDialog.newInstance("取消共享", "请输入已共享的手机号码", "取消共享");
		}
		shareDialog.show(getSupportFragmentManager(), "shareLock");
	}

	/**
	 * 由 Ble_ShareLockerDialog 传入已校验的手机号码
	 */
	public void shareLock(String phone) {
		// selectedLocker stays null until a row button has opened the dialog; without a locker or
		// a network connection nothing is sent.
		if (selectedLocker == null || !NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			return;
		}
		if (grantApi == null) {
			grantApi = new NA_ParkLockGrantParkLockApi(handler, getApplication());
		}
		dialog = DialogUtils.getCustomDialog("操作中……", this);
		// The reply code follows the operation (SHARE gives 2, anything else gives 3), so the
		// handler shows the matching toast. The locker's share id identifies the lock.
		grantApi.grant(operation == NA_ParkLockGrantParkLockApi.SHARE ? SHARED : CANCELED, phone,
				selectedLocker.getShareid(), operation);
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Row ids are simply positions in lockers.
	 */
	private class LockerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lockers.size();
		}

		@Override
		public Object getItem(int position) {
			return lockers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. Every call rebinds both texts
			// and both click listeners, so a recycled row acts on its new locker.
			if (convertView == null) {
				convertView = View.inflate(LockerMainActivity.this, R.layout.ble_item_locker, null);
			}
			// Final so the click listeners capture the locker for this position at bind time.
			final LockerInfo locker = lockers.get(position);
			((TextView) convertView.findViewById(R.id.tvLockName)).setText(locker.getLockname());
			((TextView) convertView.findViewById(R.id.tvOwner)).setText("所有者：" + locker.getOwnernick() + "（" + locker.getOwner() + "）");
			Button btnShare = (Button) convertView.findViewById(R.id.btnShare);
			Button btnCancelShare = (Button) convertView.findViewById(R.id.btnCancelShare);
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog(locker, NA_ParkLockGrantParkLockApi.SHARE);
				}
			});
			btnCancelShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog(locker, NA_ParkLockGrantParkLockApi.CANCEL);
				}
			});
			return convertView;
		}
	}
}
