/*
 * A marked position in a park stored through LitePal; extending DataSupport lets it be saved and
 * queried as a table row. type has only a setter, so the shown code writes it but never reads it
 * back.
 */
package com.wellevex.search;

import org.litepal.crud.DataSupport;

/**
 * 扫码标记的位置：type 1 车辆位置，2 车主位置
 */
public class LocationInfo extends DataSupport {
	private int type;
	private String parkcode;
	/**
	 * 楼层名
	 */
	private String fn;
	/**
	 * 位置描述
	 */
	private String des;

	public void setType(int type) {
		this.type = type;
	}

	public String getParkcode() {
		return parkcode;
	}

	public void setParkcode(String parkcode) {
		this.parkcode = parkcode;
	}

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
