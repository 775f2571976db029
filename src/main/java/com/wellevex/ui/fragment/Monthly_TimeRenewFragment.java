/*
 * Shows the renewal form for a monthly parking pass and prepares its payment. It reads a
 * MonthlyCarInfo from the arguments and requests the renewal detail. Once that detail arrives
 * through the shared handler, it fills the page and sends the plate and coupon requests with the
 * same handler. Any change to the month field runs MonthWatcher, which sets month and the end time
 * and recomputes both totals through computation. A chosen coupon comes back through
 * onActivityResult, and pay() builds a PayForMonthlyModel from the texts shown on the page.
 */
package com.wellevex.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.api.NA_GetCarnosApi;
import com.wellevex.api.NA_GetCouponsCanPayApi;
import com.wellevex.api.NA_GetMonthlyTimeDetailApi;
import com.wellevex.common.Constants;
import com.wellevex.model.CouponInfo;
import com.wellevex.model.MonthlyCarInfo;
import com.wellevex.model.MonthlyTimeDetailInfo;
import com.wellevex.model.PayForMonthlyModel;
import com.wellevex.ui.activity.Park_AddressActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SelectCouponActivity;
import com.wellevex.ui.adapter.Monthly_TimeSortAdapter;
import com.wellevex.ui.dialog.Monthly_TimeNoticeDialog;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.Timehelper;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;
import com.wellevex.view.RichView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 月租-续期
 */
public class Monthly_TimeRenewFragment extends Fragment implements View.OnClickListener
{
  /** 获取车辆数据 */
  private final static int GET_CAR = 3;
  
  /** 优惠券 */
  private final static int GET_COUPON = 4;
  
  /** 详情model */
  private MonthlyTimeDetailInfo detail;
  
  /** 停车场名称 */
  private TextView tvParkName;
  
  /** 查看地址图标 */
  private TextView tvShowAddress;
  
  /** 地址 */
  private TextView tvParkAddress;
  
  /** 时间 */
  private TextView tvTime;
  
  /** 费用 */
  private TextView tvFee;
  
  /** 超时费用 */
  private TextView tvExtraFee;
  
  /** 续期时长 */
  private EditText tvMonth;
  
  /** 截至时间 */
  private TextView tvDeadline;
  
  /** 开始时间 */
  private TextView tvBeginTime;
  
  /** 结束时间 */
  private TextView tvEndTime;
  
  /** 月租费 */
  private TextView tvMoney;
  
  /** 合计 */
  private TextView tvAll;
  
  /** 车牌号 */
  private TextView tvCar;
  
  /**
   * Row labels whose texts are set to the renewal start and end wording in findViews.
   */
  private RichView tvBeginLabel, tvEndlabel;
  
  /** 优惠卷 */
  private TextView tvCoupon;
  
  /**
   * Coupon now applied to the total; null means none, and enableCoupon drops it when a fresh
   * coupon list no longer contains it.
   */
  private CouponInfo couponInfo;
  
  /**
   * Starts empty rather than null so that the contains check in enableCoupon has a list before the
   * coupon reply arrives; the GET_COUPON reply replaces it.
   */
  private ArrayList<CouponInfo> couponInfos = new ArrayList<CouponInfo>();

  /** 支付按钮 */
  private Button btnPay;
  
  /** 续缴月份数 */
  private int month;

  /**
   * Built only when the detail allows at least one month; without it the month popup never opens.
   */
  private Monthly_TimeSortAdapter adapter;
  
  /**
   * Arrow drawn at the end of the coupon row, shown only while coupons are available.
   */
  private Drawable go_to;

  /** 月份选择弹窗 */
  private PopupWindow monthPop;
  
