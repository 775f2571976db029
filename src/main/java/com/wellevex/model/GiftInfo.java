package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 领取到的礼包（优惠券），通过 Intent 传给礼包页面
 */
public class GiftInfo implements Parcelable {
	private String name;

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
	}

	protected GiftInfo(Parcel in) {
		this.name = in.readString();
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
