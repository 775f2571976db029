/*
 * A plain TextView subclass that adds no behaviour of its own.
 */
package com.wellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 表单左侧的标签文字
 */
public class RichView extends TextView {

	public RichView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
