/*
 * Turns a ViewPager's page titles into a row of equal-width tab labels with an underline drawn
 * under the current one. setViewPager() builds the tabs and subscribes to page events; scroll
 * events move the underline through currentPosition and positionOffset, and selection events
 * recolour the labels. The pager must already have its adapter, or no tabs are built.
 */
package com.wellevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;

/**
 * 带下划线的页签，标题取自 ViewPager 适配器的 getPageTitle，下划线随页面滑动
 */
public class LineTabIndicator extends LinearLayout {

	private ViewPager viewPager;
	private int currentPosition = 0;
	private float positionOffset = 0;
	private final Paint linePaint = new Paint();
	private final int lineHeight;

	public LineTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw() unless this flag is cleared, and the underline is drawn
		// there.
		setWillNotDraw(false);
		lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
		linePaint.setColor(getResources().getColor(R.color.views_accent));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int height = (int) (44 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, height, 1));
		}
		// Starts from the pager's current page so the underline and colours match before any
		// scrolling.
		currentPosition = pager.getCurrentItem();
		positionOffset = 0;
		updateTabColors();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				currentPosition = position;
				positionOffset = offset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				positionOffset = 0;
				updateTabColors();
				invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void updateTabColors() {
		// Reads the selection from the pager rather than from currentPosition, which during a
		// swipe holds the left-hand page of the two in view.
		int selected = viewPager.getCurrentItem();
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(
					i == selected ? R.color.views_accent : R.color.views_text));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float tabWidth = (float) getWidth() / count;
		// Each tab takes getWidth()/count; with 900 px and three tabs that is 300 px, and halfway
		// from page 0 to page 1 (offset 0.5) the line runs from 150 to 450 px.
		float left = (currentPosition + positionOffset) * tabWidth;
		canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
	}
}
