// Stand-in for the bigkoo OptionsPickerView: a one-column picker (NumberPicker in an AlertDialog)
// that hands the chosen index to its OnOptionsSelectListener on "确定".
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker picker;
	private final AlertDialog dialog;
	private OnOptionsSelectListener listener;

	/**
	 * This stub shows a plain AlertDialog holding one NumberPicker, while the library uses its own
	 * wheel view. Only the first column exists, so option2 and options3 always arrive as 0.
	 */
	public OptionsPickerView(Context context) {
		picker = new NumberPicker(context);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		dialog = new AlertDialog.Builder(context).setView(picker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null)
							listener.onOptionsSelect(picker.getValue(), 0, 0);
					}
				})
				.setNegativeButton("取消", null).create();
	}

	public void setPicker(ArrayList<String> items) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(items.toArray(new String[0]));
	}

	public void setCyclic(boolean cyclic) {
		picker.setWrapSelectorWheel(cyclic);
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener l) {
		listener = l;
	}

	public void setSelectOptions(int option1) {
		picker.setValue(option1);
	}

	public void show() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
