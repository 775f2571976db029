/*
 * Read-only park address with its coordinates held as doubles.
 */
package com.wellevex.model;

/**
 * 停车场地址和经纬度，经纬度都为 0 表示没有位置
 */
public class ParkPoiInfo {
	private String parkadr;
	private double lat;
	private double lng;

	public String getParkadr() {
		return parkadr;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
