/*
 * Tracks the device position for readers on any thread: the constructor keeps the newest last
 * known fix of the enabled providers and subscribes the listener to each of them, and every update
 * then replaces the fix. getLatitudeLongitude reads it, and removeListener ends the updates.
 */
package com.yahoo.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position: the newest last known fix of the enabled providers, kept current by their updates.
 */
public class GetLocation {
	private LocationManager locationManager;
	private volatile Location location;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			location = l;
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
	};

	public GetLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(provider);
				// Newest wins: fixes timed 1000 and 2000 leave the 2000 one.
				if (l != null && (location == null || l.getTime() > location.getTime())) {
					location = l;
				}
				// Asks for updates no closer than 60000 ms or 100 m apart.
				locationManager.requestLocationUpdates(provider, 60000, 100, listener);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** "latitude,longitude", "0.0,0.0" while there is no fix */
	public String getLatitudeLongitude() {
		// Read once, so the listener cannot swap the fix between the null check and the reads.
		Location l = location;
		if (l == null) {
			return "0.0,0.0";
		}
		return l.getLatitude() + "," + l.getLongitude();
	}

	public void removeListener() {
		locationManager.removeUpdates(listener);
	}
}
