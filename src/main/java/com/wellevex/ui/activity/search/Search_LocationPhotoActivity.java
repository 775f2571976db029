/*
 * Shows a photo kept in local storage, or opens the camera when no saved photo file exists, then
 * saves each new picture and stores its path. A camera result is decoded from the returned URI's
 * file path, falling back to the "data" bitmap extra, then displayed and saved through saveImg.
 * The clear button deletes the photo, tells the media scanner, and forgets the stored path. If the
 * search coupon type is 0 and a network is up, it then asks NA_GetGiftInfoApi for gift info, and
 * the handler opens the gift screen from the reply. Otherwise, and on back, it returns to the main
 * activity.
 */
package com.wellevex.ui.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevex.R;
import com.wellevex.api.NA_GetGiftInfoApi;
import com.wellevex.common.Constants;
import com.wellevex.model.GiftInfo;
import com.wellevex.search.LocationInfo;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class Search_LocationPhotoActivity extends BaseActivity{

	/**
	 * Request code for the camera intent; onActivityResult only handles results carrying this
	 * code.
	 */
	public static final int ACTION_TAKING_PHOTO = 1;
	/**
	 * Message code the gift-info request is made with and the handler switches on; a reply with it
	 * must carry a GiftInfo in msg.obj.
	 */
	private static final int GET_COUPON_INFO = 2;

	private ImageView locationImg;
	private Button clearBtn;
	private TextView retakeTv;

	private String currentImagePath_;
	
	private CustomProgressDialog dialog = null;
	private NA_GetGiftInfoApi couponInfoApi;
	/**
	 * dispatchMessage is overridden, so messages are handled here directly rather than through
	 * handleMessage. A GIFT_ERROR reply leads back to the main activity through onBackPressed.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_COUPON_INFO:
				RedirectUtil.redirectToGiftActivity(Search_LocationPhotoActivity.this, (GiftInfo)msg.obj);
				finish();
				break;
			case NA_GetGiftInfoApi.GIFT_ERROR:
				onBackPressed();
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act_photo);

		findviews();
		initTopBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, not only on first creation.
		onSC_TakePicturesPageView();
	}

	private void initTopBar() {
		BaseHeader header = (BaseHeader) this.findViewById(R.id.headerContainer);
		header.setMiddleLabel("爱车位置");

		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				// Goes to the main activity explicitly and finishes, rather than popping back to
				// whatever screen opened this one.
				RedirectUtil.redirectToMainActivity(Search_LocationPhotoActivity.this);
				finish();
			}
		});
	}

	private void findviews(){
		locationImg = (ImageView)	findViewById(R.id.location_photo_img);
		clearBtn	= (Button)		findViewById(R.id.location_photo_clear);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSC_TakePicturesFinish();
				// The file is deleted before the stored path is cleared, so the path is still
				// readable here.
				File pictureFile = new File(LocalStorage.locationPhoto(Search_LocationPhotoActivity.this));
				if (pictureFile.exists()) {
					pictureFile.delete();

					// The broadcast follows the deletion so the media scanner drops its entry for
					// the removed file.
					Uri uri = Uri.fromFile(pictureFile);
					Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					sendBroadcast(i);
				}
				LocalStorage.setLocationPhoto(Search_LocationPhotoActivity.this, null);
				// Gift info is only requested for coupon type 0 with a connection; any other case
				// goes straight to the main activity.
				if (LocalStorage.couponType(Search_LocationPhotoActivity.this, LocalStorage.COUPON_SEARCH) == 0
						&& NetWorkUtils.isNetworkConnected(Search_LocationPhotoActivity.this)) {
					// Created once and reused, so repeated taps share one API object and the same
					// handler.
					if(couponInfoApi == null) {
						couponInfoApi = new NA_GetGiftInfoApi(handler,getApplication());
					}
					couponInfoApi.get(GET_COUPON_INFO,GET_COUPON_INFO);
					dialog = DialogUtils.getCustomDialog("正在获取...", Search_LocationPhotoActivity.this);
				} else {
					RedirectUtil.redirectToMainActivity(Search_LocationPhotoActivity.this);
					finish();
				}
			}
		});
		retakeTv	= (TextView) 	findViewById(R.id.location_photo_retake);
		retakeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSC_TakePicturesRe();
				takePhoto();
			}
		});


		// Decides the start state: with no stored path or a missing file the camera opens at once,
		// otherwise the saved photo is loaded into the view.
		String filePath = LocalStorage.locationPhoto(this);
		File photoFile = new File(filePath);
		if(TextUtils.isEmpty(filePath) || !photoFile.exists()){
			takePhoto();
		}else {
			Picasso.with(this).load(photoFile).into(locationImg);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK camera result for ACTION_TAKING_PHOTO that carries a URI or extras is
		// handled; a cancelled capture leaves the current image as it is.
		if (resultCode == Activity.RESULT_OK && (requestCode == ACTION_TAKING_PHOTO)
				&& (data.getData() != null || data.getExtras() != null)) {
			Uri thumbnailUri = data.getData();
			Bitmap bitmap = null;
			if (thumbnailUri != null) {
				// First try: decode the image straight from the file path of the returned URI.
				bitmap = BitmapFactory.decodeFile(thumbnailUri.getPath());
			}
			// Fallback when there was no URI or it did not decode: use the bitmap in the "data"
			// extra.
			if (bitmap == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmap = (Bitmap) bundle.get("data");
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "找不到图片", Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			// Reached when neither source gave a bitmap; nothing is shown or saved.
			if (bitmap == null) {
				ToastUtils.showWithShortTime("图片获取失败",this);
			} else {
				locationImg.setImageBitmap(bitmap);
				saveImg(bitmap);
			}
		}
	}

	/**
	 * Every stored LocationInfo row is removed before the new photo path is recorded, so older
	 * location records do not outlive the new photo.
	 */
	private void saveImg(Bitmap bitmap){
		String uri = ImageUtils.saveImg(bitmap,this);
		DataSupport.deleteAll(LocationInfo.class);
		LocalStorage.setLocationPhoto(this, uri);
	}

	private void takePhoto(){
		// The camera is only launched when external storage is mounted; otherwise a toast is shown
		// and no capture starts.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, ACTION_TAKING_PHOTO);
		} else {
			Toast.makeText(Search_LocationPhotoActivity.this, "sdcard不可用",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a unique .png in Constants.PIC_DIR, creating the directory if needed; createTempFile
	 * adds random characters after the timestamp prefix, so two calls in the same second still get
	 * different files.
	 */
	public File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
		File storageDir=new File(Constants.PIC_DIR);
		if(!storageDir.exists()){
			storageDir.mkdirs();
		}
		File image = File.createTempFile(
				timeStamp,  /* prefix */
				".png",         /* suffix */
				storageDir      /* directory */
		);

		return image;
	}

	@Override
	public void onBackPressed() {
		RedirectUtil.redirectToMainActivity(this);
		finish();
	}
}
