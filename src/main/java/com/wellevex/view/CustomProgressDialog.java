/*
 * A Dialog subclass whose constructor builds its whole content: a spinner above the message on the
 * dialog background drawable, inside an untitled window with a transparent background.
 */
package com.wellevex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevex.R;

/**
 * 加载中对话框：转圈加文字，构造后需调用 show() 才显示
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cast truncates rather than rounds: at density 1.5 the padding is 30 px, and the
		// message sits half that, 15 px, below the spinner.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundResource(R.drawable.views_dialog_bg);
		layout.addView(new ProgressBar(context));
		TextView tvMsg = new TextView(context);
		tvMsg.setTextColor(context.getResources().getColor(R.color.views_text));
		tvMsg.setPadding(0, pad / 2, 0, 0);
		tvMsg.setText(message);
		layout.addView(tvMsg);
		setContentView(layout);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Touches outside are ignored, but the back key can still cancel, since setCancelable() is
		// left at its default.
		setCanceledOnTouchOutside(false);
	}
}
