/*
 * LitePal row recording which version of a park's offline map is on the device. For example,
 * parkcode P1 with version 3 names files/map/P1_3.
 */
package com.wellevex.model;

import org.litepal.crud.DataSupport;

/**
 * 已下载的停车场离线地图版本，地图文件为 files/map/&lt;parkcode&gt;_&lt;version&gt;
 */
public class MapVersionInfo extends DataSupport {
	private long id;
	private String parkcode;
	private String parkname;
	private String version;

	/**
	 * Assigned by LitePal on save, and exposed only through a getter.
	 */
	public long getId() {
		return id;
	}

	public String getParkcode() {
		return parkcode;
	}

	public void setParkcode(String parkcode) {
		this.parkcode = parkcode;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
