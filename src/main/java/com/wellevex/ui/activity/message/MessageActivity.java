/*
 * Shows two pages of message lists, user messages then system messages, in a ViewPager tied to a
 * LineTabIndicator, with a header for editing and settings. IndicatorAdapter creates one
 * MessageListFragment per tab and records each in fragments at its page index. lastPosition tracks
 * the page in view, so the header's edit button, the back key and page changes all act on that
 * page's fragment. Back first asks that fragment to clear its operation state, and the activity
 * only finishes when there was nothing to clear.
 */
package com.wellevex.ui.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.wellevex.R;
import com.wellevex.message.MessageListFragment;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.LineTabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息
 * 
 * @Title: MessageActivity.java
 */
public class MessageActivity extends BaseActivity {

    private BaseHeader baseHeader;

    /**
     * The array order fixes both the page count and the titles: index 0 is the user tab and index
     * 1 is the system tab, matching the switch in getItem.
     */
    private String[] tabs = { "用户消息", "系统消息" };

    private ViewPager viewPager = null;
    private IndicatorAdapter adapter = null;

    private LineTabIndicator lineTabIndicator;

    /**
     * Holds one slot per tab, indexed by page position; a null slot means that page's fragment has
     * not been instantiated yet.
     */
    private List<MessageListFragment> fragments;
    
    /**
     * Updated only after resetFragment runs on a page change, so it still names the page being
     * left when that page is reset.
     */
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_act_main);
        initTopBar();
        findViews();
    }

    private void initTopBar() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setRightBtnImageView(R.drawable.seticon);
        baseHeader.setRightText("编辑");
        baseHeader.setMiddleLabel("消息");
        // The second right button opens the message settings screen, and the first right button
        // (labelled 编辑) toggles edit mode on the current page through resetOpt.
        baseHeader.setHeaderBtnsClickListener(new BaseHeader.HeaderBtnsClickListener() {

            @Override
            public void onRightTwoClick() {
                RedirectUtil.redirectToMessage_SettingActivity(MessageActivity.this);
            }

            @Override
            public void onRightOneClick() {
                resetOpt();
            }

            @Override
            public void onLeftBtnClick() {
                onBackPressed();
            }
        });

    }

    private void findViews() {
        // Arrays.asList over a new array of length 2 yields [null, null]; copying it into an
        // ArrayList gives a list of fixed starting size that supports set(position, ...).
        fragments = new ArrayList<MessageListFragment>(Arrays.asList(new MessageListFragment[tabs.length]));

        lineTabIndicator = (LineTabIndicator) findViewById(R.id.indicator);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        adapter = new IndicatorAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        lineTabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Clears the operation state of the previous page (lastPosition still holds it)
                // before switching to the new one.
                resetFragment();
                lastPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

    @Override
    public void onBackPressed() {

        // clearOptStatus returning true means the fragment consumed the back press; false, or a
        // fragment not yet created, closes the activity.
        if (!resetFragment()) {
            finish();
        }
    }

    /**
     * Returns the current fragment's clearOptStatus result, or false when no fragment has been
     * recorded for lastPosition.
     */
    private boolean resetFragment() {
        MessageListFragment fragment = fragments.get(lastPosition);
        if (fragment != null) {
            return fragment.clearOptStatus();
        } else {
            return false;
        }
    }

    private void resetOpt() {
        MessageListFragment fragment = fragments.get(lastPosition);
        if (fragment != null) {
            // Posts an empty message with what 0 to the current fragment's handler; nothing
            // happens if that page's fragment is still null.
            fragment.getHandler().sendEmptyMessage(0);
        }
    }

    private class IndicatorAdapter extends FragmentStatePagerAdapter {
        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside tabs, e.g. position 3 maps to 1.
            return tabs[position % tabs.length];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment the pager restores after a rotation does not pass through getItem, so
            // each page's fragment is recorded here.
            Object frag = super.instantiateItem(container, position);
            fragments.set(position, (MessageListFragment) frag);
            return frag;
        }

        @Override
        public Fragment getItem(int position) {
            // Tab 0 gets TYPE_USER_INFOS (1) and tab 1 gets TYPE_SYS_INFOS (0), so the argument is not
            // the position. instantiateItem records the fragment at its position.
            MessageListFragment frag = null;
            switch (position) {
                case 0:
                    frag = MessageListFragment.newInstance(MessageListFragment.TYPE_USER_INFOS);
                    break;
                case 1:
                    frag = MessageListFragment.newInstance(MessageListFragment.TYPE_SYS_INFOS);
                    break;
                // Positions past 1 give a null fragment, but getCount limits the pager to 0 and 1.
                default:
                    break;

            }
            return frag;
        }
    }

}
