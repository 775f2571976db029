/*
 * Carries a parking-reservation order as a Parcelable: nineteen string fields written by
 * writeToParcel and read back by createFromParcel in the same order. Numbers, type codes and
 * timestamps are all kept as text, so no parsing or range checks happen here. Callers build an
 * instance with the no-arg constructor, set the public fields, and hand it over by parcelling.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 创建预约订单
 */
public class ReserveOrderInfo implements Parcelable {

	public String parkCode;//停车场编号
	/**
	 * Text rather than an int, so callers must convert it before doing arithmetic.
	 */
	public String minutes;//时长
	public String vehicleNo;//车牌号
	public String orderMoney;//订单费用
	public String enterTime;//进场时间  yyyy-MM-dd HH:mm:ss
	public String exitTime;//出场时间  yyyy-MM-dd HH:mm:ss
	/**
	 * A string here, while the other payment models store paymenttype as an int, so the same code
	 * is compared as text in this class.
	 */
	public String paymentType;//支付方式 1：微信支付，2：支付宝支付，3：银联卡支付，4：货到付款 ，7:余额支付
	public String paymentPurpose;//支付目的  1：月卡充值，2：余额充值，3：缴纳违规罚款，4：临时停车缴费，5：月卡续期，6：车位预约
	public String orderDesc;//订单描述
	public String shareSubscribeid;//	分享车位的车位编号
	public String shareType;//	车位分享类型 0、租借我的车位，1分享我的车位，2分享给好友，3蜘蛛抢占
	public String owerId;//	车位分享者
	public String spaceCode;//	停车场编号、车位预约及预约转租时的预约车位编号
	public String authCode;//	预约转租时候使用、预约时候获取的预约密码
	public String spaceDescribe;//	车位描述：
	/**
	 * These four date and time values are carried as plain text. Nothing checks that the begin
	 * value comes before the end value.
	 */
	public String beginDate;//  包时段预约包天开始时间 yyyy-MM-dd HH:mm:ss;
	public String endDate;//包时段预约包天结束时间 yyyy-MM-dd HH:mm:ss;
	public String beginTime;//		包时段预约包天开始时间点;
	public String endTime;//	包时段预约包天结束时间点;


	public ReserveOrderInfo() {
		super();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.parkCode);
		dest.writeString(this.minutes);
		dest.writeString(this.vehicleNo);
		dest.writeString(this.orderMoney);
		dest.writeString(this.enterTime);
		dest.writeString(this.exitTime);
		dest.writeString(this.paymentType);
		dest.writeString(this.paymentPurpose);
		dest.writeString(this.orderDesc);
		dest.writeString(this.shareSubscribeid);
		dest.writeString(this.shareType);
		dest.writeString(this.owerId);
		dest.writeString(this.spaceCode);
		dest.writeString(this.authCode);
		dest.writeString(this.spaceDescribe);
		dest.writeString(this.beginDate);
		dest.writeString(this.endDate);
		dest.writeString(this.beginTime);
		dest.writeString(this.endTime);
	}

	public static final Creator<ReserveOrderInfo> CREATOR=new Creator<ReserveOrderInfo>(){

		@Override
		public ReserveOrderInfo createFromParcel(Parcel source) {
			// Uses the public no-arg constructor and then reads all nineteen strings. Because
			// every field is a string, a reordered read would not fail and would silently put
			// values in the wrong fields.
			ReserveOrderInfo r=new ReserveOrderInfo();
			r.parkCode=source.readString();
			r.minutes=source.readString();
			r.vehicleNo=source.readString();
			r.orderMoney=source.readString();
			r.enterTime=source.readString();
			r.exitTime=source.readString();
			r.paymentType=source.readString();
			r.paymentPurpose=source.readString();
			r.orderDesc=source.readString();
			r.shareSubscribeid=source.readString();
			r.shareType=source.readString();
			r.owerId=source.readString();
			r.spaceCode=source.readString();
			r.authCode=source.readString();
			r.spaceDescribe=source.readString();
			r.beginDate=source.readString();
			r.endDate=source.readString();
			r.beginTime=source.readString();
			r.endTime=source.readString();
			return r;
		}

		@Override
		public ReserveOrderInfo[] newArray(int size) {
			return null;
		}
	};
}
