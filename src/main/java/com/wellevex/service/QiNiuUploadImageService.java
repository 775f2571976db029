/*
 * Uploads one image file and reports the result to a Handler. run sends the file bytes as a POST
 * body, reads the whole reply into memory, parses it as JSON and posts either the image URL under
 * requestCode or a failure text under Constants.GET_ERROR. The success path returns early, so any
 * failed step, a nonzero state or an empty result falls through to the single error message.
 */
package com.wellevex.service;

import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片（在 App.execute 的后台线程中运行）。成功时 what=requestCode、obj 为图片地址；
 * 失败时 what=-1、obj 为提示文字。
 * 上传：POST 文件内容到 UPLOAD_URL，回复 {"state":0,"result":"图片地址"}。
 */
public class QiNiuUploadImageService implements Runnable {
	private static final String UPLOAD_URL = Constants.ServiceURL + "Upload/Image";
	private Handler handler;
	private String filePath;
	private int requestCode;

	public QiNiuUploadImageService(Handler handler, String filePath, int requestCode) {
		this.handler = handler;
		this.filePath = filePath;
		this.requestCode = requestCode;
	}

	@Override
	public void run() {
		try {
			File file = new File(filePath);
			HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream os = connection.getOutputStream();
			InputStream fis = new FileInputStream(file);
			copy(fis, os);
			fis.close();
			os.close();

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream is = connection.getInputStream();
			copy(is, reply);
			is.close();
			connection.disconnect();

			JSONObject object = new JSONObject(reply.toString("UTF-8"));
			String url = object.optString("result");
			// optString gives an empty string when result is missing, so the length check covers
			// that too; getInt throws when state is absent, and that also ends in the error
			// message.
			if (object.getInt("state") == 0 && url.length() > 0) {
				handler.obtainMessage(requestCode, url).sendToTarget();
				return;
			}
		} catch (Exception e) {
			AppLog.e(e);
		}
		handler.obtainMessage(Constants.GET_ERROR, "图片上传失败，请稍后再试").sendToTarget();
	}

	/**
	 * Copies to end of stream in 1024-byte chunks; it neither flushes nor closes, so the caller
	 * closes both streams.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
