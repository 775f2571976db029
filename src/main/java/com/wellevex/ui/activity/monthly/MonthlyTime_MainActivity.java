/*
 * Lists parking spaces offered for monthly rental in pages, filtered by city and sorted by price
 * or distance. At startup a spinner shows, and the first page is requested either when a usable
 * location fix arrives or after a two-second fallback, whichever comes first; the handler sends
 * the request and drops the other pending trigger. Network replies come back through the same
 * handler, which fills the shared list, the adapter and the two filter popups. Pull-to-refresh,
 * load-more and a changed filter all build their query in getRequestParams from the current filter
 * labels and location, so the labels hold the filter state.
 */
package com.wellevex.ui.activity.monthly;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.wellevex.R;
import com.wellevex.api.NA_GetMonthlyTimeForSaleApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.MonthTimeForSale;
import com.wellevex.service.LocationService;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.MonthlyTimeAdapter;
import com.wellevex.ui.adapter.Monthly_RenewalSelectAdapter;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.AlertDialog;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 租赁车位列表
 */
public class MonthlyTime_MainActivity extends BaseActivity
        implements XListView.IXListViewListener,View.OnClickListener {

    private LocationService locService;
    private MyLocationListener locListener;
    private TextView tvCity;
    private TextView tvSort;
    private XListView listView;
    private MonthlyTimeAdapter adapter;
    private ContentLoadingProgressBar pbLoading;
    private TextView tvLoadError;
    private TextView tvLoadEmpty;
    private NA_GetMonthlyTimeForSaleApi getMonthlyTimeForSaleApi;
    private Monthly_RenewalSelectAdapter cityAdapter;
    private Monthly_RenewalSelectAdapter sortAdapter;
    /**
     * Last accepted fix. It stays null until a network or offline fix arrives. While it is null,
     * requests carry no coordinates and the first reply defaults the sort to price.
     */
    private BDLocation location;
    private PopupWindow cityPop;
    private PopupWindow sortPop;
    /**
     * 遮罩的view
     */
    private View viewAlpha;

    private static final int LOAD_DATA = 1001;
    /**
     * Backing list handed to the adapter in findViews. handleData clears it for a first page and
     * appends later pages, then notifies the adapter.
     */
    private List<MonthTimeForSale.MonthlyTimeInfo> infos=new ArrayList<>();
    /**
     * Offset of the next request: 0 for a refresh, the count already loaded for load-more. take is
     * the page size, so with 20 items shown the next request asks for items 20 to 29.
     */
    private int skip=0;
    private int take=10;
    /**
     * True until the first request is sent. The location listener only triggers a load while it
     * holds, so later fixes do not reload the list.
     */
    private boolean isFirst = true ;
    /**
     * Every reply hides the spinner and ends any pull-to-refresh or load-more first. -1 carries an
     * error text, 1 carries a page of results, and LOAD_DATA asks for the first page and shows the
     * spinner again until its reply.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            hideProgress();
            listView.stopRefresh();
            listView.stopLoadMore();
            switch(msg.what){
                case Constants.GET_ERROR:
                    ToastUtils.showWithShortTime(msg.obj.toString(),mContext);
                    tvLoadError.setVisibility(View.VISIBLE);
                    tvLoadEmpty.setVisibility(View.GONE);
                    break;
                case 1:
                    tvLoadError.setVisibility(View.GONE);
                    MonthTimeForSale timeForSale= (MonthTimeForSale) msg.obj;
                    handleData(timeForSale);
                    break;
                case LOAD_DATA:
                    getHomeData();
                    showProgress();
                    // Drops the 2000 ms fallback still queued when the location fix came first, so
                    // the first page is requested only once.
                    removeMessages(LOAD_DATA);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_time_act_main);
        initTopBar();
        findViews();
        initLoc();
        zhuge("车位租赁",null);
    }

    private void initTopBar(){
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("车位租赁");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                MonthlyTime_MainActivity.this.finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
    }

    private void findViews(){
        tvCity= (TextView) findViewById(R.id.tv_city);
        tvSort = (TextView) findViewById(R.id.tv_sort);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The footer stays hidden until a reply shows there may be another page.
        listView.hideFooter();
        View view=View.inflate(this,R.layout.stick_header_monthly,null);
        listView.addHeaderView(view);
        tvLoadEmpty = (TextView) findViewById(R.id.tv_load_empty);
        tvLoadError= (TextView) findViewById(R.id.tv_load_error);
        pbLoading= (ContentLoadingProgressBar) findViewById(R.id.pb_loading);
        adapter = new MonthlyTimeAdapter(infos,this);
        cityAdapter = new Monthly_RenewalSelectAdapter(this,new ArrayList<String>());
        ArrayList<String> sortList=new ArrayList<>();
        sortList.add("价格优先");
        sortList.add("距离优先");
        sortAdapter = new Monthly_RenewalSelectAdapter(this,sortList);
        listView.setAdapter(adapter);
        tvCity.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        showProgress();
        // If no location fix arrives within 2000 ms, this delayed message requests the first page
        // without coordinates.
        handler.sendEmptyMessageDelayed(LOAD_DATA,2000);
        viewAlpha = findViewById(R.id.viewAlpha);
    }

    /**
     * The first load goes through getHome, while refresh and load-more go through get. Both lazily
     * build one API object that posts its replies to handler.
     */
    private void getHomeData(){
        if (getMonthlyTimeForSaleApi==null){
            getMonthlyTimeForSaleApi = new NA_GetMonthlyTimeForSaleApi(handler,getApplication());
        }
        getMonthlyTimeForSaleApi.getHome(getRequestParams());
        isFirst=false;
    }

    private void getData(){
        if (getMonthlyTimeForSaleApi==null){
            getMonthlyTimeForSaleApi = new NA_GetMonthlyTimeForSaleApi(handler,getApplication());
        }
        getMonthlyTimeForSaleApi.get(getRequestParams());
    }

    /**
     * Builds the query from the labels. The placeholder "城市选择" leaves city out and "全部" sends an
     * empty city. The placeholder "筛选" leaves orderby out; otherwise price priority sends 1 and
     * distance sends 0. Coordinates go as strings when a fix exists.
     */
    private HashMap<String,Object> getRequestParams(){
        HashMap<String,Object> params=new HashMap<>();
        params.put("skip",skip);
        params.put("take",take);
        String city=tvCity.getText().toString();
        if (!city.equals("城市选择")){
            if (city.equals("全部")){
                city="";
            }
            params.put("city",city);
        }
        if (!tvSort.getText().toString().equals("筛选")){
            params.put("orderby",tvSort.getText().toString().equals("价格优先")? 1:0);
        }
        if (location!=null){
            params.put("lat",String.valueOf(location.getLatitude()));
            params.put("lng",String.valueOf(location.getLongitude()));
        }
        return params;
    }

    /**
     * Applies a page reply. The first reply replaces the placeholder labels with the server's
     * default city (or "全部") and with distance sorting when a fix exists, price otherwise. Any
     * reply carrying a city list refreshes the city popup and its height.
     */
    private void handleData(MonthTimeForSale timeForSale){
        if (tvCity.getText().toString().equals("城市选择")){
            tvCity.setText(TextUtils.isEmpty(timeForSale.getDefaultcity())?"全部":
                    timeForSale.getDefaultcity());
        }
        if (timeForSale.getCities()!=null ){
            cityAdapter.notify(timeForSale.getCities(),tvCity.getText().toString());
            setCityPopHeight();
        }
        if (tvSort.getText().toString().equals("筛选")){
            if (location==null){
                tvSort.setText("价格优先");
                sortAdapter.notify("价格优先");
            } else {
                tvSort.setText("距离优先");
                sortAdapter.notify("距离优先");
            }
        }
        // Local flag, separate from the field of the same name: a reply for skip 0 replaces the
        // list, any other appends to it.
        boolean isFirst = skip == 0;
        tvLoadEmpty.setVisibility(View.GONE);
        listView.showFooter();
        listView.setPullLoadEnable(true);
        if(isFirst)infos.clear();
        infos.addAll(timeForSale.getParks());
        adapter.notifyDataSetChanged();
        // An empty first page shows the empty label. An empty later page means the end, so
        // load-more is turned off until a later reply turns it back on.
        if(timeForSale.getParks().size()==0){
            if (isFirst){
                tvLoadEmpty.setVisibility(View.VISIBLE);
            }else{
                ToastUtils.showWithShortTime("最后一页，没有更多数据喔^_^",this);
                listView.setPullLoadEnable(false);
            }
        }
        // A short page hides the footer: with take 10, a reply of 4 parks means there is no
        // further page.
        if (timeForSale.getParks().size() < take){
            listView.hideFooter();
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        skip=0;
        getData();
    }

    @Override
    public void onLoadMore(XListView xListView) {
        // The next page starts after what is already shown; for example, 20 items loaded gives
        // skip 20.
        skip=infos.size();
        getData();
    }

    private void hideProgress(){
        pbLoading.setVisibility(View.GONE);
    }

    private void showProgress(){
        pbLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the city popup on first use, half the screen wide and focusable, then reuses it. The
     * overlay is shown while the popup is open and hidden by the dismiss listener.
     */
    private void showCityPopupWindow(View view){
        if(cityPop==null){
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_rent, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            listView.setAdapter(cityAdapter);
            cityAdapter.setSelectListener(new Monthly_RenewalSelectAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    cityPop.dismiss();
                    if(!item.equals(tvCity.getText().toString())){
                        tvCity.setText(item);
                        // Refers to the activity's XListView because the local listView here is
                        // the popup's list. The refresh resets skip, so the new city starts at the
                        // first page.
                        onRefresh(MonthlyTime_MainActivity.this.listView);
                    }
                }
            });
            final WindowManager wm = getWindowManager();
            final int width = wm.getDefaultDisplay().getWidth();
            cityPop = new PopupWindow(contentView, width/2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Also needed here because handleData only resizes a popup that already exists.
            setCityPopHeight();
            cityPop.setBackgroundDrawable(new BitmapDrawable());
            cityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(false);
                }
            });
        }
        backgroundAlpha(true);
        cityPop.showAsDropDown(view);
    }

    /**
     * More than six cities cap the popup at 281dp so its list scrolls. With six or fewer, the
     * height is left as it was.
     */
    private void setCityPopHeight(){
        if (cityPop!=null){
            int count=cityAdapter.getCount();
            if (count>6){
                cityPop.setHeight(ToolsUtils.dp2px(this,281));
            }
        }
    }

    private void showSortPopupWindow(View view){
        if(sortPop==null){
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_rent, null);
            ListView listView = (ListView) contentView.findViewById(R.id.listView);
            listView.setAdapter(sortAdapter);
            sortAdapter.setSelectListener(new Monthly_RenewalSelectAdapter.OnItemSelectListener() {
                @Override
                public void onSelect(String item) {
                    sortPop.dismiss();
                    if (!item.equals(tvSort.getText().toString())) {
                        // Distance sorting needs a fix. Without one, the dialog offers the system
                        // location settings, the selection moves back to price and no refresh
                        // runs.
                        if (location==null && item.equals("距离优先")){
                            new AlertDialog(MonthlyTime_MainActivity.this)
                                    .builder().setTitle("定位服务未开启")
                                    .setMsg("请在系统设置中开启定位服务")
                                    .setPositiveButton("去设置",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            }).setNegativeButton("暂不").show();
                            sortAdapter.notify("价格优先");
                        } else {
                            tvSort.setText(item);
                            onRefresh(MonthlyTime_MainActivity.this.listView);
                        }
                    }
                }
            });
            final WindowManager wm = getWindowManager();
            final int width = wm.getDefaultDisplay().getWidth();
            sortPop = new PopupWindow(contentView, width/2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sortPop.setBackgroundDrawable(new BitmapDrawable());
            sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(false);
                }
            });
        }
        backgroundAlpha(true);
        sortPop.showAsDropDown(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_city:
                showCityPopupWindow(v);
                break;
            case R.id.tv_sort:
                showSortPopupWindow(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locService.unregisterListener(locListener); //注销掉监听
        locService.stop();
    }

    /**
     * Configures the location service held by the application object and starts it; fixes are
     * delivered to MyLocationListener.
     */
    private void initLoc(){
        locListener=new MyLocationListener();
        //获取locationservice实例，建议应用中只初始化1个location实例
        locService = ((App) getApplication()).locationService;
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，设置定位模式，默认高精度
        mOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        locService.setLocationOption(mOption);
        locService.registerListener(locListener);
        locService.start();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only network and offline fix types are taken. Any other result is ignored and keeps
            // the previous location.
            if (location != null &&
                    (location.getLocType() == BDLocation.TypeNetWorkLocation
                            || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                MonthlyTime_MainActivity.this.location=location;
                // From now on, requests include these coordinates, and the adapter receives the
                // same fix.
                adapter.setLocation(location);

                if(isFirst){
                    handler.sendEmptyMessage(LOAD_DATA);
                }
            }
        }
    }

    /**
     * Shows the overlay view while a popup is open and hides it again on dismiss.
     */
    public void backgroundAlpha(boolean dim) {
        viewAlpha.setVisibility((dim?View.VISIBLE:View.GONE));
    }
}
