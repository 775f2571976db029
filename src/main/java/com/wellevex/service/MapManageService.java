/*
 * Keeps a local copy of each park's offline map up to date. getMapVersion asks GetMapVersionApi
 * for the latest version, and the reply arrives on the main-thread handler. onGetMapVersion parses
 * it and, if no file for that park and version exists yet, hands download to the app's background
 * executor. download streams the map into the file and then replaces the stored version record for
 * that park.
 */
package com.wellevex.service;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellevex.api.GetMapVersionApi;
import com.wellevex.common.App;
import com.wellevex.model.MapVersionInfo;
import com.wellevex.utils.AppLog;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 离线地图管理：车辆入场时在后台下载该停车场的最新微地图（files/map/&lt;parkcode&gt;_&lt;version&gt;）
 */
public class MapManageService {
	private static final int GET_MAP_VERSION = 1;
	private static MapManageService instance;
	private final Application application;

	/**
	 * Bound to the main looper, so replies are handled on the UI thread whatever thread created
	 * the service.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_MAP_VERSION) {
				onGetMapVersion(msg.obj.toString());
			}
		}
	};

	private MapManageService(Context context) {
		application = (Application) context.getApplicationContext();
	}

	/**
	 * Synchronized lazy singleton; only the application context is kept, so passing an Activity
	 * does not keep that Activity alive.
	 */
	public static synchronized MapManageService getInstance(Context context) {
		if (instance == null) {
			instance = new MapManageService(context);
		}
		return instance;
	}

	public void getMapVersion(String parkcode) {
		new GetMapVersionApi(handler, application).get(parkcode, GET_MAP_VERSION);
	}

	private void onGetMapVersion(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// Any nonzero errorcode ends here with no download; a missing key throws
			// JSONException, which the catch below logs.
			if (json.getInt("errorcode") != 0) {
				return;
			}
			final MapVersionInfo mapInfo = new MapVersionInfo();
			mapInfo.setParkcode(json.getString("parkcode"));
			mapInfo.setParkname(json.getString("parkname"));
			mapInfo.setVersion(json.getString("version"));
			File dir = new File(application.getFilesDir(), "map");
			// The name is the park code, an underscore and the version; for example, park P01 at
			// version 3 gives files/map/P01_3, so a new version means a new file name.
			final File file = new File(dir, mapInfo.getParkcode() + "_" + mapInfo.getVersion());
			// 已有该版本
			if (file.exists()) {
				return;
			}
			((App) application).execute(new Runnable() {
				@Override
				public void run() {
					download(mapInfo, file);
				}
			});
		} catch (Exception e) {
			AppLog.e(e);
		}
	}

	private void download(MapVersionInfo mapInfo, File file) {
		try {
			URL url = new URL("http://www.mapservice.example:8052/Service/GetOfflineMap?parkCode="
					+ mapInfo.getParkcode() + "&version=" + mapInfo.getVersion());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return;
			}
			// Creates files/map on the first download and has no effect when it already exists.
			file.getParentFile().mkdirs();
			InputStream is = connection.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
			}
			fos.close();
			is.close();
			connection.disconnect();
			// 删除其他版本的记录
			DataSupport.deleteAll(MapVersionInfo.class, "parkcode = ?", mapInfo.getParkcode());
			// saveThrows raises an exception on failure, and the catch then deletes the downloaded
			// file.
			mapInfo.saveThrows();
		} catch (Exception e) {
			// Removes a partial or unrecorded file so the exists check in onGetMapVersion does not
			// skip a later retry.
			file.delete();
			AppLog.e(e);
		}
	}
}
