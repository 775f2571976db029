/*
 * Gson model of a car's current parking charge, including its entry and exit times, the payment
 * types the park accepts and the coupons that can be applied to the fee.
 */
package com.wellevex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆当前停车费用（payment/getProStop 的 result）
 */
public class MoneyInfo {
	/**
	 * 停车费，元
	 */
	private int money;
	/**
	 * 停车时长，分钟
	 */
	private int moneytime;
	private String parkname;
	private String parkcode;
	private String vehicleno;
	private String entertime;
	private String exittime;
	/**
	 * 1 可使用优惠券
	 */
	private int enablecoupon;
	/**
	 * Payment types the park accepts, as numeric codes.
	 */
	private List<Integer> paysupports;
	/**
	 * An ArrayList of Parcelable items, so it can be put into an Intent as a parcelable list
	 * without copying.
	 */
	private ArrayList<DeductionInfo> deductions;
	/**
	 * 入场图片 id
	 */
	private String carinimgid;

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getMoneytime() {
		return moneytime;
	}

	public void setMoneytime(int moneytime) {
		this.moneytime = moneytime;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getParkcode() {
		return parkcode;
	}

	public String getVehicleno() {
		return vehicleno;
	}

	public String getEntertime() {
		return entertime;
	}

	public String getExittime() {
		return exittime;
	}

	/**
	 * Only the value 1 allows coupons. Any other value means coupons cannot be used.
	 */
	public int getEnablecoupon() {
		return enablecoupon;
	}

	public List<Integer> getPaysupports() {
		return paysupports;
	}

	public ArrayList<DeductionInfo> getDeductions() {
		return deductions;
	}

	public String getCarinimgid() {
		return carinimgid;
	}
}
