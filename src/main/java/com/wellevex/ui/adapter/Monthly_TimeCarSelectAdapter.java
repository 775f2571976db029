package com.wellevex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plates for a time-period card, several may be chosen. Tapping a chosen plate drops it; tapping
 * another one asks the listener, which checks the plate and answers with enable(car) or
 * disable(car). The plates already chosen come in as the comma-separated text of the screen.
 */
public class Monthly_TimeCarSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Resources res;
	private List<String> carList;
	private Set<String> selectedCars = new HashSet<String>();
	private Set<String> invalidCars = new HashSet<String>();

	public Monthly_TimeCarSelectAdapter(Context context, List<String> carList, String selectedCars) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
		this.carList = carList;
		if (!TextUtils.isEmpty(selectedCars)) {
			for (String car : selectedCars.split(",")) {
				if (carList.contains(car.trim())) {
					this.selectedCars.add(car.trim());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_time_car_select, parent, false);
			holder = new ViewHolder();
			holder.tvCar = (TextView) convertView.findViewById(R.id.car_tvCar);
			holder.tvInvalid = (TextView) convertView.findViewById(R.id.car_tvInvalid);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.car_ivSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String car = carList.get(position);
		boolean invalid = invalidCars.contains(car);
		holder.tvCar.setText(car);
		holder.tvCar.setTextColor(res.getColor(invalid ? R.color.adapters_text_disabled : R.color.adapters_text));
		holder.tvInvalid.setVisibility(invalid ? View.VISIBLE : View.GONE);
		holder.ivSelect.setVisibility(selectedCars.contains(car) ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedCars.remove(car)) {
					notifyDataSetChanged();
				} else if (selectListener != null) {
					selectListener.onSelect(car);
				}
			}
		});
		return convertView;
	}

	/**
	 * The plate passed the check: it is valid and chosen.
	 */
	public void enable(String car) {
		invalidCars.remove(car);
		selectedCars.add(car);
		notifyDataSetChanged();
	}

	/**
	 * The plate failed the check: it is marked invalid and not chosen.
	 */
	public void disable(String car) {
		selectedCars.remove(car);
		invalidCars.add(car);
		notifyDataSetChanged();
	}

	/**
	 * The chosen plates in list order, each followed by a comma ("" when none).
	 */
	public String getSelectCar() {
		StringBuilder sb = new StringBuilder();
		for (String car : carList) {
			if (selectedCars.contains(car)) {
				sb.append(car).append(",");
			}
		}
		return sb.toString();
	}

	class ViewHolder {
		TextView tvCar;
		TextView tvInvalid;
		ImageView ivSelect;
	}

	private OnCarSelectListener selectListener;

	public void setSelectListener(OnCarSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public interface OnCarSelectListener {
		public void onSelect(String car);
	}
}
