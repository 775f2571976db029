/*
 * Bundles a park query's inputs with its result; only the park list has a getter.
 */
package com.wellevex.model;

import java.util.ArrayList;

/**
 * 按位置查询到的停车场，连同查询条件一起交给地图页面
 */
public class ParkListInfo {
	private double lat;
	private double lng;
	private int scale;
	private boolean type;
	private ArrayList<ParkBase> parks;

	/**
	 * Keeps the given list reference as it is, so getParks can return null.
	 */
	public ParkListInfo(double lat, double lng, int scale, boolean type, ArrayList<ParkBase> parks) {
		this.lat = lat;
		this.lng = lng;
		this.scale = scale;
		this.type = type;
		this.parks = parks;
	}

	public ArrayList<ParkBase> getParks() {
		return parks;
	}
}
