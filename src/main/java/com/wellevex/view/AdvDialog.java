/*
 * Shows a bitmap in an untitled dialog that closes when the image or the area outside it is
 * tapped; newInstance() stores the bitmap in the fragment arguments, which onCreateDialog() reads
 * back.
 */
package com.wellevex.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 图片弹框（入场图片），点击图片关闭
 */
public class AdvDialog extends DialogFragment {

	private static final String KEY_BITMAP = "bitmap";

	public static AdvDialog newInstance(Bitmap bitmap) {
		AdvDialog dialog = new AdvDialog();
		Bundle args = new Bundle();
		// Going through the arguments Bundle lets the fragment rebuild its dialog after
		// recreation, where a field set directly would be lost.
		args.putParcelable(KEY_BITMAP, bitmap);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap((Bitmap) getArguments().getParcelable(KEY_BITMAP));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.setContentView(imageView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
