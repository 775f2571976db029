/*
 * Carries a one-off parking payment request as a Parcelable. writeToParcel writes nine string and
 * int fields and then the deduction amount as a double. createFromParcel fills a fresh instance by
 * reading them back in that same order.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 临时缴费
 */
public class PayForParkingModel implements Parcelable {

	public String parkcode;//停车场编码
	public String carno;//车牌号
	public String ordermoney;//缴费金额
	public String entertime;//进场时间
	public String exittime;//出场时间
	public int paymenttype;//支付方式
	public String orderdesc;//订单描述
	public String couponid;//优惠券Id
	public String deductionId; //抵缴券id
	/**
	 * The only money value held as a double, which is why it uses writeDouble/readDouble. Every
	 * other amount here is text.
	 */
	public double deductionMoney; //抵缴券金额

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.parkcode);
		dest.writeString(this.carno);
		dest.writeString(this.ordermoney);
		dest.writeString(this.entertime);
		dest.writeString(this.exittime);
		dest.writeInt(this.paymenttype);
		dest.writeString(this.orderdesc);
		dest.writeString(this.couponid);
		dest.writeString(this.deductionId);
		dest.writeDouble(this.deductionMoney);
	}

	public static final Creator<PayForParkingModel> CREATOR = new Creator<PayForParkingModel>() {
		@Override
		public PayForParkingModel[] newArray(int size) {
			return null;
		}

		@Override
		public PayForParkingModel createFromParcel(Parcel source) {
			// Each read must match the type of the write at the same position. Reading the last
			// value with readString instead of readDouble would misread it.
			PayForParkingModel pModel = new PayForParkingModel();
			pModel.parkcode = source.readString();
			pModel.carno = source.readString();
			pModel.ordermoney = source.readString();
			pModel.entertime = source.readString();
			pModel.exittime = source.readString();
			pModel.paymenttype = source.readInt();
			pModel.orderdesc = source.readString();
			pModel.couponid = source.readString();
			pModel.deductionId = source.readString();
			pModel.deductionMoney = source.readDouble();
			return pModel;
		}
	};
}
