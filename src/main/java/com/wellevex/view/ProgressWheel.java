/*
 * A circular progress view drawn in onDraw(): a full rim in the divider colour, an accent arc
 * starting at twelve o'clock and sweeping clockwise by progress degrees, and centred text. The
 * setters only store volatile values and call postInvalidate(), so any thread may update them and
 * the next draw reads the latest.
 */
package com.wellevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellevex.R;

/**
 * 圆形进度条，中间显示文字。setProgress/setText 可在后台线程调用
 */
public class ProgressWheel extends View {

	private volatile int progress = 0;
	private volatile String text = "";
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(6 * density);
		rimPaint.setColor(getResources().getColor(R.color.views_divider));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(6 * density);
		barPaint.setColor(getResources().getColor(R.color.views_accent));
		textPaint.setColor(getResources().getColor(R.color.views_text));
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 归零 */
	public void resetCount() {
		progress = 0;
		text = "";
		postInvalidate();
	}

	/** 进度，单位为角度 0-360 */
	public void setProgress(int degrees) {
		progress = degrees;
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = rimPaint.getStrokeWidth();
		// Shrinking by one stroke width keeps the stroke, which is centred on the arc, inside the
		// view: a 200x200 view at density 2 has a 12 px stroke, so size is 188 and bounds run from
		// 6 to 194.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// Subtracting half of descent+ascent (ascent is negative) moves the baseline so the text
		// is centred vertically on cy.
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
