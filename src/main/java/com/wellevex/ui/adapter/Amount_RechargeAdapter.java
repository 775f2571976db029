/*
 * Keeps the recharge choice in two fields: selected, a position or -1, and customAmount, the
 * own-amount text. Both live in the adapter, so they survive every redraw. Fixed-amount cells are
 * TextViews that set selected on click and call notifyDataSetChanged, and that redraw recolours
 * every cell. The own-amount cell is one EditText whose listeners are attached only when it is
 * first inflated; focusing it or typing in it selects it. getChargeAmount reads the two fields to
 * give the final amount.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.R;

/**
 * Recharge amounts in a grid, single choice: fixed amounts, then one cell where the user types an
 * amount of his own. getChargeAmount() gives the chosen amount as an integer string, or "" when
 * nothing is chosen (or the own-amount cell is chosen but empty).
 */
public class Amount_RechargeAdapter extends BaseAdapter {

	/**
	 * Positions 0 to 4 show these amounts and position 5 is the own-amount cell, so getCount is 6.
	 */
	private static final int[] AMOUNTS = new int[] { 20, 50, 100, 200, 500 };
	private static final int TYPE_AMOUNT = 0;
	private static final int TYPE_CUSTOM = 1;

	private LayoutInflater inflater;
	private Resources res;

	/** -1 = nothing chosen, AMOUNTS.length = the own-amount cell. */
	private int selected = -1;
	private String customAmount = "";

	public Amount_RechargeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
	}

	@Override
	public int getCount() {
		return AMOUNTS.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < AMOUNTS.length ? String.valueOf(AMOUNTS[position]) : customAmount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the grid from handing an EditText to a fixed-amount position or a
		// TextView to the own-amount position. Without them, the casts in getView and
		// getCustomView would fail.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < AMOUNTS.length ? TYPE_AMOUNT : TYPE_CUSTOM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_CUSTOM) {
			return getCustomView(convertView);
		}

		TextView tvAmount;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recharge_amount, parent, false);
		}
		// This cast requires the root of item_recharge_amount to be a TextView.
		tvAmount = (TextView) convertView;
		tvAmount.setText(String.format("%d元", AMOUNTS[position]));
		setSelectedStyle(tvAmount, position == selected);
		// The listener is reset on each bind because a recycled view may now stand for a different
		// position.
		tvAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
			}
		});
		return tvAmount;
	}

	private View getCustomView(View convertView) {
		EditText etAmount;
		if (convertView == null) {
			etAmount = (EditText) inflater.inflate(R.layout.item_recharge_custom, null);
			// Text and listeners are set only on creation. A reused EditText already carries both,
			// so the user's typing is not reset by redraws.
			etAmount.setText(customAmount);
			etAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The check avoids calling notifyDataSetChanged again when the own-amount cell
					// is already selected.
					if (hasFocus && selected != AMOUNTS.length) {
						selected = AMOUNTS.length;
						notifyDataSetChanged();
					}
				}
			});
			etAmount.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The text is stored trimmed. Any edit, even one that clears the field,
					// selects the own-amount cell.
					customAmount = s.toString().trim();
					if (selected != AMOUNTS.length) {
						selected = AMOUNTS.length;
						notifyDataSetChanged();
					}
				}
			});
		} else {
			etAmount = (EditText) convertView;
		}
		// The style is applied on every bind, so picking a fixed amount turns the own-amount cell
		// back to normal.
		setSelectedStyle(etAmount, selected == AMOUNTS.length);
		return etAmount;
	}

	private void setSelectedStyle(TextView view, boolean isSelected) {
		view.setBackgroundResource(isSelected ? R.drawable.adapters_amount_selected : R.drawable.adapters_amount_normal);
		view.setTextColor(res.getColor(isSelected ? R.color.adapters_white : R.color.adapters_text));
	}

	/**
	 * The chosen amount in yuan as an integer string, "" when nothing is chosen.
	 */
	public String getChargeAmount() {
		// With selected at -1, nothing has been chosen yet.
		if (selected < 0) {
			return "";
		}
		// Selected 2 gives "100". Selected 5 falls through to the own-amount text.
		if (selected < AMOUNTS.length) {
			return String.valueOf(AMOUNTS[selected]);
		}
		// Leading zeros are dropped, so "020" is charged as 20.
		return customAmount.length() == 0 ? "" : String.valueOf(Integer.parseInt(customAmount));
	}
}
