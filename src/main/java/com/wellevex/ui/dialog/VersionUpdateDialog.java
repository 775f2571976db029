/*
 * Shows an update prompt with a title, a message and a custom right-button label, all placed in
 * fields by newInstance rather than in arguments. Cancel closes the dialog. The right button calls
 * the listener's open and leaves the dialog open.
 */
package com.wellevex.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellevex.R;

public class VersionUpdateDialog extends DialogFragment implements View.OnClickListener {

    public interface OpenListener {
        void open();
    }

    private String contentStr;
    private String titleStr;
    private String rightBtnLabel;
    private Button cancleBtn, shareBtn;
    private TextView contentTv;
    private TextView titleTv;
    /**
     * Held only in a field, so it is null in a dialog that the system rebuilds.
     */
    private OpenListener listener;

    public static VersionUpdateDialog newInstance(String titleStr, String content, String rightBtnLabel, OpenListener listener) {
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        dialog.titleStr = titleStr;
        dialog.contentStr = content;
        dialog.rightBtnLabel = rightBtnLabel;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a rotation or process restore, the fields are empty; the home screen's
        // version check on creation offers the update again.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_version_update, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancleBtn = (Button) view.findViewById(R.id.cancleBtn);
        shareBtn = (Button) view.findViewById(R.id.shareBtn);
        // The message is shown in the layout's view with id phoneNum.
        contentTv = (TextView) view.findViewById(R.id.phoneNum);
        contentTv.setText(contentStr);
        titleTv = (TextView) view.findViewById(R.id.titleTv);
        shareBtn.setText(rightBtnLabel);
        titleTv.setText(titleStr);

        cancleBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleBtn:
                dismiss();
                break;
            case R.id.shareBtn:
                // open is called only while a listener is set, and this branch never dismisses.
                // The dialog stays open after open() unless something else closes it.
                if (listener != null) {
                    listener.open();
                }
                break;
        }
    }

}
