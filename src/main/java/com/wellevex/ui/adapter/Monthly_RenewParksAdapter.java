/*
 * Shows the parks where a card can be renewed, one row per RenewParkInfo with its name and
 * address. Rows are reused through a ViewHolder kept in the view tag. No click handling is set
 * here, so any row action must come from the list's owner.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.model.CanRenewParkInfo;

import java.util.List;

/**
 * Parks where a monthly card can be renewed in the app: name and address, display only.
 */
public class Monthly_RenewParksAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so the screen can refill this list and then call notifyDataSetChanged.
	 */
	private List<CanRenewParkInfo.RenewParkInfo> parkInfos;

	public Monthly_RenewParksAdapter(Context context, List<CanRenewParkInfo.RenewParkInfo> parkInfos) {
		inflater = LayoutInflater.from(context);
		this.parkInfos = parkInfos;
	}

	@Override
	public int getCount() {
		return parkInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return parkInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated once per row view; after that the tag gives back the holder, which avoids
			// repeated findViewById calls.
			convertView = inflater.inflate(R.layout.item_monthly_renew_park, parent, false);
			holder = new ViewHolder();
			holder.tvParkName = (TextView) convertView.findViewById(R.id.park_tvParkName);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.park_tvAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebinds both texts on every call, because a reused view still shows the previous park.
		CanRenewParkInfo.RenewParkInfo info = parkInfos.get(position);
		holder.tvParkName.setText(info.getParkname());
		holder.tvAddress.setText(info.getParkaddr());
		return convertView;
	}

	class ViewHolder {
		TextView tvParkName;
		TextView tvAddress;
	}
}
