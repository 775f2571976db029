/*
 * Shows an offline map of a parking lot, one ViewPager page and one indicator dot per floor.
 * initResources looks up the saved MapVersionInfo for the intent's parkcode; if its file exists,
 * InitMapThread reads and parses the floors in the background and posts MAP_INIT_COMPLETE, and the
 * handler then builds the pager and dots. When no map is saved, the download button asks
 * GetMapVersionApi for the current version; the reply starts a background download that writes the
 * file, replaces the database row and posts MAP_DOWNLOAD_COMPLETE, which runs initResources again.
 * Background work reports only through handler message codes. The delete action removes both the
 * file and the database row after confirmation.
 */
package com.wellevex.ui.activity.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.GetMapVersionApi;
import com.wellevex.common.App;
import com.wellevex.model.MapVersionInfo;
import com.wellevex.search.tFloor;
import com.wellevex.ui.activity.BaseActivity;
import com.wellevex.ui.fragment.Search_MapFragment;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.view.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class Search_ShowMapActivity extends BaseActivity implements View.OnClickListener {
	public static final int LOCATION_REPLAN_LOCATION = 1003;
	private static final int MAP_INIT_COMPLETE = 1;
	private static final int MAP_DOWNLOAD_COMPLETE = 2;
	private static final int MAP_DOWNLOADING_INFO = 3;
	private static final int MAP_START_INIT = 4;
	private static final int MAP_START_DOWNLOAD = 5;
	private static final int MAP_GET_VERSION = 6;
	private static final int MAP_DOWNLOAD_FAILED = 7;


	// 记录比上次停留的item
	private int lastPosition;
	//原点列表
	private List<TextView> flags;
	// 标签页列表
	private List<String> tabs = null;
	private ViewPager viewPager = null;
	private IndicatorAdapter adapter = null;

	private CustomProgressDialog dialog = null;
	private List<tFloor> floors = null;

	private Button deleteBtn;

	//未下载或下载失败时显示
	private LinearLayout layoutNoMap;
	private ImageView downloadBtn;

	private String mPathString;
	private String mFileName;

	private String parkcode;

	private ProgressWheel progressWheel;
	private LinearLayout imgFlagContainer;

	private SparseArray<Bitmap> bitMaps = new SparseArray<>();

	private MapVersionInfo mapInfo;

	/**
	 * Every message first dismisses any open dialog. The dialog opened for MAP_START_INIT
	 * therefore stays up until the next message, normally MAP_INIT_COMPLETE. MAP_DOWNLOADING_INFO
	 * is accepted but does nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			switch (msg.what) {
			case MAP_INIT_COMPLETE:
				onInitMapFinished();
				break;
			case MAP_START_INIT:
				dialog = DialogUtils.getCustomDialog("正在初始化地图……", Search_ShowMapActivity.this);
				break;
			case MAP_DOWNLOAD_COMPLETE:
				initResources();
				break;
			case MAP_DOWNLOADING_INFO:
				break;
			case MAP_START_DOWNLOAD:
				progressWheel.resetCount();
				progressWheel.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				break;
			case MAP_GET_VERSION://请求地图结束
				onGetMapVersion(msg.obj.toString());
				break;
			case MAP_DOWNLOAD_FAILED:
				progressWheel.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
				ToastUtils.showWithShortTime("获取地图失败！", Search_ShowMapActivity.this);
				break;
			default:
			}
		}
	};

	private OrientationEventListener eventListener;
	private int mOrientation = 0;
	private int mOrientationCompensation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_show_map);
		findViews();
		initResources();
		initTopBar();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initTopBar() {
		BaseHeader header = (BaseHeader) this.findViewById(R.id.headerContainer);
		// mapInfo is set in onCreate only when a downloaded map file was found, so the title shows
		// the park name only in that case.
		header.setMiddleLabel(mapInfo == null ? "查看微地图" : mapInfo.getParkname());
		header.setRightText("删除");
		header.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				// Like the delete button, only while a downloaded map is shown.
				if (deleteBtn.isEnabled())
					Search_ShowMapActivity.this.onDeleteMap();
			}

			@Override
			public void onLeftBtnClick() {
				Search_ShowMapActivity.this.finish();
			}
		});
	}

	private void onInitMapFinished() {
		// A null or empty floor list, including a file that failed to read or parse, gives a toast
		// instead of pages.
		if (floors == null || floors.size() == 0) {
			ToastUtils.showWithShortTime("该停车场没有地图数据", this);
		} else {
			updateViews();
		}
	}

	/**
	 * 初始化地图后更新界面
	 */
	private void updateViews() {
		// A new adapter is built on each successful init. Its page count is tabs.size(), which
		// InitMapThread keeps equal to floors.size().
		adapter = new IndicatorAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		initBottomFlags();

		viewPager.setCurrentItem(0);
		// Called directly so the first dot is focused whether or not the pager reports a page
		// selection for item 0.
		updateFlagsOnPageSelected(0);
	}



	/**
	 * 设置引导小点
	 */
	private void initBottomFlags() {
		// One dot per floor, so flags has the same indices as the pages; old dots are removed
		// first because init runs again after a download.
		flags = new ArrayList<TextView>();

		imgFlagContainer.removeAllViews();
		for (int i = 0; i < floors.size(); i++) {
			TextView img = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ToolsUtils.px2dip(this, 8), ToolsUtils.px2dip(this, 8));
			layoutParams.setMargins(10, 30, 10, 10);

			img.setLayoutParams(layoutParams);
			img.setBackgroundResource(R.drawable.dot_map_blur);

			flags.add(img);

			imgFlagContainer.addView(img);
			imgFlagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		}


	}

	private void findViews() {
		viewPager	= (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new PageChangeListener());

		imgFlagContainer = (LinearLayout) findViewById(R.id.imgFlagContainer);

		deleteBtn 	= (Button)	this.findViewById(R.id.map_delete);
		deleteBtn.setOnClickListener(this);

		layoutNoMap 	= (LinearLayout)	findViewById(R.id.location_no_map);

		downloadBtn		= (ImageView)		findViewById(R.id.location_download_map);
		downloadBtn.setOnClickListener(this);

		progressWheel = (ProgressWheel)findViewById(R.id.progress_bar);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_download_map:
			getMapVersion();
			break;

		case R.id.map_delete:
			onDeleteMap();
			break;
		default:
			break;
		}
	}

	/**
	 * 引导小点选中效果
	 *
	 * @param position
	 */
	public void updateFlagsOnPageSelected(int position) {
		// 更新上一张的引导小点
		if (lastPosition != position) {
			flags.get(lastPosition).setBackgroundResource(R.drawable.dot_map_blur);
		}

		// 更新当前的引导小点
		flags.get(position).setBackgroundResource(R.drawable.dot_map_focus);
	}

	/**
	 * The confirm handler uses mFileName and mapInfo. Both are set when initResources finds a
	 * downloaded file, which is also the only case in which initResources enables the delete
	 * button.
	 */
	private void onDeleteMap(){
		DialogUtils.showMsgDialog(this, "提示", "确定删除此地图？", "删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File file = new File(mFileName);
				if (file.exists()) {
					file.delete();
				}

				// The row is removed by id after the file, so no row is left pointing to a map
				// that is no longer available; finishing closes the screen instead of redrawing
				// it.
				DataSupport.delete(mapInfo.getClass(),mapInfo.getId());
				finish();
			}
		});
	}

	/**
	 * 查找本地已下载的地图并初始化
	 */
	private void initResources() {
		// Also run again after a download, so tabs is rebuilt and the lookup repeats for the new
		// row.
		tabs = new ArrayList<String>();

		Intent intent = getIntent();
		parkcode = intent.getStringExtra("parkcode");

		mPathString = getFilesDir().getAbsolutePath() + "/map/";

		// Only the first row for this parkcode is used. The no-map layout shows when no row exists
		// or its file is missing, and in those cases delete stays disabled.
		List<MapVersionInfo> mapVersionInfos = DataSupport.where("parkcode = ?", String.valueOf(parkcode)).find(MapVersionInfo.class);
		if(mapVersionInfos == null || mapVersionInfos.size() == 0){
			layoutNoMap.setVisibility(View.VISIBLE);
			this.buttonEnable(deleteBtn, false);
		}else {
			MapVersionInfo mapInfo = mapVersionInfos.get(0);

			layoutNoMap.setVisibility(View.GONE);

			// mPathString already ends in "/", so the name holds a double slash. For example,
			// parkcode P01 with version 3 gives ".../map//P01_3", which the file system treats
			// like ".../map/P01_3".
			mFileName = mPathString + "/" + mapInfo.getParkcode() + "_" + mapInfo.getVersion();

			File file = new File(mFileName);
			if (!file.exists()) {
				layoutNoMap.setVisibility(View.VISIBLE);
				this.buttonEnable(deleteBtn, false);
			} else {
				this.mapInfo = mapInfo;
				this.buttonEnable(deleteBtn, true);
				initLocalMap();
			}
		}
	}

	/**
	 * 在后台读取本地地图文件并解析楼层
	 */
	private void initLocalMap() {
		App app = (App) getApplication();

		handler.sendEmptyMessage(MAP_START_INIT); //启动Dialog
		app.execute(new InitMapThread());
	}

	/**
	 * Returns null for an empty array; decodeByteArray also returns null for bytes it cannot
	 * decode.
	 */
	public Bitmap Bytes2Bitmap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}

	// --------------下载停车场地图----------------

	private void getMapVersion(){
		GetMapVersionApi task = new GetMapVersionApi(handler, getApplication());
		task.get(parkcode, MAP_GET_VERSION);
	}

	private void onGetMapVersion(String data){
		try {
			JSONObject json = new JSONObject(data);
			mapInfo = new MapVersionInfo();
			mapInfo.setParkcode(json.getString("parkcode"));
			mapInfo.setParkname(json.getString("parkname"));
			mapInfo.setVersion(json.getString("version"));

			int errorCode = json.getInt("errorcode");
			// Download starts only when errorcode is 0 and the file built from the reply resolves
			// inside the map directory. Any other case, or a missing JSON key, ends at the failure
			// toast below.
			if (errorCode == 0 && isInMapDir(mPathString + "/" + json.getString("parkcode") + "_" + json.getString("version"))) {
				mFileName = mPathString + "/" + json.getString("parkcode") + "_" + json.getString("version");
				// 下载地图
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Any exception from the download, including the explicit 404 and path
							// failures, is turned into MAP_DOWNLOAD_FAILED, which brings back the
							// download button.
							downloadUpdateFile();
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MAP_DOWNLOAD_FAILED);
						}
					}
				});

				App app = (App) getApplicationContext();
				app.execute(thread);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ToastUtils.showWithShortTime("获取地图失败！", Search_ShowMapActivity.this);
	}

	private void downloadUpdateFile() throws Exception {
		// Sent first, so the wheel is reset and shown before any bytes arrive.
		handler.sendEmptyMessage(MAP_START_DOWNLOAD);

		String downloadUrl = "http://www.mapservice.example:8052/Service/GetOfflineMap?parkCode=" + mapInfo.getParkcode() + "&version=" + mapInfo.getVersion();
		// The path is rebuilt from mapInfo and checked again here, independently of the field set
		// by onGetMapVersion.
		String mFileName = mPathString + "/" + mapInfo.getParkcode() + "_" + mapInfo.getVersion();
		if (!isInMapDir(mFileName)) {
			throw new Exception("fail!");
		}
		int totalSize;// 文件总大小
		URL url = new URL(downloadUrl);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(20000);
		httpURLConnection.setReadTimeout(20000);
		totalSize = httpURLConnection.getContentLength();
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream is = httpURLConnection.getInputStream();
		// totalSize is -1 when the server sends no length, so the bytes are collected as they come.
		ByteArrayOutputStream temp = new ByteArrayOutputStream(); // 最后写到这个里面
		byte[] buffer = new byte[1024];
		int n = 0, count = 0, sead = 0;
		while ((n = is.read(buffer)) != -1) {
			temp.write(buffer, 0, n);
			count += n;
			// 更新进度条
			if (totalSize > 0 && count % (20 * 1000) > sead) {
				sead = count % 1000;
				// Progress maps the byte count to 360 degrees and to a percentage. For example,
				// 100000 of 200000 bytes gives 180 and "50%".
				progressWheel.setProgress(count * 360 / totalSize);
				progressWheel.setText(count * 100 / totalSize + "%");
			}
		}
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		is.close();

		// 下载之后保存文件
		File dirFile = new File(mPathString);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		FileOutputStream fos = null;
		fos = new FileOutputStream(mFileName);
		// The whole body is held in memory and written in one go, so a partial file is only left
		// if this write itself fails.
		fos.write(temp.toByteArray());
		fos.close();
		//删除其他版本
		DataSupport.deleteAll(MapVersionInfo.class, "parkcode = ?", mapInfo.getParkcode());
		// Earlier rows for the park are deleted before this save. saveThrows raises on failure,
		// and that reaches the catch that posts MAP_DOWNLOAD_FAILED.
		mapInfo.saveThrows();

		Message downLoadMsg = new Message();
		downLoadMsg.what = MAP_DOWNLOAD_COMPLETE;
		handler.sendMessage(downLoadMsg);
	}

	/**
	 * Both paths are canonicalised, so "." and ".." parts and doubled slashes are resolved before
	 * the prefix test. For example, a parkcode of "../x" resolves to ".../files/x_3" and is
	 * rejected. The added separator also stops a sibling such as ".../mapX" from matching.
	 */
	private boolean isInMapDir(String path) {
		try {
			String base = new File(mPathString).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将acticity中的button设置为可用或不可用
	 * @param button
	 * @param enabled true:可用;false:不可用
	 */
	private void buttonEnable(Button button, boolean enabled){
		button.setEnabled(enabled);
		if(enabled) button.setBackgroundResource(R.drawable.bg_button);
		else 	 button.setBackgroundResource(R.drawable.bg_btn_disable);
		// setBackgroundResource takes on the drawable's padding, so the padding is reset to zero
		// after the swap.
		button.setPadding(0, 0, 0, 0);
	}

	private class IndicatorAdapter extends FragmentStatePagerAdapter {
		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Search_MapFragment fragment = null;
			if (floors == null) {
				return null;
			}

			// SparseArray.get returns null for a position with no stored bitmap, and that null is
			// passed on to the fragment.
			Bitmap bit = bitMaps.get(position);

			fragment = Search_MapFragment.newInstance(floors.get(position),bit);

			return fragment;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position % tabs.size());
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 更新选中的状态
			updateFlagsOnPageSelected(position);
			lastPosition = position;
		}
	}
	private class InitMapThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				// Runs off the main thread. The whole file is read into one array sized from
				// available(), then handed to tFloor.GetFloors.
				FileInputStream fin = new FileInputStream(mFileName);
				byte[] data = new byte[fin.available()];
				fin.read(data);
				fin.close();

				// Cleared before filling, so tabs ends up holding one floor name for each parsed
				// floor, in floor order.
				tabs.clear();
				floors 	= tFloor.GetFloors(data);

				for (int i = 0; i < floors.size(); i++) {
					tFloor floor = floors.get(i);
					tabs.add(floor.FloorName);
				}

				handler.sendEmptyMessage(MAP_INIT_COMPLETE);
			} catch (Exception e) {
				AppLog.e(e);
				// Ends the init dialog; with no floors read it says the park has no map data.
				handler.sendEmptyMessage(MAP_INIT_COMPLETE);
			}
		}
	}
}
