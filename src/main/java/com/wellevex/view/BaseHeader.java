/*
 * A title bar inflated from a layout: the constructor finds the left image button, the middle
 * title, and the right text and image buttons, and routes clicks on the three buttons through
 * onClick() to one of two listener interfaces. When both listeners are set,
 * HeaderBtnsClickListener wins for every button and HeaderBtnClickListener receives nothing. Image
 * buttons also get a caption looked up from their drawable's resource name.
 */
package com.wellevex.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.R;

/**
 * 通用标题栏：左侧返回按钮、中间标题、右侧文字按钮和图片按钮（设置后才显示）
 */
public class BaseHeader extends RelativeLayout implements View.OnClickListener {

	private ImageView leftBtn;
	private TextView middleLabel;
	private TextView rightText;
	private ImageView rightBtn;
	private TextView leftWord;
	private TextView rightWord;

	private HeaderBtnClickListener headerBtnClickListener;
	private HeaderBtnsClickListener headerBtnsClickListener;

	public BaseHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_base_header, this, true);
		// A background given in XML is kept; the default colour applies only when none was set.
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.views_header_bg));
		}
		leftBtn = (ImageView) findViewById(R.id.header_left_btn);
		middleLabel = (TextView) findViewById(R.id.header_middle_label);
		rightText = (TextView) findViewById(R.id.header_right_text);
		rightBtn = (ImageView) findViewById(R.id.header_right_btn);
		leftWord = (TextView) findViewById(R.id.header_left_word);
		rightWord = (TextView) findViewById(R.id.header_right_word);
		leftBtn.setOnClickListener(this);
		rightText.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	public void setMiddleLabel(String label) {
		middleLabel.setText(label);
	}

	/** 右侧文字按钮，空字符串时隐藏 */
	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setRightBtnImageView(int resId) {
		rightBtn.setImageResource(resId);
		rightBtn.setVisibility(View.VISIBLE);
		rightWord.setText(word(resId));
		rightWord.setVisibility(View.VISIBLE);
	}

	public void setLeftBtnImageView(int resId) {
		leftBtn.setImageResource(resId);
		leftWord.setText(word(resId));
	}

	/** 图片按钮下的文字：与图片同名的字符串 views_word_图片名 */
	private String word(int imageResId) {
		Resources res = getResources();
		return res.getString(res.getIdentifier("views_word_" + res.getResourceEntryName(imageResId), "string",
				getContext().getPackageName()));
	}

	public void setHeaderBtnClickListener(HeaderBtnClickListener listener) {
		headerBtnClickListener = listener;
	}

	public void setHeaderBtnsClickListener(HeaderBtnsClickListener listener) {
		headerBtnsClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			if (headerBtnsClickListener != null) {
				headerBtnsClickListener.onLeftBtnClick();
			} else if (headerBtnClickListener != null) {
				headerBtnClickListener.onLeftBtnClick();
			}
		} else if (headerBtnsClickListener != null) {
			// 两个右侧按钮分别回调：文字为第一个，图片为第二个
			if (v == rightText) {
				headerBtnsClickListener.onRightOneClick();
			} else {
				headerBtnsClickListener.onRightTwoClick();
			}
		} else if (headerBtnClickListener != null) {
			headerBtnClickListener.onRightBtnClick();
		}
	}

	public interface HeaderBtnClickListener {
		void onLeftBtnClick();

		void onRightBtnClick();
	}

	public interface HeaderBtnsClickListener {
		void onLeftBtnClick();

		void onRightOneClick();

		void onRightTwoClick();
	}
}
