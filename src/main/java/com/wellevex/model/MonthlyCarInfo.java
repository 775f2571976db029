/*
 * Describes one monthly card the user holds: park, plate, validity, card kind, park state, renewal
 * flag and prices, plus plates authorised through the app. It is Parcelable so it can be handed to
 * other screens, and its values are only read through getters. The Parcel round trip works only
 * while writeToParcel and the protected constructor use the same field order and the same Parcel
 * method for each field.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的月卡（Monthly/GetMonthlyCars 的列表项）
 */
public class MonthlyCarInfo implements Parcelable {
	/**
	 * 月卡持有人 id
	 */
	private int userid;
	private String parkcode;
	private String parkname;
	private String parkcity;
	private String carno;
	/**
	 * 有效期
	 */
	private String tilldate;
	private String saleid;
	/**
	 * 0 包月，2 扫码续费，大于2 时段月租
	 */
	private int monthlysort;
	/**
	 * 1 停止合作，2 停车场离线，3 未开通续费
	 */
	private int state;
	/**
	 * 车位号，逗号分隔
	 */
	private String spacedesc;
	/**
	 * Free text for the time slot; like monthfee and overtimefee it is a String, so any arithmetic
	 * needs parsing by the caller.
	 */
	private String monthlytimedesc;
	/**
	 * 1 可续费
	 */
	private int canrenew;
	/**
	 * Kept as a String here, while MonthlyTimeDetailInfo holds its monthfee as an int.
	 */
	private String monthfee;
	private String overtimefee;
	/**
	 * 通过 App 授权的车牌
	 */
	private List<String> createdbyapp;

	public int getUserid() {
		return userid;
	}

	public String getParkcode() {
		return parkcode;
	}

	public String getParkname() {
		return parkname;
	}

	public String getParkcity() {
		return parkcity;
	}

	public String getCarno() {
		return carno;
	}

	public String getTilldate() {
		return tilldate;
	}

	public String getSaleid() {
		return saleid;
	}

	public int getMonthlysort() {
		return monthlysort;
	}

	public int getState() {
		return state;
	}

	public String getSpacedesc() {
		return spacedesc;
	}

	public String getMonthlytimedesc() {
		return monthlytimedesc;
	}

	public int getCanrenew() {
		return canrenew;
	}

	public String getMonthfee() {
		return monthfee;
	}

	public String getOvertimefee() {
		return overtimefee;
	}

	public List<String> getCreatedbyapp() {
		return createdbyapp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fifteen values are written, starting with userid as an int and ending with createdbyapp
		// as a string list.
		dest.writeInt(this.userid);
		dest.writeString(this.parkcode);
		dest.writeString(this.parkname);
		dest.writeString(this.parkcity);
		dest.writeString(this.carno);
		dest.writeString(this.tilldate);
		dest.writeString(this.saleid);
		dest.writeInt(this.monthlysort);
		dest.writeInt(this.state);
		dest.writeString(this.spacedesc);
		dest.writeString(this.monthlytimedesc);
		dest.writeInt(this.canrenew);
		dest.writeString(this.monthfee);
		dest.writeString(this.overtimefee);
		// Paired with readStringList in the constructor; changing one side to writeList or
		// readList would break reading.
		dest.writeStringList(this.createdbyapp);
	}

	protected MonthlyCarInfo(Parcel in) {
		this.userid = in.readInt();
		this.parkcode = in.readString();
		this.parkname = in.readString();
		this.parkcity = in.readString();
		this.carno = in.readString();
		this.tilldate = in.readString();
		this.saleid = in.readString();
		this.monthlysort = in.readInt();
		this.state = in.readInt();
		this.spacedesc = in.readString();
		this.monthlytimedesc = in.readString();
		this.canrenew = in.readInt();
		this.monthfee = in.readString();
		this.overtimefee = in.readString();
		// readStringList fills an existing list, so an empty ArrayList has to exist before the
		// call.
		this.createdbyapp = new ArrayList<String>();
		in.readStringList(this.createdbyapp);
	}

	/**
	 * Required by the Parcelable contract: createFromParcel rebuilds a card through the protected
	 * constructor, and newArray makes typed arrays.
	 */
	public static final Creator<MonthlyCarInfo> CREATOR = new Creator<MonthlyCarInfo>() {
		@Override
		public MonthlyCarInfo createFromParcel(Parcel source) {
			return new MonthlyCarInfo(source);
		}

		@Override
		public MonthlyCarInfo[] newArray(int size) {
			return new MonthlyCarInfo[size];
		}
	};
}
