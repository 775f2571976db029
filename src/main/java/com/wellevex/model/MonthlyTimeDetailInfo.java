/*
 * Holds the details of one time-slot monthly offer: park and position, slot text, fees, start and
 * deadline text, the minnum and maxnum bounds, and accepted payment codes. It has no setters or
 * constructor, so values come from outside and are only read. Unlike MonthlyTimeInfo it is not
 * Parcelable and cannot be put into an Intent as it stands.
 */
package com.wellevex.model;

import java.util.ArrayList;

/**
 * 时段月租详情，购买和续费共用
 */
public class MonthlyTimeDetailInfo {
	private String saleid;
	private String parkcode;
	private String parkname;
	private String parkaddr;
	/**
	 * 经纬度，"0" 表示无
	 */
	private String lat;
	private String lng;
	/**
	 * 时段说明
	 */
	private String desc;
	private String overtimefee;
	/**
	 * 元/月
	 */
	private int monthfee;
	/**
	 * 开始时间
	 */
	private String now;
	/**
	 * 活动截止时间
	 */
	private String deadline;
	/**
	 * Stored as given; nothing here compares minnum with maxnum, so any check between them is left
	 * to the caller.
	 */
	private int minnum;
	private int maxnum;
	private ArrayList<Integer> paysupports;

	public String getSaleid() {
		return saleid;
	}

	public String getParkcode() {
		return parkcode;
	}

	public String getParkname() {
		return parkname;
	}

	public String getParkaddr() {
		return parkaddr;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getDesc() {
		return desc;
	}

	public String getOvertimefee() {
		return overtimefee;
	}

	public int getMonthfee() {
		return monthfee;
	}

	public String getNow() {
		return now;
	}

	public String getDeadline() {
		return deadline;
	}

	public int getMinnum() {
		return minnum;
	}

	public int getMaxnum() {
		return maxnum;
	}

	public ArrayList<Integer> getPaysupports() {
		return paysupports;
	}
}
