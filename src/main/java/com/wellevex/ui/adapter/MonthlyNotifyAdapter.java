package com.wellevex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.R;

/**
 * Expiry reminder choices, single choice with a tick. Row i reminds i days ahead (row 0 on the
 * day itself), and the last row (6) one week ahead, i.e. 7 days: the same numbers the settings
 * screen sends to the server (position, 6 sent as 7) and shows ("提前n天提醒", 7 as one week).
 */
public class MonthlyNotifyAdapter extends BaseAdapter {

	private static final String[] ITEMS = new String[] { "到期当天提醒", "提前1天提醒", "提前2天提醒",
			"提前3天提醒", "提前4天提醒", "提前5天提醒", "提前一周提醒" };

	private LayoutInflater inflater;
	/** The ticked row, -1 for none. */
	private int selectIndex;

	/**
	 * @param lastTime the stored day count minus one, as the settings screen passes it (-2 when
	 *                 reminders are off)
	 */
	public MonthlyNotifyAdapter(Context context, int lastTime) {
		inflater = LayoutInflater.from(context);
		int days = lastTime + 1;
		if (days == 7) {
			selectIndex = ITEMS.length - 1;
		} else if (days >= 0 && days < ITEMS.length - 1) {
			selectIndex = days;
		} else {
			selectIndex = -1;
		}
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_monthly_notify, parent, false);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.notify_tvTime);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.notify_ivSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTime.setText(ITEMS[position]);
		holder.ivSelect.setVisibility(position == selectIndex ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectIndex = position;
				notifyDataSetChanged();
				if (selectListener != null) {
					selectListener.onSelect(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Clears the tick (the "close" row was chosen).
	 */
	public void resetStatus() {
		selectIndex = -1;
		notifyDataSetChanged();
	}

	/**
	 * The chosen day count to store: 0-5, 7 for one week, -1 when nothing is ticked.
	 */
	public int getSelectTime() {
		if (selectIndex < 0) {
			return -1;
		}
		return selectIndex == ITEMS.length - 1 ? 7 : selectIndex;
	}

	class ViewHolder {
		TextView tvTime;
		ImageView ivSelect;
	}

	private OnNotifySelectListener selectListener;

	public void setSelectListener(OnNotifySelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public interface OnNotifySelectListener {
		public void onSelect(int position);
	}
}
