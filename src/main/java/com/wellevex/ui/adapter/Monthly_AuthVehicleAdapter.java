/*
 * Shows the plates authorised on a monthly card, each with a delete control. Tapping delete opens
 * a confirmation dialog, and only the dialog's "删除" button calls the OnDeleteAuthListener with the
 * plate. The adapter never removes a plate itself: the listener changes the shared list and then
 * has to call notifyDataSetChanged.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.utils.DialogUtils;

import java.util.List;

/**
 * Plates authorised on a monthly card, each with a delete control. The list is the card's own
 * createdbyapp list, which the screen changes in place before notifying.
 */
public class Monthly_AuthVehicleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes the caller makes show up once it notifies.
	 */
	private List<String> vehicles;

	public Monthly_AuthVehicleAdapter(Context context, List<String> vehicles) {
		this.context = context;
		this.vehicles = vehicles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before the card's plates are
		// known.
		return vehicles == null ? 0 : vehicles.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_monthly_auth_vehicle, parent, false);
			holder = new ViewHolder();
			holder.tvVehicle = (TextView) convertView.findViewById(R.id.auth_tvVehicle);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.auth_tvDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the dialog reports the plate shown when delete was tapped.
		final String carNo = vehicles.get(position);
		holder.tvVehicle.setText(carNo);
		// The listener sits on the delete text, not on the row, so tapping elsewhere on the row
		// does nothing here.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showMsgDialog(context, "提示", String.format("确定删除授权车牌%s？", carNo), "删除",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Runs only from the dialog's confirm button. With no listener
								// set, confirming just closes the dialog and the list stays as it
								// was.
								if (deleteAuthListener != null) {
									deleteAuthListener.delete(carNo);
								}
							}
						});
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvVehicle;
		TextView tvDelete;
	}

	private OnDeleteAuthListener deleteAuthListener;

	public void setOnDeleteAuthListener(OnDeleteAuthListener deleteAuthListener) {
		this.deleteAuthListener = deleteAuthListener;
	}

	public interface OnDeleteAuthListener {
		public void delete(String carNo);
	}
}
