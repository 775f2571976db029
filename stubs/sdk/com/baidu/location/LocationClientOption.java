// Stand-in for Baidu's LocationClientOption: only Battery_Saving, the mode the app asks for (LocationClient
// answers from Android's network provider). The coordinate type is accepted but not applied.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}
}
