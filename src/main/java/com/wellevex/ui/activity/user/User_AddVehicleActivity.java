package com.wellevex.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.api.NA_RegeditCarApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.GiftInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.activity.sys.VehicleNo_SetActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Map;

public class User_AddVehicleActivity extends BaseActivity implements TextWatcher, View.OnClickListener{


    private BaseHeader baseHeader;

    private EditText edtVehicleNo;

    private TextView tvProvince;

    private Button btnNext;

    /**
     * Holds the plate of the last accepted submit, which the Handler's redirects use.
     */
    private String carno;

    private CustomProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_addvechicle);
        initTopBar();
        findViews();

        // The API posts its replies to the handler below.
        regeditCarApi = new NA_RegeditCarApi(handler, getApplication());
    }

    private ArrayList<Map<String, Object>> listItem;

    private void findViews() {
        edtVehicleNo = (EditText) findViewById(R.id.edtvechicleno);
        edtVehicleNo.addTextChangedListener(this);
        tvProvince = (TextView) findViewById(R.id.tvProvince);
        tvProvince.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnnext);
        btnNext.setText("保存");
        btnNext.setOnClickListener(this);
        // Each map holds a bound plate under "tvvechicle". When the list is null, the duplicate
        // check is skipped.
        listItem = (ArrayList<Map<String, Object>>) App.getInstance().getData("data");
        // The length filter caps the typed part at 5 characters.
        edtVehicleNo.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(5)});
    }

    private void submit() {
        // The province label text is joined with the typed text, for example "粤" + "B12345".
        String carNo = tvProvince.getText().toString() + edtVehicleNo.getText().toString();
        if(validateCarNo(carNo)){
            // The dialog is created before the request, and any Handler reply dismisses it.
            dialog = DialogUtils.getCustomDialog("操作中……", User_AddVehicleActivity.this);
            carno = carNo;
            regeditCarApi.regeditCar(carNo, "", "", "");
        }
    }

    private boolean validateCarNo(String carNo){
        // The pattern requires one CJK character, five digits or uppercase letters, then one
        // digit, uppercase letter, '|', 学 or 领. Inside brackets '|' is a literal character.
        if(!carNo.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{5}[\\dA-Z|学|领]{1}$")){
            ToastUtils.showWithShortTime("车牌格式不正确", this);
            return false;
        }else{
            if (listItem != null){
                for (Map<String, Object> map :listItem){
                    String boundCarNo = map.get("tvvechicle").toString();
                    // An exact string match with a bound plate rejects the entry.
                    if(carNo.equals(boundCarNo)){
                        ToastUtils.showWithShortTime("车牌已被绑定", this);
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private void initTopBar() {
        baseHeader = (BaseHeader) this.findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("添加车牌号");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
            }
            @Override
            public void onLeftBtnClick() {
                User_AddVehicleActivity.this.finish();
            }
        });
    }

    /**
     * Message codes for the Handler. GET_COUPON is also the request code passed to the gift API.
     */
    public static final int REGIST_CARNO_SUCCESS = 3;
    public static final int REGIST_CARNO_FAILED = 4;
    private static final int GET_COUPON = 2;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages so that no redirect or finish runs after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes whichever dialog is current, including the second one opened in
            // onRegisterSuccess.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case Constants.GET_ERROR:
                    ToastUtils.showWithShortTime(msg.obj.toString(), User_AddVehicleActivity.this);
                    break;
                case REGIST_CARNO_FAILED:
                    // Registration failure sends the user to the getback screen for the same
                    // plate.
                    RedirectUtil.redirectToVehicleNo_GetbackActivity(User_AddVehicleActivity.this, carno);
                    break;
                case REGIST_CARNO_SUCCESS:
                    onRegisterSuccess(msg);
                    break;
                // If the gift lookup fails, the flow still continues to the change-vehicle screen.
                case NA_GetGiftInfoApi.GIFT_ERROR:
                    RedirectUtil.redirectToUser_ChangeVehicleInfoActivity(User_AddVehicleActivity.this, carno);
                    finish();
                    break;
                case GET_COUPON:
                    RedirectUtil.redirectToUser_ChangeVehicleInfoActivity(User_AddVehicleActivity.this, carno);
                    // The gift screen opens on top of the change-vehicle screen with the GiftInfo
                    // carried in msg.obj.
                    RedirectUtil.redirectToGiftActivity(mContext, (GiftInfo)msg.obj);
                    finish();
                    break;
            }
        }
    };

    private NA_RegeditCarApi regeditCarApi;

    private NA_GetGiftInfoApi giftInfoApi;

    private void onRegisterSuccess(Message msg) {
        // Only a stored new-user coupon type of 0 triggers the gift lookup; any other value goes
        // straight on.
        if (LocalStorage.couponType(this, LocalStorage.COUPON_NEW) == 0) {
            if (giftInfoApi == null) {
                giftInfoApi = new NA_GetGiftInfoApi(handler, getApplication());
            }
            giftInfoApi.get(GET_COUPON, Constants.TYPE_NEW);
            dialog = DialogUtils.getCustomDialog("操作中……", User_AddVehicleActivity.this);
        } else {
            RedirectUtil.redirectToUser_ChangeVehicleInfoActivity(this, carno);
            finish();
        }
    }

    /************************************** TextWatcher *********************************************/
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The listener is removed so that setText does not call onTextChanged again without end.
        edtVehicleNo.removeTextChangedListener(this);
        // For example, "ab1o2" becomes "ab12" and then "AB12", and the cursor moves to the end.
        String carnos = s.toString().replaceAll("I", "").replaceAll("i", "").replaceAll("o", "").replaceAll("O", "");
        edtVehicleNo.setText(carnos.toUpperCase());
        edtVehicleNo.setSelection(carnos.length());
        edtVehicleNo.addTextChangedListener(this);
    }
    /**************************************** OnClickListener ****************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProvince:
                // Request code 0 is the one onActivityResult reads.
                Intent intent = new Intent(this, VehicleNo_SetActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btnnext:
                submit();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The "plate" extra from the picker becomes the province prefix of the plate.
                    tvProvince.setText(data.getStringExtra("plate"));
                    break;
                default:
                    break;
            }
        }

    }
}
