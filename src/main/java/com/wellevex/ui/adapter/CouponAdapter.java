/*
 * Binds a list of CouponInfo records to rows inflated from one coupon layout, for display only,
 * since isEnabled returns false for every position. The constructor derives three things from the
 * passed screen width: one fixed row size, a width budget for the amount text, and a bounded badge
 * drawable; getView reuses all three for every row. Each bind restyles a recycled row from the
 * coupon's state, sizes the amount text by its digit count, and fills the name, scope, date and
 * vehicle texts. The adapter stores the caller's list reference, so changes to that list show only
 * after notifyDataSetChanged.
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

public class CouponAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CouponInfo> couponList;

	private FrameLayout.LayoutParams params;
	private Drawable iconNew;

	private Resources res;
	private Context context;

	private LinearLayout.LayoutParams labelParams;
	private float textMaxWidth;

	public CouponAdapter(Context context, ArrayList<CouponInfo> couponList, int screenWidth) {
		res = context.getResources();

		this.couponList = couponList;
		inflater = LayoutInflater.from(context);

		// The parameter is reused as the row width: the screen width less 30 dp of side space.
		// With a 1080 px screen and dp2px(30) returning 90, the row is 990 px wide.
		screenWidth = screenWidth - ToolsUtils.dp2px(context, 30);
		// Height keeps a 3.3:1 ratio, rounded to nearest: 990 / 3.3 + 0.5 = 300.5, cast down to
		// 300 px. One LayoutParams object is shared by every row's layout.
		int height = (int) (screenWidth / 3.3f + 0.5);
		params = new FrameLayout.LayoutParams(screenWidth, height);

		iconNew = ContextCompat.getDrawable(context, R.drawable.coupon_new);
		// setCompoundDrawables draws a drawable only within its bounds, so they are fixed here to
		// its minimum size. The same instance is shared by every row that shows the badge.
		iconNew.setBounds(0, 0, iconNew.getMinimumWidth(), iconNew.getMinimumHeight());

		this.context = context;
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This is two sevenths of the row width, less 26 px and 17 dp, in float math. Continuing
		// the 990 px example with dp2px(17) returning 51: 990 * 2 / 7 = 282.86, minus 26 and 51,
		// gives about 205.86 px.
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
		// The position doubles as the id, so an id is not tied to a coupon and changes when the
		// list is reordered.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so the list delivers no item clicks and draws no pressed selector
		// for these rows.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh inflate looks up child views; the holder stored as the tag lets recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_coupon, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
			holder.tvName = (TextView) convertView.findViewById(R.id.coupon_tvName);
			holder.tvValue = (TextView) convertView.findViewById(R.id.coupon_tvValue);
			holder.ivLabel = (ImageView) convertView.findViewById(R.id.coupon_ivLabel);
			holder.tvScope = (TextView) convertView.findViewById(R.id.coupon_tvScope);
			holder.tvValidDate = (TextView) convertView.findViewById(R.id.coupon_tvValidDate);
			holder.tvVehicle = (TextView) convertView.findViewById(R.id.coupon_tvVehicle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponInfo couponInfo = couponList.get(position);

		// Each listed case sets background, name and value colors, currency icon, vehicle
		// visibility and date text, because a recycled row still carries the previous coupon's
		// styling. A state outside 0 to 4 matches no case and leaves all of these as the recycled
		// row last had them.
		switch (couponInfo.getState()) {
		case 0: // overdue
			holder.layout.setBackgroundResource(R.drawable.coupon_overdue);
			holder.tvName.setTextColor(Color.parseColor("#8d8d8d"));
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value_gray));
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb_gray);
			holder.tvVehicle.setVisibility(View.GONE);
			holder.tvValidDate.setText(String.format("有效期至：%s", couponInfo.getExpiretime()));
			break;
		case 1: // valid
			holder.layout.setBackgroundResource(R.drawable.coupon_valid);
			holder.tvName.setTextColor(Color.parseColor("#252525"));
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value));
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb);
			holder.tvVehicle.setVisibility(View.GONE);
			holder.tvValidDate.setText(String.format("有效期至：%s", couponInfo.getExpiretime()));
			break;
		case 2: // valid, locked to a vehicle
			holder.layout.setBackgroundResource(R.drawable.coupon_valid);
			holder.tvName.setTextColor(Color.parseColor("#252525"));
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value));
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb);
			// Only state 2 shows the vehicle text; the other cases hide it so a recycled row does
			// not keep a previous coupon's vehicle text.
			holder.tvVehicle.setVisibility(View.VISIBLE);
			holder.tvVehicle.setText(couponInfo.getLockbycarno());
			holder.tvValidDate.setText(String.format("有效期至：%s", couponInfo.getExpiretime()));
			break;
		case 3: // used
			holder.layout.setBackgroundResource(R.drawable.coupon_used);
			holder.tvName.setTextColor(Color.parseColor("#8d8d8d"));
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value_gray));
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb_gray);
			holder.tvVehicle.setVisibility(View.GONE);
			holder.tvValidDate.setText(String.format("有效期至：%s", couponInfo.getExpiretime()));
			break;
		case 4: // not yet active
			holder.layout.setBackgroundResource(R.drawable.coupon_inactive);
			holder.tvName.setTextColor(Color.parseColor("#8d8d8d"));
			holder.tvValue.setTextColor(res.getColor(R.color.coupon_value_gray));
			holder.ivLabel.setImageResource(R.drawable.coupon_rmb_gray);
			holder.tvVehicle.setVisibility(View.GONE);
			// State 4 is the only one that prints the start time instead of the expiry time.
			holder.tvValidDate.setText(String.format("开始时间：%s", couponInfo.getStarttime()));
			break;
		}

		holder.tvName.setText(couponInfo.getName());
		holder.layout.setLayoutParams(params);
		// Each bind makes its own labelParams, so one row's margin does not move another's label.
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Amounts are sized by digit count, and each branch also sets the currency icon's top
		// margin. With textMaxWidth of about 205.86 px, an amount of 1000 or more gets 205.86 /
		// 2.5 = 82.3 px text and an 11 dp margin.
		if (couponInfo.getCouponmoney() > 999) {
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textMaxWidth / 2.5f);
			labelParams.setMargins(0, ToolsUtils.dp2px(context, 11), 0, 0);
			holder.ivLabel.setLayoutParams(labelParams);
		} else if (couponInfo.getCouponmoney() > 99 && couponInfo.getCouponmoney() < 1000) {
			// For 100 to 999, the budget is converted to dp, halved, rounded and capped at 40 sp.
			// If px2dp returns 68.6, then 34.3 + 0.5 truncates to 34 sp.
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Math.min(40, (int) (ToolsUtils.px2dp(context, textMaxWidth) / 2f + 0.5)));
			labelParams.setMargins(0, ToolsUtils.dp2px(context, 13), 0, 0);
			holder.ivLabel.setLayoutParams(labelParams);
		} else {
			// Amounts up to 99, including zero or negative ones, get a fixed 40 sp with a 15 dp
			// margin.
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			labelParams.setMargins(0, ToolsUtils.dp2px(context, 15), 0, 0);
			holder.ivLabel.setLayoutParams(labelParams);
		}
		holder.tvValue.setText(String.valueOf(couponInfo.getCouponmoney()));

		// A viewed value of 0 puts the shared badge to the right of the name. Any other value
		// clears it, which a recycled row needs.
		if (couponInfo.getViewed() == 0) {
			holder.tvName.setCompoundDrawables(null, null, iconNew, null);
		} else {
			holder.tvName.setCompoundDrawables(null, null, null, null);
		}
		// A park name of "000000" is replaced by a fixed scope label; any other name is shown as
		// given. getParkname must return non-null here.
		if (couponInfo.getParkname().equals("000000")) {
			holder.tvScope.setText(String.format("使用范围：%s", "通用"));
		} else {
			holder.tvScope.setText(String.format("使用范围：%s", couponInfo.getParkname()));
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; it is kept as the row's tag.
	 */
	class ViewHolder {
		LinearLayout layout;
		TextView tvName;
		TextView tvValue;
		ImageView ivLabel;
		TextView tvScope;
		TextView tvValidDate;
		TextView tvVehicle;
	}
}
