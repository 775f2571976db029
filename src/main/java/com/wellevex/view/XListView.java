/*
 * A ListView with a pull-to-refresh header and a load-more footer, both added in the constructor.
 * onTouchEvent() grows the header label's height while the list is at the top, and on release
 * either starts a refresh or collapses it; the footer starts loading on tap or when scrolling
 * stops with the last row visible. The refreshing and loading flags stop each action from
 * restarting until the host calls stopRefresh() or stopLoadMore().
 */
package com.wellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 下拉头部超过一定高度后松手触发 onRefresh；滑到底部或点击底部“加载更多”触发 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Finger travel is divided by this: a 90 px pull grows the header by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean footerShown = true;
	private boolean refreshing = false;
	private boolean loading = false;

	private TextView headerText;
	private TextView footerText;
	private int refreshHeight;
	/**
	 * -1 marks that no ACTION_DOWN was seen, so the first MOVE only records its position and moves
	 * nothing.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		// 刷新头部最先加入，保证在应用添加的头部之上
		LinearLayout header = new LinearLayout(context);
		headerText = newLabel(context, "下拉刷新");
		// The header label starts at height 0 and the pull gesture changes that height directly,
		// so the header is invisible until pulled.
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = newLabel(context, "点击加载更多");
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer row is two thirds of the refresh height, 40dp.
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight * 2 / 3));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	private TextView newLabel(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.views_text_hint));
		tv.setText(text);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	public void hideFooter() {
		footerShown = false;
		updateFooter();
	}

	public void showFooter() {
		footerShown = true;
		updateFooter();
	}

	/** 结束刷新，未在刷新时调用也无妨 */
	public void stopRefresh() {
		refreshing = false;
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/** 结束加载更多，未在加载时调用也无妨 */
	public void stopLoadMore() {
		loading = false;
		footerText.setText("点击加载更多");
	}

	private void updateFooter() {
		footerText.setVisibility(footerShown && pullLoadEnable ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// Ignored while disabled, hidden, already loading, refreshing or without a listener, so
		// one load runs at a time.
		if (!pullLoadEnable || !footerShown || loading || refreshing || listener == null) {
			return;
		}
		loading = true;
		footerText.setText("正在加载...");
		listener.onLoadMore(this);
	}

	private void startRefresh() {
		refreshing = true;
		headerText.setText("正在刷新...");
		// The header stays open at the full refresh height until stopRefresh() collapses it.
		setHeaderHeight(refreshHeight);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Clamped at 0 so an upward pull cannot give a negative height.
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only at the top of the list does a pull resize the header; once it is open, upward
			// moves (dy < 0) shrink it again.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
				headerText.setText(getHeaderHeight() >= refreshHeight ? "松开刷新" : "下拉刷新");
				// Returning true consumes the move so the list does not scroll, and
				// setSelection(0) keeps the header in view.
				setSelection(0);
				return true;
			}
			break;
		// Up, cancel and any other action end the gesture: a header pulled to at least
		// refreshHeight starts a refresh, a shorter one collapses, and an active refresh keeps its
		// height.
		default:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getHeaderHeight() >= refreshHeight) {
				startRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer rows, so this fires when the footer row is the
		// last visible one.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh(XListView xListView);

		void onLoadMore(XListView xListView);
	}
}
