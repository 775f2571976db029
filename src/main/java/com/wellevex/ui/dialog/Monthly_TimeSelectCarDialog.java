/*
 * Lets the user pick plates from a list for a purchase and hands the final selection to the
 * hosting MonthlyTime_BuyActivity. Each selection the adapter reports triggers an NA_IsCarOkApi
 * check and shows a progress bar. The reply comes back through handler, which hides the progress
 * bar and tells the adapter to enable or disable that plate. Confirm reads the adapter's selection
 * string, drops one trailing comma and passes the result to setCar. The plate list, saleId and
 * cars travel in the arguments Bundle and are read back in onCreateDialog.
 */
package com.wellevex.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellevex.R;
import com.wellevex.api.NA_IsCarOkApi;
import com.wellevex.common.Constants;
import com.wellevex.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.ui.adapter.Monthly_TimeCarSelectAdapter;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class Monthly_TimeSelectCarDialog extends DialogFragment implements
        View.OnClickListener,
        Monthly_TimeCarSelectAdapter.OnCarSelectListener {

    /**
     * Messages arriving after the dialog has closed are dropped. Every other message hides the
     * progress bar first. what == 1 enables the plate in obj when arg1 is
     * 0 and disables it otherwise. what == -1 shows obj as a toast. Other codes only hide
     * progress. obj must be non-null.
     */
    private Handler handler = new Handler() {
        // Overriding dispatchMessage instead of handleMessage means a Runnable posted to this
        // handler is never run. Every message goes straight into this switch.
        @Override
        public void dispatchMessage(Message msg) {
            if (getActivity() == null) return;
            layoutProgress.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 0) {
                        adapter.enable(msg.obj.toString());
                    } else {
                        adapter.disable(msg.obj.toString());
                    }
                    break;

                case Constants.GET_ERROR:
                    ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
                    break;
            }
        }
    };

    private LinearLayout layoutProgress;
    private Monthly_TimeCarSelectAdapter adapter;
    private Button btnCancel;
    private Button btnConfirm;
    private ListView listView;

    private List<String> carList;
    /**
     * Sent with every plate check in onSelect.
     */
    private String saleId;

    /**
     * Passed unchanged to the adapter together with the plate list.
     */
    private String cars;

    /**
     * Created on the first selection and reused for every later one, all replying to the same
     * handler.
     */
    private NA_IsCarOkApi isCarOkApi;

    public static Monthly_TimeSelectCarDialog newInstance(List<String> carList, String saleId, String cars) {
        Monthly_TimeSelectCarDialog dialog = new Monthly_TimeSelectCarDialog();
        // Kept in the arguments, which survive the dialog being rebuilt after a rotation.
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putStringArrayList accepts only that type.
        args.putStringArrayList("carList", new ArrayList<String>(carList));
        args.putString("saleId", saleId);
        args.putString("cars", cars);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        carList = getArguments().getStringArrayList("carList");
        saleId = getArguments().getString("saleId");
        cars = getArguments().getString("cars");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_select_car, null);

        btnCancel = (Button) view.findViewById(R.id.btn_neg);
        btnConfirm = (Button) view.findViewById(R.id.btn_pos);
        listView = (ListView) view.findViewById(R.id.list_car);
        layoutProgress = (LinearLayout) view.findViewById(R.id.layoutProgress);

        LinearLayout layoutList = (LinearLayout) view.findViewById(R.id.layoutList);
        // With five or more plates, the list's container is fixed at 300 dp so the dialog does not
        // keep growing. With four plates, the layout's own height is kept.
        if (carList.size() >= 5) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutList.getLayoutParams();
            params.height = ToolsUtils.dp2px(getActivity(), 300);
            layoutList.setLayoutParams(params);
        }

        adapter = new Monthly_TimeCarSelectAdapter(getActivity(), carList, cars);
        adapter.setSelectListener(this);

        listView.setAdapter(adapter);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_neg:
                this.dismiss();
                break;

            case R.id.btn_pos:
                // An empty or null selection shows a toast and keeps the dialog open.
                String carStr = adapter.getSelectCar();
                if (TextUtils.isEmpty(carStr)) {
                    ToastUtils.showWithShortTime("请选择车牌", getActivity());
                    return;
                }
                // Only one trailing comma is removed, so "x,y," becomes "x,y" before it is passed
                // to the host.
                if (carStr.endsWith(",")) {
                    carStr = carStr.substring(0, carStr.length() - 1);
                }
                ((MonthlyTime_BuyActivity) getActivity()).setCar(carStr);
                // Reached only after the cast above, so confirm works only when the host is a
                // MonthlyTime_BuyActivity.
                this.dismiss();
                break;
        }
    }

    @Override
    public void onSelect(String car) {
        // 进行校验
        if (isCarOkApi == null) {
            // Built with the application context, not the activity. Replies arrive on handler,
            // which drops them once the dialog has closed.
            isCarOkApi = new NA_IsCarOkApi(handler, getActivity().getApplication());
        }
        // Hidden again by handler when any reply arrives.
        layoutProgress.setVisibility(View.VISIBLE);
        isCarOkApi.get(car, saleId, 1);
    }

}
