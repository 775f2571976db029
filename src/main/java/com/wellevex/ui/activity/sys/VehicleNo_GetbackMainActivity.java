/*
 * Collects a mobile number, a plate number, a 4-digit SMS code and a cropped photo, then uploads
 * the photo and sends a find-car request built from the plate and the string the upload returns. A
 * photo comes from the camera or the gallery and goes through a square 200x200 crop activity. The
 * cropped bitmap is saved to a private file, and its path is kept in CAPTURE_PICTURE_LOCATION. One
 * Handler receives every async result: a finished upload triggers the find request, the find
 * result shows a dialog that closes the screen, and a failed SMS send unlocks the code button. A
 * 60-second countdown locks the code button and the mobile field while an SMS listener fills in
 * the code.
 */
package com.wellevex.ui.activity.sys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevex.R;
import com.wellevex.api.NA_FindCarApi;
import com.wellevex.api.V3_SmsSendApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.service.QiNiuUploadImageService;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ISmsCompleted;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.SMSCompletedEventArgs;
import com.wellevex.utils.SmsCompleteManager;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.ActionSheetDialog;
import com.wellevex.view.BaseHeader;

import java.io.File;
import java.io.IOException;

/**
 * <b>找回车牌</b><br>
 */
public class VehicleNo_GetbackMainActivity extends BaseActivity implements View.OnClickListener,ISmsCompleted {
	private static final int GET_VALIDATECODE=6;
	private static final int REQUEST_CODE_FINDCAR=7;
	private static final int REQUEST_CODE_PHOTO = 8;
	private Context context;
	private Account user;
	private ImageView imgphoto;
	private EditText edvmobile,edvvehicleno, edvVerify;
	private LinearLayout linearLayoutvehicleback;
	private Button btnAddphoto,btnGetVerityNo,btnYes;
	private TimeCount timeCount;
	private NA_FindCarApi findCarApi;
	private String vehicleNo;
	/**
	 * Dismisses the progress dialog before any branch, so every result ends the submitting state.
	 * The what values are the request codes handed to the upload service, the find API and the SMS
	 * API. GET_ERROR shows the error text and closes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(msg.obj.toString(), context);
				VehicleNo_GetbackMainActivity.this.finish();
				break;
			// The upload service reports under REQUEST_CODE_PHOTO, and its obj becomes the image
			// string for the find request, so finding runs only after a successful upload.
			case REQUEST_CODE_PHOTO:
				find(msg.obj.toString());
				break;
			case REQUEST_CODE_FINDCAR:
				DialogUtils.showConfirmDialog(VehicleNo_GetbackMainActivity.this,
						msg.obj.toString(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								VehicleNo_GetbackMainActivity.this.finish();
							}
						}, true);
				break;
			case GET_VALIDATECODE:
				handleSmsSendApiResult(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		// Drops pending results so a late network reply does not touch the views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		user = ((App) getApplication()).getAccount();
		setContentView(R.layout.vehicleno_act_getbackmain);
		findViews();
	}

	private void findViews() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("找回车牌号");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
			@Override
			public void onRightBtnClick() {

			}

			@Override
			public void onLeftBtnClick() {
				VehicleNo_GetbackMainActivity.this.finish();
			}
		});
		try {
			vehicleNo = getIntent().getStringExtra("vehicleNo");
		}catch (Exception e){
			vehicleNo="";
		}
		imgphoto = (ImageView) findViewById(R.id.imgphoto);
		edvmobile = (EditText) findViewById(R.id.edvmobile);
		edvvehicleno = (EditText) findViewById(R.id.edvvehicleno);
		edvVerify = (EditText) findViewById(R.id.edvVerify);
		linearLayoutvehicleback=(LinearLayout)findViewById(R.id.linearLayoutvehicleback);
		btnAddphoto=(Button)findViewById(R.id.btnAddphoto);
		btnGetVerityNo=(Button)findViewById(R.id.btnGetVerityNo);
		btnYes=(Button)findViewById(R.id.btnYes);
		btnAddphoto.setOnClickListener(this);
		btnGetVerityNo.setOnClickListener(this);
		btnYes.setOnClickListener(this);
		edvmobile.setText(user.getMobile());
		edvvehicleno.setText(vehicleNo);
		// The plate field is enabled only when no plate was passed in; a null extra counts as
		// empty here as well.
		if(TextUtils.isEmpty(vehicleNo)){
			edvvehicleno.setEnabled(true);
		}
	}
/**
 * 请求验证码接口返回数据处理
 * @param msg
 */
	private void handleSmsSendApiResult(Message msg) {
		int state;
		// obj is an Integer status where 0 means sent; any other value reports failure and ends
		// the countdown early through cancelTimer.
		state = (Integer)msg.obj;
		String mobile=edvmobile.getText().toString();
		if (state != 0) {
			onSmsEvent(mobile, -1);
			ToastUtils.showWithShortTime("验证码发送失败，请检查手机号填写是否正确",this);
			cancelTimer();
		}else{
			ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收",this);
		}
	}
	/**
	 * 拍照
	 */
	private void selectFromCamera() {
		File imageFile = null;
		try {
			// Cleared first so that a failed file creation leaves no stale path for
			// onActivityResult to crop.
			avatarPath_="";
			imageFile = ImageUtils.createImageFile(this);
			avatarPath_=imageFile.getAbsolutePath();
			Intent takePictureIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file instead of returning a thumbnail, and
			// onActivityResult reads the path back from avatarPath_.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imageFile));
			startActivityForResult(takePictureIntent, TAKE_SMALL_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.showWithShortTime("文件创建失败",this);
		}
	}
	private String avatarPath_;
	private Uri imageUri;
	/**
	 * The path that submit validates and uploads; after a successful crop it points to the saved
	 * cropped file, not the source image.
	 */
	private String CAPTURE_PICTURE_LOCATION;
	private static final int TAKE_SMALL_PICTURE = 2;
	private static final int CHOOSE_SMALL_PICTURE = 3;
	private static final int PHOTO_PICKED_WITH_DATA = 4;
	/**
	 * 从图库中选择图片
	 */
	private void selectFromGallery() {
		Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
		openGalleryIntent.setType("image/*");
		startActivityForResult(openGalleryIntent, CHOOSE_SMALL_PICTURE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the previous picture path stays in place.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
				case TAKE_SMALL_PICTURE:
					CAPTURE_PICTURE_LOCATION=avatarPath_;
					if(!TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION))
						cropImageUri(Uri.fromFile(new File(CAPTURE_PICTURE_LOCATION)), 200, 200);
					break;
				case CHOOSE_SMALL_PICTURE:
					// The gallery returns a content URI; it is turned into a file path so that
					// Uri.fromFile can build the crop input.
					CAPTURE_PICTURE_LOCATION = ImageUtils.getFilePath(this,data.getData());
					cropImageUri(Uri.fromFile(new File(CAPTURE_PICTURE_LOCATION)),200,200);
					break;
				case PHOTO_PICKED_WITH_DATA:// 裁剪后返回的
					if (null != data) {
						// The crop was requested with return-data, so the cropped bitmap arrives
						// in the "data" extra rather than as a file.
						Bitmap bitmap = data.getExtras().getParcelable("data");
						try {
							File avatarCropedPictureFile = ImageUtils.createImageFileInPrivateDirectory(this);
							if (avatarCropedPictureFile != null) {
								boolean isSave = ImageUtils.storeBitmap(bitmap,avatarCropedPictureFile);
								// Only a saved bitmap updates the preview and the path; if saving
								// fails, the path still names the uncropped source.
								if (isSave) {
									showpicture(bitmap);
									CAPTURE_PICTURE_LOCATION=avatarCropedPictureFile.getAbsolutePath();
								}
							}
						} catch (IOException e) {
							AppLog.e(e);
						}
					}
					break;
			}
		}
	}

	private void cropImageUri(Uri uri, int outputX, int outputY) {
		try {
			// Uses the camera app's crop action. Where no activity handles it, a toast is shown
			// and the uncropped path stays selected.
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// An aspect of 1:1 with outputX and outputY of 200 gives a 200x200 square.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showWithShortTime("设备不支持裁剪功能",this);
		}
	}
	/**
	 * A null bitmap hides the preview and shows the placeholder layout again.
	 */
	private void showpicture(Bitmap bitmap){
		if (bitmap == null) {
			imgphoto.setVisibility(View.GONE);
			linearLayoutvehicleback.setVisibility(View.VISIBLE);
		}
		else{
			imgphoto.setImageBitmap(bitmap);
			imgphoto.setVisibility(View.VISIBLE);
			linearLayoutvehicleback.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the same button and field state as TimeCount.onFinish, and also stops the countdown
	 * and SMS listening.
	 */
	private void cancelTimer(){
		SmsCompleteManager.Instance.removeListener(this);
		if (timeCount != null) {
			timeCount.cancel();
		}
		btnGetVerityNo.setText("获取");
		btnGetVerityNo.setClickable(true);
		edvmobile.setFocusableInTouchMode(true);
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
		btnGetVerityNo.setPadding(0, 0, 0, 0);
	}
	private void startToTimer(){
		// One TimeCount is reused: 60000 ms in total with 1000 ms ticks, so the button shows the
		// whole seconds that remain.
		if (timeCount == null) {
			timeCount = new TimeCount(60 * 1000, 1000);
		}
		timeCount.start();
		btnGetVerityNo.setBackgroundResource(R.drawable.bg_btn_disable);
		btnGetVerityNo.setPadding(0,0,0,0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnYes:
				submit();
				break;
			case R.id.btnGetVerityNo:
				getValidateCode();
				break;
			case R.id.btnAddphoto:
				addPhoto();
				break;
			default:
				break;
		}
	}

	private void addPhoto() {
		DialogUtils
				.showPicActionSheet(
						VehicleNo_GetbackMainActivity.this,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								switch (which) {
									case 0:
										selectFromCamera();
										break;
									case 1:
										selectFromGallery();
										break;
									default:
										break;
								}
							}
						});
	}

	private void submit() {
		// The dialog stored here is dismissed by the handler when the upload or find result
		// arrives.
		if (validateForm()) {
			dialog=DialogUtils.getCustomDialog("提交中……", VehicleNo_GetbackMainActivity.this);

			QiNiuUploadImageService service = new QiNiuUploadImageService(handler, CAPTURE_PICTURE_LOCATION, REQUEST_CODE_PHOTO);
			((App) getApplication()).execute(service);
		}
	}

	private void find(String imgurl) {
		// Created on first use and reused for later submits.
		if(findCarApi==null){
			findCarApi=new NA_FindCarApi(handler,getApplication());
		}
		findCarApi.find(REQUEST_CODE_FINDCAR, edvvehicleno.getText().toString(), imgurl);
	}

	private boolean validateForm(){
		// Needs 11 digits: a 1, then 1-9, then nine more digits. "13800000000" passes;
		// "10800000000" fails on the second digit.
		if(!edvmobile.getText().toString().matches("1[1-9]{1}[0-9]{9}")) {
			ToastUtils.showWithShortTime("手机号格式不正确", context);
			return false;
		}else if(!edvvehicleno.getText().toString().matches("^[\\u4E00-\\u9FA5][\\dA-Z]{5}[\\dA-Z|学|领]{1}$")) {
			ToastUtils.showWithShortTime("车牌格式不正确", context);
			return false;
		}
		else if(!edvVerify.getText().toString().matches("[0-9]{4}")) {
			ToastUtils.showWithShortTime("验证码只能是4位数字", context);
			return false;
		}else if(TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION)){
			ToastUtils.showWithShortTime("还未添加证件照片", context);
			return false;
		}else{
			File file=new File(CAPTURE_PICTURE_LOCATION);
			if(!file.exists()){
				ToastUtils.showWithShortTime("还未添加证件照片", context);
				return false;
			}
		}
		return true;
	}

	private void getValidateCode() {
		final String mobile=edvmobile.getText().toString();
		// Uses the same pattern as validateForm, so a code is only requested for a number that
		// submit would accept.
		if(!mobile.matches("1[1-9]{1}[0-9]{9}")) {
			ToastUtils.showWithShortTime("请先检查手机号码填写是否正确",this);
			return;
		}
		// The timer and the listener are started before the request, so the button is locked at
		// once; GET_VALIDATECODE routes the reply to handleSmsSendApiResult.
		if(NetWorkUtils.isNetWorkConnectedWithTips(this)) {
			startToTimer();
			SmsCompleteManager.Instance.addCompletedListener(this);
			this.onSmsEvent(mobile, 1);
			new V3_SmsSendApi(handler, getApplication(),mobile, GET_VALIDATECODE).getData();
		}
	}
	@Override
	public void DoEvent(SMSCompletedEventArgs event) {
		edvVerify.setText(event.GetVerityNo());
		SmsCompleteManager.Instance.removeListener(this);

	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			SmsCompleteManager.Instance.removeListener(VehicleNo_GetbackMainActivity.this);
			btnGetVerityNo.setText("获取");
			btnGetVerityNo.setClickable(true);
			edvmobile.setFocusableInTouchMode(true);
			btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
			btnGetVerityNo.setPadding(0, 0, 0, 0);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetVerityNo.setClickable(false);
			edvmobile.setFocusableInTouchMode(false);
			btnGetVerityNo.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
