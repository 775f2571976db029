/*
 * Shows DeductionInfo records in the coupon row layout and lets the user pick one. A parallel flag
 * list marks the selection, and the constructor flags entries equal to the given deduction. A row
 * click clears all flags and sets its own, then redraws and calls the optional listener. notify
 * installs a new list with nothing selected, and getSelectCoupon returns the first flagged
 * deduction. Every row gets the same valid-coupon styling; only the name, amount text and expiry
 * change per item.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.model.DeductionInfo;
import com.wellevex.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class DeductionSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DeductionInfo> deductionList;
	/**
	 * Holds one flag per deductionList entry, index for index; getView, resetStatus and
	 * getSelectCoupon rely on the matching length.
	 */
	private List<Boolean> selectList;

	private FrameLayout.LayoutParams params;
	private Drawable iconNew;

	private Resources res;

	public DeductionSelectAdapter(Context context, ArrayList<DeductionInfo> deductionList, int screenWidth, DeductionInfo deduction) {
		this.deductionList = deductionList;
		inflater = LayoutInflater.from(context);

		selectList = new ArrayList<Boolean>();
		int length = deductionList.size();
		for (int i = 0; i < length; i++) {
			// Entries equal to the given deduction start selected. If several match,
			// getSelectCoupon returns the first.
			selectList.add(deductionList.get(i).equals(deduction));
		}

		// Row width is the screen width less 30 dp, and height is width / 3.3, rounded. For
		// example, a 990 px row is 300 px tall.
		screenWidth = screenWidth - ToolsUtils.dp2px(context, 30);
		int height = (int) (screenWidth / 3.3f + 0.5);
		params = new FrameLayout.LayoutParams(screenWidth, height);

		res = context.getResources();

		params = new FrameLayout.LayoutParams(screenWidth, height);
		iconNew = ContextCompat.getDrawable(context, R.drawable.coupon_new);
		iconNew.setBounds(0, 0, iconNew.getMinimumWidth(), iconNew.getMinimumHeight());
	}

	@Override
	public int getCount() {
		return deductionList.size();
	}

	@Override
	public Object getItem(int position) {
		return deductionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are looked up once per inflated row and then reused from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_coupon, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
			holder.tvName = (TextView) convertView.findViewById(R.id.coupon_tvName);
			holder.tvValue = (TextView) convertView.findViewById(R.id.coupon_tvValue);
			holder.ivLabel = (ImageView) convertView.findViewById(R.id.coupon_ivLabel);
			holder.tvScope = (TextView) convertView.findViewById(R.id.coupon_tvScope);
			holder.tvValidDate = (TextView) convertView.findViewById(R.id.coupon_tvValidDate);
			holder.ivState = (ImageView) convertView.findViewById(R.id.coupon_ivSelect);
			holder.tvVehicle = (TextView) convertView.findViewById(R.id.coupon_tvVehicle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DeductionInfo deductionInfo = deductionList.get(position);
		
		// These styles are set on every bind regardless of the item, so every recycled row looks
		// the same.
		holder.layout.setBackgroundResource(R.drawable.coupon_valid);
		holder.tvName.setTextColor(Color.parseColor("#252525"));
		holder.ivState.setVisibility(View.GONE);
		holder.tvValue.setTextColor(res.getColor(R.color.coupon_value));
		holder.tvVehicle.setVisibility(View.GONE);

		holder.tvName.setText(deductionInfo.getName());
		holder.layout.setLayoutParams(params);

		// The scope line is hidden for every deduction.
		holder.tvScope.setVisibility(View.GONE);
		
		// Type 1 shows a fixed text at 25 sp and hides the currency icon; any other type shows the
		// money value at 40 sp. The else branch must make the icon visible again, because a
		// recycled row may come from a type 1 item.
		if (deductionInfo.getType() == 1) { //全免
			holder.tvValue.setText("全免");
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			holder.ivLabel.setVisibility(View.GONE);
		}else{
			holder.tvValue.setText(String.valueOf(deductionInfo.getMoney()));
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			holder.ivLabel.setVisibility(View.VISIBLE);
		}

		// The date line always shows getTimeout.
		holder.tvValidDate.setText(String.format("有效期至：%s", deductionInfo.getTimeout()));
		
		// The selection flag, not the earlier GONE, decides whether the check mark shows.
		holder.ivState.setVisibility(selectList.get(position) ? View.VISIBLE : View.GONE);
		
		// The listener is set anew on each bind, so a recycled row reports its current position
		// and item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing all flags before setting this one leaves at most one selected. The
				// listener runs afterwards, so calling getSelectCoupon inside onSelect returns
				// this deduction.
				resetStatus();
				selectList.set(position, true);

				notifyDataSetChanged();
				
				if (selectListener != null) {
					selectListener.onSelect(deductionInfo);
				}
			}
		});

		return convertView;
	}

	/**
	 * Replaces the list and rebuilds the flags as all false for its size. The parameter makes this
	 * an overload of Object.notify().
	 */
	public void notify(ArrayList<DeductionInfo> deductionList) {
		this.deductionList = deductionList;

		selectList.clear();
		for (int i = 0; i < deductionList.size(); i++) {
			selectList.add(false);
		}

		notifyDataSetChanged();
	}

	/**
	 * Walks deductionList's length, so selectList must be at least as long or set throws
	 * IndexOutOfBoundsException.
	 */
	public void resetStatus() {
		for (int i = 0; i < deductionList.size(); i++) {
			selectList.set(i, false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first flagged deduction, or null if none is flagged.
	 */
	public DeductionInfo getSelectCoupon(){
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i)) {
				return deductionList.get(i);
			}
		}
		return null;
	}

	class ViewHolder {
		LinearLayout layout;
		TextView tvName;
		TextView tvValue;
		ImageView ivLabel;
		TextView tvScope;
		TextView tvValidDate;
		ImageView ivState;
		TextView tvVehicle;
	}
	
	private OnDeductionSelectListener selectListener;
	
	public void setSelectListener(OnDeductionSelectListener selectListener){
		this.selectListener = selectListener;
	}
	
	public interface OnDeductionSelectListener{
		public void onSelect(DeductionInfo deductionInfo);
	}
}
