/*
 * Gson model for renewable parks. The home reply fills all three fields, while a page reply sets
 * only parks through setParks.
 */
package com.wellevex.model;

import java.util.List;

/**
 * 可月租续费的停车场
 */
public class CanRenewParkInfo {
	private String defaultcity;
	private List<String> cities;
	private List<RenewParkInfo> parks;

	public String getDefaultcity() {
		return defaultcity;
	}

	public List<String> getCities() {
		return cities;
	}

	public List<RenewParkInfo> getParks() {
		return parks;
	}

	/**
	 * Lets the page parser wrap a bare list of parks in this type.
	 */
	public void setParks(List<RenewParkInfo> parks) {
		this.parks = parks;
	}

	/**
	 * One park entry filled by Gson, with no setters.
	 */
	public static class RenewParkInfo {
		private String parkname;
		private String parkaddr;

		public String getParkname() {
			return parkname;
		}

		public String getParkaddr() {
			return parkaddr;
		}
	}
}
