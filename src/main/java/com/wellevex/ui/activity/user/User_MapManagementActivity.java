/*
 * Lists the map version records stored in the local LitePal database. The list is reloaded in
 * onResume, so returning to this screen reflects rows added or removed elsewhere. The adapter
 * keeps the same list object, which is cleared and refilled rather than replaced. When the table
 * has no rows, the list's empty view is shown instead.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;
import android.widget.ListView;

import com.wellevex.R;
import com.wellevex.model.MapVersionInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.adapter.MapInfoAdapter;
import com.wellevex.view.BaseHeader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 微地图管理
 */

public class User_MapManagementActivity extends BaseActivity {

    private ListView listView;
    private BaseHeader baseHeader;
    private List<MapVersionInfo> mapInfos;
    private MapInfoAdapter mapInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_map_management);
        initTopBar();
        findViews();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.map_listview);
        mapInfos = new ArrayList<MapVersionInfo>();
        mapInfoAdapter = new MapInfoAdapter(this, mapInfos);
        listView.setAdapter(mapInfoAdapter);
        // ListView shows this view whenever the adapter has no items.
        listView.setEmptyView(findViewById(R.id.map_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps rows from piling up across repeated resumes.
        mapInfos.clear();
        mapInfos.addAll(DataSupport.findAll(MapVersionInfo.class));
        mapInfoAdapter.notifyDataSetChanged();
    }

    private void initTopBar() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("微地图管理");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }
}
