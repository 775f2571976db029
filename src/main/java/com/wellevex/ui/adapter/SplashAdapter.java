package com.wellevex.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellevex.ui.activity.sys.SplashActivity;

/**
 * Guide pages: one full-screen image per entry of SplashActivity.IMG, so the page count always
 * matches the dots and the enter button on the last page.
 */
public class SplashAdapter extends PagerAdapter {

	private Context context;

	public SplashAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return SplashActivity.IMG.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(SplashActivity.IMG[position]);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
