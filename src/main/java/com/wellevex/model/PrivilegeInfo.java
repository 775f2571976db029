/*
 * Describes one membership privilege as a title, an int resource value and a detail text, and can
 * be passed between components as a Parcelable. The fields are private and have only getters, so
 * an instance cannot change after it is built, either by the public constructor or by the Parcel
 * constructor through CREATOR.
 */
package com.wellevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 会员特权
 */
public class PrivilegeInfo implements Parcelable {

	private String title;//类别名称
	private int resId;//类别icon
	private String detail;//特权描述

	public PrivilegeInfo(String title, int resId, String detail) {
		super();
		this.title = title;
		this.resId = resId;
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public int getResId() {
		return resId;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeInt(this.resId);
		dest.writeString(this.detail);
	}

	/**
	 * Used only by CREATOR. It reads title, resId and detail in the same order writeToParcel
	 * writes them.
	 */
	protected PrivilegeInfo(Parcel in) {
		this.title = in.readString();
		this.resId = in.readInt();
		this.detail = in.readString();
	}

	public static final Creator<PrivilegeInfo> CREATOR = new Creator<PrivilegeInfo>() {
		@Override
		public PrivilegeInfo createFromParcel(Parcel source) {
			return new PrivilegeInfo(source);
		}

		@Override
		public PrivilegeInfo[] newArray(int size) {
			return new PrivilegeInfo[size];
		}
	};
}
