/*
 * Shows one account-record list whose type comes from the "type" argument, paged through
 * orders/getorderlogs. onRefresh and onLoadMore set startOrderNo and call load; the API replies
 * through handler, which stops both spinners and passes the page to onGetRecords. onGetRecords
 * reads that same startOrderNo to choose between replacing and appending, so the cursor must not
 * change while a request is in flight. A short page turns off pull-to-load.
 */
package com.wellevex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_OrdersGetorderlogsApi;
import com.wellevex.common.Constants;
import com.wellevex.model.RecordForConsumptionModel;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.XListView;

import java.util.ArrayList;

/**
 * 账户明细: one page of Account_MainActivity. Type 1 lists the trades, type 2 the refunds
 * (orders/getorderlogs). Pages follow each other by order number: the next page starts after the
 * last order shown.
 */
public class Pay_RecordFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * The message code the API is asked to reply with, matched in handleMessage.
	 */
	private static final int GET_RECORDS = 1;
	/**
	 * Asked for on each request, and also the size below which a page counts as the last one.
	 */
	private static final int PAGE_SIZE = 20;

	private int type;
	private XListView listView;
	private TextView tvEmpty;
	private RecordAdapter adapter;
	private NA_OrdersGetorderlogsApi recordApi;
	/**
	 * Outlives the view, and RecordAdapter reads it directly as its data.
	 */
	private ArrayList<RecordForConsumptionModel> records = new ArrayList<RecordForConsumptionModel>();
	/** The order number the pending request starts after; "" asks for the first page. */
	private String startOrderNo = "";

	public static Pay_RecordFragment newInstance(int type) {
		Pay_RecordFragment fragment = new Pay_RecordFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so replies are handled there,
	 * where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply may come after the page was taken down.
			if (listView == null) {
				return;
			}
			// Both spinners stop whichever gesture started the request, on success and on error
			// alike.
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case GET_RECORDS:
				onGetRecords((ArrayList<RecordForConsumptionModel>) msg.obj);
				break;
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
				// Rows already loaded stay after an error; the empty label shows only if nothing
				// has loaded.
				tvEmpty.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 1, the trades list, when the argument is missing.
		type = getArguments().getInt("type", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_record, container, false);
		tvEmpty = (TextView) view.findViewById(R.id.record_tvEmpty);
		listView = (XListView) view.findViewById(R.id.record_listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The footer stays hidden until a full page proves there may be more.
		listView.hideFooter();
		adapter = new RecordAdapter(inflater);
		listView.setAdapter(adapter);
		// Loads the first page at once, including when the view is rebuilt; the reply then clears
		// the rows kept in records.
		onRefresh(listView);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
		// Drops queued replies; together with the null listView check above, this covers replies
		// that arrive later.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRefresh(XListView xListView) {
		startOrderNo = "";
		load();
	}

	@Override
	public void onLoadMore(XListView xListView) {
		// The cursor is the last order shown; with nothing shown yet, load-more behaves like a
		// refresh.
		startOrderNo = records.size() == 0 ? "" : records.get(records.size() - 1).getOrderno();
		load();
	}

	private void load() {
		// Created on first use and reused after that; it needs getActivity to be non-null at that
		// point.
		if (recordApi == null) {
			recordApi = new NA_OrdersGetorderlogsApi(handler, getActivity().getApplication());
		}
		// Every argument goes as text, for example "2", the last order number and "20".
		recordApi.getRecords(String.valueOf(type), startOrderNo, String.valueOf(PAGE_SIZE), GET_RECORDS);
	}

	private void onGetRecords(ArrayList<RecordForConsumptionModel> page) {
		// An empty cursor means this reply answers a refresh, so the old rows are replaced and not
		// extended.
		boolean isFirst = TextUtils.isEmpty(startOrderNo);
		if (isFirst) {
			records.clear();
		}
		if (page != null) {
			records.addAll(page);
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);

		// Example: 20 rows keep the footer and pull-to-load on; 13 rows end paging. An empty
		// load-more reply also shows the last-page toast, but a short first page ends paging
		// silently.
		if (page == null || page.size() < PAGE_SIZE) {
			// A short page is the last one.
			if (!isFirst && (page == null || page.size() == 0)) {
				ToastUtils.showWithShortTime("最后一页，没有更多数据喔^_^", getActivity());
			}
			listView.hideFooter();
			listView.setPullLoadEnable(false);
		} else {
			listView.showFooter();
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * 1 月卡充值, 2 余额充值, 3 缴纳违规罚款, 4 临时停车缴费.
	 */
	private static String getPurposeName(int purpose) {
		// Used only when the record has no description; an unknown purpose shows the generic "交易".
		switch (purpose) {
		case 1:
			return "月租缴费";
		case 2:
			return "余额充值";
		case 3:
			return "违规罚款";
		case 4:
			return "临时停车缴费";
		default:
			return "交易";
		}
	}

	/**
	 * The record's own pay-type codes (not the paysupports codes); "" for an unknown code.
	 */
	private static String getPayTypeName(int payType) {
		switch (payType) {
		case 1:
			return "微信";
		case 2:
			return "支付宝";
		case 3:
			return "银联卡";
		case 4:
			return "货到付款";
		case 5:
			return "分享";
		case 6:
			return "E赚空币";
		case 7:
			return "停车场自助消费券";
		case 8:
			return "体验卡";
		case 9:
			return "掌上优惠券";
		case 10:
			return "汽车超市";
		case 11:
			return "翼支付";
		case 12:
			return "理财本金";
		default:
			return "";
		}
	}

	/**
	 * An inner class, so it shares the fragment's records list and uses its getResources for
	 * colours.
	 */
	private class RecordAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		RecordAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_pay_record, parent, false);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.record_tvTitle);
				holder.tvDetail = (TextView) convertView.findViewById(R.id.record_tvDetail);
				holder.tvTime = (TextView) convertView.findViewById(R.id.record_tvTime);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.record_tvMoney);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RecordForConsumptionModel record = records.get(position);
			holder.tvTitle.setText(TextUtils.isEmpty(record.getDescription()) ? getPurposeName(record.getPurpose())
					: record.getDescription());

			StringBuilder detail = new StringBuilder();
			// Purpose 2 (balance top-up) names the account that was topped up; other purposes show
			// park and plate.
			if (record.getPurpose() == 2) {
				if (!TextUtils.isEmpty(record.getRechargemobile())) {
					detail.append("充值账户：").append(record.getRechargemobile());
				}
			} else {
				if (!TextUtils.isEmpty(record.getParkname())) {
					detail.append(record.getParkname()).append(" ");
				}
				if (!TextUtils.isEmpty(record.getCarno())) {
					detail.append(record.getCarno());
				}
			}
			String payType = getPayTypeName(record.getPaytype());
			if (payType.length() > 0) {
				// Two spaces go in only after existing text. Example: park "P", plate "C" and pay
				// type 1 give "P C  微信".
				detail.append(detail.length() > 0 ? "  " : "").append(payType);
			}
			// trim removes the space left after a park name when no plate or pay type follows.
			holder.tvDetail.setText(detail.toString().trim());
			holder.tvTime.setText(record.getOrdertime());

			// Only isincome 1 counts as income. Example: ordermoney 12.5 with isincome 0 shows
			// "-12.50" in the expense colour.
			boolean income = record.getIsincome() == 1;
			holder.tvMoney.setText(String.format("%s%.2f", income ? "+" : "-", record.getOrdermoney()));
			holder.tvMoney.setTextColor(getResources().getColor(income ? R.color.adapters_income : R.color.adapters_expense));
			return convertView;
		}
	}

	/**
	 * Declared on the fragment, not inside RecordAdapter; the adapter creates it and keeps it in
	 * the row tag.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvDetail;
		TextView tvTime;
		TextView tvMoney;
	}
}
