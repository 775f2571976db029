/*
 * Shows a recharge screen: the account's mobile number is prefilled, an amount is picked through
 * Amount_RechargeAdapter in a grid, and a coupon description is requested at startup. That request
 * is given the activity's handler and GET_COUPON, and the handler's GET_COUPON case renders
 * msg.obj as highlighted, scrolling coupon text. Pressing the OK button runs submit, which checks
 * the amount and the mobile number before charge hands a PayForParkingModel to the payment-way
 * screen.
 */
package com.wellevex.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetCouponDescriptionApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.model.PayForParkingModel;
import com.wellevex.ui.adapter.Amount_RechargeAdapter;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.BaseHeader;
import com.wellevex.view.CustomProgressDialog;
import com.wellevex.view.TagsGridView;

public class Account_ChargeMoneyActivity extends BaseActivity
{
	private BaseHeader baseHeader;// 头部控件

	private TextView tvCouponInfo;// 优惠券信息
	private LinearLayout layoutCouponInfo;// 优惠券信息

	private EditText edvchargeusername;
	private Amount_RechargeAdapter adapter;
	private GridView gridView;

	private Button btnOk;

	private Account user;

	private CustomProgressDialog dialog = null;

	public static final int GET_COUPON = 5;// 获取优惠券
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the activity; messages with any code other than GET_COUPON only dismiss a showing
	 * dialog.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			switch (msg.what)
			{
			case GET_COUPON:
				// GET_COUPON messages must carry a non-null obj; its string form becomes the
				// coupon text.
				onGetCouponInfo(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be set before init, which reads the account's mobile number into the edit field.
		user = ((App) getApplication()).getAccount();
		setContentView(R.layout.account_act_chargemoney);
		init();
		// Issued after init, so the coupon views are already found when a reply reaches the
		// handler.
		new NA_GetCouponDescriptionApi(handler, getApplication()).get(
				GET_COUPON, Constants.TYPE_RECHARGE);
	}

	private void init()
	{
		baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("充值");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener()
		{
			@Override
			public void onRightBtnClick()
			{
			}

			@Override
			public void onLeftBtnClick()
			{
				finish();
			}
		});

		edvchargeusername = (EditText) findViewById(R.id.edvchargeusername);
		gridView = (TagsGridView) findViewById(R.id.gridView);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				submit();
			}
		});

		edvchargeusername.setText(user.getMobile());
		// Puts the cursor after the last character of the prefilled number.
		edvchargeusername.setSelection(user.getMobile().length());

		adapter = new Amount_RechargeAdapter(this);
		gridView.setAdapter(adapter);

		tvCouponInfo = (TextView) findViewById(R.id.tvCouponInfo);
		layoutCouponInfo = (LinearLayout) findViewById(R.id.layoutCouponInfo);
	}

	private void submit()
	{
		String amount = adapter.getChargeAmount();
		// Checks run in order: empty amount, then an amount under 10 ("5" is rejected, "10"
		// passes), then the mobile field; charge is called only when all of them pass.
		// Integer.parseInt means the amount string is expected to be a whole number.
		if (amount.equals(""))
			ToastUtils.showWithShortTime("请填入充值金额", this);
		else if (Integer.parseInt(amount) < 10)
		{
			ToastUtils.showWithShortTime("充值金额需不低于10元", this);
			return;
		}
		else
		{
			String mobile = edvchargeusername.getText().toString()
					.trim();
			if (!validateMobile(mobile))
			{
				ToastUtils.showWithShortTime("请填入有效的充值账户", this);
				return;
			}
			else
			{
				charge();
			}
		}
	}

	/**
	 * matches() must cover the whole string: a 1, a second digit from 1 to 9, then nine digits, 11
	 * characters in all. "13000000000" passes, "10000000000" fails on the second digit, a
	 * 10-character string fails on length, and an empty or null string returns false before
	 * matching.
	 */
	private boolean validateMobile(String mobileStr)
	{
		return TextUtils.isEmpty(mobileStr) ? false : mobileStr
				.matches("1[1-9]{1}[0-9]{9}");
	}

	private void charge()
	{
		// The mobile number goes into carno and the adapter's amount string into ordermoney; the
		// model is then passed on with the recharge payment type.
		PayForParkingModel model = new PayForParkingModel();
		model.carno = edvchargeusername.getText().toString().trim();
		model.ordermoney = adapter.getChargeAmount();

		RedirectUtil.redirectToPay_PaywayActivity(this, model, Constants.TYPE_PAYFORRECHARGE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Makes the coupon row visible, then gives each character that ToolsUtils.isNumeric accepts
	 * its own one-character span [i, i+1) in #FAA000.
	 */
	private void onGetCouponInfo(String desc)
	{
		layoutCouponInfo.setVisibility(View.VISIBLE);
		int color = Color.parseColor("#FAA000");
		SpannableStringBuilder builder = new SpannableStringBuilder(desc);
		char[] cs = desc.toCharArray();
		for (int i = 0; i < cs.length; i++)
			if (ToolsUtils.isNumeric(String.valueOf(cs[i])))
				builder.setSpan(new ForegroundColorSpan(color), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		tvCouponInfo.setText(builder);

		// 设置滚动
		tvCouponInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvCouponInfo.setSingleLine(true);
		tvCouponInfo.setMarqueeRepeatLimit(-1);
		tvCouponInfo.setHorizontallyScrolling(true);
	}
}
