/*
 * Shows the profile and changes the avatar. Text fields are edited on the shared info-setting
 * screen and reloaded from App in onStart. The avatar takes several steps: camera or gallery, then
 * a 200×200 crop that returns a bitmap, then a PNG saved in the cache directory. That file is
 * uploaded on App's executor, the returned URL goes to the head-photo API, and the confirmed URL
 * is finally written into the Account. The upload step and the account-update step each report to
 * the same Handler, and errors from either step restore the last confirmed avatar.
 */
package com.wellevex.ui.activity.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_UpdateHeadPhotoApi;
import com.wellevex.api.V3_UserUpdateApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.service.QiNiuUploadImageService;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ImageUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.ActionSheetDialog;
import com.wellevex.view.BaseHeader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * 个人资料：头像、昵称、真实姓名、驾驶证号、手机号
 */
public class User_UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are request codes for the camera, the gallery and the crop activities. They are
	 * separate from the handler codes below.
	 */
	private static final int TAKE_SMALL_PICTURE = 2;
	private static final int CHOOSE_SMALL_PICTURE = 3;
	private static final int PHOTO_PICKED_WITH_DATA = 4;
	/** handler：头像上传完成（obj 为图片地址）、头像更新完成（obj 为新头像地址） */
	private static final int UPLOAD_AVATAR = 5;
	private static final int UPDATE_HEAD = 6;

	private ImageView ivAvatar;
	private TextView tvNickname, tvRealname, tvDriverlicence, tvMobile;
	private Account account;
	/**
	 * This path is set before the camera starts and read when the photo comes back, because the
	 * camera writes to that file rather than returning data.
	 */
	private String avatarPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_userinfo);
		initTopBar();
		findViews();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("个人资料");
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
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvRealname = (TextView) findViewById(R.id.tvRealname);
		tvDriverlicence = (TextView) findViewById(R.id.tvDriverlicence);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		findViewById(R.id.layoutAvatar).setOnClickListener(this);
		findViewById(R.id.layoutNickname).setOnClickListener(this);
		findViewById(R.id.layoutRealname).setOnClickListener(this);
		findViewById(R.id.layoutDriverlicence).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 从修改界面返回时显示最新资料
		account = App.getInstance().getAccount();
		showAvatar();
		tvNickname.setText(account.getNickname());
		tvRealname.setText(account.getRealname());
		tvDriverlicence.setText(account.getDriverlicence());
		tvMobile.setText(account.getMobile());
	}

	/**
	 * An empty image URL shows the default avatar. Picasso also falls back to the default while
	 * loading and when loading fails.
	 */
	private void showAvatar() {
		if (!TextUtils.isEmpty(account.getImg())) {
			Picasso.with(this).load(account.getImg()).placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar).into(ivAvatar);
		} else {
			ivAvatar.setImageResource(R.drawable.ic_avatar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutAvatar:
			DialogUtils.showPicActionSheet(this, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Sheet item 0 opens the camera and item 1 opens the gallery. Any other index
					// does nothing.
					if (which == 0) {
						selectFromCamera();
					} else if (which == 1) {
						selectFromGallery();
					}
				}
			});
			break;
		case R.id.layoutNickname:
			// Each field opens the same info-setting screen with its own update type, title,
			// current value and hint. The new value appears through onStart when the user returns.
			RedirectUtil.redirectToInfoSettingActivity(this, V3_UserUpdateApi.TYPE_UPDATE_NICKNAME, "修改昵称",
					account.getNickname(), "请输入昵称");
			break;
		case R.id.layoutRealname:
			RedirectUtil.redirectToInfoSettingActivity(this, V3_UserUpdateApi.TYPE_UPDATE_REALNAME, "真实姓名",
					account.getRealname(), "请输入真实姓名");
			break;
		case R.id.layoutDriverlicence:
			RedirectUtil.redirectToInfoSettingActivity(this, V3_UserUpdateApi.TYPE_UPDATE_DRIVERNO, "驾驶证号",
					account.getDriverlicence(), "请输入驾驶证号");
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照
	 */
	private void selectFromCamera() {
		try {
			// The path is cleared first, so a failed file creation leaves no earlier path behind.
			// onActivityResult skips cropping when the path is empty.
			avatarPath = "";
			File imageFile = ImageUtils.createImageFile(this);
			avatarPath = imageFile.getAbsolutePath();
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is asked to write the full photo into the created file.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(takePictureIntent, TAKE_SMALL_PICTURE);
		} catch (IOException e) {
			ToastUtils.showWithShortTime("文件创建失败", this);
		}
	}

	/**
	 * 从图库中选择图片
	 */
	private void selectFromGallery() {
		Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
		openGalleryIntent.setType("image/*");
		startActivityForResult(openGalleryIntent, CHOOSE_SMALL_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at any step of camera, gallery or crop ends the avatar flow with nothing
		// changed.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case TAKE_SMALL_PICTURE:
			if (!TextUtils.isEmpty(avatarPath))
				cropImageUri(Uri.fromFile(new File(avatarPath)));
			break;
		case CHOOSE_SMALL_PICTURE:
			// The gallery returns a content URI. ImageUtils turns it into a file path so the crop
			// gets a file URI.
			cropImageUri(Uri.fromFile(new File(ImageUtils.getFilePath(this, data.getData()))));
			break;
		case PHOTO_PICKED_WITH_DATA:// 裁剪后返回的
			if (data != null) {
				// With "return-data" set, the cropped image comes back as the bitmap extra "data".
				Bitmap bitmap = data.getExtras().getParcelable("data");
				uploadAvatar(bitmap);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪成 200×200 的头像
	 */
	private void cropImageUri(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// An aspect of 1:1 and an output of 200 by 200 give a square 200×200 pixel avatar.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showWithShortTime("设备不支持裁剪功能", this);
		}
	}

	/**
	 * 头像存到 Constants.CACHE_DIR 后上传，得到地址再更新到账号
	 */
	private void uploadAvatar(Bitmap bitmap) {
		File dir = new File(Constants.CACHE_DIR);
		dir.mkdirs();
		File avatarFile = new File(dir, Constants.FILENAME_AVATAR + ".png");
		if (bitmap == null || !ImageUtils.storeBitmap(bitmap, avatarFile)) {
			ToastUtils.showWithShortTime("图片获取失败", this);
			return;
		}
		// The new bitmap is shown at once, before upload. On any error the handler calls
		// showAvatar, which puts back the account's confirmed image.
		ivAvatar.setImageBitmap(bitmap);
		dialog = DialogUtils.getCustomDialog("上传中……", this);
		((App) getApplication()).execute(new QiNiuUploadImageService(handler, avatarFile.getAbsolutePath(), UPLOAD_AVATAR));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case UPLOAD_AVATAR:
				// The handler has just dismissed the dialog, so a new one covers the second step,
				// the account update.
				dialog = DialogUtils.getCustomDialog("上传中……", User_UserInfoActivity.this);
				// msg.obj from the upload service is the uploaded image URL, sent as the new head
				// photo.
				new NA_UpdateHeadPhotoApi(handler, getApplication()).update(UPDATE_HEAD, msg.obj.toString());
				break;
			case UPDATE_HEAD:
				// Only after the server confirms is the URL written into the shared account and
				// account.update called, so the profile and App stay in step.
				account.setImg(msg.obj.toString());
				account.update(account.getId());
				showAvatar();
				ToastUtils.showWithShortTime("头像修改成功", User_UserInfoActivity.this);
				break;
			case Constants.GET_ERROR:
				ToastUtils.showWithShortTime(String.valueOf(msg.obj), User_UserInfoActivity.this);
				showAvatar();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops pending upload or update replies so they do not touch a destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
}
