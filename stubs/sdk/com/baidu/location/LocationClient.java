// Stand-in for Baidu's LocationClient: on start() it posts to the main thread, to every registered
// listener, the last position Android's network provider knows (TypeNetWorkLocation), or
// TypeCriteriaException at 0,0 when there is none.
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
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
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

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null)
				return new BDLocation(l.getLatitude(), l.getLongitude(), BDLocation.TypeNetWorkLocation);
		} catch (SecurityException | IllegalArgumentException e) {
			// provider missing or not permitted: no fix
		}
		return new BDLocation(0, 0, BDLocation.TypeCriteriaException);
	}
}
