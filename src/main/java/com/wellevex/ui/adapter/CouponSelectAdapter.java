/*
 * Shows CouponInfo records in the shared coupon row layout and lets the user pick one of them. A
 * parallel List<Boolean> holds one flag per coupon, and the constructor marks the entries equal to
 * the passed coupon. A row click clears all flags, sets its own, redraws, and reports the coupon
 * to the optional OnCouponSelectListener. getSelectCoupon reads the first set flag back, and
 * notify swaps in a new list with nothing selected.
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
import com.wellevex.model.CouponInfo;
import com.wellevex.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CouponInfo> couponList;
	/**
	 * Holds one flag per entry of couponList, index for index. The constructor and notify build it
	 * at that length, and getView, resetStatus and getSelectCoupon rely on it.
	 */
	private List<Boolean> selectList;

	private FrameLayout.LayoutParams params;
	private Drawable iconNew;

	private Resources res;
	private Context context;
	
	private LinearLayout.LayoutParams labelParams;
	private float textMaxWidth;
	
	public CouponSelectAdapter(Context context, ArrayList<CouponInfo> couponList, int screenWidth, CouponInfo coupon) {
		this.couponList = couponList;
		inflater = LayoutInflater.from(context);

		selectList = new ArrayList<Boolean>();
		int length = couponList.size();
		for (int i = 0; i < length; i++) {
			// Marks each entry equal to the given coupon using CouponInfo.equals. If several are
			// equal, all are marked, and getSelectCoupon later returns the first.
			selectList.add(couponList.get(i).equals(coupon));
		}

		// Row width is the screen width less 30 dp, and height is that width / 3.3, rounded. For
		// example, a 990 px row is 300 px tall.
		screenWidth = screenWidth - ToolsUtils.dp2px(context, 30);
		int height = (int) (screenWidth / 3.3f + 0.5);
		params = new FrameLayout.LayoutParams(screenWidth, height);

		res = context.getResources();

		params = new FrameLayout.LayoutParams(screenWidth, height);
		iconNew = ContextCompat.getDrawable(context, R.drawable.coupon_new);
		iconNew.setBounds(0, 0, iconNew.getMinimumWidth(), iconNew.getMinimumHeight());

		this.context = context;
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width budget for the amount text. With a 990 px row and dp2px(17) returning 51, 282.86 -
		// 26 - 51 gives about 205.86 px.
		textMaxWidth = screenWidth * 2 / 7f - 26f - ToolsUtils.dp2px(context, 17);
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are looked up once per inflated row and cached in the tag for recycled rows.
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

		final CouponInfo couponInfo = couponList.get(position);
		
		// Only states 1 and 2 are styled here. Any other state keeps the recycled row's previous
		// background, colors, icon and vehicle text.
		switch (couponInfo.getState()) {
		case 1: // valid
			holder.layout.setBackgroundResource(R.drawable.coupon_valid);
			holder.tvName.setTextColor(Color.parseColor("#252525"));
			holder.ivState.setVisibility(View.GONE);
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value));
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb);
			holder.tvVehicle.setVisibility(View.GONE);
			break;
		case 2: // valid, locked to a vehicle
			holder.layout.setBackgroundResource(R.drawable.coupon_valid);
			holder.tvName.setTextColor(Color.parseColor("#252525"));
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value));
			holder.ivState.setVisibility(View.GONE);
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb);
			// Only state 2 shows the vehicle text; state 1 hides it for recycled rows.
			holder.tvVehicle.setVisibility(View.VISIBLE);
			holder.tvVehicle.setText(couponInfo.getLockbycarno());
			break;
		}

		holder.tvName.setText(couponInfo.getName());
		holder.layout.setLayoutParams(params);
		holder.tvValue.setText(String.valueOf(couponInfo.getCouponmoney()));

		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Uses the same digit-count sizing as the plain coupon list, except the large case divides
		// by 2.6. With a 205.86 px budget, amounts of 1000 or more get about 79.2 px text.
		if (couponInfo.getCouponmoney() > 999) {
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textMaxWidth / 2.6f);
			labelParams.setMargins(0, ToolsUtils.dp2px(context, 11), 0, 0);
			holder.ivLabel.setLayoutParams(labelParams);
		} else if (couponInfo.getCouponmoney() > 99 && couponInfo.getCouponmoney() < 1000) {
			// For 100 to 999, the budget is converted to dp, halved and rounded, and held at no
			// more than 40 sp.
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Math.min(40, (int) (ToolsUtils.px2dp(context, textMaxWidth) / 2f + 0.5)));
			labelParams.setMargins(0, ToolsUtils.dp2px(context, 13), 0, 0);
			holder.ivLabel.setLayoutParams(labelParams);
		} else {
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			labelParams.setMargins(0, ToolsUtils.dp2px(context, 15), 0, 0);
			holder.ivLabel.setLayoutParams(labelParams);
		}

		if (couponInfo.getViewed() == 0) {
			holder.tvName.setCompoundDrawables(null, null, iconNew, null);
		} else {
			holder.tvName.setCompoundDrawables(null, null, null, null);
		}
		if (couponInfo.getParkname().equals("000000")) {
			holder.tvScope.setText(String.format("使用范围：%s", "通用"));
		} else {
			holder.tvScope.setText(String.format("使用范围：%s", couponInfo.getParkname()));
		}
		// The date line always shows the expiry time, whatever the state.
		holder.tvValidDate.setText(String.format("有效期至：%s", couponInfo.getExpiretime()));
		
		// The selection flag decides the check mark last, overriding the visibility set in the
		// state branch.
		holder.ivState.setVisibility(selectList.get(position) ? View.VISIBLE : View.GONE);
		
		// A new listener is set on every bind, replacing the one a recycled row had, and captures
		// this bind's position and coupon.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every flag first leaves at most one selected. resetStatus already
				// notifies, and the notify below redraws with the new flag set.
				resetStatus();
				selectList.set(position, true);

				notifyDataSetChanged();
				
				// The listener runs after the flags change, so calling getSelectCoupon inside
				// onSelect returns this coupon.
				if (selectListener != null) {
					selectListener.onSelect(couponInfo);
				}
			}
		});

		return convertView;
	}

	/**
	 * Replaces the list and rebuilds selectList as one false per new entry, so nothing stays
	 * selected. The parameter makes this an overload of Object.notify(), not that method.
	 */
	public void notify(ArrayList<CouponInfo> couponList) {
		this.couponList = couponList;

		selectList.clear();
		for (int i = 0; i < couponList.size(); i++) {
			selectList.add(false);
		}

		notifyDataSetChanged();
	}

	/**
	 * Clears flags over couponList's length, so selectList must be at least that long or set
	 * throws IndexOutOfBoundsException.
	 */
	public void resetStatus() {
		for (int i = 0; i < couponList.size(); i++) {
			selectList.set(i, false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the first coupon whose flag is set, or null when none is.
	 */
	public CouponInfo getSelectCoupon(){
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i)) {
				return couponList.get(i);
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
	
	/**
	 * Optional; the click handler checks it for null before calling it.
	 */
	private OnCouponSelectListener selectListener;
	
	public void setSelectListener(OnCouponSelectListener selectListener){
		this.selectListener = selectListener;
	}
	
	public interface OnCouponSelectListener{
		public void onSelect(CouponInfo couponInfo);
	}
}
