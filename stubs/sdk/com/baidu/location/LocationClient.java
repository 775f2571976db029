// Stand-in for Baidu's LocationClient: on start() / requestLocation() it posts to the main thread
// the last position Android's LocationManager knows for the providers of the option's mode, to every
// registered listener. A GPS fix is TypeGpsLocation, a network fix TypeNetWorkLocation; with none
// the listeners get TypeCriteriaException at 0,0.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	/** Returns 0 when a fix was requested, 1 when the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		deliver();
		return 0;
	}

	private void deliver() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				BDLocation location = locate();
				for (BDLocationListener l : new ArrayList<>(listeners))
					l.onReceiveLocation(location);
			}
		});
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers;
		switch (option.getLocationMode()) {
			case Battery_Saving:
				providers = new String[]{LocationManager.NETWORK_PROVIDER};
				break;
			case Device_Sensors:
				providers = new String[]{LocationManager.GPS_PROVIDER};
				break;
			default:
				providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		}
		for (String p : providers) {
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null)
					return new BDLocation(l.getLatitude(), l.getLongitude(), LocationManager.GPS_PROVIDER.equals(p)
							? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
			} catch (SecurityException | IllegalArgumentException e) {
				// provider missing or not permitted: try the next one
			}
		}
		return new BDLocation(0, 0, BDLocation.TypeCriteriaException);
	}
}
