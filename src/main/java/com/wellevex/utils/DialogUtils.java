/*
 * Builds the app's prompt dialogs and bottom sheets through the AlertDialog and ActionSheetDialog
 * builders. The shared title and button labels are filled in, so callers pass only the message,
 * button text and listeners.
 */
package com.wellevex.utils;

import android.content.Context;
import android.view.View;

import com.wellevex.view.ActionSheetDialog;
import com.wellevex.view.AlertDialog;
import com.wellevex.view.CustomProgressDialog;

/**
 * 对话框。showMsgDialog: 确认/取消两个按钮；showConfirmDialog: 只有一个确认按钮。
 * A button runs its listener (if any) and closes the dialog.
 */
public class DialogUtils {
	private static final String TITLE = "提示";
	private static final String OK = "确定";
	private static final String CANCEL = "取消";

	/**
	 * 创建并显示加载框
	 */
	public static CustomProgressDialog getCustomDialog(String msg, Context context) {
		// The dialog is already showing when it is returned; the caller keeps the reference to
		// dismiss it when loading ends.
		CustomProgressDialog dialog = new CustomProgressDialog(context, msg);
		dialog.show();
		return dialog;
	}

	public static void showMsgDialog(Context context, String msg, View.OnClickListener ok) {
		showMsgDialog(context, TITLE, msg, OK, ok);
	}

	public static void showMsgDialog(Context context, String msg, String okText, View.OnClickListener ok) {
		showMsgDialog(context, TITLE, msg, okText, ok);
	}

	/**
	 * The cancel button gets no listener, so pressing it only closes the dialog.
	 */
	public static void showMsgDialog(Context context, String title, String msg, String okText,
									 View.OnClickListener ok) {
		new AlertDialog(context).builder().setTitle(title).setMsg(msg)
				.setPositiveButton(okText, ok).setNegativeButton(CANCEL).show();
	}

	/**
	 * This is the only overload that lets the caller react to cancel and choose whether back or an
	 * outside touch may close the dialog.
	 */
	public static void showMsgDialog(Context context, String msg, String okText, View.OnClickListener ok,
									 View.OnClickListener cancel, boolean cancelable) {
		new AlertDialog(context).builder().setTitle(TITLE).setMsg(msg).setCancelable(cancelable)
				.setPositiveButton(okText, ok).setNegativeButton(CANCEL, cancel).show();
	}

	public static void showConfirmDialog(Context context, String msg) {
		// A null listener makes the single button just close the dialog.
		showConfirmDialog(context, msg, OK, null, true);
	}

	public static void showConfirmDialog(Context context, String msg, View.OnClickListener ok, boolean cancelable) {
		showConfirmDialog(context, msg, OK, ok, cancelable);
	}

	public static void showConfirmDialog(Context context, String msg, String okText, View.OnClickListener ok,
										 boolean cancelable) {
		new AlertDialog(context).builder().setTitle(TITLE).setMsg(msg).setCancelable(cancelable)
				.setPositiveButton(okText, ok).show();
	}

	/**
	 * 底部选项菜单，which 从 0 开始
	 */
	public static void showActionSheet(Context context, String[] items,
									   ActionSheetDialog.OnSheetItemClickListener listener) {
		// The sheet can be closed with back or by touching outside it, and no item is reported
		// then.
		ActionSheetDialog sheet = new ActionSheetDialog(context).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
		// Items are added in array order, so the index passed to the listener matches the array
		// position. An empty array shows an empty sheet, and a null array throws.
		for (String item : items) {
			sheet.addSheetItem(item, listener);
		}
		sheet.show();
	}

	/**
	 * 选择图片：0 拍照，1 从相册选择
	 */
	public static void showPicActionSheet(Context context, ActionSheetDialog.OnSheetItemClickListener listener) {
		showActionSheet(context, new String[]{"拍照", "从相册选择"}, listener);
	}
}
