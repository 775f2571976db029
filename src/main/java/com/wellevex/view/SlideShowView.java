/*
 * An auto-advancing banner carousel: a ViewPager fills the frame and a row of dots sits over its
 * bottom edge. update() copies the banner list, rebuilds pages and dots and restarts the timer;
 * nextPage then reposts itself on the handler every INTERVAL milliseconds while more than one
 * banner exists. The timer is shared by update(), onAttachedToWindow() and onDetachedFromWindow(),
 * and each first cancels any pending post, so one chain of page turns runs at a time.
 */
package com.wellevex.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.wellevex.R;
import com.wellevex.model.BannerInfo;
import com.wellevex.utils.RedirectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：update 传入 BannerInfo 列表，自动翻页，点击按 transfer 跳转
 */
public class SlideShowView extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long INTERVAL = 4000;

	private final List<BannerInfo> banners = new ArrayList<BannerInfo>();
	private ViewPager viewPager;
	private LinearLayout dotContainer;
	private BannerAdapter adapter;
	/**
	 * Bound to the constructing thread's looper, so page turns run on the UI thread when the view
	 * is built there.
	 */
	private final Handler handler = new Handler();

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (banners.size() > 1) {
				// Wraps to the first page after the last: with three banners, page 2 goes to
				// (2+1)%3 = 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % banners.size());
				// Reposting from inside the runnable keeps the cycle going; with one banner or
				// none the chain stops.
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		adapter = new BannerAdapter();
		viewPager.setAdapter(adapter);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		dotContainer = new LinearLayout(context);
		dotContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		lp.bottomMargin = dp(8);
		addView(dotContainer, lp);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	/** 替换轮播内容，可重复调用 */
	public void update(List<BannerInfo> list) {
		banners.clear();
		banners.addAll(list);
		adapter.notifyDataSetChanged();
		dotContainer.removeAllViews();
		// Dots are made only when there are at least two banners; a single banner gets none.
		for (int i = 0; i < banners.size() && banners.size() > 1; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.leftMargin = lp.rightMargin = dp(3);
			dotContainer.addView(dot, lp);
		}
		// When the pager is already on page 0 it reports no new selection, so the dots are set
		// directly next.
		viewPager.setCurrentItem(0, false);
		updateDots(0);
		startPlay();
	}

	private void startPlay() {
		// Cancelling first means repeated calls never leave two pending page turns.
		handler.removeCallbacks(nextPage);
		if (banners.size() > 1) {
			handler.postDelayed(nextPage, INTERVAL);
		}
	}

	private void updateDots(int position) {
		for (int i = 0; i < dotContainer.getChildCount(); i++) {
			dotContainer.getChildAt(i).setBackgroundColor(getResources().getColor(
					i == position ? R.color.views_dot_on : R.color.views_dot_off));
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 数据替换后重建所有页面
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final BannerInfo info = banners.get(position);
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder shows at once and stays when the banner has no image URL; otherwise
			// Picasso replaces it when the load finishes.
			iv.setImageResource(R.drawable.views_banner_placeholder);
			if (!TextUtils.isEmpty(info.getImg())) {
				Picasso.with(getContext()).load(info.getImg())
						.placeholder(R.drawable.views_banner_placeholder).into(iv);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a banner without a transfer value does nothing.
					if (!TextUtils.isEmpty(info.getTransfer())) {
						RedirectUtil.redirectByMessage(getContext(), info.getDesc(), info.getTransfer());
					}
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