  /**
   * The info stored under "info" is read back by loadDetail when the view is created.
   */
  public static Monthly_TimeRenewFragment newInstance (MonthlyCarInfo info)
  {
    Bundle bundle = new Bundle();
    bundle.putParcelable("info", info);
    Monthly_TimeRenewFragment fragment = new Monthly_TimeRenewFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_monthly_time_renew, container, false);
    // Views must be bound before loadDetail, because loadDetail writes the plate into tvCar
    // straight away.
    findViews(view);
    loadDetail();
    return view;
  }

  private void findViews(View view) {
    tvParkName = (TextView) view.findViewById(R.id.tvParkName);
    tvShowAddress = (TextView) view.findViewById(R.id.tvShowAddress);
    tvParkAddress = (TextView) view.findViewById(R.id.tvParkAddress);
    tvTime = (TextView) view.findViewById(R.id.tvTime);
    tvFee = (TextView) view.findViewById(R.id.tvFee);
    tvExtraFee = (TextView) view.findViewById(R.id.tvExtraFee);
    tvMonth = (EditText) view.findViewById(R.id.tv_month);
    // With no input type the field never raises a keyboard, and its text is not restored after a
    // rotation, before detail has arrived, so its text changes only through handleData or the
    // month popup. The watcher's integer parse and its use of detail depend on that.
    tvMonth.setInputType(InputType.TYPE_NULL);
    tvMonth.setSaveEnabled(false);
    tvDeadline = (TextView) view.findViewById(R.id.tv_deadline);
    tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
    tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
    tvMoney = (TextView) view.findViewById(R.id.tvMoney);
    tvAll = (TextView) view.findViewById(R.id.tvAll);
    tvCar = (TextView) view.findViewById(R.id.tvCar);
    tvBeginLabel = (RichView) view.findViewById(R.id.tv_begin_label);
    tvEndlabel = (RichView) view.findViewById(R.id.tv_end_label);
    tvCar.setCompoundDrawables(null, null, null, null);
    tvBeginLabel.setText("续费开始");
    tvEndlabel.setText("续费到期");
    tvCoupon = (TextView) view.findViewById(R.id.tvCoupon);
    tvCoupon.setOnClickListener(this);
    btnPay = (Button) view.findViewById(R.id.btnPay);
    tvShowAddress.setOnClickListener(this);
    btnPay.setOnClickListener(this);
    tvCar.setOnClickListener(this);
    tvMonth.setOnClickListener(this);
    tvMonth.addTextChangedListener(new MonthWatcher());

    go_to = ContextCompat.getDrawable(getActivity(), R.drawable.user_goto);
    /// 这一步必须要做,否则不会显示.
    go_to.setBounds(0, 0, go_to.getMinimumWidth(),go_to.getMinimumHeight());
    // 禁用没有可用优惠卷时的样式
    enableCoupon(false);
  }

  /**
   * 加载详情
   */
  private void loadDetail()
  {
    MonthlyCarInfo info = getArguments().getParcelable("info");
    // With no info, no request is sent and detail stays null, so every click ends at the "park
    // does not exist" toast in onClick.
    if (info != null)
    {
      tvCar.setText(info.getCarno());
      // The reply reaches the handler as what 1, or as the error code with a message.
      new NA_GetMonthlyTimeDetailApi(handler, getActivity().getApplication()).getRenewDetail(info);
    }
  }
  
  /**
   * 处理数据
   * @param detail
   */
  private void handleData(MonthlyTimeDetailInfo detail)
  {
    this.detail = detail;
    tvParkName.setText(detail.getParkname());
    tvParkAddress.setText(detail.getParkaddr());
    // The address link is hidden when either coordinate is the string "0"; onClick parses both as
    // doubles only when the link can be tapped.
    tvShowAddress.setVisibility((detail.getLat().equals("0")) || (detail.getLng().equals("0")) ? View.GONE : View.VISIBLE);
    tvTime.setText(detail.getDesc());
    tvExtraFee.setText(detail.getOvertimefee());
    tvFee.setText(String.format("%s元/月", detail.getMonthfee()));
    // This passes 0 and MonthWatcher passes the month count to the same helper, so the begin and
    // end times come from the same server time.
    tvBeginTime.setText(Timehelper.getTargetDateTime(detail.getNow(),0));
    tvDeadline.setVisibility(View.VISIBLE);
    tvDeadline.setText(String.format("活动截止到%s", Timehelper.getParseDate(detail.getDeadline())));
    // Both requests are sent only after the detail arrives; the coupon request needs this park's
    // code.
    new NA_GetCarnosApi(handler, getActivity().getApplication(), GET_CAR).getOwner(); // 默认获取自己的车牌号
    new NA_GetCouponsCanPayApi(handler, getActivity().getApplication()).get(GET_COUPON, detail.getParkcode(), "", Constants.TYPE_PAYFORMONTHTIME);
    // For example, maxnum 12 and minnum 3 build the picker and show "3" with paying enabled; a
    // maxnum of 0 shows "0" and disables paying.
    if (detail.getMaxnum() > 0)
    {
      adapter = new Monthly_TimeSortAdapter(getActivity(), detail.getMaxnum(), detail.getMinnum());
      // Setting the text fires MonthWatcher, which sets month, the end time and both totals. That
      // is why detail is stored first, at the top of this method.
      tvMonth.setText(detail.getMinnum()+ "");
      btnPay.setEnabled(true);
      btnPay.setBackgroundResource(R.drawable.bg_button);
    }
    else
    {
      // This still runs MonthWatcher, so month becomes 0 and both totals show ￥0.
      tvMonth.setText("0");
      btnPay.setEnabled(false);
      btnPay.setBackgroundResource(R.drawable.bg_btn_disable);
    }
  }

  @Override
  public void onClick(View v) {
    // Every click is ignored until a detail with a sale id has loaded, so the cases below can read
    // detail without a null check.
    if (detail == null || TextUtils.isEmpty(detail.getSaleid())) { // 保证saleid不为空才能交互
      ToastUtils.showWithShortTime("停车场不存在", getActivity());
      return;
    }
    switch (v.getId())
    {
    case R.id.tv_month: // 显示选择时长
      showMonthPopupWindow(v);
      break;

    case R.id.tvCoupon:
      Intent intent = new Intent(getActivity(), Pay_SelectCouponActivity.class);
      // The list goes as a JSON string and the current choice as a parcelable; the result comes
      // back under request code GET_COUPON.
      intent.putExtra("couponList", new Gson().toJson(couponInfos));
      intent.putExtra("couponInfo", couponInfo);
      startActivityForResult(intent, GET_COUPON);
      break;
    case R.id.tvShowAddress:// 点击显示地址
      Bundle bundle = new Bundle();
      bundle.putString("name", detail.getParkname());
      // Reached only while the link is visible, that is, when neither coordinate was "0".
      bundle.putDouble("lat", Double.parseDouble(detail.getLat()));
      bundle.putDouble("lng", Double.parseDouble(detail.getLng()));
      RedirectUtil.redirect(getActivity(), Park_AddressActivity.class, bundle);
      break;
    case R.id.btnPay:// 点击支付
      // Paying does not start here; the notice dialog gets the texts now on the page.
      Bundle noticeArgs = new Bundle();
      noticeArgs.putString("parkname", tvParkName.getText().toString());
      noticeArgs.putString("parkaddr", tvParkAddress.getText().toString());
      noticeArgs.putString("monthfee", tvFee.getText().toString());
      noticeArgs.putString("desc", tvTime.getText().toString());
      noticeArgs.putString("overfee", tvExtraFee.getText().toString());
      Monthly_TimeNoticeDialog rentNoticeDialog = Monthly_TimeNoticeDialog.newInstance(noticeArgs);
      rentNoticeDialog.show(getFragmentManager(), "notice");
      break;
    default:
      break;
    }
  }

  public void pay()
  {
    PayForMonthlyModel model = new PayForMonthlyModel();
    // substring(1) drops the leading "￥" that computation writes, so "￥430" becomes "430";
    // ordermoney is the total after the coupon and totalmoney is the total before it.
    String money = tvAll.getText().toString().substring(1);
    model.parkcode = detail.getParkcode();
    model.carno = tvCar.getText().toString();
    model.totalmoney = tvMoney.getText().toString().substring(1);
    model.ordermoney = money;
    // The till date sent is the renewal begin time shown on the page.
    model.tilldate = tvBeginTime.getText().toString();
    model.renewalmonths = tvMonth.getText().toString();
    model.orderdesc = String.format("车牌：%s于%s在%s缴纳月租费 ", tvCar.getText().toString(), Timehelper.GetDateTime(), tvParkName.getText().toString());
    model.paysupports = detail.getPaysupports();
    model.saleid = detail.getSaleid();
    // couponId is set only when a coupon is applied.
    if (couponInfo != null)
      model.couponId = couponInfo.getCouponid();
    Intent intent = new Intent();
    intent.setClass(getActivity(), Pay_PayWayActivity.class);
    intent.putExtra("type", Constants.TYPE_PAYFORMONTHTIMERENEW);
    Bundle mBundle = new Bundle();
    mBundle.putParcelable("obj", model);
    intent.putExtras(mBundle);
    startActivity(intent);
  }
  
  /**
   * The popup is built once and reused for later taps; it needs the adapter, which exists only
   * when the detail allows at least one month.
   */
  private void showMonthPopupWindow(final View view)
  {
    if (monthPop == null)
    {
      if (adapter == null) return;
      View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwin_rent_month, null);
      ListView listView = (ListView) contentView.findViewById(R.id.listView);

      if (adapter == null) return;
      listView.setAdapter(adapter);
      adapter.setSelectListener(new Monthly_TimeSortAdapter.OnItemSelectListener()
      {
        @Override
        public void onSelect(String item)
        {
          // Setting the field's text after dismissing runs MonthWatcher, which updates the end
          // time and the totals.
          monthPop.dismiss();
          ((EditText) view).setText(item);
        }
      });
      // The popup is 60dp wide and takes focus.
      monthPop = new PopupWindow(contentView, ToolsUtils.dp2px(getActivity(), 60), ViewGroup.LayoutParams.WRAP_CONTENT, true);
      monthPop.setBackgroundDrawable(new BitmapDrawable());
    }
    monthPop.showAsDropDown(view);
  }
  
  /**
   * Code -1 carries an error text for a toast. Code 1 carries the renewal detail. GET_COUPON
   * carries the list of coupons that can pay. A reply after the page has been left is dropped.
   */
  private Handler handler = new Handler()
  {
    @Override
    public void dispatchMessage(Message msg)
    {
      if (getActivity() == null) return;
      switch (msg.what)
      {
        case Constants.GET_ERROR:
          ToastUtils.showWithShortTime(msg.obj.toString(), getActivity());
          break;
        case 1:
          handleData((MonthlyTimeDetailInfo) msg.obj);
          break;
        case GET_COUPON: {
          couponInfos = (ArrayList<CouponInfo>) msg.obj;
          // The coupon row is enabled only for a non-null, non-empty list.
          enableCoupon(couponInfos != null && couponInfos.size() > 0);
        }
      }
    }
  };
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result from the coupon picker counts; picking the same coupon id again skips
    // setCoupon, so the totals stay as they are.
    if (resultCode == Activity.RESULT_OK && requestCode == GET_COUPON) {
      CouponInfo couponInfo = data.getParcelableExtra("couponInfo");
      if (this.couponInfo == null || !couponInfo.getCouponid().equals(this.couponInfo.getCouponid())) {
        setCoupon(couponInfo);
      }
    }
  }

  /**
   * When enabled, the current coupon is kept only if the new list contains it, and setCoupon then
   * refreshes the label and totals; when disabled, the choice is cleared and the row can't be
   * tapped.
   */
  private void enableCoupon(boolean enable) {
    if (enable) {
      tvCoupon.setText("请选择优惠券");
      tvCoupon.setClickable(true);
      tvCoupon.setCompoundDrawables(null, null, go_to, null);
      if (!couponInfos.contains(couponInfo))
        couponInfo = null;
      setCoupon(couponInfo);
    } else {
      couponInfo = null;
      tvCoupon.setText("暂无可用优惠券");
      tvCoupon.setClickable(false);
      tvCoupon.setCompoundDrawables(null, null, null, null);
    }
  }

  /**
   * The label shows the amount only for a coupon with a non-empty id, but any non-null coupon
   * stored here is subtracted by computation.
   */
  private void setCoupon(CouponInfo couponInfo) {
    this.couponInfo = couponInfo;
    if (couponInfo != null && !TextUtils.isEmpty(couponInfo.getCouponid()))
      tvCoupon.setText(String.format("优惠%s元", couponInfo.getCouponmoney()));
    else
      tvCoupon.setText("请选择优惠券");
    computation();
  }
  /**
   * 计算应支付费用
   */
  private void computation() {
    // For example, a fee of 150 for 3 months shows ￥450; a coupon of 20 gives a total of ￥430, and
    // a coupon of 500 is clamped to ￥0.
    int money = detail.getMonthfee() * month;
    tvMoney.setText(String.format("￥%s", money));
    if (couponInfo != null) {
      money -= couponInfo.getCouponmoney();
    }
    if (money < 0) money = 0;
    tvAll.setText(String.format("￥%s", money));
  }

  /**
   * Only afterTextChanged acts; it runs once for each text change, whether from handleData or from
   * the popup.
   */
  class MonthWatcher implements TextWatcher
  {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
      
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
      
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
      String item = s.toString();
      // month is stored on the fragment before computation reads it, and pay() later sends the
      // field's text as the number of months.
      month = Integer.parseInt(item);
      tvEndTime.setText(Timehelper.getTargetDateTime(detail.getNow(), month));
      computation();
    }
  }
}
