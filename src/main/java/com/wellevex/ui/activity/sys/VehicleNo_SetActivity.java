/*
 * Lets the user pick a plate prefix in two steps on one grid: first a province abbreviation, then
 * a letter from A to Z. The result goes back as extra "plate" with RESULT_OK. One shared list
 * backs the adapter, and each step clears it, refills it and calls notifyDataSetChanged. Back,
 * from the header or the system, returns from the letter step to the province step, and from the
 * province step closes the screen.
 */
package com.wellevex.ui.activity.sys;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;

import java.util.ArrayList;
import java.util.List;

public class VehicleNo_SetActivity extends BaseActivity {
    /**
     * Pairs a province abbreviation with the codes offered after it is chosen.
     */
    class LicensePlate {
        String name;
        List<String> list;

        public LicensePlate(String name, List<String> list) {
            this.name = name;
            this.list = list;
        }
    }

    private ArrayList<LicensePlate> licensePlates;
    private GridView gridView;
    private String province;
    private String plate;
    private ArrayList<String> list = new ArrayList<String>();
    private ListAdapter listAdapter;
    private BaseHeader header;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicleno_act);
        initTopBar();
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Cell height is a fifth of the screen width after 40dp, rounded. On a 1080px screen where
        // 40dp is 120px: (1080-120)/5+0.5 = 192.5, which becomes 192.
        width = (int) ((screenWidth - ToolsUtils.dp2px(this, 40)) / 5 + 0.5);
        gridView = (GridView) this.findViewById(R.id.licenseList);
        listAdapter = new ListAdapter(list, this);
        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
        readTxt();
        // readTxt always assigns a list, so the provinces are always shown.
        if (licensePlates != null) {
            listProvince();
        }
    }

    private void initTopBar() {
        header = (BaseHeader) findViewById(R.id.headerContainer);
        header.setMiddleLabel("选择省份简称");
        header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {

            }
            @Override
            public void onLeftBtnClick() {
                onBackPressed();
            }
        });
    }
    private void listProvince() {
        list.clear();
        for (int i = 0; i < licensePlates.size(); i++) {
            list.add(licensePlates.get(i).name);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // A non-empty province marks the letter step; clearing it returns to the province grid
        // instead of closing.
        if (!TextUtils.isEmpty(province)) {
            province = null;
            plate = null;
            listProvince();
            header.setMiddleLabel("选择省份简称");
        } else {
            finish();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes licensePlates directly, because at this step the list holds the
            // province names in the same order.
            if (TextUtils.isEmpty(province)) {
                LicensePlate licensePlate = licensePlates.get(position);
                province = licensePlate.name;
                list.clear();
                list.addAll(licensePlate.list);
                listAdapter.notifyDataSetChanged();
                header.setMiddleLabel("选择城市代码");
            } else {
                plate = (String) listAdapter.getItem(position);
                Intent data = new Intent();
                // Picking 粤 and then B returns "粤B".
                data.putExtra("plate", province + plate);
                setResult(RESULT_OK, data);
                VehicleNo_SetActivity.this.finish();
            }
        }
    };

    /**
     * 初始化省份简称及城市代码列表
     */
    private void readTxt() {
        String[] array = (new String[]{"京", "沪", "粤", "川", "津", "渝",
                "苏", "浙", "冀", "湘",
                "鄂", "豫", "晋", "琼", "桂", "吉",
                "辽", "鲁", "黑", "赣", "闽",
                "皖", "青", "甘", "陕", "藏", "云", "贵", "蒙", "新", "宁"});
        licensePlates = new ArrayList<LicensePlate>();
        // One list instance is shared by every province; it is only read, through addAll.
        List<String> abc = getAbc();
        for (String s : array) {
            licensePlates.add(new LicensePlate(s, abc));
        }
    }

    private List<String> getAbc() {
        List<String> abc = new ArrayList<String>();
        // Character codes 65 to 90 are 'A' to 'Z', which gives 26 entries.
        for (int i = 65; i <= 90; i++) {
            abc.add(String.valueOf((char) i));
        }
        return abc;
    }

    class ListAdapter extends BaseAdapter {
        private ArrayList<String> list;
        private Context context;
        private ColorStateList csl;

        public ListAdapter(ArrayList<String> list, Context context) {
            this.list = list;
            this.context = context;
            // Loaded once here and applied to every cell in getView.
            csl = getResources().getColorStateList(R.color.text_color);

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call without reusing convertView, and sets its height
            // from width.
            TextView tv = new TextView(context);
            tv.setBackgroundResource(R.drawable.bg_list_item);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(csl);
            tv.setTextSize(16);
            tv.setText(list.get(position));
            tv.setHeight(width);
            return tv;
        }

    }
}
