/*
 * Groups the time-slot monthly offers on sale: a default city, the list of cities and one
 * MonthlyTimeInfo per park. Only the inner MonthlyTimeInfo is Parcelable, so a single offer can go
 * into an Intent but the outer object cannot. setParks is the only mutator and replaces the whole
 * park list.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 出售中的时段月租（车位租赁）
 */
public class MonthTimeForSale {
	private String defaultcity;
	private List<String> cities;
	/**
	 * Not initialised here, so it stays null until filled from outside or replaced through
	 * setParks.
	 */
	private List<MonthlyTimeInfo> parks;

	public String getDefaultcity() {
		return defaultcity;
	}

	public List<String> getCities() {
		return cities;
	}

	public List<MonthlyTimeInfo> getParks() {
		return parks;
	}

	public void setParks(List<MonthlyTimeInfo> parks) {
		this.parks = parks;
	}

	/**
	 * 一个停车场的时段月租
	 */
	public static class MonthlyTimeInfo implements Parcelable {
		private String saleid;
		private String parkname;
		private String parkaddr;
		/**
		 * 时段说明
		 */
		private String desc;
		/**
		 * 元/月
		 */
		private int monthfee;
		/**
		 * 经纬度，"0" 表示无
		 */
		private String lat;
		/**
		 * Paired with lat; both are kept as Strings, so a missing position is recognised by
		 * comparing the text with "0", not a number.
		 */
		private String lng;

		public String getSaleid() {
			return saleid;
		}

		public String getParkname() {
			return parkname;
		}

		public String getParkaddr() {
			return parkaddr;
		}

		public String getDesc() {
			return desc;
		}

		public int getMonthfee() {
			return monthfee;
		}

		public String getLat() {
			return lat;
		}

		public String getLng() {
			return lng;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Must mirror the constructor below one for one; monthfee is the only int, and every
			// other field is written as a String.
			dest.writeString(this.saleid);
			dest.writeString(this.parkname);
			dest.writeString(this.parkaddr);
			dest.writeString(this.desc);
			dest.writeInt(this.monthfee);
			dest.writeString(this.lat);
			dest.writeString(this.lng);
		}

		protected MonthlyTimeInfo(Parcel in) {
			this.saleid = in.readString();
			this.parkname = in.readString();
			this.parkaddr = in.readString();
			this.desc = in.readString();
			this.monthfee = in.readInt();
			this.lat = in.readString();
			this.lng = in.readString();
		}

		public static final Creator<MonthlyTimeInfo> CREATOR = new Creator<MonthlyTimeInfo>() {
			@Override
			public MonthlyTimeInfo createFromParcel(Parcel source) {
				return new MonthlyTimeInfo(source);
			}

			@Override
			public MonthlyTimeInfo[] newArray(int size) {
				return new MonthlyTimeInfo[size];
			}
		};
	}
}
