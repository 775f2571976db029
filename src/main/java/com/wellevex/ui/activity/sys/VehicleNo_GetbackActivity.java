/*
 * Tells the user that the plate received in the "vehicleNo" extra is already registered and offers
 * to continue to VehicleNo_GetbackMainActivity with that plate. The back button in the header just
 * closes the screen.
 */
package com.wellevex.ui.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.view.BaseHeader;

public class VehicleNo_GetbackActivity extends BaseActivity {
	private String vehicleNo;
	private String mobile;
	
	private TextView tvwmsg1,tvwmsg2;
	private Button btnYes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicleno_act_getback);
		findViews();
	}
	
	private void findViews(){
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				VehicleNo_GetbackActivity.this.finish();
			}
		});
		
		vehicleNo=getIntent().getStringExtra("vehicleNo");
		// Set to an empty string, so the second line is formatted with nothing in place of the
		// number.
		mobile="";
		
		tvwmsg1 = (TextView) findViewById(R.id.tvwmsg1);
		tvwmsg2 = (TextView) findViewById(R.id.tvwmsg2);
		btnYes = (Button) findViewById(R.id.btnYes);
		
		// If the extra is absent, vehicleNo is null and String.format prints "null" in its place.
		tvwmsg1.setText(String.format("注意：您填写的车牌%s已经被注册!您可以尝试：", vehicleNo));
		tvwmsg2.setText(String.format("1.请联系注册用户%s为您授权", mobile));
		
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Forwards the same plate, then finishes so back does not return here.
				RedirectUtil.redirectToVehicleNo_GetbackMainActivity(VehicleNo_GetbackActivity.this, vehicleNo);
				finish();
			}
		});
	}
	
	/**
	 * Click handler that opens VehicleNo_GetbackMainActivity directly, with the plate in the
	 * "vehicleNo" extra, and closes this screen.
	 */
	class SubmitClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(VehicleNo_GetbackActivity.this,VehicleNo_GetbackMainActivity.class);
			intent.putExtra("vehicleNo", vehicleNo);
			startActivity(intent);
			finish();
		}
	}

}
