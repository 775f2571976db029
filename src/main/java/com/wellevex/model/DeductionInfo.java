/*
 * Coupon value object that Gson fills and that Parcelable carries between screens. Equality and
 * hashing use only id, so two coupons with the same id and different amounts count as one in sets
 * and contains checks.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 抵扣券。通过 Intent 传递，相等只看 id。
 */
public class DeductionInfo implements Parcelable {
	private String id;
	private String name;
	/**
	 * 1 全免，0 抵扣 money
	 */
	private int type;
	private double money;
	/**
	 * 有效期
	 */
	private String timeout;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public double getMoney() {
		return money;
	}

	public String getTimeout() {
		return timeout;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DeductionInfo that = (DeductionInfo) o;
		// Two null ids are equal. For example, id "a" with money 5 equals id "a" with money 10.
		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: 0 for a null id, otherwise the hash of the id.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values in a Parcel are read back by position, so this write order must match the read
		// order in the Parcel constructor.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.type);
		dest.writeDouble(this.money);
		dest.writeString(this.timeout);
	}

	/**
	 * Protected, so outside subclasses only CREATOR builds instances from a Parcel.
	 */
	protected DeductionInfo(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.type = in.readInt();
		this.money = in.readDouble();
		this.timeout = in.readString();
	}

	public static final Creator<DeductionInfo> CREATOR = new Creator<DeductionInfo>() {
		@Override
		public DeductionInfo createFromParcel(Parcel source) {
			return new DeductionInfo(source);
		}

		@Override
		public DeductionInfo[] newArray(int size) {
			return new DeductionInfo[size];
		}
	};
}
