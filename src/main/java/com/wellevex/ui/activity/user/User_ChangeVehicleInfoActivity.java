/*
 * Edits the brand, model and colour of one plate and saves them to the server. The data is kept in
 * a local cache under "carinfo_" plus the plate. findViews reads that entry to prefill the form,
 * and the handler overwrites it with the server's reply after a successful save. The image is
 * never edited here; it is carried from the cache into each save.
 */
package com.wellevex.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_UpdateCarInfoApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CarInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.google.gson.Gson;

/**
 * 完善车辆信息：刚添加的车牌（extra "vechilceno"）的品牌、型号、颜色。
 * 保存成功后服务器返回的信息（含车辆图片）存在本地，再次打开时显示。
 */
public class User_ChangeVehicleInfoActivity extends BaseActivity {

	private static final int UPDATE_CAR = 1;

	private String carno;
	private EditText edtCarbrand, edtCarmodel, edtColor;
	private String image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_changevehicleinfo);
		// The plate comes from the "vechilceno" extra, under that exact key. It feeds the label,
		// the cache key and the saved CarInfo.
		carno = getIntent().getStringExtra("vechilceno");
		initTopBar();
		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("车辆信息");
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

	private void findViews() {
		((TextView) findViewById(R.id.tvVehicleNo)).setText(carno);
		edtCarbrand = (EditText) findViewById(R.id.edtCarbrand);
		edtCarmodel = (EditText) findViewById(R.id.edtCarmodel);
		edtColor = (EditText) findViewById(R.id.edtColor);
		// For plate "A12345" the key is "carinfo_A12345". The cached JSON is parsed back into a
		// CarInfo.
		CarInfo saved = new Gson().fromJson(LocalStorage.getCache(this, "carinfo_" + carno), CarInfo.class);
		// When saved is null, the fields start empty and image stays null.
		if (saved != null) {
			edtCarbrand.setText(saved.getCarbrand());
			edtCarmodel.setText(saved.getCarmodel());
			edtColor.setText(saved.getColor());
			image = saved.getImage();
		}
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			CarInfo carInfo = new CarInfo();
			carInfo.setCarno(carno);
			carInfo.setCarbrand(edtCarbrand.getText().toString().trim());
			carInfo.setCarmodel(edtCarmodel.getText().toString().trim());
			carInfo.setColor(edtColor.getText().toString().trim());
			// The cached image is sent back unchanged, so saving the text fields keeps whatever
			// image the server last returned.
			carInfo.setImage(image);
			dialog = DialogUtils.getCustomDialog("保存中……", this);
			new NA_UpdateCarInfoApi(handler, getApplication()).update(UPDATE_CAR, carInfo);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case UPDATE_CAR:
				// The reply object is stored as JSON under the same key findViews reads. It
				// therefore has to serialise to something CarInfo can parse back.
				LocalStorage.setCache(User_ChangeVehicleInfoActivity.this, "carinfo_" + carno, new Gson().toJson(msg.obj));
				ToastUtils.showWithShortTime("车辆信息已保存", User_ChangeVehicleInfoActivity.this);
				finish();
				break;
			case Constants.GET_ERROR:
				// On error the form stays open with its input, so the user can try saving again.
				ToastUtils.showWithShortTime(String.valueOf(msg.obj), User_ChangeVehicleInfoActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued replies are dropped so the handler does not write the cache or call finish after
		// destroy.
		handler.removeCallbacksAndMessages(null);
	}
}
