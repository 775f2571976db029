/*
 * A single-choice list used by popups, marked by text: a row is highlighted when its text equals
 * the selected string. A tap stores that text, redraws, and then tells OnItemSelectListener. The
 * two notify overloads let the screen either swap the whole list along with the mark, or move only
 * the mark.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list for the city and sort popups. The chosen text is highlighted; a tap marks the
 * row and hands its text to the listener.
 */
public class Monthly_RenewalSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Resources res;
	private List<String> items;
	/**
	 * Null at first, so no row is highlighted until a tap or a notify call sets it.
	 */
	private String selected;

	public Monthly_RenewalSelectAdapter(Context context, List<String> items) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
		// A private copy, so notify(list, selected) can clear and refill it without changing the
		// caller's list.
		this.items = new ArrayList<String>(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_renewal_select, parent, false);
		}
		// The inflated root is used as the TextView itself, so item_renewal_select must be a bare
		// TextView.
		TextView tvItem = (TextView) convertView;
		final String item = items.get(position);
		tvItem.setText(item);
		// Matching is by text, so two rows with the same text would both be highlighted.
		tvItem.setTextColor(res.getColor(item.equals(selected) ? R.color.adapters_text_selected : R.color.adapters_text));
		tvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = item;
				// The highlight moves before the listener runs, so the mark is already right if
				// the listener closes the popup.
				notifyDataSetChanged();
				if (selectListener != null) {
					selectListener.onSelect(item);
				}
			}
		});
		return tvItem;
	}

	/**
	 * Replaces the items and marks selected.
	 */
	public void notify(List<String> items, String selected) {
		// Cleared and refilled in place, so this adapter keeps its own list and never takes the
		// caller's.
		this.items.clear();
		this.items.addAll(items);
		this.selected = selected;
		notifyDataSetChanged();
	}

	/**
	 * Only moves the mark.
	 */
	public void notify(String selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	private OnItemSelectListener selectListener;

	public void setSelectListener(OnItemSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public interface OnItemSelectListener {
		public void onSelect(String item);
	}
}
