/*
 * Feeds device location fixes into UserLocationManager. start pushes any cached fix, then
 * registers this object as the listener of each enabled provider, and every fix is written as
 * latitude and longitude strings. stop unregisters the object, so each start needs a matching
 * stop, because the manager keeps the listener until removeUpdates.
 */
package com.f.xbnlkjdxcbs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's position for login, register and nearby: between start() and stop() it takes the
 * positions of Android's LocationManager (network and GPS) into the user_location preferences
 * that UserLocationManager reads. Without the location permission it asks for it once and
 * leaves the preferences as they are.
 */
public class BaiduMapUtil implements LocationListener {
	/**
	 * Updates are asked for no more often than every 60 000 ms, with a minimum distance of 0, so
	 * movement alone does not hold them back.
	 */
	private static final long MIN_TIME = 60 * 1000;
	private final Context context;
	private final LocationManager manager;

	public BaiduMapUtil(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		// Without the location service there is nothing to listen to, so start and stop both do
		// nothing.
		if (manager == null) {
			return;
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// A permission prompt needs an Activity, and from any other context start just
			// returns. Either way no listener is registered, so start has to be called again once
			// the permission is granted.
			if (context instanceof Activity) {
				ActivityCompat.requestPermissions((Activity) context, new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
			}
			return;
		}
		for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			if (manager.isProviderEnabled(provider)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					// The cached fix is written at once, so the preferences hold a position before
					// the first update arrives.
					onLocationChanged(last);
				}
				// Updates arrive on the main looper, so onLocationChanged runs on the main thread
				// even when start is called from another thread.
				manager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		if (manager != null) {
			manager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(UserLocationManager.PREFERENCES_LAT, String.valueOf(location.getLatitude()));
		map.put(UserLocationManager.PREFERENCES_LON, String.valueOf(location.getLongitude()));
		UserLocationManager.setLocation(context, map);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
