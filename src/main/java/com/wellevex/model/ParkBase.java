/*
 * A park as a point on the map, with ids, code, name and double coordinates, all read-only;
 * ParkMap_MainActivity lists these and passes parkid and parkowner to fetch details.
 */
package com.wellevex.model;

/**
 * 地图上的停车场
 */
public class ParkBase {
	private int parkid;
	private int parkowner;
	private String parkcode;
	private String parkname;
	private double lat;
	private double lng;

	public int getParkid() {
		return parkid;
	}

	public int getParkowner() {
		return parkowner;
	}

	public String getParkcode() {
		return parkcode;
	}

	public String getParkname() {
		return parkname;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
