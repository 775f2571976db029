/*
 * Builds a bottom-anchored option sheet in code: builder() lays out an option column, a 6dp gap
 * and a cancel row inside a full-width Dialog, and addSheetItem() appends rows to that column.
 * builder() must run before any setter, addSheetItem() or show(), because it creates both dialog
 * and itemContainer. Every row, cancel included, closes the dialog when tapped.
 */
package com.wellevex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;

/**
 * 底部选项菜单：builder() 后 addSheetItem 依次加入选项，点击回调 onClick(which)，which 从 0 开始；最下方为“取消”
 */
public class ActionSheetDialog {

	private final Context context;
	private Dialog dialog;
	/**
	 * Holds a 1px divider before every option row, so its child count is always twice the number
	 * of options added.
	 */
	private LinearLayout itemContainer;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(context.getResources().getColor(R.color.views_dialog_bg));

		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		root.addView(itemContainer);

		View gap = new View(context);
		gap.setBackgroundColor(context.getResources().getColor(R.color.views_divider));
		root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));

		TextView cancel = newRow(R.color.views_text);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView newRow(int colorRes) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(colorRes));
		tv.setMinHeight(dp(48));
		return tv;
	}

	/**
	 * Rounds dp to pixels: at density 2.75, dp(6) is 6*2.75+0.5 = 17.0, so 17 px; the +0.5 turns
	 * the int cast's truncation into rounding to nearest.
	 */
	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** 加入一个选项，点击时以它的序号（0 起）回调 */
	public ActionSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener) {
		// Each earlier option added two children, so halving the count gives this option's
		// zero-based index: the first sees 0/2 = 0, the third sees 4/2 = 2.
		final int which = itemContainer.getChildCount() / 2;
		View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(R.color.views_divider));
		itemContainer.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		TextView item = newRow(R.color.views_accent);
		item.setText(text);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is closed first, then the listener gets the index; with a null
				// listener the tap only closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		itemContainer.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
