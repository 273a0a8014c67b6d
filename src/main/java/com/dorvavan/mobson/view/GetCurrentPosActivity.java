/*
 * Returns the device's last known position as a GeoCoord, preferring the GPS provider and then the
 * network provider. It asks for no updates, so it can only report a cached fix. When no provider
 * is enabled, or the chosen one has no fix, it returns the sentinels instead: longitude -2000 and
 * latitude -1000.
 */
package com.dorvavan.mobson.view;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GetCurrentPosActivity extends Activity {
	/**
	 * Outside the range of any real latitude or longitude, so callers can test for them.
	 */
	public static int LAT_UNAVAILABLE = -1000;
	public static int LON_UNAVAILABLE = -2000;
	
	LocationManager locManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Get the current coordinates in WGS format
	public GeoCoord GetCurrentPos() {
		GeoCoord coords = new GeoCoord();
		double longitude = 0.0;
		double latitude = 0.0;
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.e("Location", "GPS is available!");
			// Returns null when no fix is cached, which leads to the sentinels.
			Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			} else {
				longitude = LON_UNAVAILABLE;
				latitude = LAT_UNAVAILABLE;
			}
			coords.SetValues(longitude, latitude);
		} else if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.e("Location", "Network is available!");
			Location location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			} else {
				longitude = LON_UNAVAILABLE;
				latitude = LAT_UNAVAILABLE;
			}
			coords.SetValues(longitude, latitude);
		} else {
			Log.e("Location", "NO location provider is available!");
			longitude = LON_UNAVAILABLE;
			latitude = LAT_UNAVAILABLE;
			coords.SetValues(longitude, latitude);
		}
		return coords;
	}
}
