/*
 * Builds a confirm dialog entirely in code: builder() creates a title, a message, a divider and a
 * row of two buttons, all hidden at first, and the setters fill and reveal them. builder() must be
 * called before every other method because it creates the dialog and the views they change. Both
 * buttons are wired through setButton(), so each one runs its listener and then dismisses.
 */
package com.wellevex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;

/**
 * 自定义提示框，链式调用：
 * new AlertDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..).setNegativeButton(..).show()
 * 按钮点击先执行监听再关闭对话框；只显示设置过的按钮。
 */
public class AlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView tvTitle;
	private TextView tvMsg;
	private TextView btnNeg;
	private TextView btnPos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.views_dialog_bg);
		// The content is at least 80% of the screen width: on a 1080 px wide screen that is 864
		// px.
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8));

		tvTitle = new TextView(context);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(18);
		tvTitle.setTextColor(context.getResources().getColor(R.color.views_text));
		tvTitle.setPadding(pad, pad, pad, 0);
		tvTitle.setVisibility(View.GONE);
		root.addView(tvTitle);

		tvMsg = new TextView(context);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setTextSize(15);
		tvMsg.setTextColor(context.getResources().getColor(R.color.views_text));
		tvMsg.setPadding(pad, pad, pad, pad);
		tvMsg.setVisibility(View.GONE);
		root.addView(tvMsg);

		View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(R.color.views_divider));
		root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		btnNeg = newButton(R.color.views_text_hint);
		btnPos = newButton(R.color.views_accent);
		// Both buttons have width 0 and weight 1, so two visible buttons split the row and a lone
		// visible one takes all of it, since a GONE child takes no space.
		buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(46), 1));
		buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(46), 1));
		root.addView(buttons);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// A transparent window background leaves only the root's drawable visible around the
		// content.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return this;
	}

	private TextView newButton(int colorRes) {
		TextView btn = new TextView(context);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(16);
		btn.setTextColor(context.getResources().getColor(colorRes));
		btn.setVisibility(View.GONE);
		return btn;
	}

	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public AlertDialog setTitle(String title) {
		tvTitle.setText(title);
		// An empty or null title hides the row, so setTitle("") removes a title set earlier.
		tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		tvMsg.setText(msg);
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	/**
	 * With a null listener the button only closes the dialog.
	 */
	public AlertDialog setNegativeButton(String text) {
		return setNegativeButton(text, null);
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss(), so it still sees the dialog showing; a null
				// listener is skipped.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
