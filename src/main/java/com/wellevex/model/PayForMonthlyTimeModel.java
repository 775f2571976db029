/*
 * Carries a monthly-card payment request as a Parcelable, with the same fields as the renewal
 * model minus the VIP ones. writeToParcel and CREATOR.createFromParcel must agree field by field.
 * Here totalmoney, ordermoney and tilldate come before carno, so this byte layout cannot be read
 * by the other model's reader.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PayForMonthlyTimeModel implements Parcelable {

	public String parkcode;
	public String totalmoney;
	public String ordermoney;
	public String tilldate;
	public String carno;
	public String renewalmonths;
	public int paymenttype;
	public String orderdesc;
	public String saleid;
	public String couponId;
	public ArrayList<Integer> paysupports;//1、微信支付 2、支付宝支付 3、银联卡支付 4、货到付款 5.俱乐部会员 6.汽车超市 7、余额支付  8、 翼支付  9、会员等级2  10、优惠券支付 11、积分兑换 12:消费券 13:上饶会员部支付 14 E赚空币15 E赚空币在线支付 16蜘蛛抢车位 17停车场自助消费券支付 18通联在线支付19:体验卡支付 20:月卡抵缴汽车超市【新增】21.理财本金支付、22:E赚空币服务预约、23:银行转账支付：注意 自助缴费不支持 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.parkcode);
		dest.writeString(this.totalmoney);
		dest.writeString(this.ordermoney);
		dest.writeString(this.tilldate);
		dest.writeString(this.carno);
		dest.writeString(this.renewalmonths);
		dest.writeInt(this.paymenttype);
		dest.writeString(this.orderdesc);
		dest.writeString(this.saleid);
		dest.writeString(this.couponId);
		dest.writeList(this.paysupports);
	}

	public static final Creator<PayForMonthlyTimeModel> CREATOR = new Creator<PayForMonthlyTimeModel>() {
		@Override
		public PayForMonthlyTimeModel[] newArray(int size) {
			return null;
		}

		@Override
		public PayForMonthlyTimeModel createFromParcel(Parcel source) {
			// Builds an empty instance, then assigns each field by reading the parcel in
			// writeToParcel's order: ten scalars, then the list.
			PayForMonthlyTimeModel pModel = new PayForMonthlyTimeModel();
			pModel.parkcode = source.readString();
			pModel.totalmoney = source.readString();
			pModel.ordermoney = source.readString();
			pModel.tilldate = source.readString();
			pModel.carno = source.readString();
			pModel.renewalmonths = source.readString();
			pModel.paymenttype = source.readInt();
			pModel.orderdesc = source.readString();
			pModel.saleid = source.readString();
			pModel.couponId = source.readString();
			// readArrayList builds and returns a new list from the written entries, so no empty
			// list needs to be prepared here, unlike with readList.
			pModel.paysupports = source.readArrayList(ArrayList.class
					.getClassLoader());
			return pModel;
		}
	};
}
