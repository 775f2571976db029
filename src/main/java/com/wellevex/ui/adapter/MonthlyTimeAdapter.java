/*
 * Lists time-period spaces for lease and builds each row from a MonthlyTimeInfo. Rows are reused
 * through a ViewHolder kept in the view tag. The distance column stays empty and hidden until
 * setLocation supplies a position; after that, every redraw works out each park's distance with
 * the haversine formula in getDistance. A row click hands the whole entry to RedirectUtil.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.wellevex.R;
import com.wellevex.model.MonthTimeForSale;
import com.wellevex.utils.RedirectUtil;

import java.util.List;

/**
 * Time-period parking spaces for lease. Each row shows the park, its time slot, the monthly fee and,
 * once the user's position is known, the distance. A row opens the purchase screen.
 */
public class MonthlyTimeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MonthTimeForSale.MonthlyTimeInfo> infos;
	/**
	 * Null until setLocation is called, so early binds get "" from getDistance and hide the
	 * distance.
	 */
	private BDLocation location;

	public MonthlyTimeAdapter(List<MonthTimeForSale.MonthlyTimeInfo> infos, Context context) {
		this.infos = infos;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The user's position, for the distances.
	 */
	public void setLocation(BDLocation location) {
		this.location = location;
		// Redraws the rows already on screen, so they show distances as soon as a position
		// arrives.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_monthly_time, parent, false);
			holder = new ViewHolder();
			holder.tvParkName = (TextView) convertView.findViewById(R.id.time_tvParkName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.time_tvAddress);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.time_tvDesc);
			holder.tvFee = (TextView) convertView.findViewById(R.id.time_tvFee);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.time_tvDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener sends the entry that is bound now, even after the row view
		// is reused.
		final MonthTimeForSale.MonthlyTimeInfo info = infos.get(position);
		holder.tvParkName.setText(info.getParkname());
		holder.tvAddress.setText(info.getParkaddr());
		holder.tvDesc.setText(info.getDesc());
		holder.tvFee.setText(String.format("%d元/月", info.getMonthfee()));
		String distance = getDistance(info);
		holder.tvDistance.setText(distance);
		// An empty string from getDistance hides the field, so no blank slot is left in the row.
		holder.tvDistance.setVisibility(distance.length() > 0 ? View.VISIBLE : View.GONE);
		// Set again on every bind so a recycled row redirects with its current entry.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RedirectUtil.redirectToMonthRent_BuyActivity(context, info);
			}
		});
		return convertView;
	}

	/**
	 * Great-circle distance from the user to the park, "" when either position is unknown (a park
	 * at "0" has none). Under 1 km in metres, else in km with one decimal.
	 */
	private String getDistance(MonthTimeForSale.MonthlyTimeInfo info) {
		// The string "0" counts as unset, just as null or empty does, so a park with no
		// coordinates shows no distance.
		if (location == null || TextUtils.isEmpty(info.getLat()) || TextUtils.isEmpty(info.getLng())
				|| info.getLat().equals("0") || info.getLng().equals("0")) {
			return "";
		}
		double lat;
		double lng;
		// Coordinates come as text; text that will not parse yields "" and hides the field instead
		// of throwing.
		try {
			lat = Double.parseDouble(info.getLat());
			lng = Double.parseDouble(info.getLng());
		} catch (NumberFormatException e) {
			return "";
		}
		// Haversine: a is the squared half-chord between the two points, turned into a central
		// angle by atan2 and multiplied by the mean Earth radius of 6371000 m.
		double lat1 = Math.toRadians(location.getLatitude());
		double lat2 = Math.toRadians(lat);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(lng - location.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Metres are cut to an int, not rounded. Example: two points 0.01° of latitude apart are
		// about 0.01×π/180×6371000 ≈ 1112 m apart, which shows as "1.1km".
		return meters < 1000 ? String.format("%dm", (int) meters) : String.format("%.1fkm", meters / 1000);
	}

	class ViewHolder {
		TextView tvParkName;
		TextView tvAddress;
		TextView tvDesc;
		TextView tvFee;
		TextView tvDistance;
	}
}
