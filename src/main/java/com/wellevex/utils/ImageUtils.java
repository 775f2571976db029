/*
 * Converts bitmaps to PNG bytes and decodes Base64 images. It writes timestamp-named files under
 * the shared picture folder or the app's private temp folder, and resolves gallery Uris to file
 * paths. Every file name comes from newFile, which creates the folder on demand.
 */
package com.wellevex.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.wellevex.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具
 */
public class ImageUtils {

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Base64 图片转 Bitmap，失败时返回 null
	 */
	public static Bitmap base64ToBitmap(String base64) {
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not an image, so null can also mean
			// valid Base64 holding bad data.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			AppLog.e(e);
			return null;
		}
	}

	/**
	 * 保存照片到 Constants.PIC_DIR，返回文件的绝对路径；失败时返回 ""
	 */
	public static String saveImg(Bitmap bitmap, Context context) {
		try {
			File file = newFile(new File(Constants.PIC_DIR), ".png");
			// A compress that reports failure yields "", the same as an I/O error.
			return storeBitmap(bitmap, file) ? file.getAbsolutePath() : "";
		} catch (IOException e) {
			AppLog.e(e);
			return "";
		}
	}

	/**
	 * 相机输出用的文件（外部存储，相机可写）
	 */
	public static File createImageFile(Context context) throws IOException {
		return newFile(new File(Constants.PIC_DIR), ".jpg");
	}

	/**
	 * 应用私有目录中的图片文件
	 */
	public static File createImageFileInPrivateDirectory(Context context) throws IOException {
		return newFile(new File(context.getFilesDir(), "temp"), ".png");
	}

	public static boolean storeBitmap(Bitmap bitmap, File file) {
		// try-with-resources closes the stream even when compress fails or throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			AppLog.e(e);
			return false;
		}
	}

	/**
	 * 图库返回的 Uri 对应的文件路径
	 */
	public static String getFilePath(Context context, Uri uri) {
		// A file Uri already carries its path. Other Uris are looked up in the MediaStore DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		// Reached when the query gives no cursor or no rows; the Uri's own path is returned as is.
		return uri.getPath();
	}

	private static File newFile(File dir, String suffix) throws IOException {
		// mkdirs can also fail when another caller created the folder first; exists is checked
		// first so an existing folder never throws.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(new Date());
		// createTempFile inserts a random part between prefix and suffix, so two files made in the
		// same second get different names.
		return File.createTempFile(timeStamp, suffix, dir);
	}
}
