/*
 * Holds the renewal quote for a monthly card, including park, plate, validity, price, renewal
 * months, VIP terms and accepted payment codes, and passes it between Android components as a
 * Parcelable. Values come from outside, since the shown code has no setters, and are read through
 * getters. writeToParcel and the Parcel constructor must use the same field order and the same
 * Parcel method for each field, because a Parcel carries no field names.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 月租续费金额信息（payment/getMoneyForMonthlyFee 的 result）
 */
public class MonthFeeInfo implements Parcelable {
	private String vehicleno;
	private String parkname;
	private String parkcode;
	/**
	 * 月卡有效期
	 */
	private String tilldate;
	/**
	 * 月租金额（整数）
	 */
	private String money;
	private int renewalmonths;
	/**
	 * 是否 vip 停车场，0 否
	 */
	private int isvippark;
	/**
	 * 是否 vip 会员，1 是
	 */
	private int isvip;
	/**
	 * 是否已试用过 vip
	 */
	private boolean viptryout;
	private String viptilldate;
	private int vipmoney;
	private int renewalmonthsvip;
	/**
	 * Integer codes of the accepted payment methods; the reading side always starts from a new
	 * empty list and fills it.
	 */
	private ArrayList<Integer> paysupports;

	public String getVehicleno() {
		return vehicleno;
	}

	public String getParkname() {
		return parkname;
	}

	public String getParkcode() {
		return parkcode;
	}

	public String getTilldate() {
		return tilldate;
	}

	public String getMoney() {
		return money;
	}

	public int getRenewalmonths() {
		return renewalmonths;
	}

	public int getIsvippark() {
		return isvippark;
	}

	public int getIsvip() {
		return isvip;
	}

	public boolean isviptryout() {
		return viptryout;
	}

	public String getViptilldate() {
		return viptilldate;
	}

	public int getVipmoney() {
		return vipmoney;
	}

	public int getRenewalmonthsvip() {
		return renewalmonthsvip;
	}

	public ArrayList<Integer> getPaysupports() {
		return paysupports;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format; any field added or moved must change at
		// the same place in the Parcel constructor below.
		dest.writeString(this.vehicleno);
		dest.writeString(this.parkname);
		dest.writeString(this.parkcode);
		dest.writeString(this.tilldate);
		dest.writeString(this.money);
		dest.writeInt(this.renewalmonths);
		dest.writeInt(this.isvippark);
		dest.writeInt(this.isvip);
		// The boolean is sent as one byte, 1 for true and 0 for false; the constructor maps any
		// nonzero byte back to true.
		dest.writeByte(this.viptryout ? (byte) 1 : (byte) 0);
		dest.writeString(this.viptilldate);
		dest.writeInt(this.vipmoney);
		dest.writeInt(this.renewalmonthsvip);
		dest.writeList(this.paysupports);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote; one mismatch shifts every later value, for
	 * example reading an int where a String was written.
	 */
	protected MonthFeeInfo(Parcel in) {
		this.vehicleno = in.readString();
		this.parkname = in.readString();
		this.parkcode = in.readString();
		this.tilldate = in.readString();
		this.money = in.readString();
		this.renewalmonths = in.readInt();
		this.isvippark = in.readInt();
		this.isvip = in.readInt();
		this.viptryout = in.readByte() != 0;
		this.viptilldate = in.readString();
		this.vipmoney = in.readInt();
		this.renewalmonthsvip = in.readInt();
		// readList appends into an existing list, so a fresh one is made first; the Integer class
		// loader lets the elements be rebuilt.
		this.paysupports = new ArrayList<Integer>();
		in.readList(this.paysupports, Integer.class.getClassLoader());
	}

	/**
	 * Required by the Parcelable contract: createFromParcel rebuilds one object through the
	 * protected constructor, and newArray makes typed arrays.
	 */
	public static final Creator<MonthFeeInfo> CREATOR = new Creator<MonthFeeInfo>() {
		@Override
		public MonthFeeInfo createFromParcel(Parcel source) {
			return new MonthFeeInfo(source);
		}

		@Override
		public MonthFeeInfo[] newArray(int size) {
			return new MonthFeeInfo[size];
		}
	};
}
