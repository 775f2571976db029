/*
 * Offers the whole numbers from min to max for the month popup, built from the two bounds instead
 * of a stored list. A row's text and the listener's value are both min + position as a string.
 * Example: max 12 and min 1 give 12 rows, "1" to "12".
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.R;

/**
 * Month counts min..max for the month popup. A tap hands the number, as a string, to the
 * listener.
 */
public class Monthly_TimeSortAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int max;
	private int min;

	/**
	 * Takes max before min, the reverse of the range's reading order.
	 */
	public Monthly_TimeSortAdapter(Context context, int max, int min) {
		inflater = LayoutInflater.from(context);
		this.max = max;
		this.min = min;
	}

	public Monthly_TimeSortAdapter(Context context, int max) {
		// With no lower bound given, counting starts at 1.
		this(context, max, 1);
	}

	@Override
	public int getCount() {
		// An empty range (max below min) gives no rows, never a negative count.
		return max < min ? 0 : max - min + 1;
	}

	@Override
	public Object getItem(int position) {
		return String.valueOf(min + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_time_sort, parent, false);
		}
		// The row layout's root is used as the TextView directly.
		TextView tvMonth = (TextView) convertView;
		final String item = String.valueOf(min + position);
		tvMonth.setText(item);
		// Set on every bind, so a reused row reports its current number.
		tvMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					selectListener.onSelect(item);
				}
			}
		});
		return tvMonth;
	}

	private OnItemSelectListener selectListener;

	public void setSelectListener(OnItemSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public interface OnItemSelectListener {
		public void onSelect(String item);
	}
}
