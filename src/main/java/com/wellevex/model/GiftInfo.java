/*
 * Gift bag passed between screens as a Parcelable. The name and the coupon list are written and
 * read back in the same order.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 领取到的礼包（优惠券），通过 Intent 传给礼包页面
 */
public class GiftInfo implements Parcelable {
	private String name;
	/** 本次领取到的优惠券 */
	private ArrayList<CouponInfo> coupons;

	public String getName() {
		return name;
	}

	public ArrayList<CouponInfo> getCoupons() {
		return coupons;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		// A null list is written as a marker, and createTypedArrayList then returns null, so
		// coupons can still be null after the transfer.
		dest.writeTypedList(this.coupons);
	}

	protected GiftInfo(Parcel in) {
		this.name = in.readString();
		// Each entry is rebuilt through CouponInfo.CREATOR, so CouponInfo must write its own
		// fields in a matching order.
		this.coupons = in.createTypedArrayList(CouponInfo.CREATOR);
	}

	public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
		@Override
		public GiftInfo createFromParcel(Parcel source) {
			return new GiftInfo(source);
		}

		@Override
		public GiftInfo[] newArray(int size) {
			return new GiftInfo[size];
		}
	};
}
