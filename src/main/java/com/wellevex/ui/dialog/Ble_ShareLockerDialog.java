/*
 * Shows a dialog that asks for a phone number and passes a valid one to the hosting
 * LockerMainActivity's shareLock, then closes. newInstance stores the title, hint and button
 * label, and onCreateView reads them back and wires both buttons to onClick. The keyboard is not
 * raised when the dialog is built. It is raised when the dialog starts: onStart creates a Timer
 * that opens it, and onStop cancels that Timer. onStop therefore relies on onStart having already
 * assigned the timer field.
 */
package com.wellevex.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.ui.activity.ble.LockerMainActivity;
import com.wellevex.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Ble_ShareLockerDialog extends DialogFragment implements View.OnClickListener {

    private String hintStr;
    private String titleStr;
    private String rightBtnLabel;
    private Button cancleBtn, shareBtn;
    private EditText phoneNumEt;
    private TextView titleTv;
    /**
     * Replaced by a new Timer on every onStart. The one held here is the Timer that the next
     * onStop will cancel.
     */
    private Timer timer;

    public static Ble_ShareLockerDialog newInstance(String titleStr, String hintStr, String rightBtnLabel) {
        Ble_ShareLockerDialog shareDialog = new Ble_ShareLockerDialog();
        // Kept as arguments, so a dialog the system makes again after a rotation has its texts.
        Bundle args = new Bundle();
        args.putString("titleStr", titleStr);
        args.putString("hintStr", hintStr);
        args.putString("rightBtnLabel", rightBtnLabel);
        shareDialog.setArguments(args);
        return shareDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ble_share, null);
        titleStr = getArguments().getString("titleStr");
        hintStr = getArguments().getString("hintStr");
        rightBtnLabel = getArguments().getString("rightBtnLabel");
        // The window gets a transparent background, so only the inflated layout's own background
        // is visible around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancleBtn = (Button) view.findViewById(R.id.cancleBtn);
        shareBtn = (Button) view.findViewById(R.id.shareBtn);
        phoneNumEt = (EditText) view.findViewById(R.id.phoneNum);
        titleTv = (TextView) view.findViewById(R.id.titleTv);
        shareBtn.setText(rightBtnLabel);
        titleTv.setText(titleStr);
        phoneNumEt.setHint(hintStr);
        cancleBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        showSoftKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending keyboard task if the dialog stops within 300 ms. A cancelled Timer
        // cannot schedule again, which is why showSoftKeyboard builds a new one on each start.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleBtn:
                dismiss();
                break;
            case R.id.shareBtn:
                share();
                break;
        }
    }

    private void share() {
        // Trimmed first, so leading or trailing spaces typed around the number do not fail the
        // check below.
        String phoneNum = phoneNumEt.getText().toString().trim();
        // String.matches must cover the whole string: a 1, then one digit from 1 to 9, then nine
        // digits, 11 characters in all. "13812345678" passes, "10812345678" fails on its second
        // digit, and a 10-digit entry fails on length.
        if (!phoneNum.matches("1[1-9]{1}[0-9]{9}")) {
            // An invalid entry only shows a toast and returns, leaving the dialog open with the
            // text still in place to correct.
            ToastUtils.showWithShortTime("请收入有效的手机号码！", getActivity());
            return;
        }
        ((LockerMainActivity) getActivity()).shareLock(phoneNum);
        // Reached only after the cast and shareLock call above, so the dialog works only when its
        // host is a LockerMainActivity. Any other host throws ClassCastException before this
        // dismiss runs.
        dismiss();
    }

    // 展示软键盘
    private void showSoftKeyboard() {
        // Runs once, 300 ms later, on the Timer's own thread rather than the UI thread, unless the
        // dialog stops first. toggleSoftInput flips the keyboard's state, so a keyboard that is
        // already visible would be hidden.
        final Context context = getActivity();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);

    }
}
