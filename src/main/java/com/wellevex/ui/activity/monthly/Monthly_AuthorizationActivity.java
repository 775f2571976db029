/*
 * Shows and edits the plates authorized on one monthly parking record, received as the "info"
 * extra. Adding goes through Info_SettingActivity to get a plate, and deleting comes through the
 * adapter callback; both call operate, whose reply updates the record's plate list. Certain error
 * codes in a reply open dialogs that can start a fee query, and the fee reply opens
 * Monthly_RenewActivity and closes this screen. Going back returns the updated record with
 * RESULT_OK.
 */
package com.wellevex.ui.activity.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_AddMonthlyCarViaAppApi;
import com.wellevex.api.NA_GetMoneyForMonthlyFeeApi;
import com.wellevex.common.Constants;
import com.wellevex.model.MonthFeeInfo;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.sys.Info_SettingActivity;
import com.wellevex.ui.adapter.Monthly_AuthVehicleAdapter;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

import java.util.HashMap;

public class Monthly_AuthorizationActivity extends BaseActivity
        implements Monthly_AuthVehicleAdapter.OnDeleteAuthListener {

    /**
     * Request code for the plate entry screen.
     */
    private static final int ADD_VEHICLE=1;
    private Monthly_AuthVehicleAdapter adapter;
    private MonthlyCarInfo info;
    private NA_AddMonthlyCarViaAppApi addApi;
    /**
     * Loading dialog for the request in flight. Each request replaces it, and dismiss closes the
     * current one.
     */
    private CustomProgressDialog dialog=null;

    private void dismiss(){
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Asks for the fee of a renewal with zero months, only when the stored record's monthlysort is
     * 0. Otherwise nothing is sent and no dialog opens.
     */
    private void getMoneyForMonthly(MonthlyCarInfo monthInfo){
        if (info.getMonthlysort()==0){
            if (getMoneyForMonthlyFeeApi==null){
                getMoneyForMonthlyFeeApi=new NA_GetMoneyForMonthlyFeeApi(handler,getApplication());
            }
            dialog= DialogUtils.getCustomDialog("加载数据中……",this);
            HashMap<String,Object> params=new HashMap<>();
            params.put("parkcode",monthInfo.getParkcode());
            params.put("carno",monthInfo.getCarno());
            params.put("tilldate",monthInfo.getTilldate());
            params.put("renewalmonths",0);
            params.put("renewalmonthsvip",0);
            // The request code comes back as msg.what, which the handler matches to open the
            // renewal screen.
            getMoneyForMonthlyFeeApi.get(params,REQUEST_CODE_GetMoneyForMonthlyFee);
        }
    }

    private NA_GetMoneyForMonthlyFeeApi getMoneyForMonthlyFeeApi;
    private final int REQUEST_CODE_GetMoneyForMonthlyFee=2;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every reply closes the loading dialog before its case runs.
            dismiss();
            switch(msg.what){
                case Constants.GET_ERROR:
                    ToastUtils.showWithShortTime(msg.obj.toString(),Monthly_AuthorizationActivity.this);
                    break;
                case 1:
                    onOperateSuccess(msg);
                    break;
                case REQUEST_CODE_GetMoneyForMonthlyFee:
                    MonthFeeInfo monthFeeInfo = (MonthFeeInfo) msg.obj;
                    // The renewal screen gets sort 0, the fee and the record, and this screen then
                    // closes without going through onBackPressed.
                    Intent intent=new Intent(Monthly_AuthorizationActivity.this,Monthly_RenewActivity.class);
                    intent.putExtra("monthSort",0);
                    intent.putExtra("monthFeeInfo",monthFeeInfo);
                    intent.putExtra("carInfo",info);
                    startActivity(intent);
                    finish();
                    break;
                case -1199024:
                    // This code only shows the server's message with a confirm button.
                    DialogUtils.showConfirmDialog(
                            Monthly_AuthorizationActivity.this,
                            msg.obj.toString(),"确定",null,true);
                    break;
                case -1199021:
                    //可免费试用
                    DialogUtils.showConfirmDialog(
                            Monthly_AuthorizationActivity.this,
                            msg.obj.toString(),"免费试用",new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getMoneyForMonthly(info);
                                }
                            },true);
                    break;
                case -1199022:
                    //需续费
                    DialogUtils.showMsgDialog(Monthly_AuthorizationActivity.this,msg.obj.toString(),"续费",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMoneyForMonthly(info);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_act_authorization);
        initTopBar();
        findViews();
    }

    private void findViews(){
        TextView tvAddVehicle=(TextView)findViewById(R.id.tvAddVehicle);
        ListView listView= (ListView) findViewById(R.id.listView);
        // The record is required by everything below, including the adapter and every request.
        info= getIntent().getParcelableExtra("info");
        // The adapter is built from info.getCreatedbyapp(), which onOperateSuccess later edits
        // before notifying the adapter.
        adapter=new Monthly_AuthVehicleAdapter(this,info.getCreatedbyapp());
        adapter.setOnDeleteAuthListener(this);
        listView.setAdapter(adapter);
        tvAddVehicle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the text input screen in plate mode with an empty field; the entered plate
                // comes back as "content" to onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("title", "添加授权车辆");
                bundle.putInt("type", 1);
                bundle.putString("content", "");
                bundle.putString("hint", "请输入车牌号");
                Intent intent=new Intent(Monthly_AuthorizationActivity.this, Info_SettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, ADD_VEHICLE);
            }

        });
    }

    private void initTopBar(){
        BaseHeader header=(BaseHeader)findViewById(R.id.headerContainer);
        header.setMiddleLabel("授权车牌信息");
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

    /**
     * type 1 adds and type 0 deletes carNo for the record's user and park. The reply's arg1 tells
     * onOperateSuccess which one it was.
     */
    private void operate(final int type, String carNo){
        if (addApi==null){
            addApi=new NA_AddMonthlyCarViaAppApi(handler,getApplication());
        }
        dialog= DialogUtils.getCustomDialog("操作中",this);
        addApi.operate(String.valueOf(info.getUserid()),carNo,type,info.getParkcode());
    }

    private void onOperateSuccess(Message msg){
        //arg1为1表示添加，否则为删除
        if (msg.arg1==1){
            info.getCreatedbyapp().add(msg.obj.toString());
            ToastUtils.showWithShortTime("添加授权车牌成功",this);
        } else {
            info.getCreatedbyapp().remove(msg.obj.toString());
            ToastUtils.showWithShortTime("删除授权车牌成功",this);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed plate entry triggers an add; a cancelled entry does nothing.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case ADD_VEHICLE:
                    operate(1,data.getStringExtra("content"));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replies that arrive after the screen is destroyed are dropped, so no list is touched;
        // the loading dialog they would have closed is closed here.
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Returns the record, with any plate changes, as the result. The header's left button also
        // comes through here.
        Intent intent=new Intent();
        intent.putExtra("info",info);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void delete(String carNo) {
        operate(0,carNo);
    }
}
