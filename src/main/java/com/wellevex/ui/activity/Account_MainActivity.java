/*
 * Shows two record tabs in a ViewPager that LineTabIndicator follows, with IndicatorAdapter
 * backing each tab with a Pay_RecordFragment built from a type code. The header's left button
 * closes the activity.
 */
package com.wellevex.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.wellevex.R;
import com.wellevex.ui.fragment.Pay_RecordFragment;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.LineTabIndicator;

public class Account_MainActivity extends BaseActivity
{
	private BaseHeader baseHeader;// 头部控件

	private LineTabIndicator lineTabIndicator;
	/**
	 * The order here fixes the page order: index 0 pairs with type 1 and index 1 with type 2 in
	 * getItem.
	 */
	private String[] tabs = new String[]
	{ "交易记录", "退费记录" };
	private ViewPager viewPager = null;
	private IndicatorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_act_main);

		initTopBar();
		findViews();
	}

	private void initTopBar()
	{
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("账户明细");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener()
		{
			@Override
			public void onRightBtnClick()
			{
			}

			@Override
			public void onLeftBtnClick()
			{
				finish();
			}
		});
	}

	private void findViews()
	{
		lineTabIndicator = (LineTabIndicator) findViewById(R.id.indicator);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved
		// state, so getItem can be asked again for the same position.
		adapter = new IndicatorAdapter(getSupportFragmentManager());

		viewPager.setAdapter(adapter);

		lineTabIndicator.setViewPager(viewPager);
	}

	private class IndicatorAdapter extends FragmentStatePagerAdapter
	{
		public IndicatorAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			// getCount returns tabs.length, which is 2, so the pager asks only for positions 0 and
			// 1 and does not reach the null default.
			switch (position)
			{
			case 0:
				fragment = Pay_RecordFragment.newInstance(1);
				break;
			case 1:
				fragment = Pay_RecordFragment.newInstance(2);
				break;
			default:
				fragment = null;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// The modulo keeps the index inside tabs; with 2 tabs, position 3 would give tabs[1].
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount()
		{
			return tabs.length;
		}

	}
}
