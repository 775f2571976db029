/*
 * Scanner screen built on CaptureActivity: each decoded string goes to QRcodeUtils.handleQRcode,
 * and a checkbox toggles the light. The two public lookup methods store a base URL, a page title
 * and a query parameter name, show a loading dialog and request the owner's plate list. The
 * handler then dismisses the dialog, builds the final URL from those stored fields, opens it in
 * the web browser screen and finishes.
 */
package com.wellevex.ui.activity.qrcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.wellevex.R;
import com.wellevex.api.NA_GetCarnosApi;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.QRcodeUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 类说明: 二维码扫描界面
 */
public class QRcodeActivity extends CaptureActivity {
	/**
	 * Passed to NA_GetCarnosApi and expected back as msg.what.
	 */
	private final int REQUESTCODE_GET_CARNOS = 0x01;
	
	private String baseUrl;
	private String carnoParamName = "";
	private String title;
	private	CustomProgressDialog dialog;
	private CheckBox switchBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_activity_code);
		
		switchBtn = (CheckBox) findViewById(R.id.switchBtn);
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// light() runs on every change, so each toggle flips the light. Only the label and
            	// the onSC_SysLight call depend on the new state.
            	light();
            	if (isChecked) {
            		onSC_SysLight();
                	switchBtn.setText("关灯");
				} else {
					switchBtn.setText("开灯");
				}
            }
        });
		initTopBar();
		initQRcode();
	}
	
	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("二维码扫描");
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
	
	/**
	 * 二维码解析
	 * @param result 扫描结果
	 */
	@Override
	public void handleDecode(String result) {
		QRcodeUtils.handleQRcode(this,result);
	}
	
	private Handler handler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Any reply closes the loading dialog, including one whose what is not handled below.
	        if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
	        switch(msg.what){
	        case REQUESTCODE_GET_CARNOS:
	        	handlerGetCarNosResult(msg);
	        	break;
	        }
	    }
	};

	private void handlerGetCarNosResult(Message msg){//抵扣券、储值卡充值获取车牌号
		ArrayList<String> listItem = (ArrayList<String>) msg.obj;
		// Builds a comma list from the plates. For example, ["A123", "B456"] prints as "[A123,
		// B456]", loses its brackets, then its spaces, and URL-encodes to "A123%2CB456". A null or
		// empty list leaves the value empty, so the URL ends with the parameter name and "=". An
		// encoding error also empties it.
		String listItemStr = "";
		if(listItem==null || listItem.size()==0);
		else
			listItemStr = listItem.toString();
		//去除多余的[]符号
		if(listItemStr.length() > 2){
			listItemStr = listItemStr.substring(1, listItemStr.length()-1).trim();
			if (!TextUtils.isEmpty(listItemStr)) {
				try {//URLEncode
					listItemStr=URLEncoder.encode(listItemStr.replaceAll(" ", ""),"utf-8");
				} catch (Exception e) {
					listItemStr = "";
				}
			}
		}
		RedirectUtil.redirectToWebBrower(QRcodeActivity.this, title, baseUrl+"&"+carnoParamName+"="+listItemStr);
		finish();
	}
	
	
	/**
	 * 查询车牌号列表。抵扣券领取时调用
	 */
	public void getCarNoList(String baseUrl){
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			// These fields are set before the request so the handler can read them; a later call
			// overwrites them.
			this.baseUrl = baseUrl;
			title = "领取抵扣券";
			carnoParamName = "carno";
			dialog =  DialogUtils.getCustomDialog("加载中……",this);
			new NA_GetCarnosApi(handler, this.getApplication(), REQUESTCODE_GET_CARNOS).getOwner();
		}
	}
	
	/**
	 * 查询电子车牌列表。储值卡充值时调用
	 * @param baseUrl	
	 */
	public void getCarNosForRecharge(String baseUrl){
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			this.baseUrl = baseUrl;
			title = "储值卡充值";
			carnoParamName = "vehicles";
			dialog =  DialogUtils.getCustomDialog("加载中……",this);
			new NA_GetCarnosApi(handler, this.getApplication(), REQUESTCODE_GET_CARNOS).getOwner();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If the box was checked, unchecking it fires the listener, which calls light() once more
		// and resets the label to the off text.
		switchBtn.setChecked(false);
	}
}
