/*
 * Shows the user's coupons in a pull-to-refresh, paged list backed by one in-memory list that the
 * adapter shares. onRefresh and onLoadMore set the offset skip and call load, which sends one
 * request through the API. The reply returns on the handler, which closes the loading dialog and
 * passes the page to onGetCouponList. That method replaces or extends the list and decides whether
 * more pages can be loaded. The offset must be set before load runs, because onGetCouponList reads
 * skip again to tell a first page from a later one.
 */
package com.wellevex.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.wellevex.R;
import com.wellevex.api.NA_GetCouponsOfUserApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.CouponAdapter;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.view.XListView;

import java.util.ArrayList;

/**
 * 我的优惠
 */

public class User_CouponActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Message code the API reply carries, so the handler can route it to onGetCouponList.
     */
    private static final int GET_PERSON_COUPON_LIST = 10;

    private XListView listView;
    private View emptyView;
    private CustomProgressDialog dialog;
    private CouponAdapter adapter;

    /**
     * Only decides whether load shows the loading dialog: it is shown for the first request and
     * not for later refreshes or pages.
     */
    private boolean isFirst = true;
    private int skip = 0;
    /**
     * Page size; a reply shorter than this is taken as the last page.
     */
    private int take = 20;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>(); // 个人优惠列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_coupon);

        initTopBar();
        findViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCP_CouponList();

    }

    private void findViews() {
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullLoadEnable(true); // 是否能够上拉进行下一页
        listView.setPullRefreshEnable(true); // 是否能够下拉进行刷新
        listView.setXListViewListener(this);
        // The footer stays hidden until a full page arrives and onGetCouponList shows it.
        listView.hideFooter();

        View view = View.inflate(this, R.layout.stick_header_coupon, null);
        listView.addHeaderView(view);
        emptyView = findViewById(R.id.empty_view);

        // The screen width in pixels is read here and passed to the adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        adapter = new CouponAdapter(this, couponList, width);
        listView.setAdapter(adapter);
        // Starts the first page request as soon as the list and adapter exist.
        onRefresh(listView);
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("我的优惠券");
        baseHeader.setRightText("使用规则");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                startActivity(new Intent(User_CouponActivity.this, User_CouponRuleActivity.class));
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    private void onGetCouponList(ArrayList<CouponInfo> couponInfos) {
        // Every list reply resets the stored coupon count to zero, whatever the page holds.
        LocalStorage.setCouponAccount(User_CouponActivity.this, 0);
        listView.stopRefresh();
        listView.stopLoadMore();

        // This local flag shadows the field: here a first page means the request started from
        // offset 0, as set by onRefresh.
        boolean isFirst = (skip == 0);

        if (couponInfos == null || couponInfos.size() == 0) {
            if (isFirst) {
                // An empty refresh clears what an earlier page listed.
                couponList.clear();
                adapter.notifyDataSetChanged();
                listView.setEmptyView(emptyView);
            } else {
                ToastUtils.showWithShortTime("最后一页，没有更多数据喔^_^", User_CouponActivity.this);
                listView.hideFooter();
                listView.setPullLoadEnable(false);
            }

        } else {
            if (isFirst) {
                couponList.clear();
            }
            couponList.addAll(couponInfos);
            adapter.notifyDataSetChanged();

            // With take 20, a page of 13 items hides the footer and stops pulling up. A page of
            // exactly 20 keeps loading on, and if the next page comes back empty the last-page
            // toast is shown.
            if (couponInfos.size() < take) {
                listView.hideFooter();
                listView.setPullLoadEnable(false);
            } else {
                listView.showFooter();
                listView.setPullLoadEnable(true);
            }
        }

    }

    /**
     * Overriding dispatchMessage routes every message straight through this code; the dialog is
     * closed first for results and errors alike.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }

            switch (msg.what) {
            case GET_PERSON_COUPON_LIST:
                onGetCouponList((ArrayList<CouponInfo>) msg.obj);
                break;

            case Constants.GET_ERROR:
                ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
                // On error the empty view is attached only when nothing is listed and none is
                // attached yet, so coupons already shown stay visible.
                if (listView.getEmptyView() == null && couponList.size() == 0) {
                    listView.setEmptyView(emptyView);
                }
                break;

            default:
                break;
            }
        };
    };
    private NA_GetCouponsOfUserApi couponListApi;

    @Override
    public void onRefresh(XListView listView) {
        skip = 0;
        load();
    }

    @Override
    public void onLoadMore(XListView listView) {
        // The next page starts after what is already listed: with 40 coupons shown, the request
        // uses skip 40.
        skip = couponList.size();
        load();
    }

    private void load() {
        // The API object is created once and reused for all pages.
        if (couponListApi == null) {
            couponListApi = new NA_GetCouponsOfUserApi(handler, getApplication());
        }
        couponListApi.get(GET_PERSON_COUPON_LIST, skip, take);

        if (isFirst) {
            isFirst = false;
            dialog = DialogUtils.getCustomDialog("加载中...", User_CouponActivity.this);
        }
    }

}
