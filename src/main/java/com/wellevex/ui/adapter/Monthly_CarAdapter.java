/*
 * Lists the user's monthly cards with park, plates and expiry date. A row tap opens
 * Monthly_DetailActivity with the card passed as the "monthInfo" extra. The renew button calls
 * OnMonthRenewListener.onPay and leaves payment to the screen. Rows are reused through a
 * ViewHolder kept in the view tag, and both listeners are set again on each bind so they act on
 * the card now shown.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.ui.activity.monthly.Monthly_DetailActivity;

import java.util.ArrayList;

/**
 * The user's monthly cards. A row opens the card's detail screen; its "续费" button hands the card
 * to the listener, which decides how the renewal goes.
 */
public class Monthly_CarAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MonthlyCarInfo> carInfos;

	public Monthly_CarAdapter(Context context, ArrayList<MonthlyCarInfo> carInfos) {
		this.context = context;
		this.carInfos = carInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return carInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return carInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_monthly_car, parent, false);
			holder = new ViewHolder();
			holder.tvParkName = (TextView) convertView.findViewById(R.id.car_tvParkName);
			holder.tvVehicle = (TextView) convertView.findViewById(R.id.car_tvVehicle);
			holder.tvTillDate = (TextView) convertView.findViewById(R.id.car_tvTillDate);
			holder.btnRenew = (Button) convertView.findViewById(R.id.car_btnRenew);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final because both click listeners capture it.
		final MonthlyCarInfo info = carInfos.get(position);
		holder.tvParkName.setText(info.getParkname());
		// The plate text comes from getVehicleList, so app-added plates appear in the same line.
		holder.tvVehicle.setText(String.format("车牌：%s", getVehicleList(info)));
		holder.tvTillDate.setText(String.format("有效期至：%s", info.getTilldate()));
		// Time-slot cards (sort above 2) can be renewed only where the park allows it, as on the
		// detail screen.
		holder.btnRenew.setVisibility(info.getMonthlysort() <= 2 || info.getCanrenew() == 1 ? View.VISIBLE : View.GONE);
		// Set even when the button is hidden, so a reused row that becomes visible again has the
		// right card.
		holder.btnRenew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (renewListener != null) {
					renewListener.onPay(info);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Monthly_DetailActivity.class);
				// The whole card object goes along, so the detail screen needs no further lookup.
				intent.putExtra("monthInfo", info);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The card's plate followed by the plates added in the app, joined with "、".
	 */
	private String getVehicleList(MonthlyCarInfo info) {
		// The card's main plate always comes first.
		StringBuilder sb = new StringBuilder(info.getCarno());
		// A null list leaves only the main plate.
		if (info.getCreatedbyapp() != null) {
			for (String no : info.getCreatedbyapp()) {
				// Only entries equal to the main plate are skipped. Example: carno "A1" and
				// createdbyapp ["A1","B2"] give "A1、B2".
				if (!no.equals(info.getCarno())) {
					sb.append("、").append(no);
				}
			}
		}
		return sb.toString();
	}

	class ViewHolder {
		TextView tvParkName;
		TextView tvVehicle;
		TextView tvTillDate;
		Button btnRenew;
	}

	private OnMonthRenewListener renewListener;

	public void setOnMonthRenewListener(OnMonthRenewListener renewListener) {
		this.renewListener = renewListener;
	}

	public interface OnMonthRenewListener {
		public void onPay(MonthlyCarInfo carInfo);
	}
}
