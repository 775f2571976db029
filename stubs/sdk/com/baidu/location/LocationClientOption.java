// Stand-in for Baidu's LocationClientOption: the mode picks which Android providers LocationClient
// asks (Battery_Saving: network; Device_Sensors: GPS; Hight_Accuracy: GPS, then network).
// The coordinate type is accepted but not applied (positions are the provider's own).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode mode = LocationMode.Hight_Accuracy;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public LocationMode getLocationMode() {
		return mode;
	}

	public void setCoorType(String coorType) {
	}
}
