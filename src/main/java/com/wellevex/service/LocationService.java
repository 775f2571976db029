/*
 * Wraps one Baidu LocationClient shared by the app. Callers get the option object, change it,
 * apply it with setLocationOption, register a listener and start; unregisterListener and stop undo
 * this. Since the client is shared, settings and start or stop from one screen reach every
 * registered listener.
 */
package com.wellevex.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务，整个应用共用一个（App.locationService）
 */
public class LocationService {
	private LocationClient client;
	private LocationClientOption defaultOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	/**
	 * 默认定位参数，调用方修改后通过 setLocationOption 生效
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Made lazily once and then the same object is returned each time, so a change made by one
		// caller is still there for the next.
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
		}
		return defaultOption;
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
